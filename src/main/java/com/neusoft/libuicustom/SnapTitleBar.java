/*
 * A custom title bar that inflates its child views from a layout and keeps the left, right and
 * second-right areas shown or hidden to match their content. XML attributes are read once while
 * the view is built, and the same public setters are used afterwards from code. Text and images on
 * each side feed a shared visibility check in which non-blank text wins over an image and an empty
 * side hides its whole layout. The area views are held in protected fields, so subclasses and the
 * getters reach the same instances.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 描述：标题栏控件
 */
public class SnapTitleBar extends RelativeLayout {
    protected RelativeLayout leftLayout;
    protected RelativeLayout rightLayout;
    protected RelativeLayout secondRightLayout;

    protected TextView leftText;
    protected TextView rightText;
    protected TextView titleView;

    protected ImageView leftImage;
    protected ImageView rightImage;
    protected ImageView rightSecondImage;
    protected ViewGroup rootLayout;
    protected View bottomLine;
    protected View headSpace;

    /**
     * defStyleAttr is dropped and the call goes to the two-argument constructor, so inflation and
     * attribute handling run once.
     */
    public SnapTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    public SnapTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public SnapTitleBar(Context context) {
        super(context);
        initViews(context, null);
    }

    /**
     * Inflation must come first, because the lookups below only find children once the layout has
     * been attached to this view. applyAttributes then writes into those views.
     */
    private void initViews(Context context, AttributeSet attrs){
        LayoutInflater.from(context).inflate(R.layout.snap_widget_title_bar, this);
        leftLayout = (RelativeLayout) findViewById(R.id.left_layout);
        leftImage = (ImageView) findViewById(R.id.left_image);
        leftText = (TextView) findViewById(R.id.left_text);

        rightLayout = (RelativeLayout) findViewById(R.id.right_layout);
        rightImage = (ImageView) findViewById(R.id.right_image);
        secondRightLayout = (RelativeLayout)findViewById(R.id.second_right_layout);
        rightSecondImage = (ImageView)findViewById(R.id.right_second_image);
        rightText = (TextView) findViewById(R.id.right_text);

        titleView = (TextView) findViewById(R.id.title);
        rootLayout = (ViewGroup) findViewById(R.id.root);
        bottomLine = findViewById(R.id.bottom_line);

        headSpace =  findViewById(R.id.head_space);


        applyAttributes(context, attrs);
    }

    /**
     * Any positive height shows the spacer and sets its height in pixels. Zero or a negative value
     * removes it with GONE, so it takes no space.
     */
    public void setHeaderSpaceHeight(int height) {
        if (height > 0) {
            headSpace.setVisibility(View.VISIBLE);
            headSpace.getLayoutParams().height = height;
        } else {
            headSpace.setVisibility(View.GONE);
        }
    }

