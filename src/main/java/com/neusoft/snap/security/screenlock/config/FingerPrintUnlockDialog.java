/*
 * Full-screen dialog that stays up until the user passes a fingerprint check. startListening
 * starts an authentication through FingerPrintUtil and routes its callbacks: a success releases
 * the shared cancellation signal and dismisses the dialog, rejections count toward a limit of
 * five, and errors other than a cancel can cause a lockout. On lockout, or when
 * showNoFingerPrintDialog is called, a non-cancelable message dialog appears whose OK button
 * requests a logout and then dismisses everything. The static instance field points at the most
 * recently constructed dialog until dismiss clears it.
 */
package com.neusoft.snap.security.screenlock.config;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.MessageDialog;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.ImLoginManager;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.utils.ToastUtils;

/**
 * 指纹解锁对话框
 */
public final class FingerPrintUnlockDialog extends AlertDialog {

    /**
     * 当前实例
     */
    public static FingerPrintUnlockDialog instance = null;

    /**
     * 上下文
     */
    private Context context = null;

    /**
     * 总失败次数
     */
    private int totalFailCount = 0;

    /**
     * 连续失败次数
     */
    private int consecutiveFailCount = 0;

    /**
     * 是否跳过下一次失败回调
     */
    private boolean skipNextFailure;

    /**
     * 指纹校验提示框
     */
    private ConfirmDialog authDialog = null;

    /**
     * 没有指纹信息的提示框
     */
    private MessageDialog noFingerPrintDialog = null;

    /**
     * 锁定提示框
     */
    private MessageDialog lockoutDialog = null;

    /**
     * 获取当前实例
     */
    public static FingerPrintUnlockDialog getInstance() {
        // Null before any dialog is constructed and again after dismiss; if several are created,
        // only the latest one is held.
        return instance;
    }

