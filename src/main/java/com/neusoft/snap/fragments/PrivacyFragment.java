/*
 * Shows and edits three privacy switches: hide personal info, hide mobile number, and searchable
 * by friends. The profile stores each switch as 1 for on and any other value for off.
 * loadPersonalInfo fills personalInfo from the server or from the cached user, and
 * applyPersonalInfo copies the values into three boolean mirrors and the check boxes. A row tap
 * flips its mirror and posts the new 0 or 1; on success the check box, personalInfo and the saved
 * current user are updated, and on failure the mirror is flipped back. While hide personal info is
 * on, the phone row is refused with a tip, and turning hide personal info on also turns the phone
 * switch on.
 */
package com.neusoft.snap.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafBaseFragment;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.PersonalInfoVO;

import org.json.JSONObject;

/**
 * 隐私设置
 * 1. 隐藏个人信息
 * 2. 不公开我的电话
 * 3. 我可以被好友搜到
 * 各项取值：1开启，其它为关闭
 */
public class PrivacyFragment extends NmafBaseFragment implements View.OnClickListener {

    private SnapTitleBar titleBar;

    private View hidePersonalInfoRow;

    private View hideTeleRow;

    private View friendSwitchRow;

    private CheckBox hidePersonalInfoCheck;

    private CheckBox hideTeleCheck;

    private CheckBox friendSwitchCheck;

    /**
     * The profile the toggles write into before saving. It stays null until loadPersonalInfo
     * assigns it, for example after a failed fetch, and while it is null a toggle's success branch
     * reverts its mirror instead of saving.
     */
    private PersonalInfoVO personalInfo;

    /**
     * Mirror of the hide flag. Each toggle flips its mirror before posting, so during a request
     * the mirror holds the requested value, not the confirmed one.
     */
    private boolean hidePersonalInfo;

    private boolean hideTele;

    private boolean friendSwitch;

