/*
 * A full-screen dialog that asks for a lock pattern twice. A pattern of at least four cells is
 * remembered, and the next one must match it cell for cell. Only a match that PatternChecker
 * manages to save marks the lock as set, broadcasts the change and closes the dialog. The static
 * instance points at the latest constructed dialog until that dialog is dismissed. onCreate wires
 * the pattern view so that each finished pattern goes to onPattern.
 */
package com.neusoft.snap.security.screenlock.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.security.screenlock.config.FingerPrintUtil;

import java.util.List;

/**
 * 设置手势锁: 绘制两次相同的图案后保存, 并广播 ChangeScreenClockState
 */
public class CreateScreenLockDialog extends AlertDialog {

    /**
     * Set by the constructor and cleared in dismiss. A second construction replaces the first
     * reference without dismissing the first dialog.
     */
    private static CreateScreenLockDialog instance;
    private final Activity activity;
    private ScreenLockPatternView patternView;
    private TextView hintText;
    /**
     * Null while waiting for the first pattern; it then holds the very list it was given, not a
     * copy.
     */
    private List<ScreenLockPatternView.PatternCell> firstPattern;

    public CreateScreenLockDialog(Activity activity, int mode) {
        super(activity, R.style.dialog_style_full_screen);
        this.activity = activity;
        instance = this;
    }

    public static CreateScreenLockDialog getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unlock_screen_layout);
        patternView = (ScreenLockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
        hintText = (TextView) findViewById(R.id.hint_text);
        hintText.setText(R.string.screen_lock_create_draw);
        patternView.setOnPatternListener(new ScreenLockPatternView.PatternListener() {
            public void onPatternStart() { }
            public void onPatternCleared() { }
            public void onPatternCellAdded(List<ScreenLockPatternView.PatternCell> pattern) { }

            public void onPatternDetected(List<ScreenLockPatternView.PatternCell> pattern) {
                onPattern(pattern);
            }
        });
    }

    private void onPattern(List<ScreenLockPatternView.PatternCell> pattern) {
        // A too-short pattern keeps any first pattern already stored, so the next valid attempt is
        // still compared against it.
        if (pattern.size() < 4) {
            patternView.setDisplayMode(ScreenLockPatternView.DisplayMode.Wrong);
            hintText.setText(R.string.screen_lock_create_too_short);
        } else if (firstPattern == null) {
            firstPattern = pattern;
            patternView.clearPattern();
            hintText.setText(R.string.screen_lock_create_again);
        } else if (sameAs(firstPattern, pattern) && new PatternChecker(activity).savePattern(pattern)) {
            FingerPrintUtil.setFirstSetScreenLock(true);
            UIEventManager.getInstance().broadcast(new UIEvent(UIEventType.ChangeScreenClockState));
            dismiss();
        } else {
            firstPattern = null;
            patternView.setDisplayMode(ScreenLockPatternView.DisplayMode.Wrong);
            hintText.setText(R.string.screen_lock_create_mismatch);
        }
    }

    /**
     * Order matters: cells 0,1,2,5 match 0,1,2,5 but not 5,2,1,0, because indexes are compared
     * position by position.
     */
    private static boolean sameAs(List<ScreenLockPatternView.PatternCell> a, List<ScreenLockPatternView.PatternCell> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).getIndex() != b.get(i).getIndex()) return false;
        }
        return true;
    }

    @Override
    public void show() {
        super.show();
        // Applied after super.show() so the full-screen size is set on the shown window.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        instance = null;
    }
}
