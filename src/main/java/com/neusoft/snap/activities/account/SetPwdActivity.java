/*
 * Collects a new password twice and submits it either to register a mobile account or to reset a
 * password, depending on the IS_REGISTE extra. The mobile number, user name and verification code
 * come from the intent and are passed to the server unchanged. Tapping finish checks the network,
 * then validateInputs, then calls registerAccount or resetPassword. Both requests show a loading
 * state until the response arrives. They treat code "0" as success and close the screen, and
 * otherwise toast the server's msg.
 */
package com.neusoft.snap.activities.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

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

public class SetPwdActivity extends NmafFragmentActivity {

    private SnapTitleBar titleBar;
    private EditText newPwdEdit;
    private CheckBox visibleCheckNew;
    private EditText repeatPwdEdit;
    private CheckBox visibleCheckRepeat;
    private SnapColorButton finishButton;

    private String mobileNum;
    private String verifyCode;
    /**
     * Defaults to true when the extra is missing, so the screen registers unless told otherwise.
     */
    private boolean isRegister;
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);
        initViews();
        bindListeners();
        readIntentExtras();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        mobileNum = intent.getStringExtra("REGISTE_MOBILE_NUM");
        userName = intent.getStringExtra("REGISTE_NAME");
        verifyCode = intent.getStringExtra("REGISTE_VERIFY_CODE_DATA");
        isRegister = intent.getBooleanExtra("IS_REGISTE", true);
    }

    private void bindListeners() {
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        visibleCheckNew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When checked the field shows plain text; when unchecked the password variation
                // is added so characters are masked. Each box controls only its own field.
                int inputType = isChecked ? InputType.TYPE_CLASS_TEXT : InputType
                        .TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                newPwdEdit.setInputType(inputType);
            }
        });
        visibleCheckRepeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int inputType = isChecked ? InputType.TYPE_CLASS_TEXT : InputType
                        .TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                repeatPwdEdit.setInputType(inputType);
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked first, so an offline tap gives only the network toast and
                // no validation message.
                if (NetworkUtils.isNetworkAvailable()) {
                    if (validateInputs()) {
                        if (isRegister) {
                            // Registration sends only the first field, since validation has
                            // already required both to be equal; reset sends both.
                            registerAccount(newPwdEdit.getText().toString());
                        } else {
                            resetPassword(newPwdEdit.getText().toString(), repeatPwdEdit.getText().toString());
                        }
                    }
                } else {
                    ToastUtils.showToastOnUiThread(SetPwdActivity.this, getString(R.string.network_error));
                }
            }
        });
    }

    private void initViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.set_pwd_title_bar);
        newPwdEdit = (EditText) findViewById(R.id.set_pwd_one_pwd_et);
        visibleCheckNew = (CheckBox) findViewById(R.id.set_pwd_one_visible_chk);
        repeatPwdEdit = (EditText) findViewById(R.id.set_pwd_two_pwd_et);
        visibleCheckRepeat = (CheckBox) findViewById(R.id.set_pwd_two_visible_chk);
        finishButton = (SnapColorButton) findViewById(R.id.set_pwd_finish_btn);

        newPwdEdit.setFocusable(true);
        newPwdEdit.setFocusableInTouchMode(true);
    }

    /**
     * 重置密码
     */
    private void resetPassword(String newPwd, String repeatPwd) {
        // Reset sends the mobile number, both password entries, the verification code from the
        // previous step and the current tenant id.
        RequestParams requestParams = new RequestParams();
        requestParams.put("mobile", mobileNum);
        requestParams.put("newpwd", newPwd);
        requestParams.put("repeatpwd", repeatPwd);
        requestParams.put("code", verifyCode);
        requestParams.put("tenantId", UserPreferences.getInstance().getTenantId());
        RequestHelper.getHandle(ImUrls.getResetPasswordUrl(), requestParams, new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                try {
                    // A response without "code", or a failing one without "msg", throws
                    // JSONException. Loading is already hidden, so the error is only printed and
                    // the screen stays open with no toast.
                    if (TextUtils.equals(response.getString("code"), "0")) {
                        ToastUtils.showToastOnUiThread(SetPwdActivity.this, "重置成功");
                        finish();
                    } else {
                        ToastUtils.showToastOnUiThread(SetPwdActivity.this, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoading();
                ToastUtils.showToastOnUiThread(SetPwdActivity.this, getString(R.string.network_error));
            }
        });
    }

    /**
     * 注册
     */
    private void registerAccount(String pwd) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("mobile", mobileNum);
        // The field names differ from reset: the password goes as userPwd and the user name from
        // the intent is included.
        requestParams.put("userPwd", pwd);
        requestParams.put("code", verifyCode);
        requestParams.put("userName", isRegister ? userName : "");
        requestParams.put("tenantId", UserPreferences.getInstance().getTenantId());
        RequestHelper.postWithTenantParam(ImUrls.getRegisterMobileUrl(), requestParams, new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                try {
                    if (TextUtils.equals(response.getString("code"), "0")) {
                        // Both toasts are queued before the activity finishes.
                        ToastUtils.showToastOnUiThread(SetPwdActivity.this, "注册成功");
                        ToastUtils.showToastOnUiThread(SetPwdActivity.this, "正在登陆,请稍后...");
                        finish();
                    } else {
                        ToastUtils.showToastOnUiThread(SetPwdActivity.this, response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoading();
                ToastUtils.showToastOnUiThread(SetPwdActivity.this, getString(R.string.network_error));
            }
        });
    }

    private boolean validateInputs() {
        String pwd = newPwdEdit.getText().toString();
        String repeatPwd = repeatPwdEdit.getText().toString();
        // Equality is checked before emptiness. Two empty fields pass the first test and get the
        // "cannot be empty" message, while one empty field against a filled one gets the mismatch
        // message.
        if (!TextUtils.equals(pwd, repeatPwd)) {
            ToastUtils.showToastOnUiThread(this, "新密码和确认密码不匹配");
            return false;
        } else if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(repeatPwd)) {
            ToastUtils.showToastOnUiThread(this, "新密码和确认密码不能为空");
            return false;
        } else if (!isValidPassword(pwd)) {
            ToastUtils.showToastOnUiThread(this, "请输入字母和数字长度6-20位密码");
            return false;
        } else if (!isValidPassword(repeatPwd)) {
            ToastUtils.showToastOnUiThread(this, "请输入字母和数字长度6-20位密码");
            return false;
        }
        return true;
    }

    /**
     * 验证密码是否合法
     *
     * @param pwd 字符中不多于20个字符，不少于6个字符
     */
    private boolean isValidPassword(String pwd) {
        // Accepts 6 to 20 ASCII letters and digits with at least one of each, because the
        // lookaheads reject strings made only of digits or only of letters. "abc123" passes,
        // "123456" and "abcdef" fail, and "abc_12" fails on the underscore.
        String reg = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$";
        // String.matches must match the whole string, not just a part of it.
        if (pwd.matches(reg)) {
            return true;
        } else {
            return false;
        }
    }
}