    /**
     * 创建对话框
     * @param context 上下文
     */
    public FingerPrintUnlockDialog(Context context) {
        super(context, R.style.dialog_style_full_screen);
        this.context = context;
        // Registers this dialog as the current instance, overwriting any earlier one.
        FingerPrintUnlockDialog.instance = FingerPrintUnlockDialog.this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_print_unlock);
    }

    @Override
    public void show() {
        super.show();
        // Stretches the window to fill the screen with no decor padding, on top of the full-screen
        // style passed to the constructor.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(lp);
    }

    /**
     * 开始指纹监听
     */
    public void startListening() {

        // No new authentication starts while any of the three prompts is showing, so the prompt
        // has to be answered first.
        if (authDialog != null && authDialog.isShowing())
            return;

        if (noFingerPrintDialog != null && noFingerPrintDialog.isShowing())
            return;

        if (lockoutDialog != null && lockoutDialog.isShowing())
            return;

        // Each call starts a fresh session and replaces the cancellation signal that
        // FingerPrintUtil keeps in a static field.
        FingerPrintUtil.authenticate(new FingerPrintUtil.AuthCallback() {
            @Override
            public void onSucceeded(android.support.v4.hardware.fingerprint.FingerprintManagerCompat.AuthenticationResult result) {
                Log.d("FingerPrintUnlockDialog", "onAuthenticationSucceeded");
                onAuthSuccess();
            }

            @Override
            public void onFailed() {
                Log.d("FingerPrintUnlockDialog", "onAuthenticationFailed()");
                // A rejected finger; onAuthFailed decides between a remaining-tries toast and
                // lockout.
                onAuthFailed();
            }

            @Override
            public void onError(int errMsgId, CharSequence errString) {

                Log.d("FingerPrintUnlockDialog", "onAuthenticationError");

                Log.d("dev.user", "errString  = " + errString.toString());

                // Cancel errors stop here. They never reach onAuthError, so they cannot trigger
                // the lockout.
                if (errMsgId == android.hardware.fingerprint.FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    return;
                }

                // Any other error, including the FINGERPRINT_ERROR_HW_UNAVAILABLE that
                // FingerPrintUtil reports when starting authentication throws, goes to
                // onAuthError.
                onAuthError();
            }

            @Override
            public void onHelp(int helpMsgId, CharSequence helpString) {
                Log.d("FingerPrintUnlockDialog", "onAuthenticationHelp");
            }
        });
    }

    /**
     * 当指纹验证通过
     */
    private void onAuthSuccess() {
        // Stops the scanner session before the dialog closes.
        FingerPrintUtil.releaseCancellationSignal();
        dismiss();
    }

    /**
     * 指纹验证出现错误
     */
    private void onAuthError() {

        if (lockoutDialog != null && lockoutDialog.isShowing())
            return;

        // An error locks out only after five rejections in a row have been counted; with fewer,
        // the error is ignored, and nothing here restarts listening.
        if (consecutiveFailCount >= 5) {

            if (context != null) {

                ToastUtils.showToastOnUiThread(
                        SnapApplication.appContext,
                        context.getResources().getString(R.string.finger_print_error_remind_text));
            }

            Log.d("dev.user", "dev.user +  = " + consecutiveFailCount);

            FingerPrintUtil.releaseCancellationSignal();
            // The flag swallows the next onFailed call, so a late rejection after lockout is not
            // counted. consecutiveFailCount restarts at zero, but totalFailCount keeps its value.
            skipNextFailure = true;
            consecutiveFailCount = 0;
            showLockoutDialog();
        }
    }

    /**
     * 显示锁定界面
     */
    private void showLockoutDialog() {

        // Hides the fingerprint prompt so it cannot sit on top of the lockout message.
        cancelAuthDialog();

        // Repeated lockouts reuse one MessageDialog; one that is already showing is left as it is.
        if (lockoutDialog != null && lockoutDialog.isShowing())
            return;

        if (lockoutDialog == null) {
            lockoutDialog = new MessageDialog(context);
        }

        lockoutDialog.setContent(context.getResources().getString(R.string.finger_print_check_many_times_text));
        lockoutDialog.setCancelable(false);
        lockoutDialog.setCanceledOnTouchOutside(false);
        lockoutDialog.setButtonText(R.string.screen_gesture_dialog_ok_button_text);
        // Inside this listener, dismiss() resolves to FingerPrintUnlockDialog.dismiss, so the
        // logout request is followed by closing this dialog and every child prompt.
        lockoutDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onConfirmClicked();

                dismiss();
            }
        });

        if (!lockoutDialog.isShowing())
            lockoutDialog.show();
    }

    /**
     * 当指纹出现失败
     */
    private void onAuthFailed() {

        // Consumes the flag set during an error lockout, so that one rejection adds nothing to
        // either counter.
        if (skipNextFailure) {
            skipNextFailure = false;
            return;
        }

        ++totalFailCount;
        ++consecutiveFailCount;

        // Example: the third counted rejection gives 5 - 3 = 2 and a toast, and the fifth gives 0
        // and locks out. From the sixth on, the value is negative and nothing is shown.
        int remainingTimes = 5 - totalFailCount;

        if (remainingTimes >= 0) {
            if (remainingTimes == 0) {
                FingerPrintUtil.releaseCancellationSignal();

                showLockoutDialog();
            } else {

                String errString = String.format(context.getResources().getString(R.string.login_finger_time), remainingTimes);

                ToastUtils.showToastOnUiThread(SnapApplication.appContext, errString);
            }
        }
    }

    /**
     * 显示没有指纹后的提示框
     */
    public void showNoFingerPrintDialog() {

        // Same shape as showLockoutDialog, but with no guard when the dialog is already showing:
        // the content and listener are reset each time.
        cancelAuthDialog();

        if (noFingerPrintDialog == null) {
            noFingerPrintDialog = new MessageDialog(context);
        }

        noFingerPrintDialog.setContent(context.getResources().getString(R.string.finger_print_check_no_finger_print_text));
        noFingerPrintDialog.setCancelable(false);
        noFingerPrintDialog.setCanceledOnTouchOutside(false);
        noFingerPrintDialog.setButtonText(R.string.screen_gesture_dialog_ok_button_text);
        noFingerPrintDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both OK buttons lead to a logout, so the only way past these prompts without a
                // fingerprint ends the session.
                onConfirmClicked();

                dismiss();
            }
        });

        if (!noFingerPrintDialog.isShowing())
            noFingerPrintDialog.show();
    }

    /**
     * 点击确定按钮
     */
    private void onConfirmClicked() {
        ImLoginManager.getInstance().requestLogout(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Every key event is consumed without reaching the dialog's default handling, so keys such
        // as Back cannot close it.
        return true;
    }

    /**
     * 关闭指纹校验提示框
     */
    public void cancelAuthDialog() {

        if (authDialog != null && authDialog.isShowing()) {

            authDialog.dismiss();
        }
    }

    /**
     * 隐藏当前界面
     */
    @Override
    public void dismiss() {
        // Child prompts are dismissed and set to null only when they are showing; a hidden one
        // keeps its reference. Clearing instance last makes getInstance return null afterwards.
        super.dismiss();
        if (noFingerPrintDialog != null && noFingerPrintDialog.isShowing()) {
            noFingerPrintDialog.dismiss();
            noFingerPrintDialog = null;
        }

        if (authDialog != null && authDialog.isShowing()) {

            authDialog.dismiss();
            authDialog = null;
        }

        if (lockoutDialog != null && lockoutDialog.isShowing()) {
            lockoutDialog.dismiss();
            lockoutDialog = null;
        }

        FingerPrintUnlockDialog.instance = null;
    }
}
