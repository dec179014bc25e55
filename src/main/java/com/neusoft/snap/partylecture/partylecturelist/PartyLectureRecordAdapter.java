/*
 * Binds lecture records to list rows and opens the detail screen for a tapped row. The adapter
 * owns one list instance: setRecords replaces its contents and appendRecords extends it, and each
 * then calls notifyDataSetChanged. release empties the list and drops both the list and the
 * context, after which setRecords and appendRecords do nothing.
 */
package com.neusoft.snap.partylecture.partylecturelist;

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
 * 三会一课 记录 adapter
 */
public class PartyLectureRecordAdapter extends BaseAdapter {

    List<PartyLectureRecordInfo> records;
    private Context context;

    public PartyLectureRecordAdapter(Context context) {
        this.context = context;
        records = new ArrayList<>();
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
        // Row ids are positions, so an id names a slot, not a record; after setRecords the same id
        // can refer to a different record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is; every view below is set again on each call, so no values
        // from the row's previous record remain.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_party_lecture_record_layout, null);
        }

        final PartyLectureRecordInfo info = records.get(position);
        TextView title = ViewHolder.findCachedView(convertView, R.id.item_party_lecture_title);
        ImageView iconState = ViewHolder.findCachedView(convertView, R.id.item_party_lecture_state);
        TextView person = ViewHolder.findCachedView(convertView, R.id.item_party_lecture_person);
        TextView date = ViewHolder.findCachedView(convertView, R.id.item_party_lecture_start_date);
        TextView publishDate = ViewHolder.findCachedView(convertView, R.id.item_party_lecture_publish_date);

        // The title shows the record's time, which must parse as a long; Long.valueOf throws
        // NumberFormatException otherwise, and the same holds for the create time below.
        title.setText(

                DateFormatter.formatDateTime(Long.valueOf(info.getTime()),
                        new SimpleDateFormat("yyyy-MM-dd HH:mm"))

        );
        // The state icon is visible only when the meeting switch is exactly "2"; the value must be
        // non-null because equals is called on it.
        if (info.getMeetingSwitch().equals("2")) {
            iconState.setVisibility(View.VISIBLE);
        } else {
            iconState.setVisibility(View.GONE);
        }

        // 主题
        date.setText(info.getTheme());
        // 记录日期
        publishDate.setText(DateFormatter.formatDateTime(Long.valueOf(info.getCreateTime()), new SimpleDateFormat(StringResources
                .getString(R.string.team_group_meeting_data)))
                .toString());

        person.setText(info.getUserName());

        // A new listener is set on every bind so a recycled row opens the record it now shows, not
        // the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("TEAM_DISCUSS_ID", info.getDiscussionId());
                intent.setClass(context, PartyLectureDetailActivity.class);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Keeps the adapter's own list instance and copies the given elements into it, so later
     * changes to the caller's list do not affect the rows.
     */
    public void setRecords(List<PartyLectureRecordInfo> records) {
        if (this.records != null) {
            this.records.clear();
            this.records.addAll(records);
            notifyDataSetChanged();
        }
    }

    /**
     * Used for pages after the first; the new elements go after the current ones, in the order
     * given.
     */
    public void appendRecords(List<PartyLectureRecordInfo> added) {
        if (this.records != null) {
            this.records.addAll(added);
            notifyDataSetChanged();
        }
    }

    /**
     * Called from the presenter's destroy so the adapter stops holding the activity context and
     * its rows.
     */
    public void release() {
        if (records != null) {
            records.clear();
            records = null;
            context = null;
        }
    }
}
