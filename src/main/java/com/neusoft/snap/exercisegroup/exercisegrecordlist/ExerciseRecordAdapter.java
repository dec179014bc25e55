/*
 * Backs the exercise record list with its own internal list of ExerciseRecordItemInfo. Each row
 * shows the record's theme, its formatted time and a state badge, and a tap opens
 * ExerciseDetailActivity with the record's activity id. setRecords replaces the list and
 * appendRecords adds to it, and both notify the list view. release clears and drops both the list
 * and the context, and the presenter calls it from destroy.
 */
package com.neusoft.snap.exercisegroup.exercisegrecordlist;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.adapter.ViewHolder;
import com.neusoft.snap.exercisegroup.exercisedetail.ExerciseDetailActivity;
import com.neusoft.snap.utils.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 展示集团操演记录列表使用的adapter
 */
public class ExerciseRecordAdapter extends BaseAdapter {

    private Context context;
    private List<ExerciseRecordItemInfo> records;

    public ExerciseRecordAdapter(Context context) {
        super();
        this.context = context;
        records = new ArrayList<ExerciseRecordItemInfo>();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the position is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused when the list passes one in, so every field below must be set
        // again on each call.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_exercise_record_item, null);// 加载布局
        }

        ExerciseRecordItemInfo info = records.get(position);// 获取当前条目

        TextView titleTv = (TextView) ViewHolder.findCachedView(convertView,
                R.id.exercise_record_item_title_tv);
        titleTv.setText(info.getTheme());

        TextView timeTv = (TextView) ViewHolder.findCachedView(convertView,
                R.id.exercise_record_item_time_tv);

        // getTime is a numeric string parsed with Long.valueOf and formatted by DateFormatter in
        // the yyyy-MM-dd HH:mm pattern; a new SimpleDateFormat is built for every row.
        timeTv.setText(DateFormatter.formatDateTime(Long.valueOf(info
                .getTime()), new SimpleDateFormat("yyyy-MM-dd HH:mm"))
                .toString());

        ImageView stateIv = (ImageView) ViewHolder.findCachedView(convertView,
                R.id.exercise_record_item_state_iv);

        // Any activitySwitch value other than "1", "2" or "3" leaves the badge as it is.
        String activitySwitch = info.getActivitySwitch();
        if ("3".equals(activitySwitch)) {    //进行中
            stateIv.setVisibility(View.VISIBLE);
            stateIv.setBackgroundResource(R.drawable.exercise_state_ing);
        } else if ("1".equals(activitySwitch)) {   //  未开始
            stateIv.setVisibility(View.VISIBLE);
            stateIv.setBackgroundResource(R.drawable.exercise_state_not_start);
        } else if ("2".equals(activitySwitch)) { // 已结束
            stateIv.setVisibility(View.GONE);
        }

        // The record is stored as the row's tag, and the click handler reads it back from the
        // clicked view rather than from this method's local variable.
        convertView.setTag(R.id.tag_msg, info);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExerciseRecordItemInfo itemInfo = (ExerciseRecordItemInfo) v.getTag(R.id.tag_msg);
                Intent details = new Intent();
                details.setClass(context, ExerciseDetailActivity.class);
                // The detail screen gets the id through the "exercise_id" extra.
                details.putExtra("exercise_id", itemInfo.getActivityId());
                context.startActivity(details);
            }
        });

        return convertView;
    }

    /**
     * Copies into the same internal list, so the caller's list is not kept; after release, records
     * is null and the call does nothing.
     */
    public void setRecords(List<ExerciseRecordItemInfo> recordList) {
        if (records != null) {
            records.clear();
            records.addAll(recordList);
            notifyDataSetChanged();
        }
    }

    /**
     * Adds the items in order without removing duplicates, and notifies the list view even after
     * release.
     */
    public void appendRecords(List<ExerciseRecordItemInfo> recordList) {

        if (records != null) {
            for (ExerciseRecordItemInfo info : recordList) {
                records.add(info);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * 释放资源
     */
    public void release() {
        if (records != null) {
            records.clear();
            records = null;
        }

        context = null;
    }

}
