/*
 * Lists group join requests. onCreate attaches an empty adapter and calls loadRequests.
 * loadRequests posts to group/apply/list with no parameters and, on code "0", hands the parsed
 * requests to the adapter and refreshes the unread request count through ContactHelper. Each
 * RefreshGroupApplyList event runs the same load again, so the list is fetched in full each time.
 */
package com.neusoft.snap.activities.im;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventHandler;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.adapter.ApplyGroupRequestAdapter;
import com.neusoft.snap.reponse.ApplyGroupResponse;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 入群申请列表, 同意后(RefreshGroupApplyList)重新加载
 */
public class GroupRequestActivity extends NmafFragmentActivity {

    private ApplyGroupRequestAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_request);
        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new ApplyGroupRequestAdapter(this);
        ((ListView) findViewById(R.id.group_request_list)).setAdapter(adapter);
        loadRequests();
    }

    private void loadRequests() {
        // No parameters are passed beyond those postWithTenantParam adds itself.
        RequestHelper.postWithTenantParam(ImUrls.getWebImRoot() + "group/apply/list", null, new JsonResponseHandler() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onSuccess(JSONObject response) {
                hideLoading();
                if ("0".equals(JsonUtils.getString(response, "code"))) {
                    adapter.setApplyGroups(new ArrayList<>(JsonUtils.fromJsonList(
                            String.valueOf(JsonUtils.getJSONArray(response, "data")), ApplyGroupResponse.class)));
                    // The unread request count is reloaded only after a successful list load, so a
                    // failed load leaves it as it was.
                    ContactHelper.loadUnreadGroupApply();
                } else {
                    // A non-zero code shows the server's msg, while a transport failure shows the
                    // generic network_error text instead.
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

    /**
     * Reached through the UI event annotation while the screen is alive; each such event triggers
     * another full load.
     */
    @UIEventHandler(UIEventType.RefreshGroupApplyList)
    public void eventOnRefreshGroupApplyList(UIEvent event) {
        loadRequests();
    }
}
