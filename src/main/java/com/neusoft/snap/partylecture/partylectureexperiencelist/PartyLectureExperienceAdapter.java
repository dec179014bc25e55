/*
 * Backs the list of lecture records. Items are held in a plain list that the presenter fills
 * directly before calling notifyDataSetChanged. Each row binds a reused layout with a formatted
 * time, a state icon, the theme, a creation time and a user name. Tapping a row opens the detail
 * activity for that record. release empties the list and drops the context when the screen is
 * destroyed.
 */
package com.neusoft.snap.partylecture.partylectureexperiencelist;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.adapter.ViewHolder;
import com.neusoft.snap.partylecture.partylecturedetail.PartyLectureDetailActivity;
import com.neusoft.snap.utils.DateFormatter;
import com.neusoft.snap.utils.StringResources;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 说明：党课记录页的Adapter
 */

public class PartyLectureExperienceAdapter extends BaseAdapter {
    /** 上下文 */
    private Context context;
    /**适配器内容*/
    List<PartyLectureExperienceListInfo> items;

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public PartyLectureExperienceAdapter(Context context) {
        this.context = context;
        // Starts empty, so getCount is 0 until the first response.
        this.items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id does not follow its record across reloads.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            // A row is inflated only when no recycled view is offered; its child views are then
            // fetched through ViewHolder.findCachedView on every bind.
            convertView = View.inflate(context, R.layout.adapter_party_lecture_record_layout, null);
        }
        // getTime and getCreateTime must hold numeric strings, since Long.valueOf throws
        // NumberFormatException otherwise. getMeetingSwitch must be non-null, because equals is
        // called on it.
        final PartyLectureExperienceListInfo info = items.get(position);
        TextView partyLectureMeetingTitle = ViewHolder.findCachedView(convertView, R.id.item_party_lecture_title);
        ImageView partyLectureContentResult = ViewHolder.findCachedView(convertView, R.id.item_party_lecture_state);
        TextView partyLecturePersonName = ViewHolder.findCachedView(convertView, R.id.item_party_lecture_person);
        TextView partyLecturePersonStartDate = ViewHolder.findCachedView(convertView, R.id.item_party_lecture_start_date);
        TextView partLectureMeetingCreateTime = ViewHolder.findCachedView(convertView, R.id.item_party_lecture_publish_date);
        // 标题显示时间
        partyLectureMeetingTitle.setText(DateFormatter.formatDateTime(Long.valueOf(info.getTime()), new SimpleDateFormat("yyyy-MM-dd HH:mm")));

        // 设置提交结果
        if(info.getMeetingSwitch().equals("2")) {
            // Only a meetingSwitch of exactly "2" shows the state icon. Any other value, such as
            // "1", hides it with GONE so it takes no space.
            partyLectureContentResult.setVisibility(View.VISIBLE);
        } else {
            partyLectureContentResult.setVisibility(View.GONE);
        }
        // 设置主题
        partyLecturePersonStartDate.setText(info.getTheme());
        // 设置创建时间
        partLectureMeetingCreateTime.setText(DateFormatter.formatDateTime(Long.valueOf(info.getCreateTime()), new SimpleDateFormat(StringResources.getString(R.string.team_group_meeting_data))).toString());

        // 设置用户名
        partyLecturePersonName.setText(info.getUserName());
        // The listener is set on every bind because a recycled row would otherwise still open the
        // record it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The discussion id travels under the TEAM_DISCUSS_ID extra key.
                intent.putExtra("TEAM_DISCUSS_ID", info.getDiscussionId());
                intent.setClass(context, PartyLectureDetailActivity.class);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * 释放资源
     */
    public void release() {
        // After release, items is null, so getCount and getView must not run again. context is
        // cleared only inside this check.
        if (null != items) {
            items.clear();
            items = null;
            context = null;
        }
    }
}
