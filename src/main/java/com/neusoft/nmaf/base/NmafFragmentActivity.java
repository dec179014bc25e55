/*
 * Base activity that adds a permission restart check, UI event handling, an app lock on return
 * from background, and shared dialogs. onSaveInstanceState stores how many permissions are denied,
 * and onCreate restarts to the splash screen if more are denied after recreation. Lifecycle calls
 * and activity results are forwarded to an ActivityStateHandler created in onCreate. Either onStop
 * while the app is out of the foreground or onPause with the screen off sets mFromBackground, and
 * the next onResume then shows a fingerprint or screen lock dialog. The offline, screenshot and
 * conference event handlers act only when this activity is on top of the AppActivityManager stack.
 */
package com.neusoft.nmaf.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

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
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.teleconfrence.ChannelActivity;
import com.neusoft.snap.config.AppConfig;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.security.screenlock.config.FingerPrintUnlockDialog;
import com.neusoft.snap.security.screenlock.config.FingerPrintUtil;
import com.neusoft.snap.security.screenlock.view.CreateScreenLockDialog;
import com.neusoft.snap.security.screenlock.view.ScreenLockDialog;
import com.neusoft.snap.utils.AppStateUtils;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.IntentUtils;
import com.neusoft.snap.utils.MeetingSignUtils;
import com.neusoft.snap.utils.PermissionUtils;
import com.neusoft.snap.utils.UserPreferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class NmafFragmentActivity extends FragmentActivity {
    /**
     * Created in onCreate, then dismissed and cleared in onDestroy; the show and hide methods do
     * nothing while it is null.
     */
    protected LoadingDialog dlgLoading = null;
    private ConfirmDialog conferenceDialog = null;
    /**
     * Built once on first use with fixed button texts; its message and listeners are replaced on
     * every call.
     */
    private ConfirmDialog mPermissionDeniedDlg = null;
    /**
     * Shared by showTipDialog, showTipCannotCancelDialog and showGroupChangeInfoDialog; each call
     * overwrites its content, cancelable flags and OK listener.
     */
    private MessageDialog dlgAlert = null;
    //离线通知对话框
    private MessageDialog offlineDialog = null;
    protected UIEventDispatcher uiEventDispatcher = null;
    /**
     * Created in onCreate; onStop, onResume, onActivityResult and onDestroy call it without a null
     * check, so they rely on onCreate having run.
     */
    private ActivityStateHandler mIMActivityListener = null;
    /**
     * True by default, meaning back() finishes the activity directly instead of using the default
     * back handling.
     */
    protected boolean backFinishFlag = true;

    /**
     * Set when the activity stops while in the background or pauses with the screen off;
     * showUnlockScreen clears it on the next resume and shows the lock dialog.
     */
    protected boolean mFromBackground;

    protected void setBackFinishFlag(boolean backFinishFlag) {
        this.backFinishFlag = backFinishFlag;
    }

    /**
     * Final, so subclasses change back behaviour only through backFinishFlag; when the flag is
     * false, FragmentActivity's own onBackPressed runs, which can pop the fragment back stack
     * instead of finishing.
     */
    public final void back() {
        if (backFinishFlag) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated activity compares permissions: if 1 permission was denied when the
        // state was saved and 2 are denied now, the app restarts from the splash screen; an equal
        // or smaller count carries on normally.
        if (savedInstanceState != null) {
            int deniedPermissionNum = savedInstanceState.getInt("deniedPermissionNum", 0);
            int permissionNum = PermissionUtils.countDeniedPermissions(getActivity());
            //如果当前未授权权限个数多于保存的个数，重启splash
            if(permissionNum > deniedPermissionNum){
                IntentUtils.restartToSplash(getActivity());
            }
        }
        // The dispatcher is registered only for classes the manager says can handle UI events;
        // onDestroy unregisters it.
        if (UIEventManager.getInstance().canHandleUIEvent(getClass())) {
            uiEventDispatcher = new UIEventDispatcher(this);
            UIEventManager.getInstance().register(uiEventDispatcher.getEventTypes(), uiEventDispatcher);
        }

        dlgLoading = new LoadingDialog(getActivity());
        // Created once per instance; its onCreate receives the same saved state as the activity.
        if (mIMActivityListener == null) {
            mIMActivityListener = new ActivityStateHandler(this);
        }
        mIMActivityListener.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // onCreate reads this count back to detect permissions revoked while the activity was
        // away.
        outState.putInt("deniedPermissionNum",PermissionUtils.countDeniedPermissions(getActivity()));
        super.onSaveInstanceState(outState);
    }

    /**
     * @see android.app.Activity#setContentView(int)
     */
    @Override
    public void setContentView(int id) {
        super.setContentView(id);
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * Tells the state handler to stop before the activity finishes; this is skipped once onDestroy
     * has cleared the handler.
     */
    public void finish() {
        if (mIMActivityListener != null) {
            mIMActivityListener.onStop();
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    protected void onDestroy() {
        if (dlgLoading != null) {
            dlgLoading.dismiss();
            dlgLoading = null;
        }
        if (uiEventDispatcher != null) {
            UIEventManager.getInstance().unregister(uiEventDispatcher);
            uiEventDispatcher = null;
        }

        // The handler is cleared here; after this, finish and startActivityForResult skip it
        // through their null checks.
        mIMActivityListener.onDestroy();
        mIMActivityListener = null;

        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // The state handler's pause hook is driven from onStop, not from onPause.
        mIMActivityListener.onPause();

        // A stop counts as going to the background only when no process for this package is in the
        // foreground; moving between the app's own activities leaves the flag unchanged.
        boolean foreground = isAppOnForeground();
        if(!foreground){//应用处于后台时,将指纹监听取消
            mFromBackground = true;
            if (FingerPrintUnlockDialog.getInstance() != null && FingerPrintUnlockDialog.getInstance().isShowing()){
                // A fingerprint prompt left on screen stops listening while the app is in the
                // background.
                FingerPrintUtil.releaseCancellationSignal();
            }
        }

        super.onStop();
    }


    @Override
    protected void onResume() {
        // Runs before super.onResume; the unlock dialog is then shown before the state handler's
        // resume hook runs.
        ActivityHelper.onActivityResume(getActivity());
        super.onResume();

        showUnlockScreen();
        mIMActivityListener.onResume();

        AppStateUtils.onActivityResumed();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (mIMActivityListener != null) {
            // The state handler records the request before the activity is started.
            mIMActivityListener.onStartActivityForResult(intent, requestCode, options);
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The handler gets the result first to clear its pending entry, and then the default
        // result handling runs.
        mIMActivityListener.clearPendingResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showLoading() {
        if (dlgLoading != null) {
            dlgLoading.show();
        }
    }

    /**
     * Makes the shared loading dialog impossible to dismiss with the back key or an outside touch;
     * these flags stay set for later showLoading calls on the same dialog.
     */
    public void showLoadingCanNotCelable() {
        if (dlgLoading != null) {
            dlgLoading.setCancelable(false);
            dlgLoading.setCanceledOnTouchOutside(false);
            dlgLoading.show();
        }
    }

    public void hideLoading() {
        if (dlgLoading != null) {
            dlgLoading.dismiss();
        }
    }

    /**
     * SDK 12 to 18 only hide the navigation bar; SDK 19 and above use sticky immersive fullscreen,
     * so bars shown by a swipe hide again; SDK 11 and below do nothing.
     */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {

            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * If another activity is on top, this one finishes at once without showing the message;
     * otherwise the message is shown and OK finishes the activity.
     */
    protected void showTipDialog(String content) {
        //如果当前页面不处于栈顶,不显示dialog直接退出
        Activity runingActivity = AppActivityManager.getInstance().getTopActivity();
        if (runingActivity != getActivity()) {
            finish();
        } else {
            if (dlgAlert == null) {
                dlgAlert = new MessageDialog(getActivity());
            }
            dlgAlert.setContent(content);
            // The back key and an outside touch close only the dialog and leave the activity open.
            dlgAlert.setCancelable(true);
            dlgAlert.setCanceledOnTouchOutside(true);
            dlgAlert.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            if (!dlgAlert.isShowing()) {
                dlgAlert.show();
            }
        }
    }

    /**
     * Same top-of-stack rule as showTipDialog, but the dialog can only be closed through OK, which
     * finishes the activity.
     */
    protected void showTipCannotCancelDialog(String content) {
        //如果当前页面不处于栈顶,不显示dialog直接退出
        Activity runingActivity = AppActivityManager.getInstance().getTopActivity();
        if (runingActivity != getActivity()) {
            finish();
        } else {
            if (dlgAlert == null) {
                dlgAlert = new MessageDialog(getActivity());
            }
            dlgAlert.setContent(content);
            dlgAlert.setCancelable(false);
            dlgAlert.setCanceledOnTouchOutside(false);
            dlgAlert.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            if (!dlgAlert.isShowing()) {
                dlgAlert.show();
            }
        }
    }

    /**
     * Same as showTipCannotCancelDialog, except that OK dismisses the dialog before finishing.
     */
    protected void showGroupChangeInfoDialog(String content) {
        //如果当前页面不处于栈顶,不显示dialog直接退出
        Activity runingActivity = AppActivityManager.getInstance().getTopActivity();
        if (runingActivity != getActivity()) {
            finish();
        } else {
            if (dlgAlert == null) {
                dlgAlert = new MessageDialog(getActivity());
            }
            dlgAlert.setContent(content);
            dlgAlert.setCancelable(false);
            dlgAlert.setCanceledOnTouchOutside(false);
            dlgAlert.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlgAlert.dismiss();
                    finish();
                }
            });
            if (!dlgAlert.isShowing()) {
                dlgAlert.show();
            }
        }
    }

    /**
     * Reports whether the support fragment manager has been destroyed.
     */
    public boolean isDestoryedActivity() {
        return getSupportFragmentManager().isDestroyed();
    }

    @UIEventHandler(UIEventType.OfflineMsg)
    public void handleOfflineMsg(UIEvent event) {

        //记录离线Log
        File logFile = AppConfig.getLogDir();
        // mkdirs creates the log directory and any missing parent directories before the file is
        // written.
        if (!logFile.exists()) {
            logFile.mkdirs();
        }

        // A log file is written for every offline event, even when this activity is not on top;
        // its name is offline_log followed by the current time in yyyy_MM_dd-HH_mm_ss form and
        // .txt.
        FileUtils.writeText(new File(logFile,
                        "offline_log" +
                        DateUtils.formatNow("yyyy_MM_dd-HH_mm_ss") + ".txt"),
                "OfflineMsg");

        //当前页面不处于栈顶时不处理
        Activity runingActivity = AppActivityManager.getInstance().getTopActivity();
        // Activities that are not on top stop after logging, so only the visible one clears the
        // session and shows the dialog.
        if (runingActivity != getActivity()) {
            return;
        }

        // Nothing more happens once IM is already logged out.
        if (!ImHelper.isImLogined()) {
            return;
        }

        //登出IM服务器，清除相关数据
        ImLoginManager.getInstance().disconnect();
        ImHelper.setLoginKey(false);
        SnapDBManager.getInstance(SnapApplication.getInstance()).release();
        FingerPrintUtil.setFingerPrintEnabled(false);
        FingerPrintUtil.setScreenLockSet(false);
        FingerPrintUtil.setFirstSetScreenLock(true);
        UserPreferences.getInstance().setEncryptedValue(null);
        UserPreferences.getInstance().setOhwyaaTokenLastTime(0L);
        UserPreferences.getInstance().setTenantToken(null);
        UserPreferences.getInstance().setTenantTokenLastTime(0L);

        if (offlineDialog == null) {
            offlineDialog = new MessageDialog(getActivity());
        }
        offlineDialog.setCancelable(false);
        offlineDialog.setCanceledOnTouchOutside(false);
        // R.string.offline_msg is formatted with the current local time as yyyy-MM-dd HH:mm:ss.
        String msg = String.format(getResources().getString(R.string.offline_msg),
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
        offlineDialog.setContent(msg);
        // OK goes to the login screen, clears the recorded activities and finishes this one; with
        // both cancel flags off, OK is the only way to close the dialog.
        offlineDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                offlineDialog.dismiss();
                if (getActivity() != null) {
                    //跳到登录界面
                    ContactHelper.logoutToLogin(getActivity());
                    //清除AppActivityManager中记录的Activity
                    AppActivityManager.getInstance().clearActivities(getActivity(), true);
                    //关闭自己
                    finish();
                }
            }
        });
        if (!offlineDialog.isShowing()) {
            offlineDialog.show();
        }
    }

    @UIEventHandler(UIEventType.SrceenShotMsg)
    public void handleSrceenShotMsg(UIEvent event) {
        final String message = event.getString("message");
        final Activity runingActivity = AppActivityManager.getInstance().getTopActivity();
        if (runingActivity != getActivity()) {
            return;
        } else {
            MessageDialog dlgAlert = new MessageDialog(getActivity());
            dlgAlert.setContent(message);
            dlgAlert.setCancelable(true);
            dlgAlert.setCanceledOnTouchOutside(true);
            dlgAlert.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // OK only sends the notification confirmation request; success and failure go
                    // to the default JsonResponseHandler behaviour.
                    ImHelper.getHttpClient().sendRequest(ImUrls.getNotificationConfirmUrl(), new JsonResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            super.onSuccess(statusCode, response);
                        }

                        @Override
                        public void onFailure(Throwable throwable, String failureMessage) {
                            super.onFailure(throwable, failureMessage);
                        }
                    });
                }
            });
            if (!dlgAlert.isShowing()) {
                dlgAlert.show();
            }
        }
    }

    /**
     * IM权限刷新时的提示信息
     */
    @UIEventHandler(UIEventType.RefreshIMPermission)
    public void handleImPermissionMsg(UIEvent event) {
        // A value of 1 selects the opened message and 0 the forbidden message; anything else,
        // including null, keeps the please-log-in text. Every case then logs out and clears data,
        // whether or not this activity is on top.
        String permission = event.getString("IM_REFRESH_MSG");
        String content = getString(R.string.please_login_in);

        if (TextUtils.equals(permission, "1")) {
            content = getString(R.string.im_permission_opened);
        } else if (TextUtils.equals(permission, "0")) {
            content = getString(R.string.im_permission_forbiddened_tip);
        }
        ContactHelper.logoutAndClearData(content);
    }

    /**
     * By default the activity stays open whichever button is pressed.
     */
    protected void showPermissionDeniedDlg(String permissionName) {
        showPermissionDeniedDlg(permissionName, false);
    }

    /**
     * 权限申请提示框，点击确定进入应用设置界面
     *
     * @param permissionName 具体申请的功能名称
     * @param finishOnCancel 点击按钮后是否退出该页面
     */
    public void showPermissionDeniedDlg(String permissionName, final boolean finishOnCancel) {

        // Ignored when this activity is not on top.
        Activity runingActivity = AppActivityManager.getInstance().getTopActivity();
        if (runingActivity != getActivity()) {
            return;
        }

        if (mPermissionDeniedDlg == null) {
            mPermissionDeniedDlg = new ConfirmDialog(getActivity());
            mPermissionDeniedDlg.setOkText(getString(R.string.permission_request_dlg_action));
            mPermissionDeniedDlg.setCancelText(getString(R.string.common_cancel));
            mPermissionDeniedDlg.setCancelable(false);
            mPermissionDeniedDlg.setCanceledOnTouchOutside(false);
        }
        // The message is formatted with the app name first, then the permission name.
        String content = String.format(getString(R.string.permission_request_dlg_content), getString(R.string.app_name), permissionName);
        mPermissionDeniedDlg.setMessage(content);
        // OK opens this app's system settings page and then finishes only when finishOnCancel is
        // set; the cancel button follows the same rule.
        mPermissionDeniedDlg.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPermissionDeniedDlg.dismiss();
                IntentUtils.openAppSettings(NmafFragmentActivity.this.getActivity());
                if (finishOnCancel) {
                    finish();
                }
            }
        });

        mPermissionDeniedDlg.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPermissionDeniedDlg.dismiss();
                if (finishOnCancel) {
                    finish();
                }
            }
        });
        if (!mPermissionDeniedDlg.isShowing()) {
            mPermissionDeniedDlg.show();
        }
    }

    @UIEventHandler(UIEventType.ConferenceMsg)
    public void handleConferenceMsg(UIEvent event) {
        final String conferenceId = event.getString("conferenceId");
        // Chairman is conferenceId without its last 6 characters: "abcdef123456" gives "abcdef".
        // A missing id or one shorter than 6 characters gives an empty chairman.
        String chairman = (conferenceId == null || conferenceId.length() < 6) ? "" : conferenceId.substring(0, conferenceId.length() - 6);
        final String conferenceType = event.getString("conferenceType");

        Activity runingActivity = AppActivityManager.getInstance().getTopActivity();
        if (runingActivity != getActivity()) { //此行和下面的else防止弹出多次
            return;
        } else {
            // A null or empty id shows nothing.
            if (conferenceId != null && !conferenceId.equals("")) {
                if (conferenceDialog == null) {
                    conferenceDialog = new ConfirmDialog(getActivity());
                    conferenceDialog.setOkText(getString(R.string.confrence_accept));
                    conferenceDialog.setCancelText(getString(R.string.confrence_ignore));
                }

                conferenceDialog.setCancelable(true);
                conferenceDialog.setCanceledOnTouchOutside(true);
                // Only voice and video set the message; any other type leaves whatever message the
                // reused dialog last showed.
                if (conferenceType.equals("voice")) {
                    conferenceDialog.setMessage(chairman + getString(R.string.chat_phone_conference_invitation));
                } else if (conferenceType.equals("video")) {
                    conferenceDialog.setMessage(chairman + getString(R.string.chat_video_conference_invitation));
                }
                conferenceDialog.setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        conferenceDialog.dismiss();
                        // The meeting sign is submitted before the channel screen is opened.
                        MeetingSignUtils.submitMeetingSign(conferenceType, conferenceId, null);
                        // 跳转到conference界面
                        Intent intent = new Intent(getActivity(), ChannelActivity.class);
                        if (conferenceType.equals("voice")) {
                            // Other types add no calling type.
                            intent.putExtra("EXTRA_CALLING_TYPE", ChannelActivity.CALLING_TYPE_VOICE); // 语音通话
                        } else if (conferenceType.equals("video")) {
                            intent.putExtra("EXTRA_CALLING_TYPE", ChannelActivity.CALLING_TYPE_VIDEO); // 视频通话
                        }

                        intent.putExtra("EXTRA_VENDOR_KEY", "YOUR_VENDOR_KEY");
                        intent.putExtra("EXTRA_CHANNEL_ID", conferenceId);


                        // 当前为频道页面时先关闭，两秒后再启动新的页面
                        Activity runingActivity = AppActivityManager.getInstance().getTopActivity();

                        // The top activity is read again when OK is clicked; if it is the channel
                        // screen, this activity finishes and the new one starts 2000 ms later from
                        // the application context, which needs FLAG_ACTIVITY_NEW_TASK because that
                        // context has no task of its own.
                        if (runingActivity.getClass().equals(ChannelActivity.class)) {
                            finish();
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getApplication().startActivity(intent);
                                }
                            }, 2000);

                        } else {
                            startActivity(intent);
                        }
                    }
                });
                // Ignoring the invitation closes the dialog.
                conferenceDialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        conferenceDialog.dismiss();
                        RequestParams params = new RequestParams();
                        params.put("conferenceId", conferenceId);
                        params.put("type", conferenceType);
                    }
                });
                if (!conferenceDialog.isShowing()) {
                    conferenceDialog.show();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The screen-off check runs after super.onPause on every pause.
        dealScreenOff();
    }

    protected void dealScreenOff() {
        //监测是否灭屏
        PowerManager mPowerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // A pause with the screen off counts the same as going to the background, so the next
        // resume asks for unlock; a fingerprint prompt that is showing stops listening.
        if (!mPowerManager.isScreenOn()) {
            mFromBackground = true;
            if (FingerPrintUnlockDialog.getInstance() != null && FingerPrintUnlockDialog.getInstance().isShowing()){
                FingerPrintUtil.releaseCancellationSignal();
            }
        }
    }

    protected void showUnlockScreen() {
        // The flag is cleared first, so each return from the background shows the lock at most
        // once; fingerprint unlock takes priority over the screen lock when both are enabled.
        if (mFromBackground){//界面从后台返回时，进行解锁相关处理
            mFromBackground = false;
            boolean isEnableFingerPrint = FingerPrintUtil.isFingerPrintEnabled();
            boolean isScreenLockSet = FingerPrintUtil.isScreenLockSet();

            if (isEnableFingerPrint){

                //弹出指纹框，判断指纹存不存在，若在，就监听
                if (FingerPrintUnlockDialog.getInstance() == null || !FingerPrintUnlockDialog.getInstance().isShowing()) {

                    FingerPrintUnlockDialog dialog = new FingerPrintUnlockDialog(getActivity());
                    dialog.show();
                }
                // Also runs when an existing showing dialog is kept, so that dialog starts
                // listening again.
                judgeFingerPrintExists();

            }else if (isScreenLockSet){
                if (ScreenLockDialog.getInstance() == null || !ScreenLockDialog.getInstance().isShowing()) {
                    ScreenLockDialog dialog = new ScreenLockDialog(getActivity());
                    dialog.show();
                }
            }
        }
    }

    /**
     * Returns true only if some running process named exactly after the package has foreground
     * importance; a null process list counts as background.
     */
    public boolean isAppOnForeground() {
        //判断应用是否在前台
        android.app.ActivityManager activityManager = (ActivityManager)getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        //获取应用包名
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance
                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }


    /**
     * Closes the screen lock, create-lock and fingerprint dialogs if they are showing; for the
     * fingerprint dialog, the signal is released before the dialog is dismissed.
     */
    private void dismissScreenLockDialog() {

        if (ScreenLockDialog.getInstance() != null && ScreenLockDialog.getInstance().isShowing()){
            ScreenLockDialog.getInstance().dismiss();
        }
        if (CreateScreenLockDialog.getInstance() != null && CreateScreenLockDialog.getInstance().isShowing()){
            CreateScreenLockDialog.getInstance().dismiss();
        }
        if (FingerPrintUnlockDialog.getInstance() != null && FingerPrintUnlockDialog.getInstance().isShowing()){
            FingerPrintUtil.releaseCancellationSignal();
            FingerPrintUnlockDialog.getInstance().dismiss();
        }
    }

    /**
     * Acts only on a fingerprint dialog that is showing: with no enrolled fingerprints it switches
     * to the no-fingerprint view, otherwise it starts listening.
     */
    protected void judgeFingerPrintExists() {

        if (FingerPrintUnlockDialog.getInstance() != null && FingerPrintUnlockDialog.getInstance().isShowing()){
            boolean hasEnrolledFingerprints = FingerPrintUtil.hasEnrolledFingerprints();
            if (!hasEnrolledFingerprints){
                FingerPrintUnlockDialog.getInstance().showNoFingerPrintDialog();
            }else {
                FingerPrintUnlockDialog.getInstance().startListening();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the default handling, results are also passed to the permission request library
        // with this activity as context.
        com.runtime.permission.request.PermissionRequest.onRequestPermissionsResult(getActivity(),requestCode,permissions,grantResults);
    }
}
