/*
 * Lets the user enter the SMS verification code sent to a phone number, for either registration or
 * password recovery. Intent extras supply the mobile number, user name and mode, and arriving here
 * starts a one-minute countdown that keeps the re-request link disabled. A new code can be
 * requested only after the countdown finishes, and each request restarts it. Submitting sends the
 * mobile number, the code and the tenant id to the check endpoint. When the server accepts, the
 * same extras plus the server's data go to SetPwdActivity and this screen closes.
 */
package com.neusoft.snap.activities.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapColorButton;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.UserPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCodeActivity extends NmafFragmentActivity implements View.OnClickListener {
	private SnapTitleBar titleBar;
	private TextView telephoneView;
	private EditText codeEditText;
	private SnapColorButton submitButton;
	private TextView regetCodeView;

	private String mobile;
	private String registeName;
	private boolean isRegister;
	/**
	 * Seconds since the last code request, from 0 to 60, starting at the field default of 0. The
	 * re-request link only works once this reaches 60.
	 */
	private int countdown;
	private Handler handler = new Handler();

	/**
	 * Ticks once a second. Below 60 it increments and shows the seconds left in gray: for example,
	 * countdown 0 becomes 1 and the label shows 59. The tick that finds it at 60 turns the label
	 * green without a number and stops reposting, so a full cycle takes about 61 seconds.
	 */
	private Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {
			if (countdown < 60) {
				countdown ++;
				regetCodeView.setTextColor(getResources().getColorStateList(R.color.login_text_color_gray));
				regetCodeView.setText("重新获取验证码(" + (60 - countdown) + ")");
				handler.postDelayed(this, 1000);
			} else {
				regetCodeView.setTextColor(getResources().getColorStateList(R.color.login_text_color_green));
				regetCodeView.setText("重新获取验证码");
				handler.removeCallbacks(this);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_code);

		initViews();
		bindListeners();
		loadIntentData();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending tick so the runnable never touches this activity's views after it is
		// destroyed.
		handler.removeCallbacks(countdownRunnable);
		super.onDestroy();
	}

	private void loadIntentData() {
		Intent intent = getIntent();
		mobile = intent.getStringExtra("REGISTE_MOBILE_NUM");
		telephoneView.setText(mobile);
		registeName = intent.getStringExtra("REGISTE_NAME");
		// A missing flag defaults to registration. The flag picks the "register" or "findpwd" type
		// in requestVerifyCode and is forwarded to SetPwdActivity.
		isRegister = intent.getBooleanExtra("IS_REGISTE", true);
		// Starts the first countdown on entry, so the link stays disabled for the first minute
		// here.
		handler.postDelayed(countdownRunnable, 1000);
	}

	private void bindListeners() {
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VerifyCodeActivity.this.finish();
			}
		});

		submitButton.setOnClickListener(this);
		regetCodeView.setOnClickListener(this);
	}

	private void initViews() {
		titleBar = (SnapTitleBar) findViewById(R.id.verify_code_title_bar);

		telephoneView = (TextView) findViewById(R.id.verify_code_tele_num);
		codeEditText = (EditText) findViewById(R.id.verify_code_et);
		submitButton = (SnapColorButton) findViewById(R.id.verify_code_btn);
		regetCodeView = (TextView) findViewById(R.id.verify_code_reget_code);

		codeEditText.setFocusable(true);
		codeEditText.setFocusableInTouchMode(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.verify_code_btn:
				submitCode();
				break;
			case R.id.verify_code_reget_code:
				// Taps during the countdown are ignored. After a new request is sent, resetting to
				// 0 and posting a tick restarts the one-minute lockout.
				if (countdown >= 60) {
					requestVerifyCode();
					countdown = 0;
					handler.postDelayed(countdownRunnable, 1000);
				}
				break;
			default:
				break;
		}
	}

	private void submitCode() {
		String code = codeEditText.getText().toString();
		// Empty input is rejected before the network check, so no request goes out.
		if (TextUtils.isEmpty(code)) {
			ToastUtils.showToastOnUiThread(this, "请输入验证码");
			return;
		}

		if (!NetworkUtils.isNetworkAvailable()) {
			ToastUtils.showToastOnUiThread(this, getString(R.string.network_error));
			return;
		}

		String url = ImUrls.getCheckCodeUrl();
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("code", code);
		params.put("tenantId", UserPreferences.getInstance().getTenantId());
		RequestHelper.getHandle(url, params, new JsonResponseHandler() {
			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onSuccess(JSONObject json) {
				hideLoading();
				try {
					String resultCode = json.getString("code");
					// Only result code "0" moves on to the next screen. The mobile number, name
					// and flag are passed along with the server's data field. This screen then
					// finishes, so pressing back does not return to it.
					if (TextUtils.equals("0", resultCode)) {
						Intent intent = new Intent(VerifyCodeActivity.this, SetPwdActivity.class);
						intent.putExtra("REGISTE_MOBILE_NUM", mobile);
						intent.putExtra("REGISTE_NAME", registeName);
						intent.putExtra("IS_REGISTE", isRegister);
						intent.putExtra("REGISTE_VERIFY_CODE_DATA", json.getString("data"));
						VerifyCodeActivity.this.startActivity(intent);
						VerifyCodeActivity.this.finish();
					} else {
						// Any other result code shows the server's msg text to the user.
						ToastUtils.showToastOnUiThread(VerifyCodeActivity.this, json.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable throwable, String s) {
				hideLoading();
				ToastUtils.showToastOnUiThread(VerifyCodeActivity.this, getString(R.string.network_error));
			}
		});
	}

	private void requestVerifyCode() {
		String url = ImUrls.getSmsCodeUrl();
		RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		params.put("type", isRegister ? "register" : "findpwd");
		params.put("userName", registeName);
		params.put("tenantId", UserPreferences.getInstance().getTenantId());

		RequestHelper.getHandle(url, params, new JsonResponseHandler() {
			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onSuccess(JSONObject json) {
				hideLoading();
				String resultMsg;
				try {
					resultMsg = json.getString("code");
					// A successful send shows nothing. Only a code other than "0" brings up the
					// server's message.
					if (!TextUtils.equals(resultMsg, "0")) {
						ToastUtils.showToastOnUiThread(VerifyCodeActivity.this, json.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable throwable, String s) {
				hideLoading();
				ToastUtils.showToastOnUiThread(VerifyCodeActivity.this, getString(R.string.network_error));
			}
		});
	}
}
