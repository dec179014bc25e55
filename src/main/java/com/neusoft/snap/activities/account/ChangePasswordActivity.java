/*
 * Lets the user change their password. Input is checked in a fixed order: network, then the three
 * fields for emptiness, then the new password's length, composition and content, then that the
 * confirmation matches. Only after all checks pass is a single request with the original, new and
 * repeated password plus the tenant id posted. The first failing check shows a toast and stops. A
 * response code of "0" logs the user out; any other code shows the server message.
 */
package com.neusoft.snap.activities.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapColorButton;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.ImLoginManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.UserPreferences;
import com.neusoft.snap.views.EditTextWithPassword;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码界面
 */
public class ChangePasswordActivity extends NmafFragmentActivity {

    private SnapTitleBar titleBar;
    private EditTextWithPassword originalPwdEdit;// 原始密码输入框
    private EditTextWithPassword newPwdEdit;// 新密码输入框
    private EditTextWithPassword confirmPwdEdit;// 密码确认输入框
    private SnapColorButton modifyButton;// 确认修改的按钮

    // 完全由数字组成
    private Pattern digitPattern = Pattern.compile("[0-9]{1,}");
    // 完全由字母组成
    private Pattern letterPattern = Pattern.compile("[a-z | A-Z]{1,}");
    // 正则表达式 — 判断是否含有中文
    private Pattern chinesePattern = Pattern.compile("[\\u4e00-\\u9fa5]");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.change_password_layout);

        initViews();
        bindListeners();
    }

    /**
     * 初始化页面控件
     */
    private void initViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.change_password_title_bar);
        originalPwdEdit = (EditTextWithPassword) findViewById(R.id.change_password_original);
        newPwdEdit = (EditTextWithPassword) findViewById(R.id.change_password_new);
        confirmPwdEdit = (EditTextWithPassword) findViewById(R.id.change_password_new_again);
        modifyButton = (SnapColorButton) findViewById(R.id.change_password_modify_btn);
    }

    /**
     * 绑定事件监听器
     */
    private void bindListeners() {
        // 顶部标题栏的返回事件
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();// 返回
            }
        });

        // 确认密码的输入框，系统输入法回车提交
        confirmPwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    submitChange();// 提交修改的请求
                }
                return false;
            }
        });

        // 确认修改按钮绑定点击事件
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitChange();// 提交修改的请求
            }
        });
    }

    /**
     * 提交修改密码的请求
     */
    private void submitChange() {
        // Checked before reading any fields, so with no network the user sees the network message
        // even if the form is empty.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(SnapApplication.appContext, getString(R.string.network_error));
            return;
        }

        String originalPsd = originalPwdEdit.getText().toString();
        String newPsd = newPwdEdit.getText().toString();
        String conformPsd = confirmPwdEdit.getText().toString();

        if (TextUtils.isEmpty(originalPsd)) {
            ToastUtils.showToastOnUiThread(SnapApplication.appContext, getString(R.string.change_password_original_empty));
            return;
        }

        if (TextUtils.isEmpty(newPsd)) {
            ToastUtils.showToastOnUiThread(SnapApplication.appContext, getString(R.string.change_password_new_empty));
            return;
        }

        if (TextUtils.isEmpty(conformPsd)) {
            ToastUtils.showToastOnUiThread(SnapApplication.appContext, getString(R.string.change_password_psd_confirm_hint));
            return;
        }

        // Counts Java chars, so "abc1234" (7) is rejected and "abc12345" (8) moves on to the
        // composition check.
        if (newPsd.length() < 8) {
            ToastUtils.showToastOnUiThread(SnapApplication.appContext, getString(R.string.change_password_length_short));
            return;
        }

        // Rejects a password made only of digits or only of letters. For example "12345678" fails
        // here, while "abc12345" matches neither pattern and passes.
        if (isAllDigits(newPsd) || isAllLetters(newPsd)) {
            ToastUtils.showToastOnUiThread(SnapApplication.appContext, getString(R.string.change_password_security_too_low));
            return;
        }

        if (containsChinese(newPsd)) {
            ToastUtils.showToastOnUiThread(SnapApplication.appContext, getString(R.string.change_password_has_chinese));
            return;
        }

        // Equality is checked last, so a confirmation mismatch is reported only when the new
        // password already meets every other rule.
        if (!TextUtils.equals(newPsd, conformPsd)) {
            ToastUtils.showToastOnUiThread(SnapApplication.appContext, getString(R.string.change_password_psd_not_equal));
            return;
        }

        RequestParams params = new RequestParams();
        params.put("originalPwd", originalPsd);
        params.put("newPwd", newPsd);
        params.put("repeatNewPwd", conformPsd);
        params.put("tenantId", UserPreferences.getInstance().getTenantId());

        RequestHelper.postWithTenantParam(ImUrls.getModifyPasswordUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();

                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                try {
                    String code = response.getString("code");
                    // Code "0" means the change succeeded; the user is logged out right away
                    // instead of staying signed in with the old session. Any other code shows the
                    // server's "msg". A missing key throws a JSONException, which is only printed.
                    if (TextUtils.equals(code, "0")) {
                        // 修改密码请求成功，退出登录
                        ImLoginManager.getInstance().requestLogout(ChangePasswordActivity.this.getActivity());
                    } else {
                        ToastUtils.showToastOnUiThread(SnapApplication.appContext, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);

                // The loading indicator is hidden here and again in onFinish, so it is gone
                // whether or not the finish callback follows a failure.
                hideLoading();

                ToastUtils.showToastOnUiThread(SnapApplication.appContext, StringResources.getString(R.string.request_error));
            }

            @Override
            public void onFinish() {
                super.onFinish();

                hideLoading();
            }
        });
    }

    /**
     * 判断密码是否完全由数字组成<br><p>密码不允许完全由数字组成
     * @param psd 要判断的密码
     * @return true为是，否则为false
     */
    private boolean isAllDigits(String psd) {
        // True only when digitPattern matches the whole password; an empty string does not match,
        // though emptiness is rejected earlier anyway.
        return digitPattern.matcher(psd).matches();
    }

    /**
     * 判断密码是否完全由字母组成<br><p>密码不允许完全由字母组成
     * @param psd 要判断的密码
     * @return true为是，否则为false
     */
    private boolean isAllLetters(String psd) {
        // True only when every character of the password falls in letterPattern's class.
        return letterPattern.matcher(psd).matches();
    }

    /**
     * 判断密码中是否含有中文<br><p>密码不允许含有中文
     * @param psd 要判断的密码
     * @return true为是，否则为false
     */
    private boolean containsChinese(String psd) {
        // True as soon as any character in the range is found, e.g. "abc中12345" is rejected.
        return chinesePattern.matcher(psd).find();
    }
}
