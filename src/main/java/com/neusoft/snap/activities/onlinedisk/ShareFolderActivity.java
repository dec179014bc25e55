/*
 * Shows the contents of one folder shared in a chat, fetched once in onCreate from the file-share
 * server using shareId, the folder id (dirId) and the owner. A reply whose errcode is "0" is
 * parsed into an adapter in share mode. Any other errcode shows the server's errmsg as a toast,
 * and a network failure shows a generic error. Tapping a sub-folder reopens this same screen with
 * a copy of the launching intent whose dirId and dirName are replaced, so each level deeper stacks
 * another screen. Tapping a file opens its detail page together with the shareId.
 */
package com.neusoft.snap.activities.onlinedisk;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.onlinedisk.OnlineDiskFileAdapter;
import com.neusoft.snap.onlinedisk.common.FileUtils;
import com.neusoft.snap.onlinedisk.detail.FileDetailActivity;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.FileVO;

import org.json.JSONObject;

/**
 * 聊天中分享的文件夹：浏览其中的文件夹与文件，文件进入详情页（可保存到我的网盘）
 */
public class ShareFolderActivity extends NmafFragmentActivity {
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_folder);
        // Kept final so the row listener can copy it when opening a sub-folder; shareId and owner
        // then carry over unchanged.
        final Intent extras = getIntent();
        final String shareId = extras.getStringExtra("shareId");
        SnapTitleBar titleBar = (SnapTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitle(extras.getStringExtra("dirName"));
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.share_folder_list);
        RequestParams params = new RequestParams();
        params.put("shareId", shareId);
        params.put("parentId", extras.getStringExtra("dirId"));
        params.put("userId", extras.getStringExtra("owner"));
        // Both the success and the failure callbacks call hideLoading first, so every path out of
        // the request clears the loading state, including the error return.
        showLoading();
        RequestHelper.getHandle(ImUrls.getFileShareRoot() + "fileDirShare/filelist", params, new JsonResponseHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                hideLoading();
                // The errcode is compared as a string. On any value but "0" the toast shows errmsg
                // and the list is left without an adapter.
                if (!TextUtils.equals("0", JsonUtils.getString(response, "errcode"))) {
                    ToastUtils.showToastOnUiThread(getActivity(), JsonUtils.getString(response, "errmsg"));
                    return;
                }
                OnlineDiskFileAdapter adapter = new OnlineDiskFileAdapter(FileUtils.parseFileList(response), "shareMode");
                adapter.setListener(new OnlineDiskFileAdapter.FileActionListener() {
                    @Override
                    public void onItemClick(View view, FileVO file, int position) {
                        if (TextUtils.equals("dir", file.getFileType())) {
                            // Copying the current intent keeps every extra, including shareId and
                            // owner. The child screen therefore queries the same share with only
                            // the parent folder changed.
                            Intent intent = new Intent(extras);
                            intent.putExtra("dirId", file.getId());
                            intent.putExtra("dirName", file.getName());
                            startActivity(intent);
                        } else {
                            FileDetailActivity.start("shareMode", getActivity(), file, shareId);
                        }
                    }

                    @Override
                    public void onItemMoreClick(View view, FileVO file, int position) {
                        // The row's more button acts exactly like tapping the row.
                        onItemClick(view, file, position);
                    }
                });
                listView.setAdapter(adapter);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideLoading();
                ToastUtils.showToastRes(getActivity(), R.string.network_error);
            }
        });
    }
}
