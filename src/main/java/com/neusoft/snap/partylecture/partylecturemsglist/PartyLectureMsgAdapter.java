/*
 * Backs a list of PartyLectureRecordInfo rows. Each row shows the record's theme, its time
 * formatted as yyyy-MM-dd HH:mm, and a state icon. Tapping a row opens PartyLectureDetailActivity
 * with the record's discussion id. The caller fills the list with setItems for a fresh first page
 * and with addItems for later pages, and both refresh the view through notifyDataSetChanged.
 */
package com.neusoft.snap.partylecture.partylecturemsglist;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.adapter.ViewHolder;
import com.neusoft.snap.partylecture.partylecturedetail.PartyLectureDetailActivity;
import com.neusoft.snap.partylecture.partylecturelist.PartyLectureRecordInfo;
import com.neusoft.snap.utils.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @description: 党课列表适配器
 * @name：PartyLectureMsgAdapter
 */
public class PartyLectureMsgAdapter extends BaseAdapter{
    private Context context;
    /**
     * Created in the constructor and assigned nowhere else, so it is never null. setItems copies
     * into it rather than keeping the caller's list.
     */
    private List<PartyLectureRecordInfo> items;

    public PartyLectureMsgAdapter(Context context) {
        this.context = context;
        items = new ArrayList<PartyLectureRecordInfo>();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, and a new row is inflated only when none is offered.
        // Every field below must therefore be set on each call so no stale data shows.
        View rowView = convertView;
        if (convertView == null) {
            rowView = View.inflate(context, R.layout.adapter_party_lecture_msg_list_item, null);
        }

        final PartyLectureRecordInfo persistMessage = items.get(position);
        TextView titleTextView = (TextView)ViewHolder.findCachedView(rowView, R.id.party_lecture_msg_item_title_tv);
        titleTextView.setText(persistMessage.getTheme());

        TextView timeTextView = (TextView)ViewHolder.findCachedView(rowView, R.id.party_lecture_msg_item_time_tv);
        timeTextView.setText(DateFormatter.formatDateTime(Long.valueOf(persistMessage.getTime()), new SimpleDateFormat("yyyy-MM-dd HH:mm")).toString());

        ImageView messageStateimage = (ImageView)ViewHolder.findCachedView(rowView, R.id.party_lecture_msg_item_state_iv);
        // The icon shows only when the meeting switch equals the string "2". Any other value,
        // including null, hides it, which also clears an icon left visible on a recycled row.
        if(TextUtils.equals("2",persistMessage.getMeetingSwitch())){
            messageStateimage.setVisibility(View.VISIBLE);
        }else {
            messageStateimage.setVisibility(View.GONE);
        }
        // The record is stored on the row and read back at click time, so the detail screen opens
        // the record the row currently shows.
        rowView.setTag(R.id.tag_msg,persistMessage);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PartyLectureRecordInfo item = (PartyLectureRecordInfo) v.getTag(R.id.tag_msg);
                Intent intent = new Intent();
                intent.setClass(context,PartyLectureDetailActivity.class);
                intent.putExtra("TEAM_DISCUSS_ID", item.getDiscussionId());
                context.startActivity(intent);
            }
        });
        return rowView;
    }

    public void setItems(List<PartyLectureRecordInfo> items) {
        if (this.items != null) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void addItems(List<PartyLectureRecordInfo> items){
        if (this.items != null) {
            for(PartyLectureRecordInfo partyCirclesInfo :items){
                this.items.add(partyCirclesInfo);
            }
        }
        notifyDataSetChanged();
    }
}
