/*
 * Lists an exercise's attached files, one row each with a type icon, name, upload time and
 * formatted size. setFiles copies a new list in and redraws the rows. Tapping a row wraps that
 * file in a FileVO and opens FileDetailActivity. release drops the list and the context.
 */
package com.neusoft.snap.exercisegroup.exercisedetail;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.snap.adapter.ViewHolder;
import com.neusoft.snap.onlinedisk.detail.FileDetailActivity;
import com.neusoft.snap.onlinedisk.common.FileUtils;
import com.neusoft.snap.utils.FileSizeUtils;
import com.neusoft.snap.vo.FileVO;

import java.util.ArrayList;
import java.util.List;

public class ExerciseDetailFileAdapter extends BaseAdapter {

    public ExerciseDetailFileAdapter(Context context) {
        this.context = context;
        // The adapter owns this list; setFiles copies into it instead of keeping the caller's
        // list.
        this.files = new ArrayList<ExerciseDetailFileInfo>();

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
        // The id is just the position, so ids change whenever setFiles replaces or reorders the
        // items.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled and ViewHolder.findCachedView looks up their children, so every field
        // below is set on each call to overwrite the previous file's values.
        if (null == convertView) {
            convertView = View.inflate(context, R.layout.adapter_exercise_detail_file, null);
        }

        ExerciseDetailFileInfo item = files.get(position);
        final String name = item.getName();
        final int sizeInBytes = item.getSizeInBytes();
        final String uploadTime = item.getUploadTime();
        String type = item.getType();

        ImageView fileIcon = (ImageView) ViewHolder.findCachedView(convertView, R.id.iv_fileimage);
        fileIcon.setImageResource(FileUtils.getFileIconResource(type));

        TextView fileNameText = (TextView) ViewHolder.findCachedView(convertView, R.id.tv_filename);
        TextView uploadTimeText = (TextView) ViewHolder.findCachedView(convertView, R.id.tv_filedate);
        TextView sizeText = (TextView) ViewHolder.findCachedView(convertView, R.id.tv_filesize);

        fileNameText.setText(name);
        uploadTimeText.setText(uploadTime);
        // The int byte count goes to a string, then to a long for formatting. For example, 2048
        // becomes "2048", then 2048L, before formatSizeDetailed turns it into text.
        sizeText.setText(com.neusoft.snap.utils.CommonUtils.formatSizeDetailed(CommonUtils.toLong(String.valueOf(sizeInBytes))));

        // The listener captures this file's own values, so a recycled row opens the file it shows
        // now, not the one it showed before.
        final ExerciseDetailFileInfo info = item;
        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FileVO fileVo = new FileVO();
                fileVo.setName(name);
                fileVo.setSizeInBytes(String.valueOf(sizeInBytes));
                fileVo.setUploadTime(uploadTime);
                fileVo.setUid(info.getUid());
                fileVo.setDescription(info.getDescription());
                // The detail screen opens in its onlineDiskGroup mode, with an empty last
                // argument.
                FileDetailActivity.start("onlineDiskGroup",
                        context, fileVo, "");
            }
        });

        return convertView;
    }

    /**
     * 释放内存
     */
    public void release() {
        // After release the list is null, so setFiles does nothing and the adapter cannot show
        // data again.
        if (files != null) {
            files.clear();
            files = null;
        }
        context = null;
    }

    public void setFiles(List<ExerciseDetailFileInfo> files) {
        if (this.files != null) {
            this.files.clear();
            // The argument must not be null, because addAll would throw on it.
            this.files.addAll(files);

            notifyDataSetChanged();
        }
    }

    private List<ExerciseDetailFileInfo> files;
    private Context context;
}