    /**
     * When the bar is created from code, attrs is null and every view keeps the defaults from the
     * inflated layout. Drawables are applied before the texts, so the visibility checks run by the
     * text setters already see the images. The hide flags come last and override whatever those
     * checks showed.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SnapTitleBar);
            String titleText = array.getString(R.styleable.SnapTitleBar_titleBarTitle);
            titleView.setText(titleText);

            Drawable leftDrawable = array.getDrawable(R.styleable.SnapTitleBar_titleBarLeftImage);
            if(leftDrawable != null)
                setLeftLayoutDrawable(leftDrawable);

            Drawable rightDrawable = array.getDrawable(R.styleable.SnapTitleBar_titleBarRightImage);
            if(rightDrawable != null)
                setRightLayoutDrawable(rightDrawable);

            Drawable rightSecondDrawable = array.getDrawable(R.styleable.SnapTitleBar_titleBarRightSecondImage);
            // With no second right image, the title gets side margins wide enough to clear the
            // icons.
            if(rightSecondDrawable != null){
                setRightLayoutSecondDrawable(rightSecondDrawable);
            } else {
                adjustTitlePadding();
            }

            setLeftLayoutText(array.getString(R.styleable.SnapTitleBar_titleBarLeftText));
            setRightLayoutText(array.getString(R.styleable.SnapTitleBar_titleBarRightText));

            // The fallback color is an opaque ARGB value. The color setters also rerun the
            // visibility checks.
            setRightLayoutTextColor(array.getColor(R.styleable.SnapTitleBar_titleBarRightTextColor, 0xFFD4F9FF));


            setLeftLayoutTextColor(array.getColor(R.styleable.SnapTitleBar_titleBarLeftTextColor, 0xFFD4F9FF));

            Drawable backgroundDrawable = array.getDrawable(R.styleable.SnapTitleBar_titleBarBackground);
            if(backgroundDrawable != null)
                rootLayout.setBackgroundDrawable(backgroundDrawable);

            backgroundDrawable = array.getDrawable(R.styleable.SnapTitleBar_titleBarBottomLineBackground);
            if(backgroundDrawable != null)
                bottomLine.setBackgroundDrawable(backgroundDrawable);

            // Hiding the bottom line uses GONE, so it frees its space as well as becoming
            // invisible.
            Boolean bottomHide = array.getBoolean(R.styleable.SnapTitleBar_titleBarBottomLineHide, false);
            if(bottomHide){
                bottomLine.setVisibility(GONE);
            }

            boolean hideLeft = array.getBoolean(R.styleable.SnapTitleBar_titleBarHideLeftImage, false);
            if (hideLeft) {
                hideLeftLayout();
            }

            boolean hideRight = array.getBoolean(R.styleable.SnapTitleBar_titleBarHideRightImage, false);
            if (hideRight) {
                hideRightLayout();
            }

            // One dimension is used for both width and height, so the right image stays square.
            // The default of 0 leaves the inflated size alone.
            int rightImageHeight = array.getDimensionPixelSize(R.styleable.SnapTitleBar_titleBarRightImageHeight, 0);
            if(rightImageHeight != 0) {
                ViewGroup.LayoutParams params = rightImage.getLayoutParams();
                params.height = rightImageHeight;
                params.width = rightImageHeight;
                rightImage.setLayoutParams(params);
            }

            // The TypedArray is recycled only after every attribute read is done.
            array.recycle();
        }
    }

    /**
     * A null drawable hides the whole left area rather than just the image. A non-null drawable
     * shows the image without checking the text; updateLeftLayoutVisibility settles the final
     * state when the text is set next.
     */
    public void setLeftLayoutDrawable(Drawable drawable) {
        if (drawable != null) {
            leftImage.setImageDrawable(drawable);
            leftImage.setVisibility(VISIBLE);
        } else {
            hideLeftLayout();
        }
    }

    /**
     * A null drawable leaves the previous image in place and only rechecks visibility.
     */
    public void setRightLayoutDrawable(Drawable drawable) {
        if (drawable != null) {
            rightImage.setImageDrawable(drawable);
        }
        updateRightLayoutVisibility();
    }

    /**
     * The second right area is only ever turned visible here, never hidden, even when no drawable
     * is present.
     */
    public void setRightLayoutSecondDrawable(Drawable drawable) {
        if (drawable != null) {
            rightSecondImage.setImageDrawable(drawable);
        }
        updateSecondRightVisibility();
    }

    public void setRightLayoutText(String text) {
        rightText.setText(text);
        updateRightLayoutVisibility();
    }

    public void setRightLayoutTextColor(int color){
        rightText.setTextColor(color);
        updateRightLayoutVisibility();
    }

    public void setLeftLayoutTextColor(int color){
        leftText.setTextColor(color);
        updateLeftLayoutVisibility();
    }

    public void setLeftLayoutText(String text){
        leftText.setText(text);
        updateLeftLayoutVisibility();
    }

    /**
     * Only the text view is hidden and its text is kept, so a later visibility check with
     * non-blank text shows it again.
     */
    public void hideLeftText(){
        leftText.setVisibility(GONE);
    }

    /**
     * The text is cleared as well, so later visibility checks fall back to the image instead of
     * bringing the text back.
     */
    public void hideRightText(){
        rightText.setText("");
        rightText.setVisibility(GONE);
    }


    /**
     * Whitespace counts as empty: a text of "  " trims to "", so the image is shown if it has a
     * drawable, and otherwise the whole left area is hidden. Only one of text or image is visible
     * at a time.
     */
    private void updateLeftLayoutVisibility(){
        String leftTex = leftText.getText().toString();
        Drawable leftImageDrawable = leftImage.getDrawable();
        if(!TextUtils.isEmpty(leftTex.trim())){
            showLeftLayout();
            leftImage.setVisibility(GONE);
            leftText.setVisibility(VISIBLE);
        } else if(leftImageDrawable != null){
            showLeftLayout();
            leftText.setVisibility(GONE);
            leftImage.setVisibility(VISIBLE);
        } else {
            hideLeftLayout();
        }
    }

