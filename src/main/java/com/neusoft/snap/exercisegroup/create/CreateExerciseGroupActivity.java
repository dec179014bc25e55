/*
 * Collects a name and an introduction for a new exercise group and hands them to
 * CreateExerciseGroupPresenter. Tapping the name row or the intro row opens TeamGroupEditActivity
 * for a result, and onActivityResult copies the edited text back into the matching TextView. The
 * add-member button reads both texts, trimmed, and asks the presenter to create the group. The
 * presenter then calls back showLoadingState, hideLoadingState, showError or showGroupCreated. A
 * created group opens the group chat screen and closes this one.
 */
package com.neusoft.snap.exercisegroup.create;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.androidlib.mvp.BasePresenter;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.activities.group.team.TeamGroupEditActivity;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.exercisegroup.ExerciseGroupChatActivity;
import com.neusoft.snap.exercisegroup.ExerciseGroupContract;
import com.neusoft.snap.utils.ToastUtils;

/**
 * 创作 训练小组 View
 */
public class CreateExerciseGroupActivity extends SnapBaseMvpActivity implements OnClickListener, ExerciseGroupContract.CreateExerciseGroupView {

    /**
     * The base MVP activity gets its presenter from here, and onClick later casts presenter back
     * to CreateExerciseGroupPresenter, so this must return that type.
     */
    @Override
    public BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_exercise_group);

        // initViews must run before initListeners, because the listeners are set on the views it
        // looks up; a view not yet found would throw a NullPointerException there.
        initViews();
        initListeners();
        initData(savedInstanceState);
    }

    public CreateExerciseGroupPresenter buildPresenter() {
        return new CreateExerciseGroupPresenter();
    }

    public void  initViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.exercise_create_title_bar);
        groupNameLayout = (RelativeLayout) findViewById(R.id.exercise_group_name_layout);
        introLayout = (RelativeLayout) findViewById(R.id.exercise_group_intro_layout);
        groupNameText = (TextView) findViewById(R.id.tv_exercise_group_name);
        groupNameRequiredText = (TextView) findViewById(R.id.tv_group_name_required);
        introText = (TextView) findViewById(R.id.tv_exercise_intro_name);
        addMemberButton = (Button) findViewById(R.id.btn_exercise_add_member);
    }

    public void initListeners() {
        groupNameLayout.setOnClickListener(this);
        introLayout.setOnClickListener(this);
        addMemberButton.setOnClickListener(this);
        // The title bar's back arrow and the system back key both go through closeActivity, so any
        // change to how this screen closes belongs in one place.
        titleBar.setLeftLayoutClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
    }

    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    public void closeActivity() {
        finish();
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void showGroupCreated(ExercoseGroupInfo exercoseGroupInfo) {
        // A null result does nothing and leaves the form open.
        if (null != exercoseGroupInfo) {
            //跳转至创建的训练小组（群聊）页面
            Intent intent = new Intent();
            intent.setClass(getActivity(), ExerciseGroupChatActivity.class);
            intent.putExtra("discussionGroupId", exercoseGroupInfo.getDiscussionGroupId());
            intent.putExtra("name", exercoseGroupInfo.getDiscussionGroupName());
            // The current user is passed as creatorId, since this user has just created the group.
            intent.putExtra("creatorId", UserProfileManager.getInstance().getUserId());
            startActivity(intent);
            // Finishing after the start keeps the creation form off the back stack, so going back
            // from the chat does not return to it.
            finish();
        }
    }

    @Override
    public void showError(String error) {
        ToastUtils.showToastOnUiThread(getActivity(), error);
    }

    @Override
    public void showLoadingState(boolean fromMessageCenter) {
        // The presenter passes false on every call, so the base loading indicator is shown; a true
        // value would skip it.
        if (!fromMessageCenter) {
            showLoading();
        }
    }

    @Override
    public void hideLoadingState(boolean fromMessageCenter) {
        if (!fromMessageCenter) {
            hideLoading();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled edits leave the fields untouched, and data is read only once the result is OK.
        if (RESULT_OK != resultCode) return;

        if (REQUEST_CODE_NAME == requestCode) {
            String groupName = data.getStringExtra("result_from_edit");
            // An empty returned name shows the required marker again, and any non-empty name hides
            // it; the name text is set in both cases.
            groupNameRequiredText.setVisibility((TextUtils.isEmpty(groupName)) ? View.VISIBLE : View.GONE);
            groupNameText.setText(groupName);
        } else if (REQUEST_CODE_INTRODUCE == requestCode) {
            introText.setText(data.getStringExtra("result_from_edit"));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.exercise_group_name_layout == id) {
            Intent intent = new Intent(this, TeamGroupEditActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title_bar_title",
                    getString(com.neusoft.newTimeBuildParty.R.string.exercise_create_group_name));
            bundle.putString("edit_text_tip",
                    getString(com.neusoft.newTimeBuildParty.R.string.exercise_create_group_name_limit));
            bundle.putString("edit_text",
                    groupNameText.getText().toString().trim());
            bundle.putBoolean("single_line", true);
            // The edit screen receives the current text, trimmed, so it opens pre-filled. The name
            // is limited to 16 characters on one line; the intro below is limited to 200
            // characters over several lines.
            bundle.putInt("char_max", 16);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_NAME);
        } else if (R.id.exercise_group_intro_layout == id) {
            Intent intent = new Intent(this, TeamGroupEditActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title_bar_title",
                    getString(com.neusoft.newTimeBuildParty.R.string.exercise_create_group_intro));
            bundle.putString("edit_text_tip",
                    getString(com.neusoft.newTimeBuildParty.R.string.exercise_create_group_intro_limit));
            bundle.putString("edit_text",
                    introText.getText().toString().trim());
            bundle.putBoolean("single_line", false);
            bundle.putInt("char_max", 200);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_INTRODUCE);
        } else if (R.id.btn_exercise_add_member == id) {
            // Trimming here means a name made only of spaces reaches the presenter as empty. It is
            // rejected there with an error instead of opening member selection.
            String groupName = groupNameText.getText().toString().trim();
            String groupIntro = introText.getText().toString().trim();
            ((CreateExerciseGroupPresenter) presenter).createExerciseGroup(groupName, groupIntro);
        }
    }

    SnapTitleBar titleBar;
    RelativeLayout groupNameLayout;
    RelativeLayout introLayout;
    TextView groupNameText;
    TextView groupNameRequiredText;
    TextView introText;
    Button addMemberButton;

    /**
     * Both edit rows launch the same TeamGroupEditActivity, so these two distinct codes are how
     * onActivityResult tells the name result from the intro result.
     */
    private static final int REQUEST_CODE_NAME = 101;
    private static final int REQUEST_CODE_INTRODUCE = 102;
}
