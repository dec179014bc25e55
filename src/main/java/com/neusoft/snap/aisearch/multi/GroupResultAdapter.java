/*
 * Shows a list of groups for MultiResultActivity, each row with the group name and an avatar
 * loaded by URL from the group id. Avatars load through the shared ImageLoader with options that
 * show the group placeholder while loading, for empty URIs and on failure, and cache in memory and
 * on disk. The adapter is the click listener of every row, and the bound AIGroupVO is stored as a
 * tag on the item_ai_root view. onClick passes the group's membership flag, id, type, name,
 * creator id and avatar URL to MessageUtils.openGroupDetail.
 */
package com.neusoft.snap.aisearch.multi;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class GroupResultAdapter extends RecyclerView.Adapter<GroupResultAdapter.GroupViewHolder> implements View.OnClickListener {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private List<AIGroupVO> groups;
    private DisplayImageOptions options;

    private Context context;
    private LayoutInflater inflater;

    public GroupResultAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // RGB_565 and power-of-two sampling decode avatars smaller and without alpha, which keeps
        // memory use low for a long list.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.chat_ai_multiple_group_icon)
                .showImageForEmptyUri(R.drawable.chat_ai_multiple_group_icon)
                .showImageOnFail(R.drawable.chat_ai_multiple_group_icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Replaces the list by reference and redraws all rows.
     */
    public void setData(List<AIGroupVO> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_ai_multi_result_layout, parent, false);
        view.setOnClickListener(this);
        GroupViewHolder holder = new GroupViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        final AIGroupVO group = groups.get(position);
        holder.rootView.setTag(group);
        // The avatar URL is derived from the group id and is the same URL handed to the group
        // detail on click.
        imageLoader.displayImage(ImUrls.getDiscussionGroupAvatarUrl(group.getGroupId()),
                holder.avatarView, options);
        holder.nameView.setText(group.getGroupName());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows until setData supplies one.
        return groups == null ? 0 : groups.size();
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        CircleImageView avatarView;
        TextView nameView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.item_ai_root);
            avatarView = (CircleImageView) itemView.findViewById(R.id.item_ai_avatar);
            nameView = (TextView) itemView.findViewById(R.id.item_ai_name);
        }
    }

    @Override
    public void onClick(View v) {
        // A view without a group tag is ignored.
        final AIGroupVO group = (AIGroupVO) v.getTag();
        if (group != null) {
            MessageUtils.openGroupDetail(context, group.isBelongFlag(), group.getGroupId(),
                    group.getGroupType(), group.getGroupName(), group.getCreatorId(),
                    ImUrls.getDiscussionGroupAvatarUrl(group.getGroupId()));
        }
    }
}
