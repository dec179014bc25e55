/*
 * Serves as the base activity for the app's screens. It links each subclass to the UI event bus, a
 * loading dialog and an activity state helper, and it reacts to pushed events: forced offline,
 * screenshot notices, IM permission changes and conference invites. onCreate registers an event
 * dispatcher and onDestroy unregisters it and tears down the dialog and helper. Screen locking
 * runs through the screenLockPending flag. onStop sets it when the app has left the foreground and
 * onPause sets it when the screen is off. The next onResume calls checkScreenLock, which clears
 * the flag and shows a fingerprint or passcode dialog.
 */
package com.neusoft.snap.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;

import com.neusoft.androidlib.BaseActivity;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.LoadingDialog;
import com.neusoft.libuicustom.MessageDialog;
import com.neusoft.libuicustom.helper.ActivityHelper;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.common.ActivityStateHandler;
import com.neusoft.nmaf.common.AppActivityManager;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.contact.FileUtils;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImLoginManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventDispatcher;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.teleconfrence.ChannelActivity;
import com.neusoft.snap.config.AppConfig;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.security.screenlock.config.FingerPrintUnlockDialog;
import com.neusoft.snap.security.screenlock.config.FingerPrintUtil;
import com.neusoft.snap.security.screenlock.view.ScreenLockDialog;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.UserPreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public abstract class SnapBaseActivity extends BaseActivity {
    /**
     * 是否在按下返回按钮时finish本页
     */
    protected boolean finishOnBack = true;
    /**
     * 加载进度对话框
     */
    protected LoadingDialog loadingDialog = null;
    /**
     * Created on the first conference invite and reused afterwards; later invites only replace its
     * message and listeners.
     */
    private ConfirmDialog conferenceDialog = null;
    private MessageDialog pendingDialog = null;
    /**
     * Reused across offline events and made non-cancelable, so its OK button, which logs out, is
     * the only way to close it.
     */
    private MessageDialog offlineDialog = null;
    /**
     * Non-null only when the event manager accepted this class in onCreate; the same instance is
     * the key passed to unregister.
     */
    protected UIEventDispatcher eventDispatcher = null;
    /**
     * Receives the lifecycle callbacks forwarded by this class; note that finish() forwards onStop
     * and onStop forwards onPause to it.
     */
    private ActivityStateHandler lifecycleHelper = null;
    /**
     * Set to true when the app goes to the background or the screen turns off; checkScreenLock
     * resets it to false on the next resume.
     */
    protected boolean screenLockPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only classes the manager can handle get a dispatcher, so for the rest eventDispatcher
        // stays null and onDestroy skips unregistering.
        if (UIEventManager.getInstance().canHandleUIEvent(this.getClass())) {
            eventDispatcher = new UIEventDispatcher(this);
            UIEventManager.getInstance().register(eventDispatcher.getEventTypes(),
                    eventDispatcher);
        }

        loadingDialog = new LoadingDialog(getActivity());
        // The helper is built only if none exists yet, then it is given the saved-state bundle.
        if (lifecycleHelper == null) {
            lifecycleHelper = new ActivityStateHandler(this);
        }
        lifecycleHelper.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * With finishOnBack true, back goes through finish(), which also stops the helper; otherwise
     * super.onBackPressed is called directly, which bypasses this class's onBackPressed override
     * and so cannot loop back here.
     */
    public final void exitOnBack() {
        if (finishOnBack) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // The null check covers calls to finish() that arrive after onDestroy has cleared the
        // helper.
        if (null != lifecycleHelper) {
            lifecycleHelper.onStop();
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        exitOnBack();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and dropped so showLoading and hideLoading become no-ops after
        // destruction.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (eventDispatcher != null) {
            // Unregistering stops the manager from delivering further events to this destroyed
            // activity.
            UIEventManager.getInstance().unregister(eventDispatcher);
            eventDispatcher = null;
        }
        lifecycleHelper.onDestroy();
        lifecycleHelper = null;
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        lifecycleHelper.onPause();
        // When no process of this package has foreground importance, a lock is scheduled for the
        // return, and a running fingerprint listener is released because its dialog cannot be used
        // while away.
        if (!isAppInForeground()) {//not in foreground
            screenLockPending = true;
            if(FingerPrintUnlockDialog.getInstance() != null && FingerPrintUnlockDialog.getInstance().isShowing()){
                FingerPrintUtil.releaseCancellationSignal();
            }
        }
        super.onStop();
    }

    @Override
    protected void onResume() {
        ActivityHelper.onActivityResume(getActivity());
        super.onResume();
        // The lock check runs after super.onResume, so a lock dialog is shown before the helper
        // and notifications are handled.
        checkScreenLock();
        lifecycleHelper.onResume();
        SnapUtils.cancelNotifications();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode,
                                       Bundle options) {
        if (null != lifecycleHelper) {
            // The helper sees each request before the system starts it, and onActivityResult later
            // clears it with the matching requestCode.
            lifecycleHelper.onStartActivityForResult(intent, requestCode, options);
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        lifecycleHelper.clearPendingResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Handles a forced logout; only the top activity of a logged-in session acts, so the logout
     * and the dialog happen once even if several registered activities receive the event.
     */
    @UIEventHandler(UIEventType.OfflineMsg)
    public void handleOfflineMsg(final UIEvent event) {

        File file = AppConfig.getLogDir();
        if (!file.exists()) {
            file.mkdirs();
        }
        String ofTxt = "offline_log" + DateUtils.formatNow("yyyy_MM_dd-HH_mm_ss")
                + ".txt";
        File ofTxtFile = new File(file, ofTxt);
        // The log file is written before the top-activity check, so every instance that receives
        // the event writes one; its name is the prefix, the current time in the pattern
        // yyyy_MM_dd-HH_mm_ss, and ".txt".
        FileUtils.writeText(ofTxtFile, "OfflineMsg");

        if (AppActivityManager.getInstance().getTopActivity() != getActivity()) {
            return;
        }
        boolean hasLogined = ImHelper.isImLogined();
        if (!hasLogined) {
            return;
        }
        // Disconnects IM, marks the session logged out and releases the database before the stored
        // security state is reset.
        ImLoginManager.getInstance().disconnect();
        ImHelper.setLoginKey(false);
        SnapDBManager.getInstance(SnapApplication.getInstance()).release();

        // Returns the screen-lock settings to their first-setup state, so the next user must set
        // them up again.
        FingerPrintUtil.setFingerPrintEnabled(false);
        FingerPrintUtil.setScreenLockSet(false);
        FingerPrintUtil.setFirstSetScreenLock(true);

        // 清空usertoken，在设定密码的时候要用
        UserPreferences.getInstance().setEncryptedValue(null);
        UserPreferences.getInstance().setOhwyaaTokenLastTime(0L);
        UserPreferences.getInstance().setTenantToken(null);
        UserPreferences.getInstance().setTenantTokenLastTime(0L);

        //退出的同时还要弹出重新登录的dialog
        if (null == offlineDialog) {
            offlineDialog = new MessageDialog(getActivity());
        }
        offlineDialog.setCancelable(false);
        offlineDialog.setCanceledOnTouchOutside(false);

        // The offline message template is filled with the current time in the form yyyy-MM-dd
        // HH:mm:ss.
        String offlineMessage = String.format(getResources().getString(R.string.offline_msg), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));

        offlineDialog.setContent(offlineMessage);
        offlineDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offlineDialog.dismiss();
                if(getActivity() != null) {
                    // On OK, the app returns to login, clears the tracked activities and finishes
                    // this one; the getActivity check guards the click path.
                    ContactHelper.logoutToLogin(getActivity());
                    AppActivityManager.getInstance().clearActivities(getActivity(), true);
                    SnapBaseActivity.this.finish();
                }
            }
        });
        // Avoids calling show again when an earlier offline event already displayed the dialog.
        if (!offlineDialog.isShowing()) {
            offlineDialog.show();
        }

    }

    /**
     * Shows the pushed message in a fresh dialog on the top activity; pressing OK sends one
     * request to the screenshot URL, whose success and failure are left to the base response
     * handler.
     */
    @UIEventHandler(UIEventType.SrceenShotMsg)
    public void handleSrceenShotMsg(final UIEvent event) {

        String message = event.getString("message");

        if (AppActivityManager.getInstance().getTopActivity() != getActivity()) {
            return;
        }

        MessageDialog dg = new MessageDialog(getActivity());
        dg.setContent(message);
        dg.setCancelable(true);
        dg.setCanceledOnTouchOutside(true);
        dg.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImHelper.getHttpClient().request(ImUrls.getScreenShotUrl(), new JsonResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        super.onSuccess(statusCode, response);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        super.onFailure(error, content);
                    }
                });
            }
        });
        if (!dg.isShowing()) {
            dg.show();
        }

    }

    /**
     * Maps "1" to the opened message, "0" to the forbidden message, and any other value to an
     * empty message; logout and data clearing happen in every case, with no top-activity check.
     */
    @UIEventHandler(UIEventType.RefreshIMPermission)
    public void handleImPermissionMsg(final UIEvent event) {

        String showMsg = "";
        String imPermission = event.getString("IM_REFRESH_MSG");
        if (TextUtils.equals(imPermission, "1")) {
            showMsg = getString(R.string.im_permission_opened);
        } else if (TextUtils.equals(imPermission, "0")) {
            showMsg = getString(R.string.im_permission_forbiddened_tip);
        }

        ContactHelper.logoutAndClearData(showMsg);
    }


    @UIEventHandler(UIEventType.ConferenceMsg)
    public void handleConferenceMsg(final UIEvent event) {
        final String conferenceId = event.getString("conferenceId");
        // The number is the id without its last 6 characters, e.g. "12345678901234" gives
        // "12345678"; a missing id or one shorter than 6 characters gives an empty number.
        final String conferenceNum = conferenceId == null || conferenceId.length() < 6 ? ""
                : conferenceId.substring(0, conferenceId.length() - 6);
        final String conferenceType = event.getString("conferenceType");

        // Only the visible activity shows the invite, and an empty or missing id shows nothing.
        if (AppActivityManager.getInstance().getTopActivity() != getActivity()) {
            return;
        }

        if (conferenceId != null && !conferenceId.equals("")) {
            if (conferenceDialog == null) { // 已经判断了不合法的条件，这里就不再判断了
                conferenceDialog = new ConfirmDialog(getActivity());
                conferenceDialog.setOkText(getString(R.string.confrence_accept));
                conferenceDialog.setCancelText(getString(R.string.confrence_ignore));
            }

            conferenceDialog.setCancelable(true);
            conferenceDialog.setCanceledOnTouchOutside(true);

            // For a type other than "voice" or "video", the reused dialog keeps whatever message
            // it had before.
            if (conferenceType.equals("voice")) {

                conferenceDialog.setMessage(String.format(getString(R.string.conference_invite_add_teleconference), conferenceNum));
            } else if (conferenceType.equals("video")) {

                conferenceDialog.setMessage(String.format(getString(R.string.conference_invite_add_videoconference), conferenceNum));
            }

            // 设置对话框的“同意”按钮的点击事件
            conferenceDialog.setOkListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    conferenceDialog.dismiss();

                    final Intent intent = new Intent(getActivity(), ChannelActivity.class);

                    if (conferenceType.equals("voice")) {


                        intent.putExtra("EXTRA_CALLING_TYPE", ChannelActivity.CALLING_TYPE_VOICE);
                    } else if (conferenceType.equals("video")) {

                        intent.putExtra("EXTRA_CALLING_TYPE", ChannelActivity.CALLING_TYPE_VIDEO);
                    }
                    intent.putExtra("EXTRA_VENDOR_KEY",
                            "YOUR_VENDOR_KEY");
                    intent.putExtra("EXTRA_CHANNEL_ID", conferenceId);
                    // If a channel screen is already on top, this activity finishes and the new
                    // call starts 2000 ms later from the application context, which needs
                    // FLAG_ACTIVITY_NEW_TASK because it is not an activity context.
                    if (AppActivityManager.getInstance().getTopActivity().getClass()
                            .equals(ChannelActivity.class)) {
                        SnapBaseActivity.this.finish();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                SnapBaseActivity.this.getApplication()
                                        .startActivity(intent);
                            }
                        }, 2000);
                    } else {
                        SnapBaseActivity.this.startActivity(intent);
                    }
                }
            });

            conferenceDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    conferenceDialog.dismiss();
                }
            });
            if (!conferenceDialog.isShowing()) {
                conferenceDialog.show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Checked on every pause, so turning the screen off while the app is visible also
        // schedules a lock.
        lockScreenIfOff();
    }

    /**
     * Schedules a lock when the screen is off, and releases any running fingerprint listener the
     * same way onStop does.
     */
    protected void lockScreenIfOff() {
        PowerManager pm = (PowerManager)getActivity().getSystemService(Context.POWER_SERVICE);
        if (!pm.isScreenOn()) {
            screenLockPending = true;
            if(FingerPrintUnlockDialog.getInstance() != null && FingerPrintUnlockDialog.getInstance().isShowing()){
                FingerPrintUtil.releaseCancellationSignal();
            }
        }
    }

    /***
     * 如需锁屏，显示指纹解锁或锁屏对话框
     */
    protected void checkScreenLock() {
        if (screenLockPending) {
            screenLockPending = false;
            // The fingerprint setting takes priority over the passcode; if neither is on, the
            // cleared flag means no lock appears.
            boolean screenLockEnabled = FingerPrintUtil.isFingerPrintEnabled();
            boolean screenLockSet = FingerPrintUtil.isScreenLockSet();
            //打开锁屏开关(使用指纹)
            if (screenLockEnabled) {
                // An unlock dialog already showing is kept instead of stacking a second one.
                if(FingerPrintUnlockDialog.getInstance() == null || !FingerPrintUnlockDialog.getInstance().isShowing()){
                    FingerPrintUnlockDialog fingerPrintUnlockDialog = new FingerPrintUnlockDialog(getActivity());
                    fingerPrintUnlockDialog.show();
                }

                // Runs after show, so a dialog that has just been shown starts listening at once.
                refreshScreenLock();
            } else if(screenLockSet){
                if(ScreenLockDialog.getInstance() == null || !ScreenLockDialog.getInstance().isShowing()){
                    ScreenLockDialog screenLockDialog = new ScreenLockDialog(getActivity());
                    screenLockDialog.show();
                }
            }
        }
    }

    /**
     * Scans the running processes for one named exactly like the package with
     * IMPORTANCE_FOREGROUND; a null process list counts as background.
     */
    public boolean isAppInForeground() {
        ActivityManager activityManager = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if(appProcesses == null){
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only while the fingerprint dialog is showing: if no fingerprints are enrolled any more,
     * it switches to the no-fingerprint prompt; otherwise it starts listening for a touch.
     */
    protected void refreshScreenLock(){
        if(FingerPrintUnlockDialog.getInstance() != null && FingerPrintUnlockDialog.getInstance().isShowing()) {
            //判断指纹是否被撤销掉
            if (!FingerPrintUtil.hasEnrolledFingerprints()) {
                FingerPrintUnlockDialog.getInstance().showNoFingerPrintDialog();
            } else {
                FingerPrintUnlockDialog.getInstance().startListening();
            }
        }
    }

    /**
     * Returns this activity, so the handlers and listeners can pass it where a Context or Activity
     * is needed.
     */
    public Activity getActivity(){
        return this;
    }

}
