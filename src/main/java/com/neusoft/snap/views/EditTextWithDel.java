/*
 * Keeps the clear icon in the right compound-drawable slot in step with focus and content: every
 * text change and focus change recalculates it. A tap released over that slot clears the text, and
 * the other compound drawables are kept as they are.
 */
package com.neusoft.snap.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.neusoft.newTimeBuildParty.R;

/** EditText showing a clear icon at its right end while focused and not empty; tapping the icon empties it. */
public class EditTextWithDel extends EditText {
    private Drawable delIcon;

    public EditTextWithDel(Context context) {
        this(context, null);
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        delIcon = getResources().getDrawable(R.drawable.edit_delete_icon);
        // setCompoundDrawables draws with the bounds already set, so the icon's intrinsic size is
        // applied here.
        delIcon.setBounds(0, 0, delIcon.getIntrinsicWidth(), delIcon.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                updateIcon();
            }
        });
        updateIcon();
    }

    private void updateIcon() {
        Drawable[] d = getCompoundDrawables();
        // The left, top and bottom drawables are read back and passed through unchanged, so only
        // the right slot changes.
        setCompoundDrawables(d[0], d[1], isFocused() && length() > 0 ? delIcon : null, d[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previous) {
        super.onFocusChanged(focused, direction, previous);
        updateIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area is the icon width inside the right padding, and it counts only while the
        // icon is shown; otherwise taps there are handled normally.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - delIcon.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
