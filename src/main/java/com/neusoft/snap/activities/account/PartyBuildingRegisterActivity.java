/*
 * Collects a phone number, plus a real name when registering, and requests an SMS verification
 * code, then hands off to VerifyCodeActivity. The IS_REGISTE extra chooses between registration
 * and password reset. setupMode hides the name row and the tip in reset mode, and the same flag
 * picks the request type and is passed on to the next screen. Inputs are validated before the
 * request is sent. On server code "0" the screen starts VerifyCodeActivity with the number, name
 * and flag and finishes itself.
 */
package com.neusoft.snap.activities.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.neusoft.libuicustom.SnapColorButton;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.UserPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class PartyBuildingRegisterActivity extends NmafFragmentActivity {

	// title bar
	private SnapTitleBar titleBar;
	private LinearLayout tipLayout;
	private EditText nameEdit;
	private EditText phoneEdit;
	private SnapColorButton nextButton;

	/**
	 * Set once in setupMode; validateInputs and submitRegistration read it later.
	 */
	private boolean isRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wen_lian_registe);

		findViews();

		bindListeners();

		setupMode();
	}

	private void bindListeners() {
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are passed so the keyboard is hidden whichever one has focus.
				SnapUtils.hideSoftInput(PartyBuildingRegisterActivity.this, nameEdit);
				SnapUtils.hideSoftInput(PartyBuildingRegisterActivity.this, phoneEdit);
				finish();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network is checked before anything is validated or sent.
				if (NetworkUtils.isNetworkAvailable())
					submitRegistration();
				else
					ToastUtils.showToastOnUiThread(PartyBuildingRegisterActivity.this, getString(R.string.network_error));
			}
		});

	}

	private void setupMode() {
		// A missing extra defaults to registration mode.
		isRegister = getIntent().getBooleanExtra("IS_REGISTE", true);
		String tilte = "";
		if (isRegister)
			tilte = "新用户注册";
		else
			tilte = "重置密码";

		titleBar.setTitle(tilte);

		// The name field, its divider and the tip layout share one visibility, so all three
		// disappear together in reset mode.
		int visibility = isRegister ? View.VISIBLE : View.GONE;

		nameEdit.setVisibility(visibility);
		findViewById(R.id.registe_name_line).setVisibility(visibility);

		// Focus goes to the first visible input.
		if(isRegister)
			nameEdit.requestFocus();
		else
			phoneEdit.requestFocus();

		tipLayout.setVisibility(visibility);
	}

	private void findViews() {
		titleBar = (SnapTitleBar) findViewById(R.id.regist_title_bar);
		tipLayout = (LinearLayout) findViewById(R.id.registe_tip_layout);
		nameEdit = (EditText) findViewById(R.id.registe_name);
		phoneEdit = (EditText) findViewById(R.id.registe_tele_num);
		nextButton = (SnapColorButton) findViewById(R.id.registe_next);
	}

	private void submitRegistration() {
		// 校验姓名 手机号
		final String name = nameEdit.getText().toString();
		final String phone = phoneEdit.getText().toString();
		if(!validateInputs(name, phone))
			return;

		RequestParams params = new RequestParams();
		params.put("mobile", phone);
		// The server tells the two flows apart by type; userName is sent in both modes, holding
		// whatever the hidden field contains in reset mode.
		params.put("type", isRegister ? "register" : "findpwd");
		params.put("userName", name);
		params.put("tenantId", UserPreferences.getInstance().getTenantId());

		RequestHelper.getHandle(ImUrls.getSmsCodeUrl(), params, new JsonResponseHandler() {
			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onSuccess(JSONObject response) {
				hideLoading();
				try {
					String code = response.getString("code");
					if (TextUtils.equals(code, "0")) {
						Intent intent = new Intent(PartyBuildingRegisterActivity.this, VerifyCodeActivity.class);
						intent.putExtra("REGISTE_MOBILE_NUM", phone);
						intent.putExtra("REGISTE_NAME", name);
						intent.putExtra("IS_REGISTE", isRegister);
						startActivity(intent);
						finish();
					} else {
						// A non-"0" code shows the server's msg and leaves the user on this screen
						// to correct the input.
						ToastUtils.showToastOnUiThread(PartyBuildingRegisterActivity.this, response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				hideLoading();
				ToastUtils.showToastOnUiThread(PartyBuildingRegisterActivity.this, getString(R.string.network_error));
			}
		});
	}

	private boolean validateInputs(String name, String phone) {
		// Name is required only when registering; the phone checks apply in both modes.
		if (isRegister && TextUtils.isEmpty(name)) {
			ToastUtils.showToastOnUiThread(PartyBuildingRegisterActivity.this, "真实姓名不能为空");
			return false;
		}

		if (TextUtils.isEmpty(phone)) {
			ToastUtils.showToastOnUiThread(PartyBuildingRegisterActivity.this, "手机号码不能为空");
			return false;
		}

		if (!isValidPhone(phone)) {
			ToastUtils.showToastOnUiThread(PartyBuildingRegisterActivity.this,"手机号码格式不正确");
			return false;
		}

		return true;
	}

	/**
	 * The same pattern EditInfoActivity uses for mobilephone: 11 digits, starting with 1 and then
	 * 3, 5, 7 or 8, so "15912345678" passes and "16012345678" fails.
	 */
	private boolean isValidPhone(String phoneNum) {
		String REG_PHONE = "[1][3578]\\d{9}";

		return phoneNum.matches(REG_PHONE);
	}
}
