/*
 * Backs a list of online-disk entries for a group or a user, binding each FileVO to a recycled row
 * that shows a folder or a file with its icon, size, date and creator, and highlights the search
 * keyword while searching is on. Tapping a folder opens GroupFileActivity one level deeper,
 * tapping an image opens a one-image pager, and tapping any other file opens its detail screen. A
 * row's more button stores its position in selectedPosition, which the file or folder menu, the
 * shared delete dialog and deleteSelected then read through getSelectedFile. A successful delete
 * request removes the entry from the list this adapter shares with its caller and refreshes the
 * rows.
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
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.contact.PanManager;
import com.neusoft.nmaf.im.ImMessageSender;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.onlinedisk.GroupFileActivity;
import com.neusoft.snap.activities.onlinedisk.MoveFolderOrFileActivity;
import com.neusoft.snap.activities.onlinedisk.RenameFileActivity;
import com.neusoft.snap.image.ImagePagerActivity;
import com.neusoft.snap.onlinedisk.detail.FileDetailActivity;
import com.neusoft.snap.onlinedisk.common.FileUtils;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.vo.FileVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件列表适配器
 */
public class FileListAdapter2 extends BaseAdapter {
    private Context context;
    /**
     * "group" or "user" decides which ids go into the folder-open intent, and the value is also
     * passed as the message type to the folder and move screens.
     */
    private String targetType;

    /**
     * Held by reference, not copied: deleteSelected removes entries from this same list, so the
     * caller's list shrinks too.
     */
    private List<FileVO> fileList = null;
    /**
     * Created lazily by getDeleteDialog and then reused; only its message changes with each
     * selection.
     */
    private ConfirmDialog deleteDialog = null;

    /**
     * Relative request paths for RequestHelper.getFromAltUrl: the first deletes a file by uid, the
     * second deletes a folder by path id.
     */
    private String deleteAction = "delete?";
    private String deleteDirAction = "deletedir?";

    private DisplayImageOptions imageOptions;
    private String fileListKey = "filelist";
    private int pageIndex = 0;
    private String searchKeyword;
    /**
     * Index into fileList, set by a row's more button before a menu opens; every menu action and
     * getSelectedFile read it, so it must be set first.
     */
    private int selectedPosition = 0;
    /**
     * Compared with the signed-in user to decide whether the more button shows, and sent as the
     * creator id when a folder is opened.
     */
    private String uploaderId;
    private String userId;
    private String userName;
    private String groupId;
    /**
     * Any user listed here gets the more button on every row; a null or empty list grants nothing
     * extra.
     */
    private List<String> sharedUserIds = new ArrayList<String>();

    /**
     * Switched on by setSearchKeyword and switched off only through setSearching(false); while it
     * is on, getView highlights searchKeyword in names.
     */
    private boolean searching = false;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Builds one image-loader option set for all rows: the launcher icon shows while loading or
     * for an empty uri, thumbnails are cached on disk, scaled exactly to the view and decoded as
     * RGB_565, which takes two bytes per pixel instead of the four of ARGB_8888.
     */
    public FileListAdapter2(Context context, List<FileVO> list, String targetType, String userId, String userName, String groupId, String uploaderId, List<String> sharedUserIds) {
        this.context = context;
        this.fileList = list;
        this.targetType = targetType;
        this.uploaderId = uploaderId;
        this.userId = userId;
        this.userName = userName;
        this.groupId = groupId;
        this.sharedUserIds = sharedUserIds;

        //imageloader框架图片显示控制
        imageOptions = (new DisplayImageOptions.Builder())
                .delayBeforeLoading(0)
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    //设置搜索关键字
    public void setSearchKeyword(java.lang.String searchKeyword) {
        // Setting a keyword always turns searching on, so highlighting starts with the next bind.
        this.searching = true;
        this.searchKeyword = searchKeyword;
    }

    public void setSearching(boolean searching) {
        // Passing false shows plain names again but keeps the last keyword.
        this.searching = searching;
    }

    //得到集合长度
    @Override
    public int getCount() {
        return fileList.size();
    }

    //得到集合中的某项
    @Override
    public Object getItem(int position) {
        return fileList.get(position);
    }

    //得到某项的id
    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when an entry is deleted.
        return position;
    }


