/*
 * Backs the count list, where each row shows a year-specific caption and a count taken from one
 * MeetingCountDetailItemInfo. The query type fixed at construction picks which of three caption
 * templates is formatted with the row's year. The presenter fills the rows through setItems after
 * each successful load and calls release when it is destroyed.
 */
package com.neusoft.snap.meetinggroup.meetingcountdetail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.adapter.ViewHolder;
import com.neusoft.snap.utils.StringResources;

import java.util.ArrayList;
import java.util.List;

public class MeetingCountDetailAdapter extends BaseAdapter {

    /**
     * Expected to be "meeting", "activity" or "course"; any other value leaves every caption
     * empty.
     */
    private String queryType;
    private Context context;
    private List<MeetingCountDetailItemInfo> items;

    public MeetingCountDetailAdapter(Context context, String queryType) {
        this.context = context;
        this.items = new ArrayList<>();
        this.queryType = queryType;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Only a null convertView is inflated, and recycled rows are refilled below.
        if (view == null) {
            view = View.inflate(context, R.layout.adapter_meeting_count_detail_layout, null);
        }
        TextView textView = ViewHolder.findCachedView(view, R.id.meeting_count_detail_tip);
        String year = items.get(i).getYear();
        // Stays empty unless queryType matches one of the three. For example, "meeting" with year
        // "2020" gives the meeting template with "2020" put in its placeholder.
        String currentTip = "";
        if (TextUtils.equals("meeting", queryType)) {
            currentTip = String.format(StringResources.getString(R.string.meeting_count_detail_tip1), year);
        } else if (TextUtils.equals("activity", queryType)) {
            currentTip = String.format(StringResources.getString(R.string.exercise_count_detail_tip1), year);
        } else if (TextUtils.equals("course", queryType)){
            currentTip = String.format(StringResources.getString(R.string.party_lecture_count_detail_tip1), year);
        }
        textView.setText(currentTip);
        TextView countView = ViewHolder.findCachedView(view, R.id.meeting_count_detail_count);
        countView.setText(items.get(i).getSum());
        return view;
    }

    /**
     * Replaces the rows rather than appending: the list is cleared, refilled and then redrawn
     * through notifyDataSetChanged. After release the list is null and this call does nothing.
     */
    public void setItems(List<MeetingCountDetailItemInfo> items) {
        if (this.items != null) {
            this.items.clear();
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Clears and drops the rows and the context so the adapter no longer holds the activity;
     * setItems does nothing afterwards.
     */
    public void release(){
        if (this.items != null){
            this.items.clear();
            this.items = null;
        }
        this.context = null;
    }
}
