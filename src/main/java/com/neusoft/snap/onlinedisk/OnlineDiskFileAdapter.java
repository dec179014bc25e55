/*
 * Binds a list of FileVO entries to rows of online_disk_file_item and reports taps on a row or its
 * "more" icon to a FileActionListener. getView fills the text, then sets view visibility in three
 * passes: by diskType and fileType, then by fileType alone overriding that, then by diskType
 * settling the creator text and "more" icon. In the group disk the "more" icon shows only when the
 * current user from UserProfileManager matches the file's creator, publisher name or owner, the
 * ownerId, or an entry in allowedUsers. The rows are refreshed only through updateFiles.
 */
package com.neusoft.snap.onlinedisk;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.ImageUtils;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.snap.onlinedisk.common.FileUtils;
import com.neusoft.snap.utils.FileSizeUtils;
import com.neusoft.snap.utils.ImageLoadUtils;
import com.neusoft.snap.vo.FileVO;

import java.util.List;

public class OnlineDiskFileAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; getCount calls size() on it, so the constructor must get a
     * non-null list, and later null updates are ignored.
     */
    private List<FileVO> files;

    private FileActionListener listener;

    /**
     * Compared with the current user's id in the group disk; on a match the "more" icon shows on
     * every row.
     */
    private String ownerId;
    /**
     * Extra user ids granted the "more" icon in the group disk; an empty list grants nothing.
     */
    private List<String> allowedUsers;

    private String diskType;//onlineDiskPersonal个人文件，onlineDiskGroup群组文件，onlineDiskMove移动文件

    private void replaceFiles(List<FileVO> newFiles) {
        if (newFiles != null) {
            files = newFiles;
        }
    }

    /**
     * Neither this nor setAllowedUsers refreshes the list; rows pick up the change on their next
     * getView, such as after updateFiles.
     */
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * A null argument leaves the earlier list in place, so the list can be swapped but not cleared
     * with null.
     */
    public void setAllowedUsers(List<String> allowedUsers) {
        if (allowedUsers != null) {
            this.allowedUsers = allowedUsers;
        }
    }

    /**
     * replaceFiles checks for null as well, so a null here changes nothing and triggers no redraw.
     */
    public void updateFiles(List<FileVO> newFiles) {
        if (newFiles != null) {
            replaceFiles(newFiles);
            notifyDataSetChanged();
        }
    }

    public void setListener(FileActionListener listener) {
        this.listener = listener;
    }


    public OnlineDiskFileAdapter(List<FileVO> fileVOs, String diskType) {
        files = fileVOs;
        this.diskType = diskType;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    public FileVO getFile(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not follow a file when the list is replaced.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getFile(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
	    final FileVO curFile = getFile(position);
        ViewHolder viewHolder;
        // Inflated rows cache their child views in a ViewHolder tag; recycled rows reuse it, so
        // every view state set below must be reset on each bind.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.online_disk_file_item, parent, false);
            viewHolder.fileIcon = (ImageView) convertView.findViewById(R.id.online_disk_file_iv);
            viewHolder.folderNameText = (TextView) convertView.findViewById(R.id.online_disk_folder_name_tv);
            viewHolder.fileNameText = (TextView) convertView.findViewById(R.id.online_disk_file_name_tv);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.online_disk_file_date_tv);
            viewHolder.sizeText = (TextView) convertView.findViewById(R.id.online_disk_file_size_tv);
            viewHolder.creatorText = (TextView) convertView.findViewById(R.id.online_disk_file_creator_tv);
            viewHolder.moreIcon = (ImageView) convertView.findViewById(R.id.online_disk_file_more_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.folderNameText.setText(curFile.getName());
        viewHolder.fileNameText.setText(curFile.getName());
        viewHolder.dateText.setText(curFile.getUploadTime());
        // A null or non-numeric size throws here. The row still renders, but the size text is
        // cleared.
        try {
            long fileSize = Long.parseLong(curFile.getSizeInBytes());
            String size = com.neusoft.snap.utils.CommonUtils.formatSize(fileSize);
            viewHolder.sizeText.setText(size);
        } catch (Exception e) {
            e.printStackTrace();
            viewHolder.sizeText.setText("");
        }

        // Rows whose fileType is neither "dir" nor "file" get no icon here or below, so a recycled
        // row keeps the icon of the row it showed before.
        if (TextUtils.equals("dir", curFile.getFileType())) {
            viewHolder.fileIcon.setImageResource(R.drawable.pan_dir_icon);
        } else if (TextUtils.equals("file", curFile.getFileType())) {
            boolean isImage = ImageUtils.isImageFile(curFile.getType());
            if (isImage) {
                String thumbnail = ImUrls.getThumbnailUrl(curFile.getUid());
                ImageLoadUtils.displayImage(thumbnail, viewHolder.fileIcon);
            } else {
                viewHolder.fileIcon.setImageResource(FileUtils.getFileIconResource(curFile.getType()));
            }
        }

        // First pass, by disk type and file type; the file-type pass further down overrides most
        // of what it sets.
        if (TextUtils.equals("onlineDiskPersonal", diskType)) {
            viewHolder.fileIcon.setVisibility(View.VISIBLE);
            viewHolder.moreIcon.setVisibility(View.VISIBLE);
            viewHolder.folderNameText.setVisibility(View.INVISIBLE);
            viewHolder.fileNameText.setVisibility(View.VISIBLE);
            viewHolder.sizeText.setVisibility(View.VISIBLE);
            viewHolder.dateText.setVisibility(View.VISIBLE);
            viewHolder.creatorText.setVisibility(View.INVISIBLE);
        } else if (TextUtils.equals("onlineDiskGroup", diskType)) {
            if (TextUtils.equals("dir", curFile.getFileType())) {
                viewHolder.fileIcon.setVisibility(View.VISIBLE);
                viewHolder.folderNameText.setVisibility(View.INVISIBLE);
                viewHolder.fileNameText.setVisibility(View.VISIBLE);
                viewHolder.sizeText.setVisibility(View.INVISIBLE);
                viewHolder.dateText.setVisibility(View.INVISIBLE);
                viewHolder.creatorText.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals("file", curFile.getFileType())) {
                viewHolder.fileIcon.setVisibility(View.VISIBLE);
                viewHolder.folderNameText.setVisibility(View.INVISIBLE);
                viewHolder.fileNameText.setVisibility(View.VISIBLE);
                viewHolder.sizeText.setVisibility(View.VISIBLE);
                viewHolder.dateText.setVisibility(View.VISIBLE);
                viewHolder.creatorText.setVisibility(View.INVISIBLE);
            }

            String currentUserId = UserProfileManager.getInstance().getUserId();
            // TextUtils.equals treats two nulls as equal, so with a null user id a file whose
            // creator is also null counts as a match. Example: user "u1" in a group whose ownerId
            // is "u1" passes on every row, whatever each file's creator.
            if (TextUtils.equals(curFile.getCreator(), currentUserId)
                    || TextUtils.equals(curFile.getPublisherName(), currentUserId)
                    || TextUtils.equals(curFile.getOwner(), currentUserId)
                    || TextUtils.equals(ownerId, currentUserId)
                    || (allowedUsers != null && allowedUsers.size() > 0 && allowedUsers.contains(currentUserId))) {
                viewHolder.moreIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.moreIcon.setVisibility(View.INVISIBLE);
            }
        } else if (TextUtils.equals("onlineDiskMove", diskType)) {
            viewHolder.moreIcon.setVisibility(View.INVISIBLE);
            if (TextUtils.equals("dir", curFile.getFileType())) {
                viewHolder.fileIcon.setVisibility(View.VISIBLE);
                viewHolder.folderNameText.setVisibility(View.INVISIBLE);
                viewHolder.fileNameText.setVisibility(View.VISIBLE);
                viewHolder.sizeText.setVisibility(View.INVISIBLE);
                viewHolder.dateText.setVisibility(View.INVISIBLE);
                viewHolder.creatorText.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals("file", curFile.getFileType())) {
                viewHolder.fileIcon.setVisibility(View.VISIBLE);
                viewHolder.folderNameText.setVisibility(View.INVISIBLE);
                viewHolder.fileNameText.setVisibility(View.VISIBLE);
                viewHolder.sizeText.setVisibility(View.VISIBLE);
                viewHolder.dateText.setVisibility(View.VISIBLE);
                viewHolder.creatorText.setVisibility(View.INVISIBLE);
            }
        }

        // Second pass, by file type alone: folders show folderNameText and hide the name, size and
        // date views, files do the reverse, and both turn the "more" icon back on.
        if (TextUtils.equals("dir", curFile.getFileType())) {
            viewHolder.moreIcon.setVisibility(View.VISIBLE);
            viewHolder.fileIcon.setImageResource(R.drawable.pan_dir_icon);
            viewHolder.folderNameText.setVisibility(View.VISIBLE);
            viewHolder.fileNameText.setVisibility(View.GONE);
            viewHolder.sizeText.setVisibility(View.GONE);
            viewHolder.dateText.setVisibility(View.GONE);
        } else if (TextUtils.equals("file", curFile.getFileType())) {
            viewHolder.moreIcon.setVisibility(View.VISIBLE);
            viewHolder.folderNameText.setVisibility(View.GONE);
            viewHolder.fileNameText.setVisibility(View.VISIBLE);
            viewHolder.sizeText.setVisibility(View.VISIBLE);
            viewHolder.dateText.setVisibility(View.VISIBLE);

            // Repeats the icon choice made above, so the result is the same: image types load a
            // thumbnail by uid, others get a type icon from FileUtils.
            boolean isImage = ImageUtils.isImageFile(curFile.getType());
            if (isImage) {
                String thumbnail = ImUrls.getThumbnailUrl(curFile.getUid());
                ImageLoadUtils.displayImage(thumbnail, viewHolder.fileIcon);
            } else {
                viewHolder.fileIcon.setImageResource(FileUtils.getFileIconResource(curFile.getType()));
            }
        }

        // Last pass, by disk type: personal rows keep the "more" icon from the pass above and hide
        // the creator, group rows redo the permission check, and move rows hide both.
        if (TextUtils.equals("onlineDiskPersonal", diskType)) {
            viewHolder.creatorText.setVisibility(View.GONE);
        } else if (TextUtils.equals("onlineDiskGroup", diskType)) {
            viewHolder.creatorText.setVisibility(View.VISIBLE);

            // Needed again because the file-type pass just made the "more" icon visible.
            String currentUserId = UserProfileManager.getInstance().getUserId();
            if (TextUtils.equals(curFile.getCreator(), currentUserId)
                    || TextUtils.equals(curFile.getPublisherName(), currentUserId)
                    || TextUtils.equals(curFile.getOwner(), currentUserId)
                    || TextUtils.equals(ownerId, currentUserId)
                    || (allowedUsers != null && allowedUsers.size() > 0 && allowedUsers.contains(currentUserId))) {
                viewHolder.moreIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.moreIcon.setVisibility(View.INVISIBLE);
            }
        } else if (TextUtils.equals("onlineDiskMove", diskType)) {
            viewHolder.creatorText.setVisibility(View.GONE);
            viewHolder.moreIcon.setVisibility(View.GONE);
        }
        // Listeners are rebuilt on every bind so a recycled row reports its current position; the
        // file is read with getFile at tap time, so it is whatever sits at that index in the list
        // held then.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, getFile(position), position);
                }
            }
        });
        viewHolder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemMoreClick(v, getFile(position), position);
                }
            }
        });
        return convertView;
    }

    /**
     * Receives row taps and "more" icon taps with the tapped view, file and position; with no
     * listener set, taps are ignored.
     */
    public interface FileActionListener {

        void onItemClick(View v, FileVO file, int position);

        void onItemMoreClick(View v, FileVO file, int position);
    }

    /**
     * Caches a row's child views in the row's tag so rebinding skips findViewById.
     */
    private final class ViewHolder {
        ImageView fileIcon;
        TextView folderNameText;
        TextView fileNameText;
        TextView sizeText;
        TextView dateText;
        TextView creatorText;
        ImageView moreIcon;
    }
}
