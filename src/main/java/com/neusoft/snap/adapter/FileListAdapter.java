/*
 * Binds network-disk entries to list rows, showing folders and files in different layouts and
 * deciding by the entry's file type and the personal flag what a tap does. Tapping a row opens a
 * subfolder, an image viewer or a detail page; in personal mode a file tap only calls
 * PanManager.notifyFileChanged. Tapping a row's more icon stores its index in selectedPosition and
 * opens an operations dialog. From there, delete goes through a reused confirm dialog and then an
 * HTTP request that removes the entry when it succeeds. selectedPosition is the state shared by
 * the dialog, the confirm dialog and the delete callback, so it must be set before any of them
 * runs.
 */
package com.neusoft.snap.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.contact.PanManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.onlinedisk.MoveFolderOrFileActivity;
import com.neusoft.snap.activities.onlinedisk.OnlineDiskActivity;
import com.neusoft.snap.activities.onlinedisk.RenameFileActivity;
import com.neusoft.snap.image.ImagePagerActivity;
import com.neusoft.snap.onlinedisk.common.FileUtils;
import com.neusoft.snap.onlinedisk.detail.FileDetailActivity;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.vo.FileVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网盘文件列表适配器
 */
public class FileListAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, start activities and show toasts; the loading indicator is shown only
     * when this is an NmafFragmentActivity.
     */
    private Context context;

    private String folderId;

    /**
     * Created on the first delete and kept for later ones; getConfirmDialog picks a new message on
     * every call.
     */
    private ConfirmDialog confirmDialog = null;

    /**
     * Request path for entries of type "file", passed to RequestHelper.getFromBaseUrl together
     * with the entry's uid as "id".
     */
    private String deleteFileType = "delete?";

    /**
     * Request path for entries of type "dir", sent with the entry's id as "pathId".
     */
    private String deleteDirType = "deletedir";

    /**
     * Index into files of the row whose more icon was tapped last. The operations dialog,
     * getSelectedFile and the delete success callback all read it, and the callback removes the
     * entry at this index.
     */
    private int selectedPosition = 0;

    /**
     * When true, getView highlights the keyword inside file names; setKeyword switches it on.
     */
    private boolean searchMode = false;

    /**
     * The caller's list itself, not a copy, so a successful delete also removes the entry from the
     * caller's list.
     */
    private List<FileVO> files = null;

    private String keyword;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * In personal mode the more icon is hidden and tapping a file calls
     * PanManager.notifyFileChanged; the flag is also passed on when a folder is opened.
     */
    private boolean personal = false;

    /**
     * Thumbnail options: launcher icon while loading or for an empty URI, disk caching, exact
     * scaling and RGB_565 bitmaps.
     */
    private DisplayImageOptions displayOptions;

    /**
     * Setting a keyword also turns search mode on; setSearchMode(false) turns highlighting off but
     * keeps the keyword.
     */
    public void setKeyword(String keyword) {
        searchMode = true;
        this.keyword = keyword;
    }

    /**
     * 设置搜索模式
     *
     * @param searchMode
     */
    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }

    /**
     * fileVOList must not be null, because getCount and getView read it directly.
     */
    public FileListAdapter(Context context, List<FileVO> fileVOList, String folderId, boolean personal) {
        this.context = context;
        this.files = fileVOList;
        this.folderId = folderId;
        this.personal = personal;
        displayOptions = new DisplayImageOptions.Builder()
                .delayBeforeLoading(0)
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher).cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so after a delete every later row's id moves down by one.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FileViewHolder mHolder;
        final FileVO file = files.get(position);
        // A holder is built once per inflated row and stored as the row's tag; recycled rows take
        // it back from getTag.
        if (convertView == null) {
            mHolder = new FileViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
            mHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_fileimage);
            mHolder.folderNameView = (TextView) convertView.findViewById(R.id.tv_foldername);
            mHolder.fileNameView = (TextView) convertView.findViewById(R.id.tv_filename);
            mHolder.dateView = (TextView) convertView.findViewById(R.id.tv_filedate);
            mHolder.sizeView = (TextView) convertView.findViewById(R.id.tv_filesize);
            mHolder.moreView = (ImageView) convertView.findViewById(R.id.iv_filemore);
            convertView.setTag(mHolder);
        } else {
            mHolder = (FileViewHolder) convertView.getTag();
        }

        if (searchMode) {
            try {
                // The match ignores case. For name "Report.pdf" and keyword "port", the index is
                // 2, so the green span covers characters 2 to 6, that is "port".
                int indexOfKeyWord = files.get(position).getName()
                        .toLowerCase().indexOf(keyword.toLowerCase());
                if (indexOfKeyWord > -1) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(files.get(position)
                            .getName());
                    ForegroundColorSpan highlightSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.common_text_color_green));
                    builder.setSpan(highlightSpan, indexOfKeyWord,
                            indexOfKeyWord + keyword.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mHolder.fileNameView.setText(builder);
                } else {
                    mHolder.fileNameView.setText(files.get(position).getName());
                }

            } catch (Exception e) {
                mHolder.fileNameView.setText(files.get(position).getName());
                e.printStackTrace();
            }
        } else {
            mHolder.fileNameView.setText(file.getName());
        }

        // The folder name view is always filled; the type branches below decide which of the two
        // name views is visible.
        mHolder.folderNameView.setText(file.getName());
        mHolder.dateView.setText(file.getUploadTime());

        // The size arrives as a string of bytes; a non-numeric value would throw
        // NumberFormatException out of getView.
        if (file.getSizeInBytes() != null) {
            String fileSize = CommonUtils.formatSizeDetailed(Long.parseLong(file.getSizeInBytes()));
            mHolder.sizeView.setText(fileSize);
        } else {
            mHolder.sizeView.setText("");
        }
        // Visibility and click listeners are set again on each bind because a recycled row may
        // still carry the other type's state. An entry that is neither "dir" nor "file" keeps
        // whatever the recycled row had.
        if ("dir".equals(file.getFileType())) {
            if (personal) {
                mHolder.moreView.setVisibility(View.INVISIBLE);
            } else {
                mHolder.moreView.setVisibility(View.VISIBLE);
            }
            mHolder.iconView.setImageResource(R.drawable.pan_dir_icon);
            mHolder.folderNameView.setVisibility(View.VISIBLE);
            mHolder.fileNameView.setVisibility(View.GONE);
            mHolder.sizeView.setVisibility(View.GONE);
            mHolder.dateView.setVisibility(View.GONE);

            // The listener looks up files.get(position) when tapped, not when bound.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, OnlineDiskActivity.class);
                    intent.putExtra(PanManager.panSendModeKey, personal);
                    intent.putExtra(PanManager.currentPathIdKey, files.get(position).getId());
                    intent.putExtra(PanManager.currentPathNameKey, files.get(position).getName());
                    context.startActivity(intent);
                }
            });
        }

        if ("file".equals(file.getFileType())) {
            if (personal) {
                mHolder.moreView.setVisibility(View.INVISIBLE);
            } else {
                mHolder.moreView.setVisibility(View.VISIBLE);
            }
            mHolder.folderNameView.setVisibility(View.GONE);
            mHolder.fileNameView.setVisibility(View.VISIBLE);
            mHolder.sizeView.setVisibility(View.VISIBLE);
            mHolder.dateView.setVisibility(View.VISIBLE);
            // Image files get a server thumbnail through ImageLoader; other files get a static
            // icon chosen by their type.
            if (ImageUtils.isImageFile(file.getType())) {
                String url = ImUrls.getThumbnailUrl(files.get(position).getUid());
                imageLoader.displayImage(url, mHolder.iconView, displayOptions);
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (personal){
                            PanManager.notifyFileChanged(file);
                        }
                        else {
                            // The viewer gets a single-element array with the full download URL
                            // and starts at index 0.
                            List<String> fileUrls = new ArrayList<>();
                            final String url = ImUrls.getDownloadUrl(files.get(position).getUid()).toString();
                            fileUrls.add(url);
                            String[] urls = fileUrls.toArray(new String[fileUrls.size()]);
                            Intent intent = new Intent(context, ImagePagerActivity.class);
                            intent.putExtra("image_urls", urls);
                            intent.putExtra("position", 0);
                            context.startActivity(intent);
                        }
                    }
                });
            } else {
                mHolder.iconView.setImageResource(FileUtils.getFileIconResource(file.getType()));
                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (personal){
                            PanManager.notifyFileChanged(file);
                        }
                        else {
                            // Writes the current user's name into the entry's description before
                            // opening the detail page, so the list entry itself is changed.
                            FileVO selectedFIle = files.get(position);
                            if (UserProfileManager.getInstance().getCurrentUser() != null) {
                                selectedFIle.setDescription(UserProfileManager.getInstance().getCurrentUser().getUserName());
                            }
                            FileDetailActivity.start("onlineDiskPersonal", context, selectedFIle, "");
                        }
                    }
                });
            }
        }

        // Rebound on every getView so the captured position matches the row; the index is stored
        // before the dialog reads it.
        mHolder.moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                showFileOperateDialog();
            }
        });

        return convertView;
    }

    /**
     * Builds the operations dialog from a layout. Folders hide send and mail and show share; files
     * hide share. Send and mail only show a "developing" toast and leave the dialog open.
     */
    private void showFileOperateDialog() {

        if (files.size() == 0 || files == null) {
            return;
        }
        // Captured for the share action; rename and move read the same index again through
        // getSelectedFile.
        final FileVO file = files.get(selectedPosition);

        final Dialog dialog = new Dialog(context, R.style.TipDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pan_file_operate);
        TextView title = (TextView) dialog.findViewById(R.id.pan_operate_title);
        RelativeLayout delete = (RelativeLayout) dialog.findViewById(R.id.pan_operate_delete);
        RelativeLayout send = (RelativeLayout) dialog.findViewById(R.id.pan_operate_send);
        RelativeLayout mail = (RelativeLayout) dialog.findViewById(R.id.pan_operate_mail);
        RelativeLayout rename = (RelativeLayout) dialog.findViewById(R.id.pan_operate_rename);
        RelativeLayout share = (RelativeLayout) dialog.findViewById(R.id.pan_operate_share);
        RelativeLayout move = (RelativeLayout) dialog.findViewById(R.id.pan_operate_move);
        RelativeLayout cancle = (RelativeLayout) dialog.findViewById(R.id.pan_operate_cancle);

        if (file.getFileType().equals("dir")) {
            send.setVisibility(View.GONE);
            mail.setVisibility(View.GONE);
            share.setVisibility(View.VISIBLE);
        } else {
            share.setVisibility(View.GONE);
        }
        title.setText(files.get(selectedPosition).getName());
        // Delete only closes this dialog and shows the confirm dialog; the request is sent when OK
        // is pressed.
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getConfirmDialog().show();
            }
        });
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showToastRes(context, R.string.developing);
            }
        });
        mail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.showToastRes(context, R.string.developing);
            }
        });
        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ContactHelper.selectMembersToShare(context, null, null, file);
            }
        });
        rename.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(context, RenameFileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("fileVO", getSelectedFile());
                intent.putExtras(bundle);
                // Rename always marks the request with the personal pan type.
                intent.putExtra(PanManager.panTypeKey, PanManager.personalPanType);
                context.startActivity(intent);
            }
        });

        move.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                List<FileVO> selectedFileList = new ArrayList<>();
                selectedFileList.add(getSelectedFile());
                Intent intent = new Intent(context, MoveFolderOrFileActivity.class);
                // Move starts browsing at root id "0", named "my online disk", in single-file mode
                // with a one-element list.
                intent.putExtra(PanManager.currentPathIdKey, "0");
                intent.putExtra(PanManager.currentPathNameKey, context.getString(R.string.my_online_disk));
                intent.putExtra(PanManager.panTypeKey, PanManager.personalPanType);
                intent.putExtra(PanManager.moveFileListKey, (ArrayList<FileVO>) selectedFileList);
                intent.putExtra(PanManager.multiModeKey, false);
                context.startActivity(intent);
            }
        });

        dialog.show();
    }

    /**
     * Checks the network, chooses the path and parameter by entry type, then sends the request. A
     * toast reports a network error or a failed request.
     */
    private void deleteFile() {

        final FileVO file = getSelectedFile();
        if (file == null) {
            return;
        }
        //判断网络状态
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(context, context.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            return;
        }

        RequestParams params = new RequestParams();
        String urlRequest = null;
        if (file.getFileType().equals("dir")) {
            urlRequest = deleteDirType;
            params.put("pathId", file.getId());
        } else if (file.getFileType().equals("file")) {
            urlRequest = deleteFileType;
            params.put("id", file.getUid());
        }

        RequestHelper.getFromBaseUrl(urlRequest, params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                if (context instanceof NmafFragmentActivity) {
                    ((NmafFragmentActivity) context).showLoading();
                };
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (context instanceof NmafFragmentActivity) {
                    ((NmafFragmentActivity) context).hideLoading();
                };
                super.onSuccess(statusCode, response);
                try {
                    // The response must have both errcode and errmsg. A missing key throws
                    // JSONException, which is only logged, and the list stays unchanged. Only
                    // errcode "0" counts as success.
                    String errcode = response.getString("errcode");
                    String errmsg = response.getString("errmsg");
                    if ("0".equals(errcode)) {
                        // Removes the entry at selectedPosition as it is when the response
                        // arrives, refreshes the list and broadcasts the deletion.
                        files.remove(selectedPosition);
                        FileListAdapter.this.notifyDataSetChanged();
                        PanManager.broadcastDeleteFileSuccess();
                    } else {
                        Toast.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (context instanceof NmafFragmentActivity) {
                    ((NmafFragmentActivity) context).hideLoading();
                }
                Toast.makeText(context, R.string.deletetaskunsuccess, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The OK listener is bound only once, on creation. It calls deleteFile, which reads
     * selectedPosition at that moment, so one dialog serves every row.
     */
    private ConfirmDialog getConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(context);
            if (getSelectedFile().getFileType().equals("file")) {
                confirmDialog.setMessage(R.string.confirm_delete_from_personal_pan);
            } else if (getSelectedFile().getFileType().equals("dir")) {
                confirmDialog.setMessage(R.string.confirm_delete_dir_from_pan);
            }
            confirmDialog.setTitle(R.string.confirm_tip);
            confirmDialog.setOkListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteFile();
                }
            });
        } else {
            if (getSelectedFile().getFileType().equals("file")) {
                confirmDialog.setMessage(R.string.confirm_delete_from_personal_pan);
            } else if (getSelectedFile().getFileType().equals("dir")) {
                confirmDialog.setMessage(R.string.confirm_delete_dir_from_pan);
            }
        }
        return confirmDialog;
    }

    /**
     * Returns the entry at selectedPosition, or a new empty FileVO when the list is empty.
     */
    private FileVO getSelectedFile() {
        FileVO file = new FileVO();
        if (files.size() != 0 && files != null) {
            file = files.get(selectedPosition);
        }
        return file;
    }

    private final class FileViewHolder {
        ImageView iconView;
        TextView folderNameView;
        TextView fileNameView;
        TextView dateView;
        TextView sizeView;
        ImageView moreView;
    }
}
