/*
 * Shows the users attached to one liked label as grid cells of avatar and name, and opens a user's
 * contact detail when a cell is tapped. getView binds each cell's user twice: once as displayed
 * data through the holder, and once as a keyed view tag that the shared click listener reads back.
 * Avatars load asynchronously through the Universal Image Loader singleton. A URL tag guards each
 * load so a recycled cell only takes its own image.
 */
package com.neusoft.snap.label;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class LikedUserAdapter extends BaseAdapter {

    private List<LabelLikedVO.LikedUser> likedUsers = new ArrayList<>();
    private ImageLoader imageLoader;

    private LayoutInflater inflater;
    private Context context;

    public LikedUserAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Replaces the whole user list with a copy of the given one and refreshes the grid.
     */
    public void setUsers(List<LabelLikedVO.LikedUser> users) {
        likedUsers.clear();
        likedUsers.addAll(users);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return likedUsers == null ? 0 : likedUsers.size();
    }

    @Override
    public Object getItem(int i) {
        return likedUsers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LikedUserViewHolder holder;
        if (view == null) {
            holder = new LikedUserViewHolder();
            View itemView = inflater.inflate(R.layout.item_label_liked_user_layout, viewGroup, false);
            holder.avatarView = itemView.findViewById(R.id.item_team_mem_info_img);
            holder.nameView = itemView.findViewById(R.id.item_team_mem_info_name);
            itemView.setTag(holder);
            view = itemView;
        } else {
            holder = (LikedUserViewHolder) view.getTag();
        }
        LabelLikedVO.LikedUser likedUser = likedUsers.get(i);

        // 加载头像
        final String avatarURL = ImUrls.getSmallAvatarUrl(likedUser.getId());
        holder.nameView.setVisibility(View.VISIBLE);
        holder.nameView.setText(likedUser.getName());
        holder.avatarView.setBackgroundResource(0);
        // 延迟加载时 使用，设置当前头像url为tag
        holder.avatarView.setTag(avatarURL);

        imageLoader.displayImage(avatarURL, holder.avatarView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // If the cell was reused for another user while loading, its tag now holds a
                // different URL and this result is ignored; otherwise a failure falls back to the
                // default small person icon.
                if (imageUri.equals(holder.avatarView.getTag())) {
                    holder.avatarView.setImageResource(R.drawable.icon_default_person_small);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (imageUri.equals(holder.avatarView.getTag())) {
                    holder.avatarView.setImageBitmap(loadedImage);
                }
            }
        });

        // The keyed tag R.id.tag_msg keeps the user separate from the plain tag holding the view
        // holder, so one view carries both.
        view.setTag(R.id.tag_msg, likedUser);
        view.setOnClickListener(userClickListener);

        return view;
    }

    /**
     * One listener instance serves every cell; it finds the tapped user from the view's keyed tag,
     * does nothing when none is set, and opens the detail screen with fromContact false.
     */
    private final View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LabelLikedVO.LikedUser likedUser = (LabelLikedVO.LikedUser) v.getTag(R.id.tag_msg);
            if (null != likedUser) {
                ContactHelper.ContactDetailParams contactDetailParams = new ContactHelper.ContactDetailParams();
                contactDetailParams.setUserId(likedUser.getId());
                contactDetailParams.setFromContact(false);
                ContactHelper.openContactDetail(context, contactDetailParams);
            }
        }
    };

    static class LikedUserViewHolder {
        CircleImageView avatarView;
        TextView nameView;
    }
}