    /**
     * Used only to parse the server's result object into a PersonalInfoVO.
     */
    private Gson gson = new Gson();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy, container, false);
        findViews(view);
        setListeners();
        // Runs after findViews because applyPersonalInfo writes straight into the check boxes.
        loadPersonalInfo();

        return view;
    }

    /**
     * 加载个人信息
     */
    private void loadPersonalInfo() {
        // Online, the profile is fetched and kept in personalInfo. Offline, the cached user is
        // shown and kept there.
        if (NetworkUtils.isNetworkAvailable()) {
            RequestParams params = new RequestParams();
            params.put("userId", UserProfileManager.getInstance().getUserId());
            String url = ImUrls.getUserObtainUrl();
            RequestHelper.getHandle(url, params, new JsonResponseHandler() {

                @Override
                public void onStart() {
                    showLoading();
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    hideLoading();

                    try {
                        // The profile is expected under a "result" object in the response.
                        JSONObject result = response.getJSONObject("result");
                        // Parse failures are logged, and the cached user is shown and kept
                        // instead.
                        personalInfo = gson.fromJson(result.toString(), PersonalInfoVO.class);
                        applyPersonalInfo(personalInfo);
                    } catch (Exception e) {
                        e.printStackTrace();
                        personalInfo = UserProfileManager.getInstance().getCurrentUser();
                        applyPersonalInfo(personalInfo);
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String errorResponse) {
                    hideLoading();
                    // On a failed request personalInfo is not assigned, so the check boxes keep
                    // their layout state.
                    ToastUtils.showToastRes(getActivity(), R.string.network_error);
                }
            });
        } else {
            // Offline, the cached current user fills the form, and a network error toast is still
            // shown.
            personalInfo = UserProfileManager.getInstance().getCurrentUser();
            applyPersonalInfo(personalInfo);
            ToastUtils.showToastRes(getActivity(), R.string.network_error);
        }
    }

    private void applyPersonalInfo(PersonalInfoVO personalInfo) {
        // Only an exact 1 counts as on: a getHide of 1 gives true, while 0 or any other value
        // gives false. The same rule applies to the other two fields.
        hidePersonalInfo = personalInfo.getHide() == 1 ? true : false;
        hidePersonalInfoCheck.setChecked(hidePersonalInfo);
        hideTele = personalInfo.getHideMobile() == 1 ? true : false;
        hideTeleCheck.setChecked(hideTele);
        friendSwitch = personalInfo.getFriendSwitch() == 1;
        friendSwitchCheck.setChecked(friendSwitch);
    }

    private void setListeners() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The title bar's left area closes the host activity.
                getActivity().finish();
            }
        });

        hidePersonalInfoRow.setOnClickListener(this);
        hideTeleRow.setOnClickListener(this);
        friendSwitchRow.setOnClickListener(this);
    }

    private void findViews(View view) {
        titleBar = (SnapTitleBar) view.findViewById(R.id.privacy_title_bar);
        hidePersonalInfoRow = view.findViewById(R.id.privacy_hide_personal_info);
        hideTeleRow = view.findViewById(R.id.privacy_hide_tele);
        friendSwitchRow = view.findViewById(R.id.privacy_friend_switch);
        hidePersonalInfoCheck = (CheckBox) view.findViewById(R.id.privacy_hide_personal_info_chk);
        hideTeleCheck = (CheckBox) view.findViewById(R.id.privacy_hide_tele_chk);
        friendSwitchCheck = (CheckBox) view.findViewById(R.id.privacy_friend_switch_chk);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.privacy_hide_personal_info:
                toggleHidePersonalInfo();
            break;
            case R.id.privacy_hide_tele:
                // While hide personal info is on, the phone setting cannot be changed from this
                // row.
                if (!hidePersonalInfo) {
                    toggleHideTele();
                } else {
                    // 隐藏个人信息后，不能再设置其它项
                    ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.setting_phone_tip));
                }
            break;
            case R.id.privacy_friend_switch:
                toggleFriendSwitch();
            break;
        }
    }

    /**
     * 改变“我可以被好友搜到”
     */
    private void toggleFriendSwitch() {
        if (NetworkUtils.isNetworkAvailable()) {
            // The mirror is flipped before the URL is built so the request carries the new value;
            // for example, false becomes true and posts friendSwitch=1.
            friendSwitch = !friendSwitch;
            String ur = ImUrls.getUpdateProfileFieldUrl("friendSwitch", friendSwitch ? "1" : "0");
            RequestHelper.postWithTenantParam(ur, null, new JsonResponseHandler() {

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    super.onSuccess(statusCode, response);
                    if (null != personalInfo) {
                        // The check box changes only after the server accepts the change. The
                        // updated profile is then serialized and saved as the current user.
                        friendSwitchCheck.setChecked(friendSwitch);
                        personalInfo.setFriendSwitch(friendSwitch ? 1 : 0);

                        String personalInfoStr = JsonUtils.toJson(personalInfo);
                        UserProfileManager.getInstance().saveCurrentUser(personalInfoStr);
                    } else {
                        // 出现异常，不储存，直接改回原有字段
                        friendSwitch = !friendSwitch;
                    }

                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // The mirror is flipped back so it matches the check box, which was never
                    // changed.
                    friendSwitch = !friendSwitch;
                    ToastUtils.showToastRes(getActivity(), R.string.network_error);
                }
            });
        } else {
            ToastUtils.showToastRes(getActivity(), R.string.network_error);
        }
    }

    /**
     * 改变“不公开我的电话”
     */
    private void toggleHideTele() {
        if (NetworkUtils.isNetworkAvailable()) {
            // Same flip-then-post pattern, using the hideMobile field.
            hideTele = !hideTele;
            String ur = ImUrls.getUpdateProfileFieldUrl("hideMobile", hideTele ? "1" : "0");
            RequestHelper.postWithTenantParam(ur, null, new JsonResponseHandler() {

                @Override
                public void onSuccess(JSONObject response) {
                    if (null != personalInfo) {
                        hideTeleCheck.setChecked(hideTele);
                        personalInfo.setHideMobile(hideTele ? 1 : 0);

                        String personalInfoStr = JsonUtils.toJson(personalInfo);
                        UserProfileManager.getInstance().saveCurrentUser(personalInfoStr);
                    } else {
                        // 出现异常，不储存，直接改回原有字段
                        hideTele = !hideTele;
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // Reverts the mirror so it matches the check box, which was never changed.
                    hideTele = !hideTele;
                    ToastUtils.showToastRes(getActivity(), R.string.network_error);
                }
            });
        } else {
            ToastUtils.showToastRes(getActivity(), R.string.network_error);
        }
    }

    /**
     * 改变“隐藏个人信息”
     */
    private void toggleHidePersonalInfo() {
        if (NetworkUtils.isNetworkAvailable()) {
            // Same flip-then-post pattern, using the hide field.
            hidePersonalInfo = !hidePersonalInfo;
            String url = ImUrls.getUpdateProfileFieldUrl("hide", hidePersonalInfo ? "1" : "0");
            RequestHelper.postWithTenantParam(url, null, new JsonResponseHandler() {

                @Override
                public void onSuccess(JSONObject response) {
                    if (null != personalInfo) {
                        hidePersonalInfoCheck.setChecked(hidePersonalInfo);
                        personalInfo.setHide(hidePersonalInfo ? 1 : 0);

                        String personalInfoStr = JsonUtils.toJson(personalInfo);
                        UserProfileManager.getInstance().saveCurrentUser(personalInfoStr);
                        // Forcing hideTele to false makes toggleHideTele flip it to true and post
                        // hideMobile=1. This direct call is not blocked by the check in onClick.
                        // It needs the network again and has its own success and failure handling.
                        if (hidePersonalInfo) {
                            // 选中“隐藏个人信息”时，同时开启“不公开我的电话”
                            hideTele = false;
                            toggleHideTele();
                        }
                    } else {
                        // 出现异常，不储存，直接改回原有字段
                        hidePersonalInfo = !hidePersonalInfo;
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    // Reverts the mirror; the check box and the saved profile stay as they were.
                    hidePersonalInfo = !hidePersonalInfo;
                    ToastUtils.showToastRes(getActivity(), R.string.network_error);
                }
            });
        } else {
            ToastUtils.showToastRes(getActivity(), R.string.network_error);
        }
    }
}
