/*
 * Keeps the button's alpha tied to its enabled state: fully opaque when enabled, half transparent
 * when disabled.
 */
package com.neusoft.libuicustom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** Button drawn half transparent while disabled. */
public class SnapColorButton extends Button {

    public SnapColorButton(Context context) {
        super(context);
    }

    public SnapColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Set after super on every call, so any alpha set elsewhere is overwritten by the next
        // setEnabled.
        setAlpha(enabled ? 1f : 0.5f);
    }
}
