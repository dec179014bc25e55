/*
 * Keeps its own list of meetings, which setMeetings replaces and addMeetings extends; both then
 * call notifyDataSetChanged. Each row shows the title, the person, the start time with the place,
 * the creation time and a status badge. A single shared MeetingClickListener serves every row.
 * Each row stores its MeetingVO under the R.id.tag_msg key, apart from the holder in the plain
 * tag, and the listener reads it there to open either the meeting-group detail page or the team
 * discussion detail page.
 */
package com.neusoft.snap.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.activities.group.team.TeamDiscussDetailActivity;
import com.neusoft.snap.meetinggroup.meetingdetail.MeetingGroupMeetingDetailActivity;
import com.neusoft.snap.utils.DateFormatter;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.vo.MeetingVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 会议列表适配器
 */
public class MeetingListAdapter extends BaseAdapter {

    /**
     * Holds copies of the references it is given, so later changes to the caller's list do not
     * show here.
     */
    private List<MeetingVO> meetings = new ArrayList<MeetingVO>();

    private LayoutInflater inflater = null;

    MeetingClickListener clickListener = new MeetingClickListener();

    private Context context = null;

    public MeetingListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The list is cleared before copying; a null argument would throw from addAll after the list
     * has already been cleared.
     */
    public void setMeetings(List<MeetingVO> meetings) {
        this.meetings.clear();
        this.meetings.addAll(meetings);

        notifyDataSetChanged();
    }

    /**
     * A null argument adds nothing, but listeners are still notified.
     */
    public void addMeetings(List<MeetingVO> meetings) {
        if (meetings != null) {
            for (MeetingVO meetingVO : meetings) {
                this.meetings.add(meetingVO);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return meetings.size();
    }

    @Override
    public Object getItem(int position) {
        return meetings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MeetingViewHolder holder = null;
        if (convertView == null) {
            holder = new MeetingViewHolder();

            convertView = inflater.inflate(R.layout.item_team_meet_list_layout, parent, false);

            holder.titleView = (TextView) convertView.findViewById(R.id.item_meet_list_title);
            holder.stateView = (ImageView) convertView.findViewById(R.id.item_meet_list_state);
            holder.personView = (TextView) convertView.findViewById(R.id.item_meet_list_person);
            holder.startDateView = (TextView) convertView.findViewById(R.id.item_meet_list_start_date);
            holder.publishDateView = (TextView) convertView.findViewById(R.id.item_meet_list_publish_date);

            convertView.setTag(holder);
        } else {
            holder = (MeetingViewHolder) convertView.getTag();
        }

        MeetingVO meeting = meetings.get(position);

        holder.titleView.setText(meeting.getMeetingName());
        holder.personView.setText(meeting.getUserName());
        // Both times are numeric strings parsed with Long.valueOf; a non-numeric value throws
        // NumberFormatException. A new SimpleDateFormat is built from the string-resource pattern
        // on every bind.
        String text = String.format(context.getString(R.string.date_and_address), DateFormatter.formatDateTime(
                Long.valueOf(meeting.getTime()), new SimpleDateFormat(StringResources.getString(R.string.team_group_meeting_data))), meeting.getPlace());
        holder.startDateView.setText(text);
        holder.publishDateView.setText(DateFormatter.formatDateTime(Long.valueOf(meeting.getCreateTime()), new SimpleDateFormat(StringResources.getString(R.string.team_group_meeting_data))).toString());

        // "2" shows the finished badge, "0" the canceled badge, and any other value hides the
        // badge.
        if (meeting.getMeetingSwitch().equals("2")) {
            holder.stateView.setVisibility(View.VISIBLE);
            holder.stateView.setBackgroundResource(R.drawable.icon_meeting_finished);
        } else if (meeting.getMeetingSwitch().equals("0")){
            holder.stateView.setVisibility(View.VISIBLE);
            holder.stateView.setBackgroundResource(R.drawable.icon_meeting_cenceled);
        } else{
            holder.stateView.setVisibility(View.GONE);
        }

        // The meeting is stored under its own key, so the holder kept by setTag(holder) is not
        // overwritten.
        convertView.setTag(R.id.tag_msg, meeting);
        convertView.setOnClickListener(clickListener);

        return convertView;
    }

    static class MeetingViewHolder {
        TextView titleView;
        ImageView stateView;
        TextView personView;
        TextView startDateView;
        TextView publishDateView;
    }

    class MeetingClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            MeetingVO meeting = (MeetingVO)v.getTag(R.id.tag_msg);
            // 跳转到讨论详情页
            Intent intent = new Intent();
            // "groupMeeting" opens the meeting-group detail page; any other group type, including
            // null, opens the team discussion page. Both receive the same extras.
            if (TextUtils.equals("groupMeeting", meeting.getGroupType())) {
                intent.setClass(context, MeetingGroupMeetingDetailActivity.class);
            }else {
                intent.setClass(context, TeamDiscussDetailActivity.class);
            }
            intent.putExtra("TEAM_TYPE", false);
            intent.putExtra("TEAM_DISCUSS_ID", meeting.getDiscussionId());
            intent.putExtra("TEAM_TEAM_ID", meeting.getTeamId());
            context.startActivity(intent);
        }
    }
}
