/*
 * Edits the name or introduction of an existing team and saves it to the server, rather than only
 * handing the text back. The mode depends on whether the intent carries TEAM_INFO_TEAEM_INTRODUCE.
 * Introduction mode is multi-line, capped at 200 characters, with a remaining count; name mode is
 * single-line, capped at 16, with a clear button. Saving needs a network connection and non-empty
 * text and posts teamId plus name or introduce. On success it returns the new value with RESULT_OK
 * under the caller's key, and a new name is also broadcast as an UpdateTeamMainMsg event.
 */
package com.neusoft.snap.activities.group.team;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.utils.DisplayUtils;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 团队组名称编辑页面 团队组简介编辑页面
 */
public class TeamInfoEditActivity extends TeamBaseActivity {
	// 顶部标题栏
	private SnapTitleBar titleBar;
	// 信息编辑
	private EditText editText;
	// 清空编辑框按钮
	private Button clearButton;
	// 字数限制文本框
	private TextView countText;
	// 团队组名称
	private String teamName;
	// 团队组简介
	private String teamIntroduce;
	// 是否进入简介编辑
	private boolean isIntroduceEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_info_edit);

		titleBar = (SnapTitleBar) findViewById(R.id.team_info_edit_title_bar);
		editText = (EditText) findViewById(R.id.team_info_edit_et);
		clearButton = (Button) findViewById(R.id.team_info_edit_clear);
		countText = (TextView) findViewById(R.id.team_info_text_count);

		// Listeners are attached before loadIntentData, so the text watcher already runs when the
		// initial text is set. In introduction mode the count is also set explicitly afterwards.
		setListeners();
		loadIntentData();
	}

	/**
	 * 群组退出时强制退出群聊
	 */
	@UIEventHandler(UIEventType.GroupExitMsg)
	public void eventOnGroupExit(UIEvent e) {
		String result = (String) e
				.getData("group_exit_reason_msg");
		String teamId = (String) e.getData("groupId");
		// teamId is the inherited TeamBaseActivity field, filled from TEAM_TEAM_ID in
		// loadIntentData.
		if (TextUtils.equals(teamId, this.teamId)) {
			showGroupChangeInfoDialog(result);
		}
	}

	/**
	 * 设置各种监听器
	 */
	private void setListeners() {
		// 设置titleBar左按钮返回事件
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 设置titleBar右按钮保存事件
		titleBar.setRightLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable()) {
					submitChanges();
				} else {
					ToastUtils.showToastOnUiThread(TeamInfoEditActivity.this,
							getString(R.string.network_error));
				}
			}
		});

		// 设置清空按钮点击事件
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});

		// 设置editText输入事件
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The count always uses 200 in both modes. In name mode countText is hidden, so
				// the value is not seen.
				String toInput = String.format(
						getString(R.string.team_left_limit),
						"" + (200 - s.length()));
				countText.setText(toInput);
			}
		});
	}

	/**
	 * 接收信息，设置titleBar标题及编辑框
	 */
	private void loadIntentData() {
		Intent intent = getIntent();
		teamId = intent.getStringExtra("TEAM_TEAM_ID");
		teamName = intent.getStringExtra("TEAM_TEAM_NAME");
		// The mode depends only on whether the key is present: a caller passing it with any value,
		// even an empty one, gets introduction editing.
		isIntroduceEdit = intent.hasExtra("TEAM_INFO_TEAEM_INTRODUCE");
		if (isIntroduceEdit) {
			// 简介编辑
			teamIntroduce = intent.getStringExtra("TEAM_INFO_TEAEM_INTRODUCE");
			editText.setText(teamIntroduce);
			titleBar.setTitle(getString(R.string.team_group_edit_introduce));
			editText.setSingleLine(false);
			editText.setHeight(DisplayUtils.dip2px(getActivity(), 200f));
			editText.setHint(getString(R.string.team_group_introduce_limit));
			editText.setGravity(Gravity.TOP);
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					200) });
			// 隐藏清空按钮，并显示计数器
			clearButton.setVisibility(View.GONE);
			countText.setVisibility(View.VISIBLE);
			// Example: a 120-character introduction shows 80 remaining.
			String toInput = String.format(
					getString(R.string.team_left_limit),
					"" + (200 - teamIntroduce.length()));
			countText.setText(toInput);
		} else {
			editText.setSingleLine(true);
			editText.setText(teamName);
			titleBar.setTitle(getString(R.string.team_group_edit_name));
			// 显示清空按钮，隐藏计数器
			clearButton.setVisibility(View.VISIBLE);
			editText.setHint(getString(R.string.team_group_name_limit));
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					16) });
			countText.setVisibility(View.GONE);
		}
	}

	private void submitChanges() {
		String result = editText.getText().toString();
		// Only a zero-length string is rejected here, so whitespace-only text is sent. The toast
		// names the field being edited.
		if (TextUtils.isEmpty(result)) {
			String info = getString(isIntroduceEdit ? R.string.team_group_info
					: R.string.team_group_name_info);
			ToastUtils.showToastOnUiThread(TeamInfoEditActivity.this,
					String.format(getString(R.string.team_group_can_not_empty),
							info));
			return;
		}
		RequestParams params = new RequestParams();
		params.put("teamId", teamId);
		if (isIntroduceEdit) {
			params.put("introduce", result);
		} else {
			params.put("name", result);
		}
		// The loading indicator started in onStart is hidden in both onSuccess and onFailure.
		RequestHelper.postWithTenantParam(ImUrls.getTeamDetailUpdateUrl(), params,
				new JsonResponseHandler() {
					@Override
					public void onStart() {
						showLoading();
					}

					@Override
					public void onSuccess(JSONObject response) {
						hideLoading();
						try {
							Intent intent = new Intent();
							// The returned value is read again from editText. The introduction
							// goes back only through the result intent, while a new name is also
							// broadcast with the name under TEAM_TEAM_NAME.
							if (isIntroduceEdit) {
								intent.putExtra("TEAM_INFO_TEAEM_INTRODUCE",
										editText.getText().toString());
							} else {
								String result = editText.getText().toString();
								intent.putExtra("TEAM_TEAM_NAME", result);
								UIEvent e = new UIEvent();
								e.putData("TEAM_TEAM_NAME", result);
								e.setType(UIEventType.UpdateTeamMainMsg);
								UIEventManager.getInstance().broadcast(e);
							}
							setResult(Activity.RESULT_OK, intent);
							ToastUtils.showToastOnUiThread(
									TeamInfoEditActivity.this,
									response.getString("msg"));
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						hideLoading();
						// On failure the screen stays open with the text intact and shows the
						// content string the handler received.
						ToastUtils.showToastOnUiThread(
								TeamInfoEditActivity.this, content);
					}
				});
	}

	/**
	 * Back finishes without calling setResult, so the caller receives RESULT_CANCELED and no
	 * change.
	 */
	@Override
	public void onBackPressed() {
		// 拦截返回键
		finish();
	}
}
