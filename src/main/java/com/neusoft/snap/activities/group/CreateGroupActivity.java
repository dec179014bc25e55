/*
 * Lets the user pick a normal group or a team group before creating one, using member id lists
 * supplied by the launching intent. Two check boxes behave as a radio pair, guarded by boolean
 * flags. Checking team shows and darkens the name and introduction fields, which are edited in
 * TeamGroupEditActivity, started for a result with request codes 101 and 102. The create button
 * either calls ContactHelper.createTeamGroup with the typed name and introduction or, for a normal
 * group, calls ContactHelper.openCreateTeamGroup with "1".
 */
package com.neusoft.snap.activities.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.snap.activities.group.team.TeamGroupEditActivity;
import com.neusoft.snap.activities.im.SelectMembersHelper;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.utils.ToastUtils;

import java.util.ArrayList;

public class CreateGroupActivity extends NmafFragmentActivity implements
		View.OnClickListener {
	private SnapTitleBar titleBar;
	private CheckBox teamCheckBox;
	private TextView teamNameLabel;
	private TextView teamNameText;
	private TextView introduceLabel;
	private TextView introduceText;
	private Button createButton;
	private RelativeLayout groupEditLayout;
	/**
	 * Tracks the team box's checked state. The listeners compare it with the incoming state to
	 * tell a user uncheck, which is reverted, from an uncheck made by the other box's listener
	 * after it has cleared this flag.
	 */
	private boolean teamChecked;

	private CheckBox normalCheckBox;
	private boolean normalChecked;

	/**
	 * These empty lists are replaced in loadIntentData by what the intent carries under
	 * "mySelectUserIds" and "myExcludeUserIds". Both are passed unchanged to ContactHelper on
	 * create.
	 */
	ArrayList<String> selectedUserIds = new ArrayList<String>();
	ArrayList<String> excludedUserIds = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_group_activity);

		// Views must be bound before setListeners attaches to them. initViews also checks the
		// normal box before any listener exists, so that first check fires no callback.
		initViews();
		setListeners();
		loadIntentData();
	}

	private void loadIntentData() {
		SelectMembersHelper.pushActivity(this);
		this.selectedUserIds = getIntent().getStringArrayListExtra(
				"mySelectUserIds");
		this.excludedUserIds = getIntent().getStringArrayListExtra(
				"myExcludeUserIds");
	}

	private void setListeners() {
		this.titleBar
				.setLeftLayoutClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						finish();
					}
				});
		this.normalCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Tapping the selected box to uncheck it is undone, so one box always
						// stays checked. The guard passes only when the other listener has already
						// cleared normalChecked.
						if (normalChecked && !isChecked) {
							normalCheckBox.setChecked(true);
							return;
						}
						normalChecked = isChecked;
						// Example: team is checked and the user taps normal. teamChecked is
						// cleared before setChecked(false), so the team listener sees a false
						// flag, skips its revert, hides the edit layout and greys the labels.
						if (isChecked && teamCheckBox.isChecked()) {
							teamChecked = false;
							teamCheckBox.setChecked(false);
						}
					}
				});
		this.teamCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (teamChecked && !isChecked) {
							teamCheckBox.setChecked(true);
							return;
						}
						teamChecked = isChecked;
						if (teamChecked) {
							if (normalCheckBox.isChecked()) {
								normalChecked = false;
								normalCheckBox.setChecked(false);
							}
							groupEditLayout.setVisibility(View.VISIBLE);
						} else {
							groupEditLayout.setVisibility(View.GONE);
						}
						// Black text marks the team fields as active and the hint color marks them
						// inactive. onClick likewise ignores taps on them unless teamChecked is
						// true.
						int color;
						if (teamChecked) {
							color = ContextCompat.getColor(CreateGroupActivity.this,
									R.color.common_text_color_black);
						} else {
							color = ContextCompat.getColor(CreateGroupActivity.this,
									R.color.search_hint_color);
						}
						teamNameLabel.setTextColor(color);
						teamNameText.setTextColor(color);
						introduceLabel.setTextColor(color);
						introduceText.setTextColor(color);
					}
				});
		this.teamNameLabel.setOnClickListener(this);
		this.teamNameText.setOnClickListener(this);
		this.introduceLabel.setOnClickListener(this);
		this.introduceText.setOnClickListener(this);
		this.createButton.setOnClickListener(this);
	}

	public void initViews() {
		this.titleBar = (SnapTitleBar) findViewById(R.id.create_group_top_title_bar);
		this.teamCheckBox = (CheckBox) findViewById(R.id.create_group_team_chk);
		this.teamNameLabel = (TextView) findViewById(R.id.create_group_team_name_txt);
		this.groupEditLayout = (RelativeLayout) findViewById(R.id.group_edit_layout);
		this.teamNameText = (TextView) findViewById(R.id.create_group_team_name_et);
		this.introduceLabel = (TextView) findViewById(R.id.create_group_team_introduce_txt);
		this.introduceText = (TextView) findViewById(R.id.create_group_team_introduce_et);
		this.createButton = (Button) findViewById(R.id.create_group_btn);
		this.groupEditLayout.setVisibility(View.GONE);

		this.normalCheckBox = (CheckBox) findViewById(R.id.create_group_normal_chk);
		this.normalCheckBox.setChecked(true);
		normalChecked = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (Activity.RESULT_OK == resultCode) {
			// Only RESULT_OK results are applied, so a cancelled editor leaves the current text.
			// 101 is the name editor and 102 the introduction editor; both return text under
			// "result_from_edit".
			if (101 == requestCode) {
				// 团队组名称编辑完成后返回
				this.groupEditLayout.setVisibility(View.VISIBLE);
				String newName = data
						.getStringExtra("result_from_edit");
				teamNameText.setText(newName);
			} else if (102 == requestCode) {
				// 团队信息编辑完成后返回
				this.groupEditLayout.setVisibility(View.VISIBLE);
				String newInfo = data
						.getStringExtra("result_from_edit");
				introduceText.setText(newInfo);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// 快速点击
		if (SnapUtils.isFastClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.create_group_team_name_txt:
		case R.id.create_group_team_name_et:
			if (teamChecked) {
				openNameEditor();
			}
			break;
		case R.id.create_group_team_introduce_txt:
		case R.id.create_group_team_introduce_et:
			if (teamChecked) {
				openIntroduceEditor();
			}
			break;
		case R.id.create_group_btn:
			// A team group needs a name that is not blank by CommonUtils.isBlank. The introduction
			// may be empty and is passed as typed.
			if (teamChecked) {
				String groupName = teamNameText.getText().toString();
				if (CommonUtils.isBlank(groupName)) {
					ToastUtils.showToastOnUiThread(getActivity(),
							getString(R.string.team_group_name_empty));
					break;
				}
				ContactHelper.createTeamGroup(getActivity(), selectedUserIds,
						excludedUserIds, "", groupName, introduceText.getText()
								.toString());
			} else {
				// No name is collected for a normal group. The member lists and "1" go to
				// ContactHelper.openCreateTeamGroup.
				ContactHelper.openCreateTeamGroup(getActivity(),
						selectedUserIds, excludedUserIds, "1");
			}
			break;
		}
	}

	/**
	 * 打开编辑团队组名称tv
	 */
	private void openNameEditor() {
		// The extras use the keys TeamGroupEditActivity reads. single_line true gives it a clear
		// button and a static tip, and char_max 16 installs a 16-character LengthFilter.
		Intent intent = new Intent(this, TeamGroupEditActivity.class);
		Bundle extras = new Bundle();
		extras.putString("title_bar_title",
				getString(R.string.team_group_name_info));
		extras.putString("edit_text_tip",
				getString(R.string.team_group_text_16));
		extras.putString("edit_text",
				teamNameText.getText().toString().trim());
		extras.putBoolean("single_line", true);
		extras.putInt("char_max", 16);//最大录入字数
		intent.putExtras(extras);
		startActivityForResult(intent, 101);
	}

	/**
	 * 打开团队组简介编辑tv
	 */
	private void openIntroduceEditor() {
		// Multi-line mode makes the editor 200dp tall and shows a remaining count; for example, a
		// 50-character introduction shows 150. char_max 200 also caps input at 200 characters.
		Intent intent = new Intent(this, TeamGroupEditActivity.class);
		Bundle extras = new Bundle();
		extras.putString("title_bar_title",
				getString(R.string.team_group_info));
		extras.putString("edit_text_tip",
				getString(R.string.team_group_text_limit));
		extras.putString("edit_text",
				introduceText.getText().toString().trim());
		extras.putBoolean("single_line", false);
		extras.putInt("char_max", 200);//最大录入字数
		intent.putExtras(extras);
		startActivityForResult(intent, 102);
	}
}
