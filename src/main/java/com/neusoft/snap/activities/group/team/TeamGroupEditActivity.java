/*
 * A reusable text editor configured entirely by intent extras: title, tip, starting text, single
 * or multi-line mode, optional minimum and maximum lengths, whether empty text is allowed, and a
 * group id. onCreate binds views, then reads the extras, then attaches listeners, because
 * setListeners checks singleLine to decide whether to add the remaining-count watcher. Saving
 * validates the text and returns it under "result_from_edit" with RESULT_OK; the title bar's left
 * button finishes without setting a result. A GroupExitMsg event for the matching groupId shows
 * the group change dialog.
 */
package com.neusoft.snap.activities.group.team;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.utils.DisplayUtils;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.snap.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 团队组名称编辑页面 团队组简介编辑页面 普通工作组名称编辑页面
 */
public class TeamGroupEditActivity extends NmafFragmentActivity {
	SnapTitleBar titleBar;
	EditText editText;
	TextView tipText;
	Button clearButton;
	public String groupId = "";
	private String titleBarTitle = "";
	private String tipMessage = "";
	/**
	 * Zero means no limit for both lengths. minLength 0 skips the save check, and maxLength 0
	 * installs no LengthFilter and makes remainingChars count against defaultLimit.
	 */
	private int minLength = 0;
	private int maxLength = 0;
	private int defaultLimit = 200;// 默认200字输入限制
	private String initialText;
	boolean singleLine = true;
	/**
	 * Stays true when the extra is absent, so only callers passing false get the blank check on
	 * save.
	 */
	boolean canBeEmpty = true;// 是否可以为空

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_team_group_name);
		initViews();
		loadIntentData();
		setListeners();
	}

	/**
	 * 群组退出时强制退出群聊
	 */
	@UIEventHandler(UIEventType.GroupExitMsg)
	public void eventOnGroupExit(UIEvent e) {
		String result = (String) e
				.getData("group_exit_reason_msg");
		String groupId = (String) e.getData("groupId");
		// TextUtils.equals also matches two nulls, so without a TEAM_TEAM_ID extra the screen
		// reacts to events that carry no groupId.
		if (TextUtils.equals(groupId, this.groupId)) {
			showGroupChangeInfoDialog(result);
		}
	}

	private void initViews() {
		editText = (EditText) findViewById(R.id.edit_text);
		titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
		tipText = (TextView) findViewById(R.id.edit_info_tip);
		clearButton = (Button) findViewById(R.id.button_clear);

		// 允许EditText获取焦点
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
	}

	/**
	 * 接收从其他页面传来的数据 并展示不同的布局
	 */
	private void loadIntentData() {
		Bundle intentData = getIntent().getExtras();
		// 顶部栏名称 名称 简介 昵称 设置为 必须 等
		titleBarTitle = intentData.getString("title_bar_title");
		// 编辑框底部 提示信息
		tipMessage = intentData.getString("edit_text_tip");
		// 单行时显示清空按钮
		singleLine = intentData.getBoolean("single_line");
		// 最小字符长度
		minLength = intentData.getInt("char_min", 0);
		// 最大字符长度
		maxLength = intentData.getInt("char_max", 0);
		// 初始化设置编辑框默认值
		initialText = intentData.getString("edit_text");
		groupId = intentData.getString("TEAM_TEAM_ID");
		canBeEmpty = intentData.getBoolean("edit_text_can_empty", true);
		editText.setText(initialText);
		titleBar.setTitle(titleBarTitle);

		// Single-line mode shows the caller's tip as given, along with the clear button.
		// Multi-line mode replaces the tip with a remaining count that the text watcher keeps
		// current.
		if (singleLine) {
			editText.setSingleLine(true);
			clearButton.setVisibility(View.VISIBLE);
			tipText.setText(tipMessage);
		} else {
			editText.setSingleLine(false);
			editText.setHeight(DisplayUtils.dip2px(getActivity(), 200f));
			clearButton.setVisibility(View.GONE);
			String leftLimitFormat = String.format(
					getString(R.string.team_left_limit),
					"" + remainingChars(initialText.length()));
			tipText.setText(leftLimitFormat);
		}

		// 设置最大字符长度限制
		if (maxLength != 0) {
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		}

		// 设置自动弹出软键盘
		final Timer timer = new Timer();
		// After 500 ms the task asks the input method to show the keyboard for editText, then
		// cancels the timer so it runs only once.
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				InputMethodManager manager = ((InputMethodManager) editText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE));
				manager.showSoftInput(editText, 0);
				timer.cancel();
			}
		};
		timer.schedule(task, 500L);
	}

	/**
	 * 设置各种监听器
	 */
	private void setListeners() {
		// 设置titleBar左按钮返回事件
		titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// 设置titleBar右按钮保存事件
		titleBar.setRightLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The blank check applies only when the caller passed edit_text_can_empty false.
				// The minimum check compares raw length, so with char_min 4 a 3-character entry
				// gets a toast and the screen stays open.
				if (CommonUtils.isBlank(editText.getText().toString())
						&& !canBeEmpty) {
					ToastUtils.showToastOnUiThread(
							getActivity(),
							String.format(
									getString(R.string.team_group_can_not_empty),
									titleBarTitle));
				} else if (minLength != 0
						&& editText.getText().length() < minLength) {
					ToastUtils
							.showToastOnUiThread(
									getActivity(),
									titleBarTitle
											+ String.format(
													getString(R.string.team_group_edit_can_not_less),
													minLength));
				} else {
					Intent intent = new Intent();
					intent.putExtra("result_from_edit",
							editText.getText().toString());
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		});

		// 设置editText输入事件
		if (!singleLine) {
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable arg0) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					String toInput = String.format(
							getString(R.string.team_left_limit),
							"" + remainingChars(s.length()));
					tipText.setText(toInput);
				}
			});
		}

		// 设置清空按钮点击事件
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
	}

	/**
	 * 简介限制计算
	 * 
	 * @param length
	 *            已录入字数
	 */
	private int remainingChars(int length) {
		// Example: with maxLength 16, 5 characters gives 11. With maxLength 0, the same text gives
		// 200 minus 5, which is 195.
		int remainingChars = defaultLimit - length;
		if (maxLength != 0) {
			remainingChars = maxLength - length;
		}
		return remainingChars;
	}
}
