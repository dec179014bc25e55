/*
 * Declares the callbacks LoginPresenter uses to drive the login screen: login results, errors,
 * button state and the tenant list.
 */
package com.neusoft.snap.login;

interface LoginContract {
	interface LoginView extends com.neusoft.androidlib.mvp.BaseView {
		void showTipDialog(String content);
		void onLoginError(String type, String content);
		void showErrorToast(String content);

		void onLoginResult(String content);
		void setLoginButtonEnabled(boolean enabled);
		// tenants about
		void showTenants(LoginTenantVO tenant);
		void showTenantPopup();
	}
}
