/*
 * Lists the user's departments and opens the organization view for the one tapped. onCreate reads
 * any member selection from the intent, builds the list and calls loadDepts, which fills parallel
 * id and name lists from the server reply. In select or add-friend mode, openDept starts
 * NewOrganizationActivity for a result that carries the selection, onActivityResult takes the
 * updated selection back, and onBackPressed returns it to the caller. In any other mode a tap
 * opens the organization view through ContactHelper.
 */
package com.neusoft.snap.activities.department;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.im.SelectMembersHelper;
import com.neusoft.snap.adapter.TextListAdapter;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 我的部门列表: 点击部门进入组织架构; 选人模式下带着已选成员进入, 返回时交回 "mySelectUserVOs"
 */
public class MyDeptListActivity extends NmafFragmentActivity {

    /**
     * deptIds and deptNames are filled together, so index i of each describes the same row and
     * matches the list position.
     */
    private final ArrayList<String> deptIds = new ArrayList<>();
    private final ArrayList<String> deptNames = new ArrayList<>();
    /**
     * Null unless the caller passed a selection; it is then replaced by each selection that
     * NewOrganizationActivity returns.
     */
    private ArrayList<Parcelable> selected;
    private TextListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_dept_list);
        selected = getIntent().getParcelableArrayListExtra("mySelectUserVOs");
        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ListView listView = (ListView) findViewById(R.id.dept_list);
        adapter = new TextListAdapter(deptNames, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openDept(deptIds.get(position), deptNames.get(position));
            }
        });
        loadDepts();
    }

    /**
     * Subclasses override this to filter the departments; the base screen sends no parameters.
     */
    protected RequestParams deptParams() {
        return new RequestParams();
    }

    private void loadDepts() {
        RequestHelper.getHandle(ImUrls.getMyDeptsUrl(), deptParams(), new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                JSONArray depts = JsonUtils.getJSONArray(response, "result");
                deptIds.clear();
                deptNames.clear();
                // A missing "result" array leaves both lists empty, so the list shows no rows.
                for (int i = 0; depts != null && i < depts.length(); i++) {
                    JSONObject dept = depts.optJSONObject(i);
                    deptIds.add(JsonUtils.getString(dept, "deptId"));
                    deptNames.add(JsonUtils.getString(dept, "name"));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                ToastUtils.showToastRes(getActivity(), R.string.request_error);
            }
        });
    }

    private void openDept(String deptId, String deptName) {
        // Outside both picking modes no result is expected, so the organization view opens
        // directly.
        if (!SelectMembersHelper.isSelectMode(getIntent()) && !SelectMembersHelper.isAddFriendMode(getIntent())) {
            ContactHelper.openNewOrganization(this, deptId, deptName);
            return;
        }
        Intent intent = new Intent(this, NewOrganizationActivity.class);
        intent.putExtra("deptId", deptId);
        intent.putExtra("deptName", deptName);
        // If both flags are set, add-friend mode wins and the new screen receives only that flag.
        if (SelectMembersHelper.isAddFriendMode(getIntent())) {
            SelectMembersHelper.setAddFriendMode(intent);
        } else {
            SelectMembersHelper.setSelectMode(intent);
        }
        SelectMembersHelper.copySelectParams(getIntent(), intent);
        intent.putParcelableArrayListExtra("mySelectUserVOs", selected);
        // onActivityResult checks for request code 10 before it takes the selection back.
        startActivityForResult(intent, 10);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty return keeps the earlier selection.
        if (requestCode == 10 && resultCode == RESULT_OK && data != null) {
            selected = data.getParcelableArrayListExtra("mySelectUserVOs");
        }
    }

    @Override
    public void onBackPressed() {
        // Without a selection the activity finishes with no result set, which the caller receives
        // as RESULT_CANCELED.
        if (selected != null) {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("mySelectUserVOs", selected));
        }
        finish();
    }
}
