/*
 * Lists groups or departments fetched from the server and returns the chosen item's id to the
 * caller. The boolean intent extra "positiontype" picks the endpoint, the title and the JSON key
 * together. initPositionList returns true only when there is no network, and onCreate then closes
 * the page. A successful response with code 0 fills the list, and a tap sends back "positionflag"
 * with RESULT_OK.
 */
package com.neusoft.snap.activities.feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.adapter.PositionAdapter;
import com.neusoft.snap.reponse.PositionResponse;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPositionActivity extends NmafFragmentActivity {
    private ListView positionListView;
    private List<Map<String, String>> positions;
    private final String groupsUrl = "microblog/obtain/groups";
    private final String departmentsUrl = "microblog/obtain/departments";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_positon);

        //无网络时关闭页面
        if (initPositionList()) {
            finish();
        }
    }

    /**
     * 获取群组或部门
     */
    public boolean initPositionList() {

        TextView selecttitle = (TextView) findViewById(R.id.selecttitle);
        positionListView = (ListView) findViewById(R.id.positionlistview);
        String url;
        String key;
        // A missing "positiontype" extra defaults to true, which means groups.
        if (getIntent().getBooleanExtra("positiontype", true)) {
            selecttitle.setText(getResources().getString(R.string.choosepublicqun));
            url = groupsUrl;
            key = "groups";
        } else {
            selecttitle.setText(getResources().getString(R.string.choosepublicbumen));
            url = departmentsUrl;
            key = "departments";
        }
        // The title is already set when this check runs. Returning true tells onCreate to finish
        // after the toast.
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
            return true;
        }
        // The request is asynchronous, so the method returns false at once and the list fills
        // later on success.
        RequestHelper.getFromServer(url, null, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    // A non-zero code, a JSONException (only printed) or a failure (ignored) all
                    // leave the list empty, and the user can only leave through exit.
                    if (response.getInt("code") == 0) {
                        // The key chosen above ("groups" or "departments") selects which array
                        // PositionResponse reads.
                        positions = PositionResponse.getList(response, key);
                        positionListView.setAdapter(new PositionAdapter(GetPositionActivity.this, positions, null));
                        positionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                // An entry with a "groupId" key returns that value; any other
                                // entry returns its "deptId".
                                Intent intent = new Intent();
                                //判断是部门还是群组
                                intent.putExtra("positionflag", positions.get(position).containsKey("groupId") ? positions.get(position).get("groupId") : positions.get(position).get("deptId"));
                                setResult(RESULT_OK, intent);
                                finish();
                            }

                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
            }
        });
        return false;
    }

    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED and no data.
     */
    public void exit(View v) {
        finish();
    }
}