    private void updateSecondRightVisibility(){
        Drawable rightImageDrawable = rightSecondImage.getDrawable();
        if(rightImageDrawable != null){
            secondRightLayout.setVisibility(VISIBLE);
        }
    }


    /**
     * The same margin goes on both sides so the title stays centred. For example, a padding of 8
     * px and an icon of 24 px give 8 + 8 + 24 = 40 px per side.
     */
    private void adjustTitlePadding(){
        ViewGroup.LayoutParams params = titleView.getLayoutParams();
        RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(params);
        int padding = getResources().getDimensionPixelOffset(R.dimen.title_image_padding);
        padding += getResources().getDimensionPixelOffset(R.dimen.title_image_padding);
        padding += getResources().getDimensionPixelOffset(R.dimen.back_icon_size);
        newParams.setMargins(padding, 0, padding, 0);

        titleView.setLayoutParams(newParams);
    }

    /**
     * This mirrors the left-side check: non-blank text shows the text, otherwise an existing
     * drawable shows the image, otherwise the right area is hidden.
     */
    private void updateRightLayoutVisibility(){
        String rightText = this.rightText.getText().toString();
        Drawable rightImageDrawable = rightImage.getDrawable();
        if(!TextUtils.isEmpty(rightText.trim())){
            showRightLayout();
            rightImage.setVisibility(GONE);
            this.rightText.setVisibility(VISIBLE);
        } else if(rightImageDrawable != null){
            showRightLayout();
            this.rightText.setVisibility(GONE);
            rightImage.setVisibility(VISIBLE);
        } else {
            hideRightLayout();
        }
    }

    public void hideLeftLayout() {
        leftLayout.setVisibility(GONE);
    }

    public void showLeftLayout() {
        leftLayout.setVisibility(VISIBLE);
    }

    public void hideRightLayout() {
        rightLayout.setVisibility(GONE);
    }

    public void showRightLayout() {
        rightLayout.setVisibility(VISIBLE);
    }

    public void setLeftLayoutClickListener(View.OnClickListener listener) {
        leftLayout.setOnClickListener(listener);
    }

    public void setRightLayoutClickListener(View.OnClickListener listener) {
        rightLayout.setOnClickListener(listener);
    }

    public void setSecondRightLayoutClickListener(View.OnClickListener listener) {
        secondRightLayout.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * The color goes to the inner root view, so it covers the same area as the titleBarBackground
     * attribute.
     */
    @Override
    public void setBackgroundColor(int color) {
        rootLayout.setBackgroundColor(color);
    }

    /**
     * Only the enabled state of the right area changes; its visibility and click listener stay as
     * they are.
     */
    public void setRightLayoutEnabled(boolean enable){
        rightLayout.setEnabled(enable);
    }

    public void setLeftLayoutEnabled(boolean enable){
        leftLayout.setEnabled(enable);
    }

    public ImageView getLeftImage() {
        return leftImage;
    }

    /**
     * This setter and the ones below only swap the stored reference and do not change the view
     * hierarchy. Later calls then act on the view that was passed in.
     */
    public void setLeftImage(ImageView leftImage) {
        this.leftImage = leftImage;
    }

    public RelativeLayout getLeftLayout() {
        return leftLayout;
    }

    public void setLeftLayout(RelativeLayout leftLayout) {
        this.leftLayout = leftLayout;
    }

    public TextView getLeftText() {
        return leftText;
    }

    public void setLeftText(TextView leftText) {
        this.leftText = leftText;
    }

    public ImageView getRightImage() {
        return rightImage;
    }

    public void setRightImage(ImageView rightImage) {
        this.rightImage = rightImage;
    }

    public RelativeLayout getRightLayout() {
        return rightLayout;
    }

    public void setRightLayout(RelativeLayout rightLayout) {
        this.rightLayout = rightLayout;
    }

    public TextView getRightText() {
        return rightText;
    }

    public void setRightText(TextView rightText) {
        this.rightText = rightText;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }
}
