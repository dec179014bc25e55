/*
 * Lists the user's chat groups with avatar, name, member count and a type badge, and opens the
 * matching chat screen on tap. setGroups copies the caller's items into an internal list the
 * adapter owns but does not redraw; the caller must call notifyDataSetChanged. On click the
 * handler zeroes the item's new-message counter, picks the chat activity and extras from the group
 * type, records the chat id and type in ImHelper's static fields, starts the activity and redraws
 * the list.
 */
package com.neusoft.snap.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.activities.im.TalkGroupChatActivity;
import com.neusoft.snap.exercisegroup.ExerciseGroupChatActivity;
import com.neusoft.snap.meetinggroup.MeetingGroupChatActivity;
import com.neusoft.snap.partylecture.PartyLectureGroupChatActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class ImGroupListAdapter extends BaseAdapter {

    private Context context;

    /**
     * Never null: setGroups clears and refills this same instance, so a reference from getGroups
     * sees later updates.
     */
    private List<ReceivedMessageBodyBean> groups = new ArrayList<ReceivedMessageBodyBean>();

    private LayoutInflater inflater;

    ImageLoader imageLoader = ImageLoader.getInstance();


    private DisplayImageOptions displayOptions;

    public ImGroupListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default_group).showImageForEmptyUri(R.drawable.icon_default_group).showImageOnFail(R.drawable.icon_default_group).cacheInMemory(true).cacheOnDisc(true).imageScaleType(
                ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    @Override
    public int getCount() {
        return this.getGroups().size();
    }

    @Override
    public Object getItem(int position) {
        return this.groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v;
        // Read before the row is prepared and captured by the click listener below, so a tap acts
        // on the group most recently bound to that row.
        final ReceivedMessageBodyBean message = this.getGroups().get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.im_group_item, parent, false);
            holder.nameView = (TextView) v.findViewById(R.id.im_group_name);
            holder.memberCountView = (TextView) v.findViewById(R.id.member_count);
            holder.unreadCountView = (TextView) v.findViewById(R.id.group_unread_count);
            holder.avatarView = (ImageView) v.findViewById(R.id.im_group_img);
            holder.teamIconView = (ImageView) v.findViewById(R.id.item_group_list_team_icon);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            v = convertView;
        }

        // 是否为群组
        if (TextUtils.equals("3", message.getType())) {
            // 团队讨论组
            holder.teamIconView.setVisibility(View.VISIBLE);
            holder.teamIconView.setBackgroundResource(R.drawable.team_icon_im_list_item);
        } else if (TextUtils.equals("groupMeeting", message.getType())) {
            // 会议讨论组
            holder.teamIconView.setVisibility(View.VISIBLE);
            holder.teamIconView.setBackgroundResource(R.drawable.meeting_group_icon);
        } else if (TextUtils.equals("groupActivity", message.getType())) {
            // 活动讨论组
            holder.teamIconView.setVisibility(View.VISIBLE);
            holder.teamIconView.setBackgroundResource(R.drawable.exercise_group_icon);
        } else {
            // Only types "3", groupMeeting and groupActivity get a badge; groupCourse and any
            // other type hide it with GONE.
            holder.teamIconView.setVisibility(View.GONE);
        }


        holder.nameView.setText(message.getName());

        // The member count is passed as the format argument of the count_person string resource.
        String countText = context.getString(R.string.count_person, message.getCount());
        holder.memberCountView.setText(countText);
        // Always hidden here; nothing in this adapter shows the unread counter.
        holder.unreadCountView.setVisibility(View.INVISIBLE);

        // Meeting and activity groups with a non-blank avatar load it through getSmallAvatarUrl;
        // other types, unless CommonUtils.isEqual matches the type to "", and any group with a
        // blank avatar load the discussion-group avatar built from the group id. Example: a
        // groupMeeting with avatar "a1" uses the small avatar for "a1", while a type "3" group
        // with the same avatar uses the id-based URL.
        String url = (!CommonUtils.isEqual(message.getType(), "") && !TextUtils.equals("groupMeeting", message.getType()) && !TextUtils.equals("groupActivity", message.getType()))
                || !CommonUtils.isNotBlank(message.getAvatar()) ? ImUrls.getDiscussionGroupAvatarUrl(message.getId()) : ImUrls.getSmallAvatarUrl(message.getAvatar());
        this.imageLoader.displayImage(url, holder.avatarView, displayOptions);

        // 列表点击事件
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 群聊天
                message.setNewMsgCtr(0);
                // The counter is zeroed on the bean before navigation, so the notifyDataSetChanged
                // at the end redraws from the updated data.
                Intent intent = new Intent();
                // "group" stays the chat type for type "1" and any unrecognised type; each special
                // type overrides it and adds team_group_avatar, and only type "3" also sets
                // team_group_flag.
                String chatType = "group";
                if ("1".equals(message.getType())){
                    intent.setClass(context,
                            TalkGroupChatActivity.class);
                    // 讨论组
                } else if ("3".equals(message.getType())) {
                    intent.setClass(context,
                            TalkGroupChatActivity.class);
                    // 团队讨论组
                    intent.putExtra("team_group_flag", true);
                    intent.putExtra("team_group_avatar", message.getAvatar());
                    chatType = "teamGroup";
                } else if ("groupMeeting".equals(message.getType())) {
                    // 会议讨论组
                    intent.setClass(context, MeetingGroupChatActivity.class);
                    intent.putExtra("team_group_avatar", message.getAvatar());
                    chatType = "groupMeeting";
                } else if ("groupActivity".equals(message.getType())) {
                    // 活动讨论组
                    intent.setClass(context, ExerciseGroupChatActivity.class);
                    intent.putExtra("team_group_avatar", message.getAvatar());
                    chatType = "groupActivity";
                } else if ("groupCourse".equals(message.getType())) {
                    // 党课讨论组
                    intent.setClass(context, PartyLectureGroupChatActivity.class);
                    intent.putExtra("team_group_avatar", message.getAvatar());
                    chatType = "groupCourse";
                } else {
                    // 其他类型按普通群聊打开
                    intent.setClass(context, TalkGroupChatActivity.class);
                }
                // Every branch shares these extras: group id, name and creator id.
                intent.putExtra("discussionGroupId", message.getId());
                intent.putExtra("name", message.getName());
                //群组创建者id
                intent.putExtra("creatorId", message.getCreatorId());

                // 设置当前聊天id
                ImHelper.currentChatId = message.getId();
                // 设置当前聊天类型
                ImHelper.currentChatType = chatType;

                // The static current chat id and type are set just above, before startActivity, so
                // they already name this group when the chat screen starts.
                context.startActivity(intent);
                // 刷新一下list
                notifyDataSetChanged();
            }
        });

        return v;
    }

    public List<ReceivedMessageBodyBean> getGroups() {
        return groups;
    }

    /**
     * Copies the items instead of keeping the caller's list; null just clears it, and no redraw
     * happens here.
     */
    public void setGroups(List<ReceivedMessageBodyBean> groups) {
        this.groups.clear();
        if (groups != null) {
            this.groups.addAll(groups);
        }
    }

    private final class ViewHolder {
        TextView nameView;
        TextView memberCountView;
        TextView unreadCountView;
        ImageView avatarView;
        ImageView teamIconView;
    }
}
