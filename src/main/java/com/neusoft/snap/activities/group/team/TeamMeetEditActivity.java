/*
 * Edits a team meeting's name, place, theme and time and posts them to team/meeting/save. The
 * three text rows share one set of parallel arrays indexed 0 to 2. Each text row opens
 * TeamGroupEditActivity with its own index as request code, and the time row opens
 * TeamMeetingTimeActivity under REQUEST_TIME. Both kinds of result come back through
 * onActivityResult into texts and the time field. In edit mode onCreate first calls loadMeeting to
 * fill the same views from team/meeting/detail, so saveMeeting always posts whatever is on screen.
 */
package com.neusoft.snap.activities.group.team;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.reponse.TeamMeetContent;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 创建/编辑团队会议: name, time, place and theme of a meeting of team TEAM_TEAM_ID. With
 * meeting_create_flag false the meeting MEETING_ID is loaded and saved back; saving tells the team
 * and detail screens to reload.
 */
public class TeamMeetEditActivity extends TeamBaseActivity implements View.OnClickListener {
    /**
     * Request code for the time picker. It must stay outside 0 to 2, because the text rows use
     * their array index as request code and onActivityResult tells the two kinds apart by this
     * number.
     */
    private static final int REQUEST_TIME = 10;
    /**
     * KEYS, ROW_IDS, TEXT_IDS, TITLES and MAX_CHARS are parallel: index 0 is the name, 1 the place
     * and 2 the theme. Every loop pairs them by position, so an entry added to one must be added
     * to all, and texts must be sized to match.
     */
    private static final String[] KEYS = {"meetingName", "place", "theme"};
    private static final int[] ROW_IDS = {R.id.team_meet_edit_name_layout, R.id.team_meet_edit_place_layout, R.id.team_meet_edit_theme_layout};
    private static final int[] TEXT_IDS = {R.id.team_meet_edit_name, R.id.team_meet_edit_place, R.id.team_meet_edit_theme};
    private static final int[] TITLES = {R.string.team_meeting_name, R.string.team_meeting_place, R.string.team_meeting_theme};
    /**
     * Length limit passed to the editor. A limit under 100 also requests a single-line editor, so
     * name and place (30) are edited on one line and the theme (200) on several.
     */
    private static final int[] MAX_CHARS = {30, 30, 200};
    private final TextView[] texts = new TextView[3];
    private TextView timeText;
    /**
     * Chosen meeting time in epoch milliseconds. 0 means no time has been chosen yet, and
     * saveMeeting refuses to post until showTime has set it.
     */
    private long time;
    /**
     * Stays null when creating, and only then is meetingId left out of the save request.
     */
    private String meetingId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_meet_edit);
        teamId = getIntent().getStringExtra("TEAM_TEAM_ID");
        // A missing flag counts as create, so only an explicit false loads an existing meeting.
        boolean create = getIntent().getBooleanExtra("meeting_create_flag", true);
        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.team_meet_edit_title_bar);
        titleBar.setTitle(getString(create ? R.string.team_meeting_create : R.string.team_group_edit_meeting));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right button reaches the shared onClick. Its view id is neither the time row nor a
        // text row, so the click ends in saveMeeting.
        titleBar.setRightLayoutClickListener(this);
        for (int i = 0; i < texts.length; i++) {
            texts[i] = (TextView) findViewById(TEXT_IDS[i]);
            findViewById(ROW_IDS[i]).setOnClickListener(this);
        }
        timeText = (TextView) findViewById(R.id.team_meet_edit_time);
        findViewById(R.id.team_meet_edit_time_layout).setOnClickListener(this);
        // Loading runs after all views are looked up, because its callback writes into texts and
        // timeText.
        if (!create) {
            meetingId = getIntent().getStringExtra("MEETING_ID");
            loadMeeting();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.team_meet_edit_time_layout) {
            startActivityForResult(new Intent(this, TeamMeetingTimeActivity.class), REQUEST_TIME);
            return;
        }
        for (int i = 0; i < ROW_IDS.length; i++) {
            if (id == ROW_IDS[i]) {
                Intent intent = new Intent(this, TeamGroupEditActivity.class);
                intent.putExtra("title_bar_title", getString(TITLES[i]));
                intent.putExtra("edit_text", texts[i].getText().toString());
                intent.putExtra("single_line", MAX_CHARS[i] < 100);
                intent.putExtra("char_max", MAX_CHARS[i]);
                intent.putExtra("TEAM_TEAM_ID", teamId);
                // The row index doubles as the request code. For example, tapping the place row
                // starts request 1 with char_max 30 and single_line true, and its result lands in
                // texts[1].
                startActivityForResult(intent, i);
                return;
            }
        }
        saveMeeting();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor or picker, or one that returns no data, leaves the form unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        String result = data.getStringExtra("result_from_edit");
        if (requestCode == REQUEST_TIME) {
            showTime(Long.parseLong(result));
        } else if (requestCode < texts.length) {
            texts[requestCode].setText(result);
        }
    }

    private void showTime(long time) {
        // Kept in the field so that the save sends the same value that is shown, formatted as
        // yyyy-MM-dd HH:mm.
        this.time = time;
        timeText.setText(DateUtils.formatTimestamp(time, "yyyy-MM-dd HH:mm"));
    }

    private void loadMeeting() {
        RequestParams params = new RequestParams();
        params.put("meetingId", meetingId);
        RequestHelper.postWithTenantParam(ImUrls.getWebImRoot() + "team/meeting/detail", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                TeamMeetContent meeting = JsonUtils.fromJson(String.valueOf(JsonUtils.getJSONObject(response, "meeting")), TeamMeetContent.class);
                // Needs both a parsed meeting object and code "0". Otherwise the fields stay as
                // they were and only a toast appears.
                if (meeting == null || !TextUtils.equals("0", JsonUtils.getString(response, "code"))) {
                    ToastUtils.showToastOnUiThread(TeamMeetEditActivity.this, getString(R.string.request_error));
                    return;
                }
                // Filled in KEYS order (name, place, theme), so saveMeeting posts each field under
                // the key it came from.
                texts[0].setText(meeting.meetingName);
                texts[1].setText(meeting.place);
                texts[2].setText(meeting.theme);
                showTime(meeting.time);
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                ToastUtils.showToastOnUiThread(TeamMeetEditActivity.this, getString(R.string.request_error));
            }
        });
    }

    private void saveMeeting() {
        // Only the name and the time are required; an empty place or theme is posted as an empty
        // string.
        if (TextUtils.isEmpty(texts[0].getText()) || time == 0) {
            ToastUtils.showToastOnUiThread(this, getString(R.string.team_meeting_info_incomplete));
            return;
        }
        RequestParams params = new RequestParams();
        params.put("teamId", teamId);
        if (meetingId != null) {
            params.put("meetingId", meetingId);
        }
        // Sent as decimal millisecond text, the same form TeamMeetingTimeActivity returns.
        params.put("time", String.valueOf(time));
        for (int i = 0; i < texts.length; i++) {
            params.put(KEYS[i], texts[i].getText().toString());
        }
        RequestHelper.postWithTenantParam(ImUrls.getWebImRoot() + "team/meeting/save", params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                // The server's msg is toasted whatever the code. A refused save therefore still
                // tells the user why, while the form stays open for another try.
                ToastUtils.showToastOnUiThread(TeamMeetEditActivity.this, JsonUtils.getString(response, "msg"));
                if (TextUtils.equals("0", JsonUtils.getString(response, "code"))) {
                    // Both the discussion detail screen and the team main screen are told to
                    // reload before this screen closes, so they pick up the saved meeting.
                    for (UIEventType type : new UIEventType[]{UIEventType.UpdateDiscussDetailMsg, UIEventType.UpdateTeamMainMsg}) {
                        UIEvent event = new UIEvent();
                        event.setType(type);
                        UIEventManager.getInstance().broadcast(event);
                    }
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                hideLoading();
                ToastUtils.showToastOnUiThread(TeamMeetEditActivity.this, getString(R.string.request_error));
            }
        });
    }
}
