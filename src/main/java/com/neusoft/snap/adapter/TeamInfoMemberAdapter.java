/*
 * Shows team members, where a row with an empty userId works as the add-member cell. That cell
 * hides the name and permission icon and shows the add-member drawable. Member rows show the name,
 * a no-permission icon when MessageUtils.isAcceptable rejects imPermit, and the small avatar for
 * the user id. Each avatar load tags the view with the URI it asked for. Both load callbacks
 * compare against that tag before touching the image.
 */
package com.neusoft.snap.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.snap.reponse.team.inner.TeamInfoMember;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class TeamInfoMemberAdapter extends BaseAdapter {
    private List<TeamInfoMember> members;
    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public TeamInfoMemberAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setMembers(List<TeamInfoMember> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null-safe so the adapter can be attached before setMembers is called.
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
        // Final so the anonymous loading listeners below can reach the holder.
        final MemberViewHolder holder;
        if (convertView == null) {
            holder = new MemberViewHolder();
            convertView = inflater.inflate(R.layout.item_team_info_member_layout, parent, false);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.item_team_mem_info_img);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_team_mem_info_name);
            holder.permissionIcon = (ImageView)convertView.findViewById(R.id.im_no_permission_img);
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }

        TeamInfoMember member = members.get(position);
        // TextUtils.isEmpty treats both null and "" as the add-member cell.
        if (TextUtils.isEmpty(member.userId)) {
            holder.nameView.setVisibility(View.GONE);
            holder.permissionIcon.setVisibility(View.GONE);
            // Clears any background left on the avatar by a recycled row.
            holder.avatar.setBackgroundResource(0);
            // The tag records which URI this view now expects; if the row is recycled for another
            // member before the load finishes, the tag changes and the late callback is ignored.
            holder.avatar.setTag("drawable://" + R.drawable.icon_add_member);
            imageLoader.displayImage("drawable://" + R.drawable.icon_add_member, holder.avatar, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // A failed load falls back to the plain add icon, but only while the view
                    // still expects this URI.
                    if(s.equals(holder.avatar.getTag())) {
                        holder.avatar.setImageResource(R.drawable.icon_add);
                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if(s.equals(holder.avatar.getTag())) {
                        holder.avatar.setImageBitmap(bitmap);
                    }
                }
            });
        } else {
            String avatarUrl = ImUrls.getSmallAvatarUrl(member.userId);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(member.name);
            // The no-permission icon is shown only when imPermit is not accepted, and is set both
            // ways because rows are recycled.
            if (MessageUtils.isAcceptable(member.imPermit) == false) {
                holder.permissionIcon.setVisibility(View.VISIBLE);
            } else {
                holder.permissionIcon.setVisibility(View.GONE);
            }

            holder.avatar.setBackgroundResource(0);
            // Set before displayImage so the callbacks below can tell whether the view still
            // belongs to this member.
            holder.avatar.setTag(avatarUrl);
            imageLoader.displayImage(avatarUrl, holder.avatar, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    if(s.equals(holder.avatar.getTag())) {
                        // A failed load shows the default person icon.
                        holder.avatar.setImageResource(R.drawable.icon_default_person_small);
                    }
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    if(s.equals(holder.avatar.getTag())) {
                        holder.avatar.setImageBitmap(bitmap);
                    }
                }
            });

        }


        return convertView;
    }

    static class MemberViewHolder {
        CircleImageView avatar;
        TextView nameView;
        ImageView permissionIcon;
    }
}
