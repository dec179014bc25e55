/*
 * Lets the user edit one piece of text and send it to the server, in one of three modes picked
 * from the intent extras: a collection remark, a rejection message for a group-join application,
 * or a profile field. initFromIntent sets the mode state (collectionId, applyResponse with
 * applyId, or fieldName), and both the title-bar right button and the exit dialog read that state
 * in the same order to choose the submit method. currentValue keeps the starting text so
 * confirmExit can tell whether anything changed. Each submit sends an asynchronous request with a
 * loading indicator, and on server code "0" it closes the screen, returning the value through
 * setResult, a UIEvent broadcast, or both.
 */
package com.neusoft.snap.activities.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import android.util.Patterns;
import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.utils.DisplayUtils;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.reponse.ApplyGroupResponse;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class EditInfoActivity extends NmafFragmentActivity {

	// title bar
	private SnapTitleBar titleBar;
	private EditText inputEdit;
	private TextView refuseInfoLabel;
	private Button clearButton;
	private TextView textCountView;
	private TextView tipView;

	/**
	 * Mode keys: collectionId is set for remark edits, applyId for rejections and fieldName for
	 * profile edits; outside profile mode fieldName stays null.
	 */
	private String fieldName;
	private String collectionId;
	private String applyId;

	private ApplyGroupResponse applyResponse;
	/**
	 * Starting text of the editor; confirmExit compares the current input against it to decide
	 * whether to ask about saving.
	 */
	private String currentValue = "";

	/**
	 * Maps profile field names to title strings; it is filled by initFieldLabels in profile mode
	 * only.
	 */
	private HashMap<String, String> fieldLabels = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_info);

		// Views must be found before listeners are bound and before initFromIntent writes into
		// them.
		findViews();

		bindListeners();

		initFromIntent();

	}

	private void initFromIntent() {
		Intent intent = getIntent();
		// 收藏传参过来
		if (intent.hasExtra("COLLECTION_DETAIL_ID")) {
			titleBar.getTitleView().setText(R.string.collection_edit);
			collectionId = intent.getStringExtra("COLLECTION_DETAIL_ID");
			currentValue = intent.getStringExtra("COLLECTION_DETAIL_REMARK");
			inputEdit.setText(currentValue);
		} else if (intent.hasExtra("APPLY_GROUP_REFUSE_INFO")) {
			titleBar.setRightLayoutText(getString(R.string.team_dynam_send));
			refuseInfoLabel.setVisibility(View.VISIBLE);
			applyResponse = (ApplyGroupResponse) intent.getSerializableExtra("APPLY_GROUP_REFUSE_INFO");
			if (applyResponse != null) {
				applyId = applyResponse.applyId;
				titleBar.setTitle(getString(R.string.team_apply));
				inputEdit.setSingleLine(false);
				// Rejection messages are capped at 20 characters and may span several lines.
				inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
				clearButton.setVisibility(View.GONE);

				// Status "2" or "5" shows the stored rejectMessage read-only; clearing applyId
				// makes the send button and the save dialog do nothing, because both submit only
				// when applyId is non-empty.
				if (TextUtils.equals(applyResponse.status, "2")
						|| TextUtils.equals(applyResponse.status, "5")) {
					// 已拒绝  不能输入  隐藏发送   显示拒绝理由
					applyId = "";
					inputEdit.setEnabled(false);
					currentValue = applyResponse.rejectMessage;
					inputEdit.setText(currentValue);
					titleBar.setRightLayoutText("");
				}

			}
		} else {
			initFieldLabels();
			fieldName = intent.getStringExtra("edit_field_name");

			currentValue = intent.getStringExtra("edit_field_value");
			// Unknown or empty field names fall back to the generic modify title.
			if (!TextUtils.isEmpty(fieldName) && fieldLabels.containsKey(fieldName))
				titleBar.getTitleView().setText(fieldLabels.get(fieldName));
			else
				titleBar.getTitleView().setText(R.string.team_modify);

			inputEdit.setText(currentValue);

			// Phone-like fields get the phone keyboard and a 25-character cap; none of these names
			// appear in the chain below, so this filter is not replaced.
			if (TextUtils.equals(fieldName, "mobilephone")
					|| TextUtils.equals(fieldName, "telephone")
					|| TextUtils.equals(fieldName, "fax")) {
				inputEdit.setInputType(InputType.TYPE_CLASS_PHONE);
				inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(25) });
			}

			// setFilters replaces the whole filter array, so each field ends up with exactly one
			// length limit from this chain.
			if (TextUtils.equals(fieldName, "name")
					|| TextUtils.equals(fieldName, "education")) {
				inputEdit.setFilters(new InputFilter[] {
						new InputFilter.LengthFilter(20) });
				tipView.setText(R.string.team_text_20_limit);
			}else if(TextUtils.equals(fieldName, "email")
					|| TextUtils.equals(fieldName, "company")){
				inputEdit.setFilters(new InputFilter[] {
						new InputFilter.LengthFilter(40) });
				tipView.setText(R.string.team_text_40_limit);
			} else if(TextUtils.equals(fieldName, "workPlace")
					|| TextUtils.equals(fieldName, "introduce")){
				inputEdit.setSingleLine(false);
				inputEdit.setHeight(DisplayUtils.dip2px(getActivity(), 200.0F));
				clearButton.setVisibility(View.GONE);
				inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(120) });
			} else if(TextUtils.equals(fieldName, "djCompany")){
				inputEdit.setSingleLine(false);
				inputEdit.setHeight(DisplayUtils.dip2px(getActivity(), 200.0F));
				clearButton.setVisibility(View.GONE);
				inputEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(255) });
			}
		}
		// Runs after every mode branch, but with fieldName null outside profile mode the counter
		// appears only for introduce, workPlace and djCompany; for example, a 30-character
		// introduce shows 90 left. The limits 120 and 255 match the length filters set above.
		if(TextUtils.equals(fieldName, "introduce")
				|| TextUtils.equals(fieldName, "workPlace")){
			textCountView.setVisibility(View.VISIBLE);
			String leftCount = "" + (120 - currentValue.length());
			String countTips = String.format(getString(R.string.team_left_limit), leftCount);
			textCountView.setText(countTips);
		} else if(TextUtils.equals(fieldName, "djCompany")){
			textCountView.setVisibility(View.VISIBLE);
			String leftCount = "" + (255 - currentValue.length());
			String countTips = String.format(getString(R.string.team_left_limit), leftCount);
			textCountView.setText(countTips);
		}
	}

	private void initFieldLabels() {
		fieldLabels.put("name", getString(R.string.team_user_name));
		fieldLabels.put("mobilephone", getString(R.string.team_user_phone_number));
		fieldLabels.put("introduce", getString(R.string.team_user_edit));
		fieldLabels.put("telephone", getString(R.string.team_user_work_phone_number));
		fieldLabels.put("email", getString(R.string.team_user_email));
		fieldLabels.put("gender", getString(R.string.team_user_sex));
		fieldLabels.put("workPlace", getString(R.string.team_work_location));
		fieldLabels.put("fax", getString(R.string.team_user_fax));
		fieldLabels.put("company", getString(R.string.team_user_work));
		fieldLabels.put("education", getString(R.string.user_info_education));
		fieldLabels.put("djCompany", getString(R.string.user_info_dj_company));
	}

	private void bindListeners() {
		titleBar.getLeftLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				confirmExit();
			}
		});
		titleBar.getRightLayout().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dispatch order is collection remark, then group application, then profile field;
				// confirmExit repeats this order.
				if (!TextUtils.isEmpty(collectionId)) {
					submitCollectionRemark();
				} else if(applyResponse != null){
					// An application that was already rejected has an empty applyId, so the click
					// is ignored.
					if (!TextUtils.isEmpty(applyId))
						submitGroupApplyReject();
				} else {
					submitFieldEdit();
				}
			}
		});

		inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Recomputed on every change, even when the counter is hidden; djCompany counts
				// down from 255, and every other field from 120, so 200 typed characters in
				// djCompany show 55.
				String leftCount = "" + (120 - s.length());
				if(TextUtils.equals(fieldName, "djCompany"))
					leftCount = "" + (255 - s.length());
				String countTips = String.format(getString(R.string.team_left_limit), leftCount);
				textCountView.setText(countTips);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				inputEdit.setText("");
			}
		});

	}

	private void confirmExit() {
		// TextUtils.equals compares the text character by character, so an Editable holding the
		// same text as currentValue counts as unchanged.
		boolean isModified = !TextUtils.equals(currentValue, inputEdit.getText());

		if (!isModified) {
			finish();
		} else {
			ConfirmDialog dialog = new ConfirmDialog(EditInfoActivity.this);
			dialog.setTitle(getString(R.string.team_save));
			dialog.setMessage(getString(R.string.team_save_ok));
			dialog.setCancelText(getString(R.string.team_save_cancel));
			dialog.setOkText(getString(R.string.team_save_sure));
			// Saving uses the same dispatch as the send button; the screen closes only when the
			// submit succeeds, while cancel discards the edit and closes at once.
			dialog.setOkListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!TextUtils.isEmpty(collectionId)) {
						submitCollectionRemark();
					} else if(applyResponse != null){
						if (!TextUtils.isEmpty(applyId))
							submitGroupApplyReject();
					} else {
						submitFieldEdit();
					}
				}
			});
			dialog.setCancelListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
			dialog.show();
		}
	}

	private void findViews() {
		titleBar = (SnapTitleBar) findViewById(R.id.edit_info_title_bar);
		inputEdit = (EditText) findViewById(R.id.edit_info_et);
		refuseInfoLabel = (TextView) findViewById(R.id.edit_info_lable);
		clearButton = (Button) findViewById(R.id.edit_info_clear);
		textCountView = (TextView) findViewById(R.id.edit_info_text_count);
		tipView = (TextView) findViewById(R.id.edit_info_tip);

	}

	private void submitFieldEdit() {

		if (!NetworkUtils.isNetworkAvailable()) {
			ToastUtils.showToastOnUiThread(EditInfoActivity.this, getResources().getString(R.string.network_error));
			return;
		}
		final String inputText = inputEdit.getText().toString();
		// Name is the only field that may not be left empty; other fields may be cleared, and
		// empty text skips validateInput.
		if (TextUtils.equals(fieldName, "name")
				&& TextUtils.isEmpty(inputText)) {
			ToastUtils.showToastOnUiThread(EditInfoActivity.this, getString(R.string.input_content));
			return;
		}
		if (!TextUtils.isEmpty(inputText) && !validateInput(inputText))
			return;

		RequestParams params = new RequestParams();
		params.put("fieldName", fieldName);
		params.put("fieldValue", inputText);
		// onStart shows the loading indicator, and both onSuccess and onFailure hide it.
		ImHelper.getHttpClient().sendRequest(ImUrls.getUpdateProfileUrl(), params, new JsonResponseHandler() {
			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onSuccess(JSONObject response) {
				hideLoading();
				try {
					// Code "0" returns the new value and field name to the caller; any other code
					// shows the server's msg.
					if (TextUtils.equals("0", response.getString("code"))) {
						Intent intent = new Intent();
						intent.putExtra("edit_field_value", inputText);
						intent.putExtra("edit_field_name", fieldName);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						ToastUtils.showToastOnUiThread(EditInfoActivity.this,
								JsonUtils.getString(response, "msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				hideLoading();
				ToastUtils.showToastOnUiThread(EditInfoActivity.this, getResources().getString(R.string.network_error));
			}
		});
	}

	/**
	 * Returns true for fields that have no rule; when a rule fails it shows a field-specific toast
	 * and returns false, which stops the submit.
	 */
	private boolean validateInput(String info) {
		if (TextUtils.equals(fieldName, "name")) {
			// Allows only characters from two Unicode ranges plus ASCII letters, digits and a few
			// punctuation marks, so "Li Ming" fails because of the space.
			Pattern pattern = Pattern.compile("^([\\u4E00-\\u9FA5]|[\\uFE30-\\uFFA0]|[a-zA-Z0-9-_.])*$");
			Matcher matcher = pattern.matcher(info);
			if (!matcher.matches()) {
				ToastUtils.showToastOnUiThread(EditInfoActivity.this, getString(R.string.team_input_limit));
				return false;
			}
		} else if (TextUtils.equals(fieldName, "email")) {
			Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(info);
			if (!matcher.matches()) {
				ToastUtils.showToastOnUiThread(EditInfoActivity.this, getString(R.string.team_email_error));
				return false;
			}
		} else if (TextUtils.equals(fieldName, "mobilephone")) {
			// The whole value must be 11 digits: 1, then 3, 5, 7 or 8, then nine more;
			// "13812345678" passes and "12812345678" fails.
			if (!info.matches("[1][3578]\\d{9}")) {
				ToastUtils.showToastOnUiThread(EditInfoActivity.this, getString(R.string.team_phone_error));
				return false;
			}
		} else if (TextUtils.equals(fieldName, "telephone") ||
				TextUtils.equals(fieldName, "fax")) {
			// One to twenty characters, each a digit, a parenthesis or a hyphen, so
			// "(010)1234-5678" passes.
			if (!info.matches("^[0-9()-]{1,20}$")) {
				ToastUtils.showToastOnUiThread(EditInfoActivity.this, getString(R.string.team_number_error));
				return false;
			}
		}
		return true;
	}

	private void submitCollectionRemark() {
		if (!NetworkUtils.isNetworkAvailable()) {
			ToastUtils.showToastOnUiThread(EditInfoActivity.this, getResources().getString(R.string.network_error));
			return;
		}
		final String inputText = inputEdit.getText().toString();
		RequestParams params = new RequestParams();
		params.put("id", collectionId);
		params.put("remarks", inputText);
		// Remarks go through RequestHelper.postWithTenantParam, while profile edits use ImHelper's
		// client directly.
		RequestHelper.postWithTenantParam(ImUrls.getCollectionRemarkUrl(), params, new JsonResponseHandler() {
			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onSuccess(JSONObject response) {
				hideLoading();
				try {
					// On success it broadcasts EditCollectRemark to UIEventManager listeners and
					// also returns the remark through the result intent.
					if (TextUtils.equals("0", response.getString("code"))) {
						Intent intent = new Intent();
						intent.putExtra("COLLECTION_DETAIL_REMARK", inputText);

						UIEvent uiEvent = new UIEvent();
						uiEvent.setType(UIEventType.EditCollectRemark);
						UIEventManager.getInstance().broadcast(uiEvent);

						setResult(RESULT_OK, intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				hideLoading();
				ToastUtils.showToastOnUiThread(EditInfoActivity.this, getResources().getString(R.string.network_error));
			}
		});
	}

	private void submitGroupApplyReject(){
		if (!NetworkUtils.isNetworkAvailable()) {
			ToastUtils.showToastOnUiThread(EditInfoActivity.this, getResources().getString(R.string.network_error));
			return;
		}
		RequestParams params = new RequestParams();
		params.put("applyId", applyId);
		// Status "2" is the value initFromIntent treats as rejected, so reopening this application
		// shows it read-only.
		params.put("status", "2");
		params.put("message", inputEdit.getText());
		RequestHelper.postWithTenantParam(ImUrls.getGroupApplyUpdateUrl(), params, new JsonResponseHandler(){
			@Override
			public void onStart() {
				showLoading();
			}

			@Override
			public void onSuccess(JSONObject response) {
				hideLoading();
				try {
					if (TextUtils.equals("0", response.getString("code"))) {
						UIEvent uiEvent = new UIEvent();
						uiEvent.setType(UIEventType.RefreshGroupApplyList);
						// Updates the shared applyResponse in place and attaches it to the
						// RefreshGroupApplyList event, so listeners receive the new status and
						// message.
						applyResponse.status = "2";
						applyResponse.rejectMessage = inputEdit.getText().toString();
						uiEvent.putData("ApplyGroupResponse", applyResponse);
						UIEventManager.getInstance().broadcast(uiEvent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				hideLoading();
			}
		});
	}

	@Override
	public void onBackPressed() {
		confirmExit();
	}
}
