/*
 * Shows in a grid who has read a meeting. onCreate sets the title from the caller, attaches an
 * empty TeamMemberReadAdapter and then posts the id to meeting/read/members. The reply is parsed
 * into TeamMeetingReadMember objects and handed to that adapter. A loading indicator covers the
 * request and is hidden on both success and failure.
 */
package com.neusoft.snap.activities.group.team;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.adapter.TeamMemberReadAdapter;
import com.neusoft.snap.reponse.team.inner.TeamMeetingReadMember;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会议阅读情况: the members of meeting TEAM_TEAM_ID (a meeting id here) with their read marks;
 * tapping an unread member opens a chat with them. Title from title_bar_title.
 */
public class TeamMeetingReadActivity extends TeamBaseActivity {
    /**
     * Created in onCreate before the request starts, because the response callback fills it.
     */
    private TeamMemberReadAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_meeting_read);
        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.team_meeting_read_title_bar);
        titleBar.setTitle(getIntent().getStringExtra("title_bar_title"));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new TeamMemberReadAdapter(this);
        ((GridView) findViewById(R.id.team_meeting_read_grid)).setAdapter(adapter);
        // The TEAM_TEAM_ID extra is sent to the server as the meetingId parameter.
        loadMembers(getIntent().getStringExtra("TEAM_TEAM_ID"));
    }

    private void loadMembers(String meetingId) {
        RequestParams params = new RequestParams();
        params.put("meetingId", meetingId);
        RequestHelper.postWithTenantParam(ImUrls.getWebImRoot() + "meeting/read/members", params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                JSONArray array = JsonUtils.getJSONArray(response, "members");
                // Success needs code "0" and a members array. Code "0" without the array is
                // treated as an error, and on any error the grid keeps its current contents.
                if (TextUtils.equals("0", JsonUtils.getString(response, "code")) && array != null) {
                    adapter.setMembers(JsonUtils.fromJsonList(array.toString(), TeamMeetingReadMember.class));
                } else {
                    ToastUtils.showToastOnUiThread(TeamMeetingReadActivity.this, getString(R.string.request_error));
                }
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                hideLoading();
                ToastUtils.showToastOnUiThread(TeamMeetingReadActivity.this, getString(R.string.request_error));
            }
        });
    }
}
