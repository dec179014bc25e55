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
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.snap.activities.im.ChatActivity;
import com.neusoft.snap.reponse.team.inner.TeamMeetingReadMember;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 会议阅读情况成员适配器
 */
public class TeamMemberReadAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Held by reference, not copied. A null list counts as zero rows.
     */
    private List<TeamMeetingReadMember> members;

    private ImageLoader imageLoader = ImageLoader.getInstance();

    private Context context = null;

    public void setMembers(List<TeamMeetingReadMember> members) {
        this.members = members;

        notifyDataSetChanged();
    }

    public TeamMemberReadAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_team_info_member_layout, parent, false);

            holder = new MemberViewHolder();

            holder.avatarView = (CircleImageView) convertView.findViewById(R.id.item_team_mem_info_img);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_team_mem_info_name);
            holder.readStatusView = (ImageView)convertView.findViewById(R.id.meet_has_read);

            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }

        final TeamMeetingReadMember member = members.get(position);
        String avatarUrl;

        // 显示添加按钮
        if (TextUtils.isEmpty(member.memberId)) {
            // An entry with a null or empty memberId gets this fixed drawable URI and shows no
            // name or read mark.
            avatarUrl = "drawable://" + R.drawable.icon_add_member;
            holder.nameView.setVisibility(View.GONE);
            holder.readStatusView.setVisibility(View.GONE);
        }
        // 显示姓名和头像
        else {
            //待阅标识
            if (member.readedStatus.equals("1")){//已阅
                // readedStatus must not be null. "1" shows the read mark, and any other value
                // hides it.
                holder.readStatusView.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(null);
            }else {
                holder.readStatusView.setVisibility(View.GONE);
                // Only unread members get a click handler. It opens a one-to-one chat with that
                // member.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context, ChatActivity.class);
                        intent.putExtra("name", member.memberName);
                        intent.putExtra("userId", member.memberId);
                        // The current chat target is set before startActivity, so it already names
                        // this member when ChatActivity opens.
                        ImHelper.currentChatId = member.memberId;
                        ImHelper.currentChatType = "user";
                        context.startActivity(intent);
                    }
                });
            }

            avatarUrl = ImUrls.getAvatarPath(member.memberId);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(member.memberName);
        }

        // Both branches set an image here, so a recycled row never keeps the previous avatar.
        imageLoader.displayImage(avatarUrl, holder.avatarView);

        return convertView;
    }

    static class MemberViewHolder {
        CircleImageView avatarView;

        TextView nameView;

        ImageView readStatusView;
    }
}
