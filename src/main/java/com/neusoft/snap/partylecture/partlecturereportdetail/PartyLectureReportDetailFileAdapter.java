/*
 * Lists the report's files as rows showing an icon, name, upload time and formatted size, and
 * opens a file detail screen on tap. The presenter creates it with the host activity as context,
 * hands it to the view, and calls release when it is destroyed.
 */
package com.neusoft.snap.partylecture.partlecturereportdetail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.adapter.ViewHolder;
import com.neusoft.snap.onlinedisk.common.FileUtils;
import com.neusoft.snap.onlinedisk.detail.FileDetailActivity;
import com.neusoft.snap.utils.CommonUtils;
import com.neusoft.snap.vo.FileVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件列表
 */

public class PartyLectureReportDetailFileAdapter extends BaseAdapter {

    /**
     * Starts empty; getCount, getItem and getView all read from it by position.
     */
    private List<PartyLectureReportDetailFileInfo> files;
    private Context context;

    public PartyLectureReportDetailFileAdapter(Context context) {
        this.context = context;
        files = new ArrayList<>();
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row is inflated only when no recycled view is offered; the cached-view lookups
            // below then work on that row's children.
            convertView = View.inflate(this.context, R.layout.adapter_exercise_detail_file, null);
        }

        final PartyLectureReportDetailFileInfo info = files.get(position);

        final String type = info.getType();
        final String name = info.getName();
        final String uploadTime = info.getUploadTime();
        final int sizeInBytes = info.getSizeInBytes();
        // 设置文件图标
        ImageView fileIcon = ((ImageView) ViewHolder.findCachedView(convertView, R.id.iv_fileimage));

        // The icon resource is picked from the file type string by FileUtils.getFileIconResource.
        fileIcon.setImageResource(FileUtils.getFileIconResource(type));

        TextView tvFileName = ((TextView) ViewHolder.findCachedView(convertView, R.id.tv_filename));
        TextView tvFileDate = ((TextView) ViewHolder.findCachedView(convertView, R.id.tv_filedate));
        TextView tvFileSize = ((TextView) ViewHolder.findCachedView(convertView, R.id.tv_filesize));

        tvFileName.setText(name);
        tvFileDate.setText(uploadTime);
        // The int size is turned into a string and back into a long before formatting; for
        // example, 2048 becomes "2048" and then 2048L.
        tvFileSize.setText(CommonUtils.formatSizeDetailed(com.neusoft.nmaf.contact.CommonUtils.toLong(String.valueOf(sizeInBytes))));

        // A new listener is set on every bind, so a recycled row opens the file now at this
        // position rather than the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the name, size, upload time, uid and description are copied into the
                // FileVO. The detail screen is started with the "onlineDiskGroup" source and an
                // empty last argument.
                FileVO fileVO = new FileVO();
                fileVO.setName(name);
                fileVO.setSizeInBytes(String.valueOf(sizeInBytes));
                fileVO.setUploadTime(uploadTime);
                fileVO.setUid(info.getUid());
                fileVO.setDescription(info.getDescription());
                FileDetailActivity.start("onlineDiskGroup", context, fileVO, "");
            }
        });

        return convertView;
    }

    /**
     * Afterwards files and context are null, so binding again would fail. The presenter drops its
     * reference right after calling this.
     */
    public void release() {
        if (files != null) {
            files.clear();
            files = null;
        }
        context = null;
    }
}
