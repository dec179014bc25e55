/*
 * Backs the meeting-type list, showing each MeetingEntryInfo as one name row and opening
 * CreateMeetingGroupActivity when a row is tapped. setEntries replaces the contents of the
 * adapter's own list and refreshes the view. A tap passes the entry type as "MEET_TYPE_EXTRA".
 * Types "1", "2" and "3" also pass meeting_create_flag false and the entry id as "TEAM_TEAM_ID".
 * "other" passes only the type, and any other type opens nothing.
 */
package com.neusoft.snap.meetinggroup.createmeetingentry;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.adapter.ViewHolder;
import com.neusoft.snap.meetinggroup.createmeetinggroup.CreateMeetingGroupActivity;

import java.util.ArrayList;
import java.util.List;

public class MeetingEntryAdapter extends BaseAdapter {
    private Context context;
    /** 会议入口类型list */
    List<MeetingEntryInfo> entries;

    public MeetingEntryAdapter(Context context) {
        this.context = context;
        // The adapter owns this list from construction, so getCount works with zero rows before
        // any data arrives.
        this.entries = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and only the text and click listener are rebound.
        if (convertView == null) {
            convertView = View.inflate(this.context, R.layout.adapter_meeting_create_entry_item, null);
        }
        final MeetingEntryInfo entry = entries.get(position);
        // The lookup is cached on the row view, so repeated binds avoid findViewById.
        TextView nameTextView = (TextView) ViewHolder.findCachedView(convertView, R.id.meeting_create_entry_item_tv);
        nameTextView.setText(entry.getName());
        // A fresh listener is set on every bind, so a recycled row opens the entry now at its
        // position, not the earlier one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击时跳转到创建会议群页面
                String type = entry.getType();
                Intent intent = new Intent();
                intent.setClass(context, CreateMeetingGroupActivity.class);
                intent.putExtra("MEET_TYPE_EXTRA", type);
                if (TextUtils.equals("1", type)
                        || TextUtils.equals("2", type)
                        || TextUtils.equals("3", type)) {
                    // 党员大会、支委会、党小组会传该标志false
                    intent.putExtra("meeting_create_flag", false);
                    intent.putExtra("TEAM_TEAM_ID", entry.getId());
                    context.startActivity(intent);
                } else if (TextUtils.equals("other", type)) {
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    public void setEntries(List<MeetingEntryInfo> entries) {
        // The list's contents are copied rather than the reference kept, so later changes to the
        // caller's list do not reach the adapter.
        if (this.entries != null) {
            this.entries.clear();
            this.entries.addAll(entries);
            notifyDataSetChanged();
        }
    }
}
