/*
 * List adapter that shows each report as a row with its meeting name, theme, creator and formatted
 * creation time, and opens PartyLectureReportDetailActivity with the report id when a row is
 * tapped. The presenter creates and owns it: setItems replaces the whole list and redraws, and
 * release clears the items and context when the presenter is destroyed, after which setItems does
 * nothing.
 */
package com.neusoft.snap.partylecture.partylecturereport;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.adapter.ViewHolder;
import com.neusoft.snap.partylecture.partlecturereportdetail.PartyLectureReportDetailActivity;
import com.neusoft.snap.utils.DateFormatter;
import com.neusoft.snap.utils.StringResources;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 党课报告列表
 *
 */
public class PartyLectureReportListAdapter extends BaseAdapter {

    private              Context                     context;
    /**
     * Backing list: created empty in the constructor, refilled in place by setItems, and set to
     * null by release.
     */
    List<PartyLectureReportListInfo>                 items;

    public PartyLectureReportListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow row order and change whenever setItems
        // brings in a different list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates a row only when there is no recycled view; otherwise the recycled row is
            // filled again with this position's data.
            convertView = View.inflate(context, R.layout.adapter_party_lecture_report_list_layout, null);
        }
        final PartyLectureReportListInfo info = this.items.get(position);
        TextView title = ViewHolder.findCachedView(convertView, R.id.item_party_lecture_report_list_title);
        ImageView state = ViewHolder.findCachedView(convertView, R.id.item_party_lecture_report_list_state);
        TextView person = ViewHolder.findCachedView(convertView, R.id.item_party_lecture_report_list_person);
        TextView startDate = ViewHolder.findCachedView(convertView, R.id.item_party_lecture_report_list_start_date);
        TextView publishDate = ViewHolder.findCachedView(convertView, R.id.item_party_lecture_report_list_publish_date);

        title.setText(info.getMeetingName());
        // The view named startDate holds the theme, while the creation time goes into publishDate
        // below.
        startDate.setText(info.getTheme());
        SimpleDateFormat format = new SimpleDateFormat(StringResources.getString(R.string.team_group_meeting_data));
        // createTime is parsed with Long.valueOf, so a non-numeric value throws
        // NumberFormatException, and it is formatted with the pattern taken from the
        // team_group_meeting_data string resource.
        CharSequence startTime = DateFormatter.formatDateTime(Long.valueOf(info.getCreateTime()), format);

        publishDate.setText(startTime.toString());
        person.setText(info.getCreatorName());
        // A new listener is set on every bind, so a recycled row always opens the report now shown
        // in it, held by the final info.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, PartyLectureReportDetailActivity.class);
                // The detail screen receives the report id under the key "report_id".
                intent.putExtra("report_id",info.getId());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    public void setItems(List<PartyLectureReportListInfo> items) {
        // Copies into the adapter's own list instead of keeping the caller's list; because the
        // list is cleared first, each call replaces all rows rather than adding to them.
        if (this.items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Called from the presenter's onDestroy; dropping the context here means the adapter no longer
     * holds the activity.
     */
    public void release() {
        if (this.items != null) {
            this.items.clear();
            this.items = null;
            this.context = null;
        }
    }
}