    //文件列表视图的ViewHolder
    private final class FileItemHolder {
        ImageView icon;
        ImageView moreButton;
        TextView fileName;
        TextView fileDate;
        TextView fileSize;
        TextView folderName;
        TextView fileCreator;
    }


    //绑定数值
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The entry is read once here for display; the click listeners below read
        // fileList.get(position) again at the moment they are clicked.
        FileVO vo = fileList.get(position);

        FileItemHolder holder;
        // A row is inflated only when there is nothing to recycle; otherwise the holder comes from
        // the tag, and each field below is rebound either way.
        if (convertView == null) {
            holder = new FileItemHolder();
            //取得项的布局文件
            convertView = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_fileimage);
            holder.folderName = (TextView) convertView.findViewById(R.id.tv_foldername);
            holder.fileName = (TextView) convertView.findViewById(R.id.tv_filename);
            holder.fileDate = (TextView) convertView.findViewById(R.id.tv_filedate);
            holder.fileSize = (TextView) convertView.findViewById(R.id.tv_filesize);
            holder.fileCreator = (TextView) convertView.findViewById(R.id.tv_filecreator);
            holder.moreButton = (ImageView) convertView.findViewById(R.id.iv_filemore);
            convertView.setTag(holder);
        } else {
            holder = (FileItemHolder) convertView.getTag();
        }


        // folderName is filled on every row but hidden for both folder and file rows.
        holder.folderName.setText(vo.getName());


        // 关键字高亮
        if (searching) {
            try {
                // Matching ignores case: with the name "Report.doc" and the keyword "rep", start
                // is 0 and the span colours characters 0 to 3 of the name as written.
                int start = vo.getName().toLowerCase().indexOf(
                        searchKeyword.toLowerCase());
                if (start > -1) {
                    SpannableStringBuilder style = new SpannableStringBuilder(
                            vo.getName());
                    int color = ContextCompat.getColor(context,
                            R.color.common_text_color_green);
                    (style)
                            .setSpan(new ForegroundColorSpan(color), start,
                                    start + searchKeyword.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.fileName.setText(style);
                } else {
                    holder.fileName.setText(vo.getName());
                }
            } catch (Exception e) {
                // Any exception in the highlighting, such as a null searchKeyword after
                // setSearching(true), falls back to the plain name.
                holder.fileName.setText(vo.getName());
                e.printStackTrace();
            }
        } else {
            holder.fileName.setText(vo.getName());
        }
        holder.fileDate.setText(vo.getUploadTime());
        holder.fileCreator.setText(vo.getCreatorName());

        // 文件大小信息
        String fileSize = "";
        // Size is optional, but when present it must be a decimal string, because Long.parseLong
        // throws NumberFormatException otherwise and nothing here catches it.
        if (vo.getSizeInBytes() != null) {
            fileSize = CommonUtils.formatSizeDetailed(Long.parseLong(vo.getSizeInBytes()));
        }
        holder.fileSize.setText(fileSize);

        // Folder rows keep the space of size and date (INVISIBLE) and show the creator;
        // visibilities are set again on each bind because rows are recycled.
        if ("dir".equals(vo.getFileType())) {
            holder.icon.setImageResource(R.drawable.pan_dir_icon);
            holder.folderName.setVisibility(View.GONE);
            holder.fileName.setVisibility(View.VISIBLE);
            holder.fileSize.setVisibility(View.INVISIBLE);
            holder.fileDate.setVisibility(View.INVISIBLE);
            holder.fileCreator.setVisibility(View.VISIBLE);

            // Replaces whatever listener a recycled row carried, so a folder row always opens its
            // own folder.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, GroupFileActivity.class);
                    intent.putExtra(PanManager.creatorIdKey, uploaderId);
                    intent.putExtra(PanManager.currentPathIdKey,
                            fileList.get(position).getId());
                    intent.putExtra(PanManager.currentPathNameKey,
                            fileList.get(position).getName());
                    intent.putExtra(PanManager.msgTypeKey, targetType);
                    // "group" adds only the group id, "user" adds the personal id and the user
                    // name as target, and any other value adds neither.
                    if (targetType.equals("group")) {
                        intent.putExtra(PanManager.groupIdKey, groupId);
                    } else if (targetType.equals("user")) {
                        // userId here is the field from the constructor, not the signed-in user id
                        // declared further down in getView.
                        intent.putExtra(PanManager.personalIdKey, userId);
                        intent.putExtra(PanManager.targetUserIdKey, userName);
                    }
                    context.startActivity(intent);
                }
            });
        }

        // File rows reverse the folder layout: size and date are shown and the creator is removed
        // from the layout.
        if ("file".equals(vo.getFileType())) {
            holder.folderName.setVisibility(View.GONE);
            holder.fileName.setVisibility(View.VISIBLE);
            holder.fileSize.setVisibility(View.VISIBLE);
            holder.fileDate.setVisibility(View.VISIBLE);
            holder.fileCreator.setVisibility(View.GONE);

            // 根据文件类型判断,显示不同的图标
            if (ImageUtils.isImageFile(vo.getType())) {
                // Images get a thumbnail loaded from their uid; on click the full download URL
                // goes to ImagePagerActivity as a one-element array opened at index 0.
                String url = ImUrls.getMobileThumbnailUrl(fileList.get(position)
                        .getUid());
                imageLoader.displayImage(url, holder.icon, imageOptions);
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final List<String> urls = new ArrayList<String>();
                        urls.add(ImUrls.getMobileDownloadUrl(
                                fileList.get(position).getUid()).toString());
                        String[] imageUrls = urls
                                .toArray(new String[urls.size()]);
                        Intent intent = new Intent(context,
                                ImagePagerActivity.class);
                        intent.putExtra("image_urls", imageUrls);
                        intent.putExtra("position", 0);
                        context.startActivity(intent);
                    }
                });

            } else {
                // 自定义图标
                holder.icon.setImageResource(FileUtils.getFileIconResource(vo
                        .getType()));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FileVO fileVO = fileList.get(position);
                        FileDetailActivity.start("onlineDiskGroup", context, fileVO, "");
                    }
                });
            }
        }


        //判断“删除、重命名、移动”选择框是否显示
        String userId = UserProfileManager.getInstance().getUserId();
        // The more button shows when the signed-in user matches the entry's creator, its publisher
        // name, its owner, the adapter's uploaderId, or appears in sharedUserIds; otherwise it is
        // INVISIBLE and keeps its space, though its listener is set either way.
        if (com.neusoft.nmaf.contact.CommonUtils.isEqual(vo.getCreator(), userId)
                || com.neusoft.nmaf.contact.CommonUtils.isEqual(vo.getPublisherName(), userId)
                || com.neusoft.nmaf.contact.CommonUtils.isEqual(vo.getOwner(), userId)
                || com.neusoft.nmaf.contact.CommonUtils.isEqual(uploaderId, userId)
                || (sharedUserIds != null && sharedUserIds.size() > 0 && sharedUserIds.contains(userId))) {
            holder.moreButton.setVisibility(View.VISIBLE);
        } else {
            holder.moreButton.setVisibility(View.INVISIBLE);
        }
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Records the row in the shared selectedPosition before a menu reads it; a file
                // type other than "file" or "dir" opens no menu.
                selectedPosition = position;
                if ((fileList.get(selectedPosition)).getFileType()
                        .equals("file")) {
                    showFileMenu();
                } else if ((fileList.get(selectedPosition)).getFileType()
                        .equals("dir")) {
                    showDirMenu();
                }
            }
        });

        return convertView;
    }

    //展示文件夹菜单
    private void showDirMenu() {
        // Uses the same layout as the file menu but hides send and mail, leaving delete, rename,
        // move and cancel for a folder.
        final Dialog dialog = new Dialog(context, R.style.TipDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pan_file_operate);
        TextView title = (TextView) dialog.findViewById(R.id.pan_operate_title);
        RelativeLayout delete = (RelativeLayout) dialog
                .findViewById(R.id.pan_operate_delete);
        RelativeLayout send = (RelativeLayout) dialog
                .findViewById(R.id.pan_operate_send);
        RelativeLayout mail = (RelativeLayout) dialog
                .findViewById(R.id.pan_operate_mail);
        RelativeLayout rename = (RelativeLayout) dialog
                .findViewById(R.id.pan_operate_rename);
        RelativeLayout move = (RelativeLayout) dialog
                .findViewById(R.id.pan_operate_move);
        RelativeLayout cancle = (RelativeLayout) dialog
                .findViewById(R.id.pan_operate_cancle);

        send.setVisibility(View.GONE);
        mail.setVisibility(View.GONE);

        title.setText(fileList
                .get(selectedPosition).getName());
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The menu closes before the confirm dialog opens; pressing OK then deletes
                // whatever selectedPosition points to at that moment.
                dialog.dismiss();
                // 删除
                getDeleteDialog().show();
            }
        });
        rename.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {

                dialog.dismiss();
                // 重命名
                Intent intent = new Intent(context, RenameFileActivity.class);
                Bundle bundle = new Bundle();
                // RenameFileActivity receives the selected FileVO as a serializable extra and
                // always the group pan type, whatever targetType is.
                bundle.putSerializable("fileVO", getSelectedFile());
                intent.putExtras(bundle);
                intent.putExtra(PanManager.panTypeKey, PanManager.groupPanType);
                context.startActivity(intent);

            }
        });
        move.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
                // 移动
                ArrayList<FileVO> fs = new ArrayList<FileVO>();
                fs.add(getSelectedFile());

                Intent intent = new Intent(context,
                        MoveFolderOrFileActivity.class);
                // Moving always starts at path id "0", named with the group shared-files string,
                // with a one-item list and multi-select off.
                intent.putExtra(PanManager.currentPathIdKey, "0");
                intent.putExtra(PanManager.currentPathNameKey, context
                        .getString(R.string.share_group_file));
                intent.putExtra(PanManager.panTypeKey, PanManager.groupPanType);
                intent.putExtra(PanManager.moveFileListKey, fs);
                intent.putExtra(PanManager.msgTypeKey, targetType);
                intent.putExtra(PanManager.groupIdKey, groupId);
                // userId and userName are the constructor's fields, passed the same way as when a
                // folder is opened.
                intent.putExtra(PanManager.personalIdKey, userId);
                intent.putExtra(PanManager.targetUserIdKey, userName);
                intent.putExtra(PanManager.multiModeKey,
                        false);
                context.startActivity(intent);

            }
        });
        cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    //展示文件菜单
    private void showFileMenu() {
        // Same layout as the folder menu, but send is shown here while mail stays hidden.
        final Dialog dialog = new Dialog(context, R.style.TipDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_pan_file_operate);
        TextView title = (TextView) dialog.findViewById(R.id.pan_operate_title);
        RelativeLayout delete = (RelativeLayout) dialog.findViewById(R.id.pan_operate_delete);
        RelativeLayout cancle = (RelativeLayout) dialog.findViewById(R.id.pan_operate_cancle);
        RelativeLayout send = (RelativeLayout) dialog.findViewById(R.id.pan_operate_send);
        RelativeLayout mail = (RelativeLayout) dialog.findViewById(R.id.pan_operate_mail);
        RelativeLayout rename = (RelativeLayout) dialog.findViewById(R.id.pan_operate_rename);
        RelativeLayout move = (RelativeLayout) dialog.findViewById(R.id.pan_operate_move);

        send.setVisibility(View.VISIBLE);
        mail.setVisibility(View.GONE);

        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                FileVO fileVO = fileList.get(selectedPosition);
                // A null element at the selected index ends the action quietly after the menu has
                // closed.
                if (fileVO == null)
                    return;

                // Builds a file message from the entry with userName and two empty strings, then
                // lets the user choose members to forward it to.
                ReceivedMessageBodyBean messageBody = ImMessageSender.getInstance().createFileMessage(userName, "", "", fileVO);
                ContactHelper.selectMembersToForward(context, null, null, messageBody);
            }
        });

        title.setText(fileList.get(selectedPosition).getName());
        //点击删除
        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // 删除
                getDeleteDialog().show();
            }
        });
        //点击重命名
        rename.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
                // 重命名
                Intent intent = new Intent(context, RenameFileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("fileVO", getSelectedFile());
                intent.putExtras(bundle);
                intent.putExtra(PanManager.panTypeKey, PanManager.groupPanType);
                context.startActivity(intent);
            }
        });
        //点击移动
        move.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
                dialog.dismiss();
                // 移动
                ArrayList<FileVO> fs = new ArrayList<FileVO>();
                fs.add(getSelectedFile());
                Intent intent = new Intent(context, MoveFolderOrFileActivity.class);
                intent.putExtra(PanManager.currentPathIdKey, "0");
                intent.putExtra(PanManager.currentPathNameKey, context.getString(R.string.share_group_file));
                intent.putExtra(PanManager.panTypeKey, PanManager.groupPanType);
                intent.putExtra(PanManager.moveFileListKey, fs);
                intent.putExtra(PanManager.msgTypeKey, targetType);
                intent.putExtra(PanManager.groupIdKey, groupId);
                intent.putExtra(PanManager.personalIdKey, userId);
                intent.putExtra(PanManager.targetUserIdKey, userName);
                intent.putExtra(PanManager.multiModeKey, false);
                context.startActivity(intent);

            }
        });
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    //删除选中的文件或文件夹
    private void deleteSelected() {

        // Captured before the request, so the success callback removes this exact entry even if
        // selectedPosition changes meanwhile.
        final FileVO vo = getSelectedFile();
        if (vo == null) return;
        // Without a network the user only sees a toast and no request is sent.
        if (!NetworkUtils.isNetworkAvailable()) {
            Toast.makeText(context, context.getResources().getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            String url = null;

            // Files are deleted by uid under "id", folders by path id under "pathId".
            if (vo.getFileType().equals("file")) {
                url = deleteAction;
                params.put("id", vo.getUid());
            } else if (vo.getFileType().equals("dir")) {
                url = deleteDirAction;
                params.put("pathId", vo.getId());
            } else {
                url = null;
            }

            RequestHelper.getFromAltUrl(url, params, new JsonResponseHandler() {
                // onStart and onFinish do nothing, so no progress is shown while the request runs.
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    super.onSuccess(statusCode, response);
                    try {
                        // Both errcode and errmsg must be present; if either is missing, the
                        // JSONException is logged and the list is left unchanged. On errcode "0",
                        // the deleted entry is removed locally without
                        // reloading.
                        String errcode = response.getString("errcode");
                        String msg = response.getString("errmsg");
                        if ("0".equals(errcode)) {
                            // remove(Object) drops the first element equal to vo, so the rows
                            // after it shift up one position and getItemId values change with
                            // them.
                            fileList.remove(vo);
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable e, String errorResponse) {
                    // A failed request shows a generic failure toast; an error reported by the
                    // server shows its errmsg instead.
                    Toast.makeText(context, context.getString(R.string.deletetaskunsuccess), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Built once with its title and an OK listener that calls deleteSelected; on every call, the
     * first included, the message is chosen from the selected entry's type, file or folder.
     */
    public ConfirmDialog getDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new ConfirmDialog(context);
            if (getSelectedFile().getFileType().equals("file")) {
                deleteDialog.setMessage(R.string.confirm_delete_from_group_pan);
            } else if (getSelectedFile().getFileType().equals("dir")) {
                deleteDialog.setMessage(R.string.confirm_delete_dir_from_pan);
            }
            deleteDialog.setTitle(context.getString(R.string.tishi));
            deleteDialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteSelected();
                }
            });

        } else {
            if (getSelectedFile().getFileType().equals("file")) {
                deleteDialog.setMessage(R.string.confirm_delete_from_group_pan);
            } else if (getSelectedFile().getFileType().equals("dir")) {
                deleteDialog.setMessage(R.string.confirm_delete_dir_from_pan);
            }
        }

        return deleteDialog;
    }

    //得到当前被选择的文件
    public FileVO getSelectedFile() {
        // An empty list yields a new, empty FileVO instead of an index error; otherwise the entry
        // at selectedPosition is returned.
        FileVO vo = new FileVO();
        if (fileList.size() == 0 || fileList == null) {
            return vo;
        }
        return fileList.get(selectedPosition);
    }

}
