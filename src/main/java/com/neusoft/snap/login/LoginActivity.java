/*
 * Drives the login screen: it collects a username, password and tenant, hands login and tenant
 * lookups to a LoginPresenter, and reacts to the results the presenter reports back through
 * LoginContract.LoginView. On creation it drops any IM connection, builds the views and a tenant
 * drop-down popup, shows the cached tenant and asks the presenter for the tenant list. The fields
 * tenantId and tenantName hold the current choice. They are set from preferences, from showTenants
 * or from a popup pick, and are written back to preferences only after a successful login. A back
 * press sets a flag so that destroying the activity kills the process.
 */
package com.neusoft.snap.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.neusoft.libuicustom.MessageDialog;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.ImLoginManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.snap.activities.account.PartyBuildingRegisterActivity;
import com.neusoft.snap.activities.webView.H5AppActivity;
import com.neusoft.snap.activities.webView.H5MovieInActivity;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.UserPreferences;
import com.neusoft.snap.views.EditTextWithDel;
import com.neusoft.snap.views.EditTextWithPassword;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Iterator;
import java.util.List;

public class LoginActivity extends SnapBaseMvpActivity
        implements View.OnClickListener, LoginContract.LoginView, TenantAdapter.OnTenantSelectedListener {
	/**
	 * Message passed in the launching intent under "login_dlg_tip_msg"; when it is non-empty it is
	 * shown in a dialog as the screen opens.
	 */
	private String loginTipMsg;
	/**
	 * Tenant sent with the login request and used to build the move-in link; showTenants and
	 * onTenantSelected keep it in step with tenantName.
	 */
	private String tenantId;
	private String tenantName;
	/**
	 * Set only by onBackPressed; onDestroy reads it to decide whether to kill the process.
	 */
	private boolean exitOnBack;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.login_captcha_defualt)
			.showImageOnFail(R.drawable.login_captcha_defualt)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	/**
	 * Hands the base class its presenter; every cast of presenter to LoginPresenter in this class
	 * relies on createPresenter returning that type.
	 */
	public com.neusoft.androidlib.mvp.BasePresenter providePresenter() {
		return createPresenter();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImLoginManager.getInstance().disconnect();
		com.neusoft.libuicustom.helper.ActivityHelper.setup(getActivity());

		// 初始化视图
		setContentView(R.layout.activity_login);
		// initViews must run before initListeners and initData, because both use the view fields
		// it assigns.
		initViews();
		initListeners();

		// 初始化数据
		initData(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public LoginPresenter createPresenter() {
		return new LoginPresenter();
	}

	public void initData(Bundle savedInstanceState) {
		// 初始化租户信息
		tenantId = UserPreferences.getInstance().getTenantId();
		tenantName = UserPreferences.getInstance().getTenantName();
		// Until showTenants answers, the selector shows the cached tenant id rather than a name;
		// showTenants and onTenantSelected later replace it with a name.
		tenantView.setText(tenantId);// 展示默认租户

		// 展示弹出遮罩层
		loginTipMsg = getIntent().getStringExtra("login_dlg_tip_msg");
		if(!TextUtils.isEmpty(loginTipMsg))
			showTipDialog(loginTipMsg);

		// 初始化请求租户
		((LoginPresenter) presenter).requestTenants();
	}

	private EditTextWithDel usernameInput;// 用户名输入框
	private EditTextWithPassword passwordInput;// 密码输入框
	private TextView tenantView;// 租户选择框
	private TextView registerView;// 注册框
	private TextView forgetPwdView;// 忘记密码框
	private TextView movieInView;
	private Button loginButton;// 登录按钮
	private PopupWindow tenantPopup;

	private TenantAdapter tenantAdapter;

	public void initViews() {
		tenantView = findViewById(R.id.login_tenant);
		usernameInput = findViewById(R.id.login_username);
		passwordInput = findViewById(R.id.login_password);
		registerView = findViewById(R.id.login_register);
		forgetPwdView = findViewById(R.id.login_forget_pwd);
		movieInView = findViewById(R.id.movieIn);

		// tenantView must already be found here, because the delayed task in initTenantPopup reads
		// its width.
		initTenantPopup();

		loginButton = findViewById(R.id.login_btn);
	}

	private void initTenantPopup() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.login_pop_win, null);
		RecyclerView tenantListView = contentView.findViewById(R.id.login_pop_recycler);
		tenantListView.setLayoutManager(new LinearLayoutManager(this));
		tenantListView.setAdapter(tenantAdapter = new TenantAdapter(this));
		tenantAdapter.setOnTenantSelectedListener(this);
		// With focus, outside touches and a background drawable all set, a tap outside the popup
		// dismisses it.
		tenantPopup = new PopupWindow(contentView);
		tenantPopup.setFocusable(true);
		tenantPopup.setOutsideTouchable(true);
		tenantPopup.setBackgroundDrawable(new BitmapDrawable());
		tenantPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		tenantPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		tenantPopup.setIgnoreCheekPress();
		// The width is applied after a 100 ms delay because tenantView is not laid out yet during
		// onCreate, and getWidth returns 0 before layout; after the delay the popup matches the
		// selector's width.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				tenantPopup.setWidth(tenantView.getWidth());
			}
		}, 100);
	}

	public void initListeners() {
		// Opening the selector goes through the presenter, which fetches tenants first if none are
		// cached and otherwise calls showTenantPopup.
		tenantView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((LoginPresenter) presenter).onTenantSelectorClicked();
			}
		});
		passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's Go action on the password field logs in just like the button;
				// returning false leaves the event unconsumed.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					doLogin();
				}
				return false;
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {// 登录
			@Override
			public void onClick(View v) {
				doLogin();
			}
		});

		movieInView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, H5MovieInActivity.class);
				// The move-in page is built for whichever tenant is selected at the moment of the
				// click.
				intent.putExtra("H5_URL",ImUrls.getMoveInUrl(tenantId));
				intent.putExtra("H5_TITLE",getString(R.string.movie_in));
				intent.putExtra("H5_TITLE_FIX_FLAG", true);
				startActivity(intent);
			}
		});

		registerView.setOnClickListener(this);
		forgetPwdView.setOnClickListener(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The keyboard is hidden on every touch anywhere in the activity, and the event is still
		// dispatched as usual.
		SnapUtils.hideSoftInput(this, usernameInput);
		return super.dispatchTouchEvent(event);
	}

	String getUsername() {
		return usernameInput.getText().toString();
	}

	String getPassword() {
		return passwordInput.getText().toString();
	}

	private void doLogin() {
		// The button is disabled before validation so that repeated taps cannot send a second
		// request. It is re-enabled here on empty input, or later by the presenter through
		// setLoginButtonEnabled or onLoginError.
		loginButton.setEnabled(false);

		// Both fields are required; for example, a username with an empty password shows the
		// login_no_name toast and sends nothing.
		if (TextUtils.isEmpty(getUsername())
				|| TextUtils.isEmpty(getPassword())) {
			ToastUtils.showBlackToast(getActivity(), getString(R.string.login_no_name));
			loginButton.setEnabled(true);
			return;
		}
		((LoginPresenter) presenter).login(getUsername(), getPassword(), tenantId, "",
				UserPreferences.getInstance().getWebLoginCaptcha());
	}

	@Override
	public void showTipDialog(String content) {
		final MessageDialog messageDialog = new MessageDialog(getActivity());
		messageDialog.setCancelable(false);
		messageDialog.setContent(content);
		messageDialog.setOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				messageDialog.dismiss();
			}
		});
		messageDialog.show();
	}

	@Override
	public void showLoading(boolean fromDb) {
		// Both loading hooks ignore their flag and use the base activity's loading dialog; showing
		// uses the variant that cannot be cancelled.
		showLoadingCanNotCelable();
	}

	@Override
	public void hideLoading(boolean needShadow) {
		hideLoading();
	}

	@Override
	public void showErrorToast(String content) {
		ToastUtils.showBlackToast(this, content);
	}

	@Override
	public void setLoginButtonEnabled(boolean enabled) {
		loginButton.setEnabled(enabled);
	}

	/**
	 * 登录成功，进入主页面
	 */
	@Override
	public void onLoginResult(String content) {
		// Only the "LOGIN_REQUEST" result, which the presenter sends on login success, counts. The
		// tenant is saved to preferences only here, so a failed login never overwrites the cached
		// tenant.
		if (TextUtils.equals(content, "LOGIN_REQUEST")) {
			// 存放登录成功的租户名称和租户id
			UserPreferences.getInstance().setTenantName(tenantName);
			UserPreferences.getInstance().setTenantId(tenantId);
			ContactHelper.openMainTab(getActivity());
			hideLoading();
			finish();
		}
	}

	@Override
	public void showTenants(LoginTenantVO tenant) {
		List<LoginTenantInfoVO> tenants = tenant.getData();
		// A missing or empty list leaves the current tenant and the popup's list unchanged.
		if (tenants == null || tenants.isEmpty()) {
			return;
		}
		String curTenantId = UserPreferences.getInstance().getTenantId();
		String curTenantName = UserPreferences.getInstance().getTenantName();
		// Without a cached id and name, the tenant with id "djpt" is preferred and otherwise the
		// first entry is used: for [A, djpt] djpt is chosen, and for [A, B] A is chosen. A cached
		// pair is used as it is, even when it does not appear in the list.
		if (TextUtils.isEmpty(curTenantId) || TextUtils.isEmpty(curTenantName)) {

			LoginTenantInfoVO tenantInfoVO;
			boolean defaultTenant = false ;
			for (Iterator i = tenants.iterator();i.hasNext();){
				tenantInfoVO = (LoginTenantInfoVO) i.next();
				if (TextUtils.equals("djpt",tenantInfoVO.getTenantId())){
					defaultTenant = true;
					tenantId = tenantInfoVO.getTenantId();
					tenantName = tenantInfoVO.getTenantName();
					break;
				}
			}

			if (!defaultTenant){
				// 默认选中第一项
				tenantName = tenants.get(0).getTenantName();
				tenantId = tenants.get(0).getTenantId();
			}

		} else {
			tenantId = curTenantId; // 本地缓存
			tenantName = curTenantName;
		}
		tenantView.setText(tenantName);
		// The popup adapter receives the whole list, whichever tenant was chosen.
		tenantAdapter.setTenants(tenant.getData());
	}

	@Override
	public void onLoginError(String type, String content) {
		// Errors are routed by type. A login failure re-enables the button and, unless the
		// activity is finishing, shows a dialog and hides loading. Notify-setting and tenant
		// errors only show a toast. Any other type is ignored.
		if (TextUtils.equals(type, "LOGIN_REQUEST")) {
			loginButton.setEnabled(true);
			if (isFinishing())
				return;
			showTipDialog(content);
			hideLoading();
		} else if (TextUtils.equals(type, "NOTIFY_STATE") || TextUtils.equals(type, "TENANT")) {
			ToastUtils.showBlackToast(getActivity(), content);
		}
	}

	@Override
	public void showTenantPopup() {
         // Opens the list below the selector and hides the keyboard.
         tenantPopup.showAsDropDown(tenantView);
         SnapUtils.hideSoftInput(LoginActivity.this,usernameInput);

	}

	@Override
	public void onTenantSelected(LoginTenantInfoVO tenantInfoVO) {
		// A popup pick replaces both tenant fields, but nothing is saved until login succeeds.
		tenantName = tenantInfoVO.getTenantName();
		tenantId = tenantInfoVO.getTenantId();
		tenantView.setText(tenantName);
		tenantPopup.dismiss();
	}

	//kill app when back
	@Override
	public void onBackPressed() {
		// The flag is set after the base back handling, so onDestroy kills the process whenever
		// that handling finishes this activity; before that, the IM connection is reset and the
		// task moved to the background.
		super.onBackPressed();
		exitOnBack = true;
		ImLoginManager.getInstance().resetConnection();
		moveTaskToBack(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is cleared before the process is killed; without it, a normal destruction
		// leaves the process running.
		if (exitOnBack) {
			exitOnBack = false; // do kill app
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Register opens an H5 page with a fixed title; forgotten password opens
		// PartyBuildingRegisterActivity with IS_REGISTE set to false.
		case R.id.login_register:// 注册
			intent = new Intent(this, H5AppActivity.class);
			intent.putExtra("H5_URL",ImUrls.getNewRegisterUrl());
			intent.putExtra("H5_TITLE",getString(R.string.register_link));
			intent.putExtra("H5_TITLE_FIX_FLAG", true);
			startActivity(intent);
			break;
		case R.id.login_forget_pwd:// 忘记密码
			intent = new Intent(this, PartyBuildingRegisterActivity.class);
			intent.putExtra("IS_REGISTE", false);
			startActivity(intent);
			break;
		}
	}
}
