/*
 * Switches between visible and masked password input when a tap is released over the right
 * drawable, swapping the icon to match; the field starts masked.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.neusoft.newTimeBuildParty.R;

/** Password EditText with an eye icon at its right end that shows or hides the text. */
public class EditTextWithPassword extends EditText {
    private final Drawable showIcon, hideIcon;
    private boolean visible;

    public EditTextWithPassword(Context context) {
        this(context, null);
    }

    public EditTextWithPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
        showIcon = getResources().getDrawable(R.drawable.password_show_icon);
        hideIcon = getResources().getDrawable(R.drawable.password_hide_icon);
        showIcon.setBounds(0, 0, showIcon.getIntrinsicWidth(), showIcon.getIntrinsicHeight());
        // setCompoundDrawables needs bounds already set; hit-testing uses showIcon's width for
        // both icons.
        hideIcon.setBounds(0, 0, hideIcon.getIntrinsicWidth(), hideIcon.getIntrinsicHeight());
        setVisible(false);
    }

    private void setVisible(boolean show) {
        visible = show;
        // setInputType can move the cursor, so the selection end is saved and restored, clamped to
        // the text length.
        int sel = getSelectionEnd();
        setInputType(InputType.TYPE_CLASS_TEXT | (show ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_TEXT_VARIATION_PASSWORD));
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], show ? showIcon : hideIcon, d[3]);
        if (sel >= 0) setSelection(Math.min(sel, length()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP
                && event.getX() > getWidth() - getPaddingRight() - showIcon.getBounds().width()) {
            setVisible(!visible);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
