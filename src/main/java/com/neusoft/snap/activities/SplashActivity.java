/*
 * Shows the launch screen, asks for storage and then phone-state permission, and once both are
 * granted posts one delayed message that opens the guide, login or main screen. navigateNext picks
 * the target from a first-launch flag in shared preferences and the saved auto-login setting, and
 * SplashHandler carries out the switch and finishes this activity. The handler holds the activity
 * only weakly, and onDestroy drops any pending message so no screen opens after the splash is
 * gone.
 */
package com.neusoft.snap.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.neusoft.libuicustom.helper.ActivityHelper;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.activities.account.StartPageActivity;
import com.neusoft.snap.utils.UserPreferences;
import com.runtime.permission.request.PermissionGroups;
import com.runtime.permission.request.PermissionRequest;

import java.lang.ref.WeakReference;

/**
 * 闪屏页面
 */
public class SplashActivity extends NmafFragmentActivity {
    /**
     * Message codes sent through this handler; each one names one next screen that SplashHandler
     * opens before it finishes the splash.
     */
    private SplashHandler delayHandler = new SplashHandler(this);
    private static final int TO_GUIDE = 200;
    private static final int TO_LOGIN = 100;
    private static final int TO_MAIN = 300;

    public static boolean splashShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.setup(getActivity());
        setContentView(R.layout.activity_start_page);

        // Clears the main-load flag before any navigation; navigateNext clears it again after
        // choosing a target.
        UserPreferences.getInstance().setMainLoad(false);

        // Navigation waits on the permission callbacks, so the splash stays up until the user
        // answers both prompts.
        checkPermissions();
    }

    /**
     * 获取下一个页面
     */
    private void navigateNext() {
        // A delay of 0 still goes through the message queue, so the switch happens after the
        // current callback returns rather than inside it.
        if (isFirstLaunch()) {
            delayHandler.sendEmptyMessageDelayed(TO_GUIDE, 0);
        } else {
            // Only auto-login users go straight to the main screen; their user info is refreshed
            // first and the extra 1000 ms gives that call time to start before the switch.
            if (UserProfileManager.getInstance().getLastLoginInfo().isAutoLogin()) {
                // 自动登录下才刷新登录信息
                UserProfileManager.getInstance().refreshUserInfo(null);
                delayHandler.sendEmptyMessageDelayed(TO_MAIN, 1000);
            } else {
                delayHandler.sendEmptyMessageDelayed(TO_LOGIN, 0);
            }
        }

        // Runs on every path, so the system config is requested whether the guide, login or main
        // screen comes next.
        UserProfileManager.getInstance().fetchSysConfig(null);
        UserPreferences.getInstance().setMainLoad(false);
    }

    /**
     * 先申请存储权限，再申请读取手机状态权限
     */
    protected void checkPermissions() {
        // The requests are nested: the phone-state request is made only after storage is granted,
        // and navigateNext runs only when both are granted. A denial at either step shows a dialog
        // with that permission's description, and no navigation message is sent.
        PermissionRequest.with(getActivity()).permissions(PermissionGroups.STORAGE).request(new PermissionRequest.Callback() {
            @Override
            public void onGranted(int requestCode) {
                PermissionRequest.with(getActivity()).permissions(Manifest.permission.READ_PHONE_STATE).request(new PermissionRequest.Callback() {
                    @Override
                    public void onGranted(int i) {
                        navigateNext();
                    }

                    @Override
                    public void onDenied(int i) {
                        showPermissionDeniedDlg(getString(R.string.permission_phone_status_des), true);
                    }
                });
            }

            @Override
            public void onDenied(int requestCode) {
                showPermissionDeniedDlg(getString(R.string.permission_storage_des), true);
            }
        });
    }

    private boolean isFirstLaunch() {
        // The "start" key defaults to true, so a device that has never written it counts as a
        // first launch. Nothing in this class sets it to false.
        SharedPreferences sharedPreferences = getSharedPreferences("neusoft-start", MODE_PRIVATE);
        return sharedPreferences.getBoolean("start", true);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removing all callbacks and messages stops a pending TO_MAIN, sent with a 1000 ms delay,
        // from opening a screen after the splash is destroyed.
        if (delayHandler != null) {
            // 在activity的onDestroy中调用
            delayHandler.removeCallbacksAndMessages(null);

            delayHandler.activityRef = null;
            delayHandler = null;
        }

        super.onDestroy();
    }

    /**
     * Static with a WeakReference, so a queued message does not keep a destroyed activity in
     * memory.
     */
    static class SplashHandler extends Handler {
        WeakReference<Activity> activityRef;

        public SplashHandler(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Activity activity = activityRef.get();
            // The activity may already have been collected; in that case the message is dropped
            // and no screen opens.
            if (activity == null) {
                return;
            }

            // Every case finishes the splash after navigating, so Back does not return to it. A
            // code not listed here does nothing.
            switch (msg.what) {
                case TO_LOGIN:
                    ContactHelper.logoutToLogin(activity);
                    activity.finish();
                    break;
                case TO_GUIDE:
                    activity.startActivity(new Intent(activity, StartPageActivity.class));
                    activity.finish();
                    break;
                case TO_MAIN:
                    ContactHelper.openMainTab(activity);
                    activity.finish();
                    break;
            }
        }
    }

}
