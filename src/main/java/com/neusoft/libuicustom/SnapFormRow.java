/*
 * Builds a horizontal form row in code from three children: a label, a value text filling the
 * remaining width and aligned to the end, and a right image hidden when it has no drawable. In
 * XML, android:text sets the label and android:src the image through the SnapFormRow styleable.
 * The setters change each part at runtime, and setEnabled passes the state on to the value text.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Form row: label on the left, value text, optional image on the right (android:text = label, android:src = image). */
public class SnapFormRow extends LinearLayout {
    private final TextView labelText;
    private final TextView valueText;
    private final ImageView rightImage;

    public SnapFormRow(Context context) {
        this(context, null);
    }

    public SnapFormRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12 dp of padding converted to pixels, e.g. 36 px at density 3.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        labelText = new TextView(context);
        valueText = new TextView(context);
        valueText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        rightImage = new ImageView(context);
        addView(labelText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 gives the value text all the space the label and image leave.
        addView(valueText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        Drawable image = null;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SnapFormRow);
            labelText.setText(a.getText(R.styleable.SnapFormRow_android_text));
            image = a.getDrawable(R.styleable.SnapFormRow_android_src);
            a.recycle();
        }
        // Called even with null, so a row without android:src starts with the image gone.
        setRightImage(image);
    }

    public void setLabel(CharSequence label) {
        labelText.setText(label);
    }

    public void setText(CharSequence text) {
        valueText.setText(text);
    }

    public CharSequence getText() {
        return valueText.getText();
    }

    public void setTextColor(int color) {
        valueText.setTextColor(color);
    }

    public void setRightImage(Drawable drawable) {
        rightImage.setImageDrawable(drawable);
        // GONE rather than INVISIBLE, so the value text grows into the freed space.
        rightImage.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the value text follows the state; the label and image keep their own.
        valueText.setEnabled(enabled);
    }
}
