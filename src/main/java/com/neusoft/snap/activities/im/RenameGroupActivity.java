/*
 * Lets the user change a group's name. The edit box starts with the groupName extra, and the right
 * title button trims the text and hands it to rename. rename rejects an empty name, then posts the
 * group id and the new name to the team detail update URL. On code "0" it announces the change
 * through UIEventManager and closes; on any other outcome the screen stays open.
 */
package com.neusoft.snap.activities.im;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 修改群名称, 成功后广播 GroupNameChangeMsg(groupId, group_new_name)
 */
public class RenameGroupActivity extends NmafFragmentActivity {

    private EditText nameEdit;
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rename_group);
        groupId = getIntent().getStringExtra("groupId");
        nameEdit = (EditText) findViewById(R.id.group_name_edit);
        nameEdit.setText(getIntent().getStringExtra("groupName"));
        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means a name made only of spaces becomes empty and is refused by
                // rename, so "  " never reaches the server.
                rename(nameEdit.getText().toString().trim());
            }
        });
    }

    /**
     * Final so the response callback can put the same name into the broadcast event.
     */
    private void rename(final String name) {
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showToastRes(this, R.string.team_group_name_info);
            return;
        }
        RequestParams params = new RequestParams();
        // The group id is sent under the teamId key that the team update endpoint reads.
        params.put("teamId", groupId);
        params.put("name", name);
        RequestHelper.postWithTenantParam(ImUrls.getTeamDetailUpdateUrl(), params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                if ("0".equals(JsonUtils.getString(response, "code"))) {
                    UIEvent event = new UIEvent(UIEventType.GroupNameChangeMsg);
                    // These keys must match what TalkGroupChatActivity reads: it retitles only
                    // when groupId equals its own and the new name is non-empty.
                    event.putData("groupId", groupId);
                    event.putData("group_new_name", name);
                    UIEventManager.getInstance().broadcast(event);
                    finish();
                } else {
                    // On a refused rename the screen stays open with the typed name and shows the
                    // server's msg.
                    ToastUtils.showToastOnUiThread(getActivity(), JsonUtils.getString(response, "msg"));
                }
            }

            @Override
            public void onFailure(Throwable e, String message) {
                hideLoading();
                ToastUtils.showToastOnUiThread(getActivity(), getString(R.string.network_error));
            }
        });
    }
}
