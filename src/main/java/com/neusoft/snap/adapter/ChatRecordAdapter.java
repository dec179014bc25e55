/*
 * Backs a list of chat-search results, where each row shows a conversation's name, avatar and
 * group-type badge, plus either the matching message with the search keyword highlighted or a
 * count of matching messages. getView reuses rows through a ViewHolder kept in the view's default
 * tag, and stores the row's message bean under tag_msg so the single shared click listener can
 * read it back. Tapping a row with several matches opens SearchChatRecordShowActivity with the
 * keyword, while a single match opens the chat itself at that message's time, chosen by
 * conversation type. updateData swaps the list and keyword together before refreshing.
 */
package com.neusoft.snap.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.activities.search.SearchChatRecordShowActivity;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrorix.emoji.EmojiconTextView;

import java.util.List;

/**
 * 聊天记录适配器
 *
 */
public class ChatRecordAdapter extends BaseAdapter {

    private Context context;
    private List<ReceivedMessageBodyBean> messages;

    /**
     * Matched case-insensitively for highlighting and forwarded as searchStr; it must be non-null,
     * because getView calls toLowerCase on it for every single-match row.
     */
    private String keyword;

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated, not on
     * every recycle.
     */
    class ViewHolder {
        EmojiconTextView contentView;
        TextView nameView;
        CircleImageView avatarView;
        ImageView teamIconView; // 群组类型图标
    }

    public ChatRecordAdapter(Context context, List<ReceivedMessageBodyBean> messages, String keyword) {
        this.context = context;
        this.messages = messages;
        this.keyword = keyword;
    }

    /**
     * 填充数据到聊天记录list
     */
    public void updateData(List<ReceivedMessageBodyBean> messages, String keyword) {
        // Both fields are replaced before notifyDataSetChanged, so redrawn rows match the new
        // keyword against the new list.
        this.keyword = keyword;
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a message across updateData calls.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        final ReceivedMessageBodyBean temp = messages.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_chat_record, null);
            holder.contentView = (EmojiconTextView) view.findViewById(R.id.talk_content);
            holder.nameView = (TextView) view.findViewById(R.id.talk_name);
            holder.avatarView = (CircleImageView) view.findViewById(R.id.talk_img);
            holder.teamIconView = (ImageView) view.findViewById(R.id.team_icon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        String name = MessageUtils.getTargetName(temp);
        holder.nameView.setText(name);
        // A conversation with more than one match shows a summary: a count of 3 renders as "3"
        // followed by the chat_search_history string, with no highlighting.
        if (temp.getMsgCount() > 1) {
            holder.contentView.setText(temp.getMsgCount() + context.getString(R.string.chat_search_history));
        } else {
            String msg = temp.getMessage().getMsg();
            // Both sides are lowercased so only the first occurrence is found regardless of case;
            // for msg "Meet at Noon" and keyword "noon", index is 8 and the green span covers
            // characters 8 to 12.
            int index = msg.toLowerCase().indexOf(keyword.toLowerCase());
            if (index > -1) {
                SpannableStringBuilder builder = new SpannableStringBuilder(msg);
                ForegroundColorSpan searchStrSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.common_text_color_green));
                builder.setSpan(searchStrSpan, index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.contentView.setText(builder);
            } else {
                holder.contentView.setText(msg);
            }
        }
        // 判断群组类型
        if (TextUtils.equals("teamGroup", temp.getType())) {
            holder.teamIconView.setVisibility(View.VISIBLE);
            holder.teamIconView.setBackgroundResource(R.drawable.team_icon_im_list_item);
        } else if (TextUtils.equals("groupMeeting", temp.getType())) {
            holder.teamIconView.setVisibility(View.VISIBLE);
            holder.teamIconView.setBackgroundResource(R.drawable.meeting_group_icon);
        } else if (TextUtils.equals("groupActivity", temp.getType())) {
            holder.teamIconView.setVisibility(View.VISIBLE);
            holder.teamIconView.setBackgroundResource(R.drawable.exercise_group_icon);
        } else if (TextUtils.equals("groupCourse", temp.getType())) {
            holder.teamIconView.setVisibility(View.VISIBLE);
            holder.teamIconView.setBackgroundResource(R.drawable.group_type_party_lecture);
        } else {
            holder.teamIconView.setVisibility(View.GONE);
        }
        String avatar = MessageUtils.getAvatarUrl(temp);
        ImageLoader.getInstance().displayImage(avatar, holder.avatarView);
        // Uses a keyed tag so the ViewHolder stored with setTag(holder) is not overwritten.
        view.setTag(R.id.tag_msg, temp);
        view.setOnClickListener(itemClickListener);
        return view;
    }

    /**
     * One listener serves every row; it reads the bean from the tapped view instead of capturing a
     * position, so recycled rows always open their current message.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final ReceivedMessageBodyBean msgBean = (ReceivedMessageBodyBean) v.getTag(R.id.tag_msg);
            // Rows without a tagged bean are ignored.
            if (msgBean == null) {
                return;
            }
            String targetUserId = MessageUtils.getTargetId(msgBean);
            String targetName = MessageUtils.getTargetName(msgBean);
            String type = msgBean.getType();
            String avatar = msgBean.getAvatar();
            String creatorId = msgBean.getCreatorId();
            long msgTime = msgBean.getTime();
            // The multi-match branch passes only the target id, name, type and keyword, so avatar,
            // creatorId and msgTime go unused there.
            if (msgBean.getMsgCount() > 1) {
                Intent intent = new Intent();
                intent.setClass(context, SearchChatRecordShowActivity.class);
                intent.putExtra("targetUserId", targetUserId);
                intent.putExtra("targetUserName", targetName);
                intent.putExtra("message_type", type);
                intent.putExtra("searchStr", keyword);
                context.startActivity(intent);
            } else {
                // For one-to-one chats the avatar URL is built from the user id rather than taken
                // from the bean.
                if (TextUtils.equals("user", type)) {
                    ContactHelper.ChatTarget chatTarget;
                    chatTarget = new ContactHelper.ChatTarget();
                    chatTarget.setAvatarUrl(ImUrls.getUserAvatarUrl(targetUserId));
                    chatTarget.setUserId(targetUserId);
                    chatTarget.setName(targetName);
                    ContactHelper.openUserChat(context, chatTarget, msgTime);
                } else if (TextUtils.equals("group", type) || TextUtils.equals("teamGroup", type)) {
                    ContactHelper.openTeamGroupChat(context, targetUserId, targetName, type, avatar, creatorId, msgTime);
                } else if (TextUtils.equals("groupMeeting", type)) {
                    ContactHelper.openMeetingGroupChat(context, targetUserId, targetName, type, avatar, creatorId, msgTime);
                } else if (TextUtils.equals("groupActivity", type)) {
                    ContactHelper.openExerciseGroupChat(context, targetUserId, targetName, type, avatar, creatorId, msgTime);
                } else if (TextUtils.equals("groupCourse", type)) {
                    ContactHelper.openPartyLectureGroupChat(context, targetUserId, targetName, type, avatar, creatorId, msgTime);
                }
            }
        }
    };
}
