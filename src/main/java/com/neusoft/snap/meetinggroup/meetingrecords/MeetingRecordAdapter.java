/*
 * Backs the meeting record list. The presenter fills an internal list through setData, and getView
 * binds each record's time, name, state, place, type and user name into a recycled row. Tapping a
 * row opens the meeting detail screen for that record's team and discussion. releaseData drops the
 * list and the context, after which getCount reports zero and setData does nothing.
 */
package com.neusoft.snap.meetinggroup.meetingrecords;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.adapter.ViewHolder;
import com.neusoft.snap.meetinggroup.CalendarHelper;
import com.neusoft.snap.meetinggroup.meetingdetail.MeetingGroupMeetingDetailActivity;
import com.neusoft.snap.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class MeetingRecordAdapter extends BaseAdapter
{
    /**
     * Owned list created in the constructor. setData copies into it rather than keeping the
     * caller's list, and releaseData sets it to null.
     */
    private List<MeetingRecordInfo> records;
    private Context context;
    //创建人id
    private String creatorId;

    public MeetingRecordAdapter(Context context, String creatorId) {
        this.context = context;
        this.creatorId = creatorId;
        records = new ArrayList<MeetingRecordInfo>();
    }

    @Override
    public int getCount() {
        // The list is null only after releaseData, so a released adapter reports no rows.
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Reuses the recycled row when the list supplies one and inflates the row layout only for
        // new rows.
        if (view == null) {
            view = View.inflate(context,R.layout.adapter_meeting_record_layout,null);
        }
        final MeetingRecordInfo record = records.get(position);

        TextView startTime = (TextView) ViewHolder.findCachedView(view, R.id.item_meet_list_start_date);
        TextView title = (TextView) ViewHolder.findCachedView(view, R.id.item_meet_list_title);
        TextView state = (TextView) ViewHolder.findCachedView(view, R.id.item_meet_list_state);
        TextView address = (TextView) ViewHolder.findCachedView(view, R.id.item_meet_list_address);
        TextView type = (TextView) ViewHolder.findCachedView(view, R.id.item_meet_list_type);
        TextView person = (TextView) ViewHolder.findCachedView(view, R.id.item_meet_list_person);

        // Formats the same timestamp twice: a yyyy-MM-dd line above an HH:mm line.
        startTime.setText(DateUtils.formatDate(record.getTime(),"yyyy-MM-dd") + "\n"+ DateUtils.formatDate(record.getTime(),"HH:mm"));
        title.setText(record.getMeetingName());
        // A meeting switch of "2" is shown as ended with gray text. Any other value is shown as
        // not started.
        if (record.getMeetingSwitch().equals("2")) {
            state.setBackgroundResource(R.drawable.meet_state_finish);
            state.setText("已结束");
            state.setTextColor(ContextCompat.getColor(context,R.color.common_text_color_gray));
        } else {
            state.setBackgroundResource(R.drawable.meet_state_un_start);
            state.setText("未开始");
            state.setTextColor(ContextCompat.getColor(context, R.color.top_bar_normal_bg));
        }
        address.setText(record.getPlace());
        type.setText(CalendarHelper.getMeetingTypeName(record.getClassifyType()));
        person.setText(record.getUserName());
        // The listener is replaced on every bind, so a recycled row opens the record it currently
        // shows, not the one it held before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到会议详情
                Intent intent = new Intent();
                // The detail screen reads the team id and discussion id under these two extra
                // keys.
                intent.putExtra("TEAM_TEAM_ID", record.getTeamId());
                intent.putExtra("TEAM_DISCUSS_ID", record.getDiscussionId());
                intent.setClass(context, MeetingGroupMeetingDetailActivity.class);
                context.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Clears and refills the owned list, then notifies the list view to redraw.
     */
    public void setData(List<MeetingRecordInfo> records) {
        if (this.records != null) {
            this.records.clear();
            this.records.addAll(records);
            notifyDataSetChanged();
        }
    }

    /**
     * Called from the presenter's onDestroy. Because the null check guards everything, a second
     * call does nothing.
     */
    public void releaseData() {
        if (records != null) {
            records.clear();
            records = null;
            context = null;
        }
    }
}
