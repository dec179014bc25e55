/*
 * Binds PartyLectureDetailFileInfo rows into the meeting file list. updateItems replaces the
 * contents. getView fills in the icon, name, upload time and formatted size, and a row click opens
 * FileDetailActivity with a FileVO built from that row. release clears the list and drops the
 * context, after which updateItems does nothing.
 */
package com.neusoft.snap.partylecture.partylecturedetail;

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
 * 微党课详情页面文件列表适配器
 *
 */

public class PartyLectureDetailFileAdapter extends BaseAdapter {

    private Context context;
    /**
     * Created empty in the constructor and refilled in place by updateItems; it is null only after
     * release.
     */
    private List<PartyLectureDetailFileInfo> items;

    public PartyLectureDetailFileAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Ids are positions, so they are not stable across updateItems.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows skip inflation. Every field and the click listener are set again
            // below, so a reused row never keeps another file's data.
            convertView = View.inflate(context, R.layout.adapter_meeting_detail_file, null);
        }
        final PartyLectureDetailFileInfo fileInfo = items.get(position);
        final String fileAttr = fileInfo.getType();
        //获取文件名称
        final String name = fileInfo.getName();
        final String modifyTime = fileInfo.getUploadTime();
        final int size = fileInfo.getSizeInBytes();

        ImageView fileImageRes = (ImageView) ViewHolder.findCachedView(convertView, R.id.iv_fileimage);
        fileImageRes.setImageResource(FileUtils.getFileIconResource(fileAttr));
        TextView fileName = (TextView) ViewHolder.findCachedView(convertView, R.id.tv_filename);
        TextView fileModifyTime = (TextView) ViewHolder.findCachedView(convertView, R.id.tv_filedate);
        TextView fileSize = (TextView) ViewHolder.findCachedView(convertView, R.id.tv_filesize);
        fileName.setText(name);
        fileModifyTime.setText(modifyTime);
        // The int size passes through a String to a long for formatSizeDetailed; for example, 2048
        // becomes "2048" and then 2048L.
        fileSize.setText(CommonUtils.formatSizeDetailed(com.neusoft.nmaf.contact.CommonUtils.toLong(String.valueOf(size))));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The FileVO is built at click time from the values captured for this row.
                FileVO fileVO = new FileVO();
                fileVO.setName(name);
                fileVO.setSizeInBytes(String.valueOf(size));
                fileVO.setUploadTime(modifyTime);
                fileVO.setUid(fileInfo.getUid());
                fileVO.setDescription(fileInfo.getDescription());
                FileDetailActivity.start("onlineDiskGroup", context, fileVO, "");
            }
        });

        return convertView;
    }

    /**
     * Clears the list and then copies the items in, so the adapter keeps its own list rather than
     * the caller's.
     */
    public void updateItems(List<PartyLectureDetailFileInfo> items) {
        if (this.items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void release() {
        if (this.items != null) {
            this.items.clear();
            this.items = null;
        }
        this.context = null;
    }

}
