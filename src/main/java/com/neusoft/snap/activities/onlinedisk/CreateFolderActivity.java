/*
 * Screen that creates a folder on the personal or the group online disk. onCreate reads the parent
 * folder id, disk type, scope, group id and two user ids from the intent. Typing a name shows the
 * finish button, and pressing finish with a non-empty name opens a confirmation dialog. Confirming
 * sends a createdir request through the base URL for the personal disk or the alternate URL for
 * the group disk. A reply with errcode "0" broadcasts the change and closes the screen. Each of
 * these UI steps goes through CreateFolderHandler as message 0, 1 or 2.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.PanManager;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;

import org.json.JSONObject;

public class CreateFolderActivity extends NmafFragmentActivity {

    private TextView                finishView;
    private TextView                backView;
    private EditText                folderNameEdit;
    private Button                  clearView;
    private ConfirmDialog           confirmDialog;

    /**
     * Compared with PanManager.personalPanType and groupPanType to pick the endpoint and
     * parameters; any other value means OK closes the dialog and sends no request.
     */
    private String                  targetType;             // 个人盘或群组盘
    /**
     * Used only for the group disk: "group" sends groupId, and "user" sends the two user ids.
     */
    private String                  scopeType;

    // 群组盘与个人盘共用
    private String                  createDirPath = "createdir";
    /**
     * Replaced in onCreate by the intent extra; getStringExtra returns null when that extra is
     * missing, so this default does not survive.
     */
    private String                  parentFolderId = "0";

    // 群组使用
    private String                  groupId;
    // 用户之间共享时使用
    private String                  user1Id;
    private String                  user2Id;

    /**
     * Created along with the activity, so the no-argument Handler binds to the main thread's
     * looper, and every UI step is posted back to that thread.
     */
    Handler uiHandler = new CreateFolderHandler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_folder);

        parentFolderId = getIntent().getStringExtra(PanManager.currentPathIdKey);
        targetType = getIntent().getStringExtra(PanManager.panTypeKey);
        scopeType = getIntent().getStringExtra(PanManager.msgTypeKey);
        groupId = getIntent().getStringExtra(PanManager.groupIdKey);
        user1Id = getIntent().getStringExtra(PanManager.personalIdKey);
        user2Id = getIntent().getStringExtra(PanManager.targetUserIdKey);


        // initViews runs after setContentView, so its findViewById calls find the views of
        // activity_create_folder.
        initViews();
    }
    /**
     * 初始化视图
     */
    public void initViews() {
        // 返回上一级页面
        backView = (TextView) findViewById(R.id.goBack);

        // 获取文件夹名称
        folderNameEdit = (EditText) findViewById(R.id.foldername);
        // 输入框动态改变时执行
        folderNameEdit.addTextChangedListener(new TextWatcher() {
            /**
             * 编辑框内容改变时
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 显示完成按钮
                uiHandler.sendEmptyMessage(2);

            }
            /**
             * 编辑框内容改变前
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            /**
             *编辑框内容改变后
             */
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // 确认创建文件夹
        finishView = (TextView) findViewById(R.id.finishbtn);

        // 清空输入框
        clearView = (Button) findViewById(R.id.button_clear);
        // setText("") itself fires onTextChanged, so clearing the field keeps the finish button
        // visible.
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderNameEdit.setText("");
            }
        });

        // 返回文件列表
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 确认创建文件夹
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String folderName = folderNameEdit.getText().toString();

                // An empty field gives an empty string, not null, so isEmpty is the check that
                // rejects it; a name made only of spaces passes.
                if (folderName == null || folderName.isEmpty()) {
                    ToastUtils.showToastOnUiThread(CreateFolderActivity.this, getString(R.string.online_disl_dir_name));
                } else {

                    // Message 0 makes the handler open the confirmation dialog.
                    uiHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * Builds a new ConfirmDialog on each call and stores it in confirmDialog so the OK listener
     * can dismiss it. The folder name is read from the edit box again when OK is pressed, not when
     * the dialog opens.
     */
    private void showConfirmDialog(String desc, boolean showTwoButtons) {
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage(desc);
        confirmDialog.setTitle(R.string.confirm_tip);
        confirmDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog closes before the request starts, so a failure appears only as a
                // toast and the user must press finish again.
                confirmDialog.dismiss();

                // 发送请求到服务器，创建文件夹
                String folderName = folderNameEdit.getText().toString();

                RequestParams params = new RequestParams();

                if (targetType.equals(PanManager.personalPanType)) {
                    // The one-argument URLEncoder.encode uses the platform default charset; for
                    // example "my docs" is sent as "my+docs".
                    params.put("dirName", URLEncoder.encode(folderName));
                    params.put("parentId", parentFolderId);
                    // Personal-disk folders go to the createdir path on the base URL with only the
                    // name and the parent id.
                    RequestHelper.getFromBaseUrl(createDirPath, params, new JsonResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            super.onSuccess(response);
                            String errcode = JsonUtils.getString(response, "errcode");
                            String errmsg = JsonUtils.getString(response, "errmsg");
                            // Only errcode "0" counts as success; any other code shows the
                            // server's errmsg and leaves the screen open for another try.
                            if (errcode.equals("0")) {
                                // 创建文件夹成功
                                uiHandler.sendEmptyMessage(1);
                            } else {
                                // 创建失败
                                ToastUtils.showToastOnUiThread(CreateFolderActivity.this, errmsg);
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                           ToastUtils.showToastOnUiThread(CreateFolderActivity.this, getString(R.string.online_disk_creat_failed));
                        }
                    });
                } else if (targetType.equals(PanManager.groupPanType)) {
                    // The scope decides whether the folder belongs to a group (groupId) or to a
                    // space shared by two users (user1 and user2); any other scope leaves params
                    // empty but still sends the request.
                    if (scopeType.equals("group")) {
                        params.put("dirName", URLEncoder.encode(folderName));
                        params.put("parentId", parentFolderId);
                        params.put("groupId", groupId);
                    } else if (scopeType.equals("user")) {
                        params.put("dirName", URLEncoder.encode(folderName));
                        params.put("parentId", parentFolderId);
                        params.put("user1", user1Id);
                        params.put("user2", user2Id);
                    }


                    // Group and user-shared folders use the same createdir path, but on the
                    // alternate URL.
                    RequestHelper.getFromAltUrl(createDirPath, params, new JsonResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            super.onSuccess(response);
                            String errcode = JsonUtils.getString(response, "errcode");
                            String errmsg = JsonUtils.getString(response, "errmsg");
                            if (errcode.equals("0")) {
                                // 创建文件夹成功
                                uiHandler.sendEmptyMessage(1);
                            } else {
                                // 创建失败
                                ToastUtils.showToastOnUiThread(CreateFolderActivity.this, errmsg);
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            ToastUtils.showToastOnUiThread(CreateFolderActivity.this, getString(R.string.online_disk_creat_failed));
                        }
                    });
                }

            }
        });

        confirmDialog.show();
    }


    static class CreateFolderHandler extends Handler {

        /**
         * A weak reference, so the handler does not keep a finished activity from being garbage
         * collected while messages are pending.
         */
        WeakReference<CreateFolderActivity> activityRef;

        public CreateFolderHandler(CreateFolderActivity activity) {
            activityRef = new WeakReference<CreateFolderActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CreateFolderActivity activity = activityRef.get();
            // Messages that arrive after the activity has been collected are dropped.
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                    // "确认创建文件夹 吗？"
                    activity.showConfirmDialog(activity.getString(R.string.confirm_create_folder), true);
                    break;
                case 1:
                    // 更新文件列表
                    PanManager.broadcastCreateFolderSuccess();
                    activity.finish();
                    break;
                case 2:
                    // 显示完成按钮
                    activity.finishView.setVisibility(View.VISIBLE);
                    break;

            }
        }
    }



}
