/*
 * Shows upload tasks in a list and turns the buttons on each row into calls on UploadManager and
 * the upload table in SnapDBManager. getView chooses which widgets are visible from each task's
 * state code. It tags the cancel, retry and delete buttons with the task so the shared click
 * listeners know which row was tapped. updateTaskState, addTask and removeTask change the list and
 * refresh the view.
 */
package com.neusoft.snap.upload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;

import java.util.Iterator;
import java.util.List;

/**
 * 上传任务适配器
 */
public class UploadTaskAdapter extends BaseAdapter {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 上传任务
     */
    private List<UploadTaskVO> tasks;

    /**
     * 构造函数
     */
    public UploadTaskAdapter(Context context, List<UploadTaskVO> tasks) {
        this.context = context;
        // The list is kept by reference, so adds and removals here also change the caller's list.
        this.tasks = tasks;
    }

    /**
     * 添加上传任务
     *
     * @param task 上传任务
     */
    public void addTask(UploadTaskVO task) {
        // Duplicates are judged by task id through UploadTaskVO.equals.
        if (task != null && !tasks.contains(task)) {
            tasks.add(task);
            this.notifyDataSetChanged();
        }
    }

    /**
     * 通过上传任务的id将列表中实体类删除
     *
     * @param uploadTaskID 上传任务id
     */
    public void removeTask(String uploadTaskID) {
        if (uploadTaskID != null) {
            // Removal goes through the iterator so the list can shrink during the loop. Every
            // entry with the id is removed, and the view refreshes even if none matched. Each
            // entry needs a non-null id for the equals call.
            for (Iterator<UploadTaskVO> it = tasks.iterator(); it.hasNext(); ) {
                UploadTaskVO utvo = it.next();
                if (utvo.getUploadTaskID().equals(uploadTaskID)) {
                    it.remove();
                }
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * 更新任务状态
     */
    public void updateTaskState(int uploadMsgType, String uploadId, int uploadProgress, String uploadMsg) {
        if (uploadId != null) {
            // 遍历列表，判断id是否和uploadId一致，一致则通知列表更新
            for (int i = tasks.size() - 1; i >= 0; i--) {
                if (uploadId.equals(tasks.get(i).getUploadTaskID())) {
                    UploadTaskVO utvo = tasks.get(i);
                    utvo.setUploadState(uploadMsgType);
                    utvo.setUploadProgress(uploadProgress);
                    // 2：上传中
                    if (2 == uploadMsgType) {
                        this.notifyDataSetChanged();
                        break;
                    }
                    // 4：上传失败
                    if (4 == uploadMsgType) {
                        utvo.setUploadMsg(uploadMsg);
                        this.notifyDataSetChanged();
                    }

                }
            }
        }
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift when tasks are removed.
        return position;
    }

    /**
     * 上传取消按钮点击事件
     */
    View.OnClickListener cancelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The task comes from the tag set in getView. The row is marked cancelled and saved
            // before UploadManager aborts the request.
            UploadTaskVO utvo = (UploadTaskVO) v.getTag();
            if (utvo == null) {
                return;
            }
            // 5：已取消
            utvo.setUploadState(5);
            utvo.setUploadProgress(0);
            notifyDataSetChanged();
            // 更新数据库
            SnapDBManager.getInstance(SnapApplication.getInstance())
                    .updateUploadTask(utvo.getUploadTaskID(), 5, "", 0);
            // getInstance only ensures the singleton exists; the call that follows is static.
            UploadManager.getInstance();
            UploadManager.cancelUpload(utvo.getUploadTaskID());
        }
    };

    /**
     * 删除任务点击事件
     */
    View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The task is dropped from the upload queue, then the database, then this list.
            UploadTaskVO utvo = (UploadTaskVO) v.getTag();
            if (utvo == null) {
                return;
            }
            // 删除队列
            UploadManager.getInstance();
            UploadManager.removeTask(utvo.getUploadTaskID());
            // 删除数据库
            SnapDBManager.getInstance(SnapApplication.getInstance()).deleteUploadTask(utvo.getUploadTaskID());
            // 删除列表
            removeTask(utvo.getUploadTaskID());
            notifyDataSetChanged();
        }
    };

    /**
     * 重新上传点击事件
     */
    View.OnClickListener retryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The database row goes back to progress 0. retryUpload starts the task at once if
            // nothing is uploading; otherwise it waits its turn in the queue.
            UploadTaskVO utvo = (UploadTaskVO) v.getTag();
            if (utvo == null) {
                return;
            }
            // 6：等待上传
            utvo.setUploadState(6);
            // 更新数据库
            SnapDBManager.getInstance(SnapApplication.getInstance()).updateUploadTask(utvo.getUploadTaskID(),
                    6,
                    "",
                    0);
            UploadManager.getInstance();
            UploadManager.retryUpload(utvo.getUploadTaskID());
            notifyDataSetChanged();
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        UploadTaskVO task = tasks.get(position);
        // Rows are recycled: the holder built when a row is first inflated is cached as the view's
        // tag and reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_upload_job, null);
            holder.fileImage = (ImageView) convertView.findViewById(R.id.iv_fileimage);
            holder.fileName = (TextView) convertView.findViewById(R.id.tv_filename);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_file_upload);
            holder.msgText = (TextView) convertView.findViewById(R.id.tv_upload_msg);
            holder.cancelButton = (TextView) convertView.findViewById(R.id.tv_upload_cancle);
            holder.retryButton = (TextView) convertView.findViewById(R.id.tv_re_upload);
            holder.deleteButton = (TextView) convertView.findViewById(R.id.tv_delete_upload);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.fileName.setText(task.getUploadFileName());
        holder.progressBar.setProgress(task.getUploadProgress());
        holder.msgText.setText(task.getUploadMsg());
        // States 6 and 2 offer cancel. States 1, 4 and 5 offer retry and delete, and 4 shows the
        // message in place of the progress bar. Other codes, such as 3, set no visibility, so a
        // recycled row keeps the layout of the task it showed before.
        if (6 == task.getUploadState()) {
            // 等待上传
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.msgText.setVisibility(View.INVISIBLE);
            holder.retryButton.setVisibility(View.INVISIBLE);
            holder.cancelButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.INVISIBLE);
        } else if (2 == task.getUploadState()) {
            // 上传中
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.msgText.setVisibility(View.INVISIBLE);
            holder.retryButton.setVisibility(View.INVISIBLE);
            holder.deleteButton.setVisibility(View.INVISIBLE);
            holder.cancelButton.setVisibility(View.VISIBLE);
        } else if (1 == task.getUploadState()) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.msgText.setVisibility(View.INVISIBLE);
            holder.retryButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setVisibility(View.INVISIBLE);
        } else if (4 == task.getUploadState()) {
            // 上传失败时显示失败信息、重试和删除按钮
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.msgText.setVisibility(View.VISIBLE);
            holder.retryButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setVisibility(View.INVISIBLE);
        } else if (5 == task.getUploadState()) {
            // 已取消
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.msgText.setVisibility(View.INVISIBLE);
            holder.retryButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.cancelButton.setVisibility(View.INVISIBLE);
        }
        // Tags are reset on every bind so a recycled row's buttons act on the task now shown.
        holder.cancelButton.setTag(task);
        holder.retryButton.setTag(task);
        holder.deleteButton.setTag(task);
        holder.cancelButton.setOnClickListener(cancelClickListener);
        holder.retryButton.setOnClickListener(retryClickListener);
        holder.deleteButton.setOnClickListener(deleteClickListener);
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private final class ViewHolder {
        ImageView fileImage;
        TextView fileName;
        ProgressBar progressBar;
        TextView msgText;
        TextView cancelButton;
        TextView retryButton;
        TextView deleteButton;
    }
}
