/*
 * A two-state switch shown as two overlapping ImageViews, where the visible image is the only
 * record of the state; there is no getter. Both images can come from attributes, and switchStatus
 * 1 starts the switch closed. setSwitchOpen, showOpen and showClose swap which image is visible.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 开关按钮控件类
 */
public class SnapSwitchButton extends FrameLayout {

    private ImageView openImage, closeImage;


    /**
     * defStyleAttr is ignored; this delegates to the two-argument constructor.
     */
    public SnapSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    public SnapSwitchButton(Context context) {
        this(context, null);
    }

    public SnapSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SnapSwitchButton);
        Drawable openImage = a.getDrawable(R.styleable.SnapSwitchButton_switchOpenImage);
        Drawable closeImage = a.getDrawable(R.styleable.SnapSwitchButton_switchCloseImage);
        int defaultSwitch = a.getInt(R.styleable.SnapSwitchButton_switchStatus, 0);//0 开 1 关
        a.recycle();
        LayoutInflater.from(context).inflate(R.layout.snap_widget_switch_button, this);
        this.openImage = (ImageView) findViewById(R.id.iv_switch_open);
        this.closeImage = (ImageView) findViewById(R.id.iv_switch_close);
        // Null drawables leave the images defined by the inflated layout.
        if (openImage != null) {
            this.openImage.setImageDrawable(openImage);
        }
        if (closeImage != null) {
            this.closeImage.setImageDrawable(closeImage);
        }
        // Only 1 changes anything; for 0 or any other value, showOpen is not called, so the
        // layout's own starting visibility stays.
        if (defaultSwitch == 1) {
            showClose();
        }
    }


    public void setSwitchOpen(boolean open) {
        if (open) {
            showOpen();
        } else {
            showClose();
        }
    }


    public void showOpen() {
        // The hidden image is made INVISIBLE, not GONE, so it still takes up space and the switch
        // keeps its size while toggling.
        openImage.setVisibility(VISIBLE);
        closeImage.setVisibility(INVISIBLE);
    }

    public void showClose() {
        openImage.setVisibility(INVISIBLE);
        closeImage.setVisibility(VISIBLE);
    }
}
