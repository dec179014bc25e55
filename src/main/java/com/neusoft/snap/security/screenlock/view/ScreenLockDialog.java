/*
 * Shows a full-screen dialog that makes the user draw a gesture pattern before going on. Each
 * finished pattern goes from the pattern view's listener to PatternChecker. A match dismisses the
 * dialog. A miss marks the pattern wrong, counts the failure, updates the hint with the attempts
 * left out of five and clears the drawing after 100 ms. The fifth miss opens a non-cancelable
 * confirm dialog: its OK closes the lock and logs out, and its cancel grants five fresh attempts.
 * The constructor publishes the dialog in a static field that dismiss clears, and every key event
 * is consumed.
 */
package com.neusoft.snap.security.screenlock.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.ImLoginManager;

import java.util.List;

/**
 * 手势加锁，解锁Dialog
 */
public final class ScreenLockDialog extends AlertDialog {
    /**
     * Set in the constructor and reset to null by dismiss, so getInstance returns null once the
     * lock dialog has been dismissed.
     */
    public static ScreenLockDialog instance;

    /**
     * 控件
     */
    //手势解锁框
    private ScreenLockPatternView patternView;
    //解锁文字显示框
    private TextView unlockTextView;

    //解锁失败次数
    private int failedCount = 0;
    //上下文句柄
    private Context context;

    //检查器
    private PatternChecker checker;
    //验证失败对话框
    private ConfirmDialog failedDialog = null;
    //提示文字
    private TextView hintText;

    public ScreenLockDialog(final Context context) {
        super(context, R.style.dialog_style_full_screen);
        instance = this;
        this.context = context;
    }

    public static ScreenLockDialog getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.unlock_screen_layout);
        patternView = (ScreenLockPatternView) findViewById(R.id.gesturepwd_unlock_lockview);
        //设置监听
        patternView.setOnPatternListener(patternListener);
        unlockTextView = (TextView) findViewById(R.id.gesturepwd_unlock_text);

        //初始化检查器
        checker = new PatternChecker(context);

        //初始化提示文字显示控件
        hintText = (TextView) findViewById(R.id.hint_text);

        // The hint starts at five attempts, the same limit onPatternDetected counts against;
        // showCountdown reuses this format string with the remaining count.
        String hintString = String.format(context.getResources().getString(R.string.screen_lock_remind_text2), 5);
        hintText.setText(hintString);
    }

    /**
     * 显示验证失败的dialog
     */
    private void showFailedDialog() {
        // The confirm dialog is built once and reused; dismiss sets it back to null only if it is
        // showing at that moment.
        if (failedDialog == null) {
            failedDialog = new ConfirmDialog(context);
            failedDialog.setMessageGravity(Gravity.CENTER);
            failedDialog.setMessage(context.getResources().getString(R.string.screen_gesture_unlock_failed_remind_text));
            failedDialog.setCancelable(false);
            failedDialog.setCanceledOnTouchOutside(false);
            failedDialog.setOkText(R.string.screen_gesture_dialog_ok_button_text);
            failedDialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is the lock dialog's own dismiss, which also closes the still-showing
                    // confirm dialog before logout is requested.
                    dismiss();
                    logout();
                }
            });

            failedDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    failedDialog.dismiss();
                    // Resetting the count gives the user another five attempts, and the hint goes
                    // back to five to match.
                    failedCount = 0;
                    //修改倒数提示文字
                    showCountdown(5);
                }
            });
        }

        if (!failedDialog.isShowing()) {
            failedDialog.show();
        }
    }

    protected ScreenLockPatternView.PatternListener patternListener = new ScreenLockPatternView.PatternListener() {
        @Override
        public void onPatternStart() {
            // 开始绘制，清除上个绘制中遗留的回调
            patternView.removeCallbacks(clearPatternTask);
        }

        @Override
        public void onPatternCleared() {
            // 清除绘制，清除上个绘制中遗留的回调
            patternView.removeCallbacks(clearPatternTask);
        }

        @Override
        public void onPatternCellAdded(List<ScreenLockPatternView.PatternCell> pattern) {

        }

        // Example: after the third wrong pattern failedCount is 3, so remainCount is 2 and the
        // hint shows 2; the fifth wrong pattern gives 0 and opens the logout prompt. Past five,
        // remainCount is negative and neither the hint nor the prompt changes.
        @Override
        public void onPatternDetected(List<ScreenLockPatternView.PatternCell> pattern) {
            if (null == pattern) {
                return;
            }
            //进行检查
            boolean result = checker.checkPattern(pattern);
            if (result) {
                patternView.setDisplayMode(ScreenLockPatternView.DisplayMode.Correct);
                dismiss();
            } else {
                patternView.setDisplayMode(ScreenLockPatternView.DisplayMode.Wrong);
                failedCount++;
                int remainCount = 5 - failedCount;
                if (remainCount >= 0) {
                    if (remainCount == 0) {
                        //弹出登出提示框
                        showFailedDialog();
                    } else {
                        //修改倒数提示文字
                        showCountdown(remainCount);
                    }
                }

                // A wrong pattern stays visible briefly before it is cleared; onPatternStart and
                // onPatternCleared remove this pending task so it cannot wipe a pattern the user
                // has already begun.
                patternView.postDelayed(clearPatternTask, 100);
            }
        }
    };

    //清除图案
    private Runnable clearPatternTask = new Runnable() {
        public void run() {
            patternView.clearPattern();
        }
    };

    private void logout() {
        ImLoginManager.getInstance().requestLogout(context);
    }

    @Override
    public void show() {
        super.show();
        // Applied after super.show(), once the window exists, to stretch the dialog over the whole
        // screen with no decor padding.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if (null != failedDialog && failedDialog.isShowing()) {
            failedDialog.dismiss();
            failedDialog = null;
        }
        instance = null;
    }

    /**
     * Returning true consumes every key event, back included, so no key can close the lock.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return true;
    }

    /**
     * 显示倒数文字
     *
     * @param remainCount 剩余次数
     */
    private void showCountdown(int remainCount) {
        String hintString = String.format(context.getResources().getString(R.string.screen_lock_remind_text2), remainCount);
        hintText.setText(hintString);
    }
}
