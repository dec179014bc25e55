/*
 * Backs the meeting detail file list, binding each MeetingDetailFileInfo to a row that shows a
 * type icon, name, upload time and formatted size. Tapping a row copies that file's fields into a
 * FileVO and opens FileDetailActivity. setFiles swaps the rows in place and refreshes the list.
 * release should be the last call on the adapter, because it nulls the list and context that the
 * other methods read.
 */
package com.neusoft.snap.meetinggroup.meetingdetail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.adapter.ViewHolder;
import com.neusoft.snap.onlinedisk.detail.FileDetailActivity;
import com.neusoft.snap.onlinedisk.common.FileUtils;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.vo.FileVO;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:群会议文件列表 适配器
 */
public class MeetingDetailFileAdapter extends BaseAdapter {

    /**
     * Created once in the constructor and refilled by setFiles, so the list object stays the same;
     * it is null only after release.
     */
    private List<MeetingDetailFileInfo> files = null;
    private Context context = null;

    public MeetingDetailFileAdapter(Context context) {
        this.context = context;
        this.files = new ArrayList<>();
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
        // The id is just the row position, so ids are not stable across setFiles.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled row is passed in; a reused row keeps its old
        // views, so every field below must be set on each bind.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_meeting_detail_file, null);
        }
        // These values are final so the click listener sees this row's file; the listener is
        // replaced on each bind, so a recycled row never opens the previous file.
        final MeetingDetailFileInfo info = files.get(position);
        final String type = info.getType();
        final String name = info.getName();
        final String uploadTime = info.getUploadTime();
        final int sizeInBytes = info.getSizeInBytes();
        ImageView imageView = ViewHolder.findCachedView(convertView, R.id.iv_fileimage);
        imageView.setImageResource(FileUtils.getFileIconResource(type));
        TextView tvName = ViewHolder.findCachedView(convertView, R.id.tv_filename);
        TextView tvTime = ViewHolder.findCachedView(convertView, R.id.tv_filedate);
        TextView tvSize = ViewHolder.findCachedView(convertView, R.id.tv_filesize);
        tvName.setText(name);
        tvTime.setText(uploadTime);
        // The int size goes through a String to toLong before formatting, e.g. 2048 becomes
        // "2048", then 2048L.
        tvSize.setText(CommonUtils.formatSizeDetailed(com.neusoft.nmaf.contact.CommonUtils.toLong(String.valueOf(sizeInBytes))));

        //文件列表按钮点击
        convertView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FileVO vo = new FileVO();
                vo.setName(name);
                vo.setSizeInBytes(String.valueOf(sizeInBytes));
                vo.setUploadTime(uploadTime);
                vo.setUid(info.getUid());
                vo.setDescription(info.getDescription());
                // The file is opened under the "onlineDiskGroup" source tag with an empty final
                // argument.
                FileDetailActivity.start("onlineDiskGroup", context, vo, "");
            }
        });

        return convertView;
    }

    /**
     * 设置数据
     */
    public void setFiles(List<MeetingDetailFileInfo> files) {
        // The rows are copied into the owned list rather than kept as the caller's list, so later
        // edits to the argument don't change the adapter; after release nothing happens.
        if (this.files != null) {
            this.files.clear();
            this.files.addAll(files);
            this.notifyDataSetChanged();
        }
    }

    public void release() {
        if (files != null) {
            files.clear();
            files = null;
        }
        context = null;
    }
}
