/*
 * Carries out the login screen's network work and reports each outcome to the attached LoginView.
 * requestTenants checks connectivity, fetches the tenant list and starts an update check. The
 * fetched LoginTenantVO is cached so that onTenantSelectorClicked can open the popup without
 * fetching again. login checks connectivity, shows loading and calls ImLoginManager; on success it
 * loads talk groups and notification settings, releases the database manager and reports
 * "LOGIN_REQUEST". Each callback checks isViewAttached before it touches the view.
 */
package com.neusoft.snap.login;

import android.app.Activity;
import android.text.TextUtils;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.UpdateChecker;
import com.neusoft.nmaf.im.ImCallback;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImLoginManager;
import com.neusoft.nmaf.im.TalkGroupManager;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.vo.NewMsgNotifyVO;
import com.neusoft.snap.vo.PersonalSettingVO;

import org.json.JSONObject;

class LoginPresenter extends com.neusoft.androidlib.mvp.BasePresenter<LoginContract.LoginView> {

	/**
	 * Set from every tenant response that arrives, whatever its code, and null when parsing
	 * returns null.
	 */
	private LoginTenantVO tenantVO; // 租户数组

	@Override
	public void destroy() {

	}

	// 登陆
	public void login(String username, String password, String tenantId, String captchaId, String captcha) {

		// step1 是否有网，无网络无法登陆
		if (!NetworkUtils.isNetworkConnected()) {

			// When offline, the button is re-enabled here because doLogin disabled it before
			// calling login.
			getView().showTipDialog(SnapApplication.getInstance().getResources().getString(R.string.network_error));
			getView().setLoginButtonEnabled(true);
			return;
		}

		// step2 展示loading
		getView().showLoading(false);

		// step3 登录服务器
		ImLoginManager.getInstance().login(username, password, tenantId, captchaId, captcha,
				new ImCallback() {

			@Override
			public void onSuccess(Object o) {
				// The response may arrive after the screen is gone, in which case nothing is
				// reported.
				if (!isViewAttached())
					return;
				getView().setLoginButtonEnabled(true);

				// 登录成功后加载云端讨论组，暂不关注执行结果
				TalkGroupManager.getInstance().loadTalkGroups(null);

				// 登陆成功，请求用户的通知设置
				loadNotifySettings();

				// 用户登陆成功后
				SnapDBManager.getInstance(SnapApplication.getInstance()).release();
				getView().onLoginResult("LOGIN_REQUEST");
			}

			@Override
			public void onFailure(int code, String err) {
				if (!isViewAttached())
					return;
				// A non-empty error goes to onLoginError, which also hides loading and re-enables
				// the button; an empty error does those two steps without a message.
				if (!TextUtils.isEmpty(err))
					getView().onLoginError("LOGIN_REQUEST", err);
				else {
					getView().hideLoading(false);
					getView().setLoginButtonEnabled(true);
				}
			}
		});
	}

	public void onTenantSelectorClicked() {
		// Tenants are fetched again when none are cached or the cached list is empty; otherwise
		// the popup opens at once.
		if (tenantVO == null || tenantVO.getData() == null || tenantVO.getData().isEmpty())
			// 获取租户信息
			fetchTenants();
		else
			getView().showTenantPopup();
	}

	/**
	 * 请求用户的通知设置
	 */
	private void loadNotifySettings() {

		// When offline the settings are simply not loaded, and a failed request is ignored as
		// well.
		if (!NetworkUtils.isNetworkConnected()) {
			return;
		}
		ImHelper.getHttpClient().request(ImUrls.getUserMsgUrl(), null, new JsonResponseHandler() {

			@Override
			public void onFailure(Throwable throwable, String s) {

			}

			@Override
			public void onSuccess(JSONObject jsonObject) {
				NewMsgNotifyVO notifyVO = JsonUtils.fromJson(jsonObject.toString(), NewMsgNotifyVO.class);
				if (notifyVO != null) {
					// Code "0" means success. Each flag is true only when its string is exactly
					// "1", so null or "0" gives false.
					if (TextUtils.equals(notifyVO.code, "0")) {
						PersonalSettingVO personalSettingVO = new PersonalSettingVO();

						personalSettingVO.setAcceptNewMsgNotification(
								TextUtils.equals(notifyVO.data.notificationStatus, "1") ? true : false);
						personalSettingVO.setAcceptNewMsgSound(
								TextUtils.equals(notifyVO.data.sound, "1") ? true : false);
						personalSettingVO.setAcceptNewMsgVibrate(
								TextUtils.equals(notifyVO.data.vibration, "1") ? true : false);

						UserProfileManager.getInstance().savePersonalSetting(personalSettingVO);

					} else {
						if (!isViewAttached())
							return;
						// A non-zero code is reported as NOTIFY_STATE, which the activity shows as
						// a toast.
						getView().onLoginError("NOTIFY_STATE", notifyVO.msg);
					}
				}
			}
		});
	}

	// 获取租户信息
	public void requestTenants() {

		if (!NetworkUtils.isNetworkConnected()) {
			getView().showErrorToast(StringResources.getString(R.string.network_error));
			return;
		}

		fetchTenants();
		// 新版本更新
		UpdateChecker checker = new UpdateChecker((Activity) getView());
		checker.checkUpdate(true);
	}

	private void fetchTenants() {

		if (!isViewAttached())
			return;
		getView().showLoading(false);

		RequestHelper.postWithTenantParam(ImUrls.getTenantUrl(), new RequestParams(), new JsonResponseHandler() {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				if (!isViewAttached())
					return;

				getView().hideLoading(false);

				// Code "0" shows the tenants, any other code reports the server message as a
				// TENANT error, and a body that cannot be parsed reports the generic failure
				// string.
				tenantVO = JsonUtils.fromJson(jsonObject.toString(), LoginTenantVO.class);
				if (tenantVO != null) {
					if (TextUtils.equals("0", tenantVO.getCode())) {

						getView().showTenants(tenantVO);
					} else {
						getView().onLoginError("TENANT", tenantVO.getMsg());
					}
				} else {
					getView().onLoginError("TENANT", StringResources.getString(R.string.login_get_tenant_failed));
				}
			}

			@Override
			public void onFailure(Throwable throwable, String s) {
				if (!isViewAttached())
					return;

				getView().hideLoading(false);
				getView().onLoginError("TENANT", StringResources.getString(R.string.login_get_tenant_failed));
			}
		});
	}
}
