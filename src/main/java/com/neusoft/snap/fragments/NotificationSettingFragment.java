/*
 * Shows three switches for new-message notification, sound and vibration, and keeps them in step
 * with the server through the shared settingVo. After the views are bound and listeners attached,
 * loadSettings either fetches the user's flags from the server or, when offline, copies the
 * locally stored PersonalSettingVO into settingVo and the switches. Each tap on a row or switch
 * sends the inverse of the current settingVo value. Only a response with code "0" updates
 * settingVo, the switch and the local store, so a switch changes only after the server confirms.
 * Taps while offline change nothing and only show a network error toast.
 */
package com.neusoft.snap.fragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.neusoft.libuicustom.SnapSwitchButton;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafBaseFragment;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.NewMsgNotifyVO;
import com.neusoft.snap.vo.PersonalSettingVO;

import org.json.JSONObject;

public class NotificationSettingFragment extends NmafBaseFragment implements View.OnClickListener {

    private SnapSwitchButton notifySwitch;
    private SnapSwitchButton soundSwitch;
    private SnapSwitchButton vibrateSwitch;
    private SnapTitleBar titleBar;
    private View msgNotifyRow;
    private View soundRow;
    private View vibrateRow;
    private View notifyNoticeRow;
    private View notifyIntervalRow;
    /**
     * One Gson instance shared by every response handler below to turn the JSON reply into a
     * NewMsgNotifyVO.
     */
    private Gson gson = new Gson();
    /**
     * Toggles compute their new value from this object. It holds server values after
     * loadSettings succeeds, or the stored values when offline; until then it holds the
     * PersonalSettingVO defaults.
     */
    private PersonalSettingVO settingVo = new PersonalSettingVO();
    private LinearLayout soundVibrateLayout;
    private TextView soundVibrateTip;
    private TextView notificationHint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_setting_notification, container, false);

        // initViews must run before setListeners and loadSettings, because both use the view
        // fields it assigns; the offline branch of loadSettings sets the switches at once.
        initViews(view);
        setListeners();
        loadSettings();

        return view;
    }

    private void loadSettings() {
        // Picks the source of truth: the server when a network is available, otherwise the values
        // saved by an earlier successful load or toggle.
        if (NetworkUtils.isNetworkAvailable()) {
            ImHelper.getHttpClient().sendRequest(ImUrls.getUserMsgUrl(), null, new JsonResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    NewMsgNotifyVO newMsgNotifyVO = gson.fromJson(response.toString(), NewMsgNotifyVO.class);
                    // Code "0" means success; any other code shows the server's msg and leaves
                    // settingVo and the switches as they were.
                    if (TextUtils.equals(newMsgNotifyVO.code, "0")) {

                        // A flag counts as on only when the field is exactly "1"; "0", null or any
                        // other text gives false. For example, notificationStatus "1" opens the
                        // switch and stores true.
                        settingVo.setAcceptNewMsgNotification(TextUtils.equals(newMsgNotifyVO.data.notificationStatus, "1"));
                        notifySwitch.setSwitchOpen(TextUtils.equals(newMsgNotifyVO.data.notificationStatus, "1")); //开关状态

                        settingVo.setAcceptNewMsgSound(TextUtils.equals(newMsgNotifyVO.data.sound, "1"));
                        soundSwitch.setSwitchOpen(TextUtils.equals(newMsgNotifyVO.data.sound, "1")); //声音状态

                        settingVo.setAcceptNewMsgVibrate(TextUtils.equals(newMsgNotifyVO.data.vibration, "1"));
                        vibrateSwitch.setSwitchOpen(TextUtils.equals(newMsgNotifyVO.data.vibration, "1")); //震动状态

                        // Persists all three flags so the offline branch can show them on a later
                        // visit.
                        UserProfileManager.getInstance().savePersonalSetting(settingVo);
                    } else {
                        ToastUtils.showToastOnUiThread(getActivity(), newMsgNotifyVO.msg);
                    }
                }

                @Override
                public void onFailure(Throwable e, String responseString) {
                    // Shows the raw response text; the toggle handlers below show a fixed network
                    // error instead.
                    ToastUtils.showToastOnUiThread(getActivity(), responseString);
                }
            });

        } else {
            //加载本次登陆后本地之前设置的状态
            PersonalSettingVO settingVO = UserProfileManager.getInstance().getPersonalSetting();
            // Replaces the whole settingVo object, so later toggles start from the stored values
            // rather than the defaults.
            settingVo = settingVO;
            notifySwitch.setSwitchOpen(settingVO.isAcceptNewMsgNotification());
            soundSwitch.setSwitchOpen(settingVO.isAcceptNewMsgSound());
            vibrateSwitch.setSwitchOpen(settingVO.isAcceptNewMsgVibrate());
            // The stored values are shown first and the toast then explains that they were not
            // refreshed.
            ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.network_error));
        }
    }

    /**
     * The title bar's left area closes the host activity instead of popping the fragment.
     */
    private void setListeners() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Rows and their switches share this click handler; onClick matches either id, so tapping
        // a row and tapping its switch do the same thing.
        msgNotifyRow.setOnClickListener(this);
        soundRow.setOnClickListener(this);
        vibrateRow.setOnClickListener(this);
        notifyNoticeRow.setOnClickListener(this);

        notifySwitch.setOnClickListener(this);
        soundSwitch.setOnClickListener(this);
        vibrateSwitch.setOnClickListener(this);
    }

    private void initViews(View view) {
        titleBar = (SnapTitleBar) view.findViewById(R.id.title_bar);
        msgNotifyRow = view.findViewById(R.id.row_msgNotify);

        soundRow = view.findViewById(R.id.row_acceptNewMsgSound);
        vibrateRow = view.findViewById(R.id.row_acceptNewMsgVibrate);

        notifyNoticeRow = view.findViewById(R.id.row_notifyNotice);
        // Only the visibility of the interval row is managed; it gets no click listener.
        notifyIntervalRow = view.findViewById(R.id.notify_interval);

        notifySwitch = (SnapSwitchButton) view.findViewById(R.id.switchAcceptNotification);
        soundSwitch = (SnapSwitchButton) view.findViewById(R.id.switchAcceptNewMsgSound);
        vibrateSwitch = (SnapSwitchButton) view.findViewById(R.id.switchAcceptNewMsgVibrate);

        soundVibrateLayout = (LinearLayout) view.findViewById(R.id.vgSoundVibrate);

        soundVibrateTip = (TextView) view.findViewById(R.id.textView7);
        notificationHint = (TextView) view.findViewById(R.id.notification_hint);
        String appName = CommonUtils.getAppName(getActivity());
        // With an empty app name the two hint texts keep whatever text the layout gives them.
        if (!TextUtils.isEmpty(appName)) {
            String soundVibrateTips = String.format(StringResources.getString(R.string.msg_sound_vibrate_tip_msg), appName);
            soundVibrateTip.setText(soundVibrateTips);
            String notificationHint2 = String.format(StringResources.getString(R.string.close_notification_tip_msg), appName);
            notificationHint.setText(notificationHint2);
        }

        // Case-sensitive match on Build.MANUFACTURER; the first two branches show the
        // sound/vibrate tip block and the interval row, and the notice row is hidden in every
        // branch.
        if (TextUtils.equals(Build.MANUFACTURER, "HUAWEI")) {
            soundVibrateLayout.setVisibility(View.VISIBLE);
            notifyNoticeRow.setVisibility(View.GONE);
            notifyIntervalRow.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals(Build.MANUFACTURER, "Xiaomi")) {
            soundVibrateLayout.setVisibility(View.VISIBLE);
            notifyNoticeRow.setVisibility(View.GONE);
            notifyIntervalRow.setVisibility(View.VISIBLE);
        } else {
            // soundVibrateLayout is not touched here, so it keeps its visibility from the layout.
            notifyNoticeRow.setVisibility(View.GONE);
            notifyIntervalRow.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        // Checked before any toggle so an offline tap sends nothing and settingVo stays as it is.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.network_error));
            return;
        }

        int id = v.getId();
        // The new value is the negation of settingVo, not of the switch; e.g. notification true
        // sends "0".
        if (id == R.id.row_msgNotify || id == R.id.switchAcceptNotification) {
            //接收新消息提醒
            setNotifyEnabled(!settingVo.isAcceptNewMsgNotification());

        } else if (id == R.id.row_acceptNewMsgSound || id == R.id.switchAcceptNewMsgSound) {
            //接收新消息声音
            setSoundEnabled(!settingVo.isAcceptNewMsgSound());

        } else if (id == R.id.row_acceptNewMsgVibrate || id == R.id.switchAcceptNewMsgVibrate) {
            //接收新消息震动
            setVibrateEnabled(!settingVo.isAcceptNewMsgVibrate());
            //推送说明
        } else if (id == R.id.row_notifyNotice) {
            // Opens the push description page in the in-app H5 container, with the cookie flag set
            // on the intent.
            Intent intent = new Intent();
            String url = ImUrls.getPushDescriptionUrl();
            intent.putExtra("H5_URL", url);
            intent.putExtra("H5_COOKIEIM_FLAG", true);
            ContactHelper.openH5App(getActivity(), intent);
        }
    }

    /**
     * isNotification is the requested new state, sent as "1" or "0" in the URL; it is applied
     * locally only inside onSuccess.
     */
    private void setNotifyEnabled(final boolean isNotification) {

        ImHelper.getHttpClient().sendRequest(ImUrls.getSetNotificationUrl(isNotification ? "1" : "0"), null, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                NewMsgNotifyVO newMsgNotifyVO = gson.fromJson(response.toString(), NewMsgNotifyVO.class);
                if (TextUtils.equals(newMsgNotifyVO.code, "0")) {
                    settingVo.setAcceptNewMsgNotification(isNotification);
                    notifySwitch.setSwitchOpen(isNotification); //开关状态
                    UserProfileManager.getInstance().savePersonalSetting(settingVo);
                } else {
                    ToastUtils.showToastOnUiThread(getActivity(), newMsgNotifyVO.msg);
                }
            }


            @Override
            public void onFailure(Throwable e, String responseString) {
                // Transport failures show a generic network error and leave the switch unchanged.
                ToastUtils.showToastRes(getActivity(), R.string.network_error);
            }
        });

    }

    /**
     * Same request and confirm pattern as setNotifyEnabled, for the sound flag.
     */
    private void setSoundEnabled(final boolean turnOn) {
        ImHelper.getHttpClient().sendRequest(ImUrls.getSetSoundUrl(turnOn ? "1" : "0"), null, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                NewMsgNotifyVO newMsgNotifyVO = gson.fromJson(response.toString(), NewMsgNotifyVO.class);
                if (TextUtils.equals(newMsgNotifyVO.code, "0")) {
                    settingVo.setAcceptNewMsgSound(turnOn);
                    soundSwitch.setSwitchOpen(turnOn);
                    UserProfileManager.getInstance().savePersonalSetting(settingVo);
                } else {
                    ToastUtils.showToastOnUiThread(getActivity(), newMsgNotifyVO.msg);
                }
            }

            @Override
            public void onFailure(Throwable e, String responseString) {
                ToastUtils.showToastRes(getActivity(), R.string.network_error);
            }
        });
    }

    /**
     * Same request and confirm pattern as setNotifyEnabled, for the vibration flag.
     */
    private void setVibrateEnabled(final boolean turnOn) {

        ImHelper.getHttpClient().sendRequest(ImUrls.getSetVibrationUrl(turnOn ? "1" : "0"), null, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                NewMsgNotifyVO newMsgNotifyVO = gson.fromJson(response.toString(), NewMsgNotifyVO.class);
                if (TextUtils.equals(newMsgNotifyVO.code, "0")) {
                    settingVo.setAcceptNewMsgVibrate(turnOn);
                    vibrateSwitch.setSwitchOpen(turnOn);
                    UserProfileManager.getInstance().savePersonalSetting(settingVo);
                } else {
                    ToastUtils.showToastOnUiThread(getActivity(), newMsgNotifyVO.msg);
                }
            }

            @Override
            public void onFailure(Throwable e, String responseString) {
                ToastUtils.showToastRes(getActivity(), R.string.network_error);
            }
        });
    }

}
