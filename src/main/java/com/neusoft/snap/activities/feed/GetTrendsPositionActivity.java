/*
 * Lets the user pick who can see a post: everyone ("open") or one group or department. initDialog
 * builds the dialog that holds the list and sets the "all" checkbox from the incoming
 * "positionFlag" extra. moreQun and moreBumen set scopeType, change the dialog title and fetch the
 * matching list, showing the dialog on success. Picking a row stores its id and name and unchecks
 * "all", and setAll switches back to "open". exit returns positionflag, positionName and
 * scopeType; the back key reaches exit only when the dialog is closed.
 */
package com.neusoft.snap.activities.feed;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.snap.adapter.PositionAdapter;
import com.neusoft.snap.reponse.PositionResponse;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择群组或部门页面
 */
public class GetTrendsPositionActivity extends NmafFragmentActivity {

    //默认flag为公开
    private final String openFlag = "open";
    private final int defaultScopeType = 1;
    private final String groupsUrl = "microblog/obtain/groups";
    private final String departmentsUrl = "microblog/obtain/departments";
    /**
     * Current choice: either "open" or the id of the picked group or department.
     */
    private String positionFlag = null;
    private String positionName;
    private List<Map<String, String>> positions;
    private ListView positionListView;
    //选择框
    private Dialog selectionDialog;
    /**
     * Null until moreQun or moreBumen sets it, so choosing nothing returns a null scopeType.
     */
    private String scopeType;
    private CheckBox allCheckBox;
    /**
     * Holds "open" while "all" is selected and null after a row is picked. setAll uses it to skip
     * redundant work.
     */
    private String defaultFlag = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_info);
        //通过flag判断是选中全部公开还是群或者部门
        initDialog();
    }

    /**
     * 弹出框
     */
    public void initDialog() {
        selectionDialog = new Dialog(this, R.style.TipDialog);
        selectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        selectionDialog.setContentView(R.layout.selection_dialog);
        TextView cancelBtn = (TextView) selectionDialog.findViewById(R.id.cancel_btn);
        positionListView = (ListView) selectionDialog.findViewById(R.id.positionlistview);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectionDialog.dismiss();
            }
        });

        //获取选中的公开范围
        positionFlag = getIntent().getStringExtra("positionFlag");
        allCheckBox = (CheckBox) findViewById(R.id.positionall);
        // A missing extra means "open" and also marks defaultFlag. An explicit "open" extra checks
        // the box but leaves defaultFlag null, so a later setAll still runs its body.
        if (positionFlag == null) {
            positionFlag = openFlag;
            defaultFlag = openFlag;
        }
        allCheckBox.setChecked(positionFlag.equals(openFlag));
    }

    /**
     * 全部按钮设置勾选
     */
    public void setAll(View view) {
        // If "all" is already the default, this does nothing; otherwise it resets both flags and
        // redraws the checkbox background.
        if (!openFlag.equals(defaultFlag)) {
            defaultFlag = openFlag;
            positionFlag = openFlag;
            allCheckBox.setBackgroundResource(R.drawable.select);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK != resultCode) {
            return;
        }
        // A result without "positionflag" is ignored, so this activity stays open.
        if (data.getStringExtra("positionflag") == null) {
            return;
        }
        finishWithPosition(data.getStringExtra("positionflag"));
    }

    /**
     * 传回Flag
     */
    public void finishWithPosition(String position) {
        Intent intent = new Intent();
        // A null position falls back to defaultFlag, which is "open" or null.
        intent.putExtra("positionflag", position == null ? defaultFlag : position);
        intent.putExtra("scopeType", scopeType);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 选择群组
     */
    public void moreQun(View v) {
        // scopeType is set before the request, so it is already in place when a row is picked or
        // exit runs.
        scopeType = "02";
        TextView selecttitle = (TextView) selectionDialog.findViewById(R.id.selecttitle);
        selecttitle.setText(getResources().getString(R.string.choosepublicqun));
        requestPositions(groupsUrl, "groups");
    }

    /**
     * 选择部门
     */
    public void moreBumen(View v) {
        scopeType = "03";
        TextView selecttitle = (TextView) selectionDialog.findViewById(R.id.selecttitle);
        selecttitle.setText(getResources().getString(R.string.choosepublicbumen));
        requestPositions(departmentsUrl, "departments");
    }

    public void exit(View v) {
        Intent intent = new Intent();
        intent.putExtra("positionflag", positionFlag);
        intent.putExtra("positionName", positionName);
        intent.putExtra("scopeType", scopeType);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void requestPositions(String url, final String key) {
        // Only delegates to fetchPositions with the same arguments.
        fetchPositions(url, key);
    }

    /**
     * 获取群组或者部门数据
     */
    public void fetchPositions(String url, final String key) {
        // Without a network it shows a toast and the dialog never opens.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.showToastOnUiThread(
                    GetTrendsPositionActivity.this,
                    getResources().getString(R.string.network_error));
            return;
        }
        RequestHelper.getFromServer(url, null, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                try {
                    if (response.getInt("code") == 0) {
                        positions = PositionResponse.getList(response, key);
                        // The adapter receives the current positionFlag along with the fetched
                        // list.
                        PositionAdapter adapter = new PositionAdapter(GetTrendsPositionActivity.this, positions, positionFlag);
                        positionListView.setAdapter(adapter);
                        positionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Clearing defaultFlag lets a later setAll switch back to "open".
                                defaultFlag = null;
                                //判断是群还是部门
                                positionFlag = positions.get(position).containsKey("groupId") ? positions.get(position).get("groupId") : positions.get(position).get("deptId");
                                positionName = positions.get(position).get("name");
                                allCheckBox.setBackgroundResource(R.drawable.notselect);
                                selectionDialog.dismiss();
                            }

                        });
                        // The response can arrive after the activity has begun finishing, and a
                        // dialog shown then would have no valid window.
                        if (!isFinishing()) {
                            selectionDialog.show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorResponse) {
                Toast.makeText(GetTrendsPositionActivity.this,
                        getResources().getString(R.string.getdataunsuccess),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes an open dialog first; only a second press returns the current choice through
        // exit.
        if (selectionDialog.isShowing()) {
            selectionDialog.dismiss();
        } else {
            exit(null);
        }

    }
}
