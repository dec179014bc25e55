/*
 * Binds topics to rows of name and subscription checkbox, and writes checkbox taps back into the
 * TopicVO objects themselves. The adapter keeps its own list, but the elements are shared with
 * whoever supplied them, which is how the activity later reads the choices.
 */
package com.neusoft.snap.label;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;

import java.util.ArrayList;
import java.util.List;

public class TopicLabelAdapter extends BaseAdapter {

    List<TopicVO> topics = new ArrayList<>();

    public void setTopics(List<TopicVO> topicList) {
        topics.clear();
        topics.addAll(topicList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TopicVO topic = topics.get(position);

        TopicViewHolder holder;
        if (convertView == null) {
            holder = new TopicViewHolder();
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_label, parent, false);
            holder.nameView = itemView.findViewById(R.id.topic_name_tv);
            holder.subscribeCheckBox = itemView.findViewById(R.id.topic_sub_state_checkbox);
            itemView.setTag(holder);
            convertView = itemView;
        } else {
            holder = (TopicViewHolder) convertView.getTag();
        }

        // A null entry leaves the row showing whatever the recycled view last held.
        if (null != topic) {
            holder.nameView.setText(topic.getTopicName());
            // setChecked runs before the new listener is attached, so on a recycled row it fires
            // the previous listener, still bound to the previous topic.
            holder.subscribeCheckBox.setChecked(topic.isSubscribeState());
            holder.subscribeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // 只有onClick触发了，才执行以下逻辑
                    if (!buttonView.isPressed()) {
                        // Programmatic changes such as the setChecked above are not pressed, so
                        // returning here keeps them from overwriting another topic's state; only a
                        // real tap reaches setSubscribeState.
                        return;
                    }
                    topic.setSubscribeState(isChecked);
                }
            });
        }

        return convertView;
    }

    class TopicViewHolder {
        TextView nameView;
        CheckBox subscribeCheckBox;
    }
}
