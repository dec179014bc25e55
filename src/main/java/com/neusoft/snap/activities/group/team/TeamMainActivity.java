/*
 * Lists a team's feed page by page in a pull-to-refresh list. onCreate takes the team id and name
 * from the intent, wires the title bar and the post button, and loads page 1. Refresh and the
 * team-feed update event reload page 1, while load-more asks for the page after currentPage.
 * loadFeeds posts teamId, page and size to team/feed/list. It replaces the list on page 1, appends
 * on later pages, and advances currentPage only after a successful reply.
 */
package com.neusoft.snap.activities.group.team;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.libuicustom.pulltorefresh.widget.XListView;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.adapter.TeamMainAdapter;
import com.neusoft.snap.reponse.team.inner.TeamMainFeed;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 团队主页: the discussions and meetings of team TEAM_TEAM_ID, newest first, 20 a page; entries to
 * post a discussion and to the team info.
 */
public class TeamMainActivity extends TeamBaseActivity implements XListView.XListViewListener {
    private XListView listView;
    private TeamMainAdapter adapter;
    /**
     * Replaced by a new list on each successful page-1 load and appended to by later pages; the
     * adapter gets it again after every load.
     */
    private List<TeamMainFeed> feeds = new ArrayList<TeamMainFeed>();
    private String teamName;
    /**
     * The last page loaded successfully. A failed load-more leaves it unchanged, so the next
     * attempt asks for the same page again.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_main);
        teamId = getIntent().getStringExtra("TEAM_TEAM_ID");
        teamName = getIntent().getStringExtra("TEAM_TEAM_NAME");
        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.team_main_title_bar);
        titleBar.setTitle(teamName);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamInfoActivity.start(TeamMainActivity.this, teamId, teamName);
            }
        });
        findViewById(R.id.team_main_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TeamMainActivity.this, TeamSendDiscussActivity.class);
                intent.putExtra("TEAM_TEAM_ID", teamId);
                intent.putExtra("TEAM_TEAM_NAME", teamName);
                // The creator id is passed on unchanged from this activity's own intent.
                intent.putExtra("creatorId", getIntent().getStringExtra("creatorId"));
                startActivity(intent);
            }
        });
        adapter = new TeamMainAdapter(this);
        adapter.setTeamId(teamId);
        listView = (XListView) findViewById(R.id.team_main_listview);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        // This activity receives onRefresh and onLoadMore from the list.
        listView.setXListViewListener(this);
        loadFeeds(1);
    }

    @Override
    public void onRefresh() {
        loadFeeds(1);
    }

    @Override
    public void onLoadMore() {
        loadFeeds(currentPage + 1);
    }

    @UIEventHandler(UIEventType.UpdateTeamMainMsg)
    public void eventOnUpdateTeamMain(UIEvent event) {
        loadFeeds(1);
    }

    @UIEventHandler(UIEventType.GroupExitMsg)
    public void eventOnGroupExit(UIEvent event) {
        // Only an exit from this team opens the dialog; events for other groups are ignored.
        if (TextUtils.equals((String) event.getData("groupId"), teamId)) {
            showGroupChangeInfoDialog((String) event.getData("group_exit_reason_msg"));
        }
    }

    private void loadFeeds(final int page) {
        RequestParams params = new RequestParams();
        params.put("teamId", teamId);
        params.put("page", String.valueOf(page));
        params.put("size", "20");
        RequestHelper.postWithTenantParam(ImUrls.getWebImRoot() + "team/feed/list", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // Both indicators are stopped because the reply may answer either a refresh or a
                // load-more.
                listView.stopRefresh();
                listView.stopLoadMore();
                JSONArray array = JsonUtils.getJSONArray(response, "feeds");
                // Success means code "0" together with a "feeds" array. Any other code, or a
                // missing array, shows the error toast and leaves the list and currentPage
                // unchanged.
                if (!TextUtils.equals("0", JsonUtils.getString(response, "code")) || array == null) {
                    ToastUtils.showToastOnUiThread(TeamMainActivity.this, getString(R.string.request_error));
                    return;
                }
                List<TeamMainFeed> pageFeeds = JsonUtils.fromJsonList(array.toString(), TeamMainFeed.class);
                // Example: after pages 1 and 2, currentPage is 2 and the list holds up to 40
                // feeds; a refresh then resets the list to page 1's feeds and currentPage to 1.
                if (page == 1) {
                    feeds = new ArrayList<TeamMainFeed>();
                    // The refresh time is updated only on page-1 loads.
                    listView.setRefreshTime(DateUtils.formatDateTime(new Date()));
                }
                feeds.addAll(pageFeeds);
                currentPage = page;
                adapter.setFeeds(feeds);
            }

            @Override
            public void onFailure(Throwable error, String msg) {
                listView.stopRefresh();
                listView.stopLoadMore();
                ToastUtils.showToastOnUiThread(TeamMainActivity.this, getString(R.string.request_error));
            }
        });
    }
}
