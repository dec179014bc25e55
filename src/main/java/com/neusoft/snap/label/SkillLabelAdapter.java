/*
 * Lists label search results and colours the first case-insensitive match of the search keyword
 * inside each name. setSkillLabels stores the results together with the keyword, so highlighting
 * always uses the query those results came from.
 */
package com.neusoft.snap.label;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;

import java.util.ArrayList;
import java.util.List;

public class SkillLabelAdapter extends BaseAdapter {

    private List<SkillLabelVO> skillLabels = new ArrayList<>();
    private String keyword;
    private Context context;
    public SkillLabelAdapter(Context context) {
        this.context = context;
    }

    public void setSkillLabels(List<SkillLabelVO> labels, String keyword) {
        skillLabels.clear();
        skillLabels.addAll(labels);
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return skillLabels.size();
    }

    @Override
    public Object getItem(int position) {
        return skillLabels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        SkillLabelVO skillLabel = skillLabels.get(i);

        SkillLabelViewHolder holder;
        if (convertView == null) {
            holder = new SkillLabelViewHolder();
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_label, parent, false);
            holder.nameView = itemView.findViewById(R.id.search_label_name_tv);
            itemView.setTag(holder);
            convertView = itemView;
        } else {
            holder = (SkillLabelViewHolder) convertView.getTag();
        }

        String name = skillLabel.getName();
        // 将input的内容以不同颜色显示
        try {
            // Matching compares lowercased copies, e.g. name "Android" with keyword "DRO" finds
            // index 2 and colours characters 2 up to 5, "dro", in the original name. A null
            // keyword throws here and falls to the catch.
            int index = name.toLowerCase().indexOf(keyword.toLowerCase());
            if (index > -1) {
                SpannableStringBuilder builder = new SpannableStringBuilder(name);
                // The highlight colour comes from the context passed to the constructor, while the
                // row layout is inflated from the parent's context.
                ForegroundColorSpan rangeColor = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.dj_common_text_color));
                builder.setSpan(rangeColor, index, index + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.nameView.setText(builder);
            } else {
                holder.nameView.setText(name);
            }
        } catch (Exception e) {
            holder.nameView.setText(name);
            e.printStackTrace();
        }

        return convertView;
    }

    class SkillLabelViewHolder {
        TextView nameView;
    }
}
