/*
 * Settings page with two toggles, screen lock and fingerprint unlock, that the code keeps from
 * being on at the same time. initViews reads the stored per-user flags to set the switches, and
 * shows the fingerprint row only when hardware is detected. onClick flips a flag and its switch
 * together. Turning on fingerprint clears the screen lock. A screen lock is never switched on
 * directly here: the row opens CreateScreenLockDialog, and the ChangeScreenClockState UI event
 * handler later turns screen lock on and fingerprint off.
 */
package com.neusoft.snap.security.screenlock.config;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapSwitchButton;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafBaseFragment;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.security.screenlock.view.CreateScreenLockDialog;
import com.neusoft.snap.utils.ToastUtils;

/**
 * 用户安全设置页
 */
public class UserSecureFragment extends NmafBaseFragment implements View.OnClickListener {

    private SnapTitleBar titleBar;
    private View screenLockRow;
    private SnapSwitchButton screenLockSwitch;
    private TextView fingerPrintRemindText;
    private View fingerPrintRow;
    private SnapSwitchButton fingerPrintSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.activity_user_secure_layout, container, false);
        // initViews must run first because initListeners reads titleBar and fingerPrintRow, which
        // initViews assigns.
        initViews(contentView);
        initListeners();

        return contentView;
    }


    /**
     * 初始化页面控件
     * @param contentView 当前View对象
     */
    private void initViews(View contentView) {

        titleBar = (SnapTitleBar) contentView.findViewById(R.id.security_setting_page_title_bar);
        screenLockRow = contentView.findViewById(R.id.row_screen_lock_management);

        // fingerPrintRow and fingerPrintSwitch are looked up only on this branch, so without
        // hardware they stay null.
        if(FingerPrintUtil.isHardwareDetected()) {

            fingerPrintRow = contentView.findViewById(R.id.row_finger_print_management);
            if(fingerPrintRow != null) {
                fingerPrintRow.setVisibility(View.VISIBLE);
            }
            fingerPrintSwitch = (SnapSwitchButton) contentView.findViewById(R.id.finger_print_management_btn);

            if(fingerPrintSwitch != null) {

                boolean isFingerPrintEnabled = FingerPrintUtil.isFingerPrintEnabled();

                if(isFingerPrintEnabled) {

                    fingerPrintSwitch.setSwitchOpen(true);

                } else {

                    if (isFingerPrintEnabled && FingerPrintUtil.hasEnrolledFingerprints()) {
                    } else {

                        // Reached whenever the stored flag is off. The switch is shown closed, and
                        // the flag is written as false again if no fingerprints are enrolled.
                        fingerPrintSwitch.setSwitchOpen(false);
                        if(!FingerPrintUtil.hasEnrolledFingerprints()) {
                            FingerPrintUtil.setFingerPrintEnabled(false);
                        }
                    }
                }
            }

        } else {

            // Without detected hardware, the reminder text appears only if hasEnrolledFingerprints
            // still reports true.
            if (FingerPrintUtil.hasEnrolledFingerprints()) {

                fingerPrintRemindText = (TextView) contentView.findViewById(R.id.user_secure_finger_print_remind);
                if(fingerPrintRemindText != null) {
                    fingerPrintRemindText.setVisibility(View.VISIBLE);
                }
            }
        }

        screenLockSwitch = (SnapSwitchButton) contentView.findViewById(R.id.screen_lock_management_btn);

        screenLockRow.setOnClickListener(this);

        if(screenLockSwitch != null) {

            // The switch always mirrors the stored flag when the page is built.
            boolean isScreenLockSet = FingerPrintUtil.isScreenLockSet();

            if (isScreenLockSet) {

                screenLockSwitch.setSwitchOpen(true);
            } else {

                screenLockSwitch.setSwitchOpen(false);
            }
        }

    }

    /**
     * 添加页面监听器
     */
    private void initListeners() {

        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The left side of the title bar closes the hosting activity.
                getActivity().finish();
            }
        });

        screenLockRow.setOnClickListener(UserSecureFragment.this);

        // With no detected hardware the fingerprint row gets no listener here, so its id never
        // reaches onClick from this fragment.
        if (fingerPrintRow != null) {
            fingerPrintRow.setOnClickListener(UserSecureFragment.this);
        }
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();

        if(viewId == R.id.row_finger_print_management) {

            boolean isFingerPrintEnabled = FingerPrintUtil.isFingerPrintEnabled();

            // Turning fingerprint off leaves the screen lock flag untouched.
            if(isFingerPrintEnabled) {

                fingerPrintSwitch.setSwitchOpen(false);
                FingerPrintUtil.setFingerPrintEnabled(false);

            } else if (FingerPrintUtil.hasEnrolledFingerprints() && !isFingerPrintEnabled) {

                fingerPrintSwitch.setSwitchOpen(true);
                FingerPrintUtil.setFingerPrintEnabled(true);

                // Enabling fingerprint also clears an active screen lock, so only one unlock
                // method stays on.
                if (FingerPrintUtil.isScreenLockSet()) {
                    screenLockSwitch.setSwitchOpen(false);
                    FingerPrintUtil.setScreenLockSet(false);
                }

            } else if(!FingerPrintUtil.hasEnrolledFingerprints()) {

                // Reached when the flag is off and no fingerprint is enrolled; the user is told to
                // enroll one in the system settings first.
                ToastUtils.showStyledToast(getActivity(), getString(R.string.finger_print_go_to_setting));
            }
        } else if (viewId == R.id.row_screen_lock_management) {

            if (!FingerPrintUtil.isScreenLockSet()) {

                // The switch is not changed here; it opens only when the ChangeScreenClockState
                // event arrives.
                showCreateScreenLockDialog();

            } else {

                // Turning the screen lock off goes through without any confirmation.
                screenLockSwitch.setSwitchOpen(false);

                FingerPrintUtil.setScreenLockSet(false);
            }
        }
    }

    private void showCreateScreenLockDialog(){
        CreateScreenLockDialog createScreenLockDialog = new CreateScreenLockDialog(getActivity(), -1);
        if (createScreenLockDialog!=null){
            createScreenLockDialog.show();
        }
    }

    /**
     * 更改锁屏状态
     * @param event 更改事件
     */
    @UIEventHandler(UIEventType.ChangeScreenClockState)
    public void changeScreeenLockState(UIEvent event) {
        // The fingerPrintSwitch null check covers devices without hardware, where the switch was
        // never looked up.
        if(fingerPrintSwitch != null ) {

            boolean isFingerPrintEnabled = FingerPrintUtil.isFingerPrintEnabled();

            if(isFingerPrintEnabled) {
                fingerPrintSwitch.setSwitchOpen(false);
                FingerPrintUtil.setFingerPrintEnabled(false);
            }
        }

        // After this handler, the screen lock is on and fingerprint is off, whatever they were
        // before.
        if(screenLockSwitch != null) {
            screenLockSwitch.setSwitchOpen(true);
            FingerPrintUtil.setScreenLockSet(true);
        }
    }
}
