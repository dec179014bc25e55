/*
 * Lets a user fill in time, place, theme and agenda for a new exercise of the team whose id
 * arrives as the TEAM_TEAM_ID extra, then submits it through ExercisePublishPresenter. Each row
 * opens a time picker or TeamGroupEditActivity for a result. onActivityResult routes the returned
 * result_from_edit value to the matching field by request code and toggles that field's required
 * marker. Confirm passes the picked time and the trimmed texts to the presenter, which calls back
 * into showProgress, hideProgress, showError and closePage. Back, cancel and the title bar's left
 * button all leave through exitPage, which cancels any pending publish.
 */
package com.neusoft.snap.exercisegroup.publishexercise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.activities.group.team.TeamGroupEditActivity;
import com.neusoft.snap.activities.group.team.TeamMeetingTimeActivity;
import com.neusoft.snap.base.SnapBaseMvpActivity;
import com.neusoft.snap.exercisegroup.ExerciseGroupContract;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.ToastUtils;

/**
 * 发布演练
 */

public class PublishExerciseActivity extends SnapBaseMvpActivity<ExerciseGroupContract.ShowMessageView, ExercisePublishPresenter>
        implements View.OnClickListener, ExerciseGroupContract.ShowMessageView{

    SnapTitleBar titleBar;
    /**时间**/
    RelativeLayout timeLayout;
    /**地点**/
    RelativeLayout placeLayout;
    /**主题**/
    RelativeLayout themeLayout;
    /**议程**/
    RelativeLayout processLayout;
    /**时间**/
    TextView timeText;
    /**时间必填项**/
    TextView timeRequiredText;
    /**地点**/
    TextView placeText;
    /**地点必填项**/
    TextView placeRequiredText;
    /**主题**/
    TextView themeText;
    /**主题必填项**/
    TextView themeRequiredText;
    /**议程**/
    TextView processText;
    /**确定按钮**/
    Button confirmButton;
    /**取消按钮**/
    Button cancelButton;

    /**发布演练的党支部ID**/
    private String teamId;

    /**
     * Raw value returned by the time picker, sent as-is on confirm. It stays null until a time is
     * picked, and the presenter then reports the time as empty.
     */
    private String selectedTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_exercise);
        bindViews();
        bindListeners();
        readTeamId(savedInstanceState);
    }


    @Override
    public ExercisePublishPresenter createPresenter() {
        return new ExercisePublishPresenter();
    }

    /**
     * 解析传递的参数
     */
    public void readTeamId(Bundle savedInstanceState) {
        Intent intent = getIntent();
        teamId = intent.getStringExtra("TEAM_TEAM_ID");
    }
    /**
     * 绑定控件
     */
    public void bindViews() {
        titleBar = (SnapTitleBar) findViewById(R.id.title_bar_exercise_publish);
        timeLayout = (RelativeLayout) findViewById(R.id.exercise_publish_time_layout);
        placeLayout = (RelativeLayout) findViewById(R.id.exercise_publish_place_layout);
        themeLayout = (RelativeLayout) findViewById(R.id.exercise_publish_theme_layout);
        processLayout = (RelativeLayout) findViewById(R.id.exercise_publish_process_layout);
        timeText = (TextView) findViewById(R.id.tv_exercise_publish_time);
        timeRequiredText = (TextView) findViewById(R.id.tv_exercise_publish_time_required);
        placeText = (TextView) findViewById(R.id.tv_exercise_publish_place);
        placeRequiredText = (TextView) findViewById(R.id.tv_exercise_publish_place_required);
        themeText = (TextView) findViewById(R.id.tv_exercise_publish_theme);
        themeRequiredText = (TextView) findViewById(R.id.tv_exercise_publish_theme_required);
        processText = (TextView) findViewById(R.id.tv_exercise_publish_process);
        confirmButton = (Button) findViewById(R.id.btn_exercise_publish_confirm);
        cancelButton = (Button) findViewById(R.id.btn_exercise_publish_cancel);
    }

    /**
     * 绑定监听
     */
    public void bindListeners() {
        timeLayout.setOnClickListener(this);
        placeLayout.setOnClickListener(this);
        themeLayout.setOnClickListener(this);
        processLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // 事件监听
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublishExerciseActivity.this.exitPage();
            }
        });
    }

    /**
     * 显示等待
     */
    @Override
    public void showProgress(boolean arg) {
        // Only false shows the loading view and true is ignored; the presenter passes false.
        if (!arg) {
            showLoading();
        }
    }

    /**
     * 隐藏等待
     */
    @Override
    public void hideProgress(boolean arg) {
        if (!arg) {
            hideLoading();
        }
    }

    /**
     * Does nothing for a null context; otherwise starts this screen with teamId under the key that
     * readTeamId reads.
     */
    public static void launch(Context enterActivity, String teamId) {
        if (enterActivity != null) {
            Intent intent = new Intent(enterActivity, PublishExerciseActivity.class);
            intent.putExtra("TEAM_TEAM_ID", teamId);
            enterActivity.startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result changes nothing, so the fields keep their earlier values.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        String result = "";
        switch (requestCode) {
            // Time result: the string is stored before it is parsed as a long and shown as
            // yyyy-MM-dd HH:mm. If parsing throws, selectedTime keeps the unparsed string while
            // the displayed time and the required marker stay as before.
            case 104:
                try {
                    selectedTime = data.getStringExtra("result_from_edit");
                    long timeleng = Long.parseLong(selectedTime);
                    timeText.setText(DateUtils.formatTimestamp(timeleng, "yyyy-MM-dd HH:mm"));
                    timeRequiredText.setVisibility(TextUtils.isEmpty(selectedTime) ? View.VISIBLE : View.GONE);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            // Place, theme and agenda results are shown as returned. For place and theme, an empty
            // result shows the required marker again; the agenda has no marker.
            case 101:
                result = data.getStringExtra("result_from_edit");
                placeRequiredText.setVisibility(TextUtils.isEmpty(result) ? View.VISIBLE : View.GONE);
                placeText.setText(result);
                break;
            case 102:
                result = data.getStringExtra("result_from_edit");
                themeRequiredText.setVisibility(TextUtils.isEmpty(result) ? View.VISIBLE : View.GONE);
                themeText.setText(result);
                break;
            case 103:
                result = data.getStringExtra("result_from_edit");
                processText.setText(result);
                break;
        }
    }

    /**
     * 按键的点击
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Request codes tie each editor to its field (104 time, 101 place, 102 theme, 103 agenda),
        // and onActivityResult switches on the same numbers.
        if (R.id.exercise_publish_time_layout == id) {
            // 选择时间
            Intent intent = new Intent(this, TeamMeetingTimeActivity.class);
            startActivityForResult(intent, 104);
        }else if(R.id.exercise_publish_place_layout == id){
            // 选择地点，单行编辑框
            Intent intent = new Intent(this,TeamGroupEditActivity.class);
            // The editor receives a title, a hint, the current trimmed text, a single-line flag
            // and a character limit: place is single-line up to 30, theme is multi-line up to 200
            // and agenda is multi-line up to 300.
            Bundle bundle = new Bundle();
            bundle.putString("title_bar_title", getString(R.string.exercise_place));
            bundle.putString("edit_text_tip", getString(R.string.exercise_publish_place_limit));
            bundle.putString("edit_text", placeText.getText().toString().trim());
            bundle.putBoolean("single_line", true);
            bundle.putInt("char_max", 30);
            intent.putExtras(bundle);
            startActivityForResult(intent,101);
        }else if(R.id.exercise_publish_theme_layout == id){
            // 主题
            Intent intent = new Intent(this,TeamGroupEditActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title_bar_title", getString(R.string.exercise_theme));
            bundle.putString("edit_text_tip", getString(R.string.exercise_publish_theme_limit));
            bundle.putString("edit_text", themeText.getText().toString().trim());
            bundle.putBoolean("single_line", false);
            bundle.putInt("char_max", 200);
            intent.putExtras(bundle);
            startActivityForResult(intent, 102);
        }else if(R.id.exercise_publish_process_layout == id){
            // 议程
            Intent intent = new Intent(this,TeamGroupEditActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title_bar_title", getString(R.string.exercise_process));
            bundle.putString("edit_text_tip", getString(R.string.exercise_publish_process_limit));
            bundle.putString("edit_text", processText.getText().toString().trim());
            bundle.putBoolean("single_line", false);
            bundle.putInt("char_max", 300);
            intent.putExtras(bundle);
            startActivityForResult(intent,103);
        }else if(R.id.btn_exercise_publish_confirm == id){
            // 提交发布
            String time = selectedTime;
            // The time sent is the stored picker value rather than the displayed text. The other
            // fields are read trimmed, so whitespace-only input counts as empty.
            String place = placeText.getText().toString().trim();
            String theme = themeText.getText().toString().trim();
            String process = processText.getText().toString().trim();
            presenter.publishExercise(teamId, time, place, theme, process);
        }else if(R.id.btn_exercise_publish_cancel == id){

            exitPage();
        }
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    /**
     * 退出页面
     */
    public void exitPage() {
        // Any pending publish request is cancelled before the Activity finishes.
        presenter.destroy();
        finish();
    }

    /**
     * 发布成功后关闭页面
     */
    @Override
    public void closePage(String tip) {
        // Called by the presenter after a successful publish. The tip is not shown here because
        // the presenter has already toasted the success text, and no result is set for the caller.
        finish();
    }

    /**
     * 显示提示消息
     */
    @Override
    public void showError(String error) {
        // Used alike for validation errors, server errors and the success text; the toast is
        // posted on the UI thread.
        ToastUtils.showToastOnUiThread(getActivity(), error);
    }
}
