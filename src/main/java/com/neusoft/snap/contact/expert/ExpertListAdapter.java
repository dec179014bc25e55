/*
 * Turns a list of expert groups into header rows and expert rows for the pinned-header list. Each
 * group gets a name header, or a separate header layout when it has no experts. Each expert row
 * shows an avatar, name, position and department, and opens the contact detail screen when
 * clicked. setData replaces the contents of the adapter's own list and refreshes the view. Avatars
 * load asynchronously through Universal Image Loader, and every avatar view is tagged with its URL
 * so results for recycled rows are ignored.
 */
package com.neusoft.snap.contact.expert;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.snap.contact.contactinfo.ContactDetailInfoActivity;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.views.ExpandableBaseAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 专家列表的适配器
 */
public class ExpertListAdapter extends ExpandableBaseAdapter {

    /**
     * The adapter's own list, created in the constructor and never reassigned; setData copies into
     * it instead of keeping the caller's list.
     */
    private List<ExpertGroupVO> groups;
    private Context context;
    private DisplayImageOptions imageOptions;

    public ExpertListAdapter(Context context) {
        super();
        this.context = context;

        groups = new ArrayList<>();

        // Shows the default person icon while an image loads and when the URI is empty, caches in
        // memory and on disk, and reduces memory with power-of-two downsampling and RGB_565, which
        // takes 2 bytes per pixel instead of the 4 bytes of ARGB_8888.
        imageOptions = new DisplayImageOptions.Builder()
                .showStubImage(0)
                .showImageOnLoading(R.drawable.icon_default_person_small)
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 设置数据
     *
     * @param groups
     */
    public void setData(List<ExpertGroupVO> groups) {
        // Clears and copies the elements, so later changes to the caller's list do not affect the
        // rows until setData is called again.
        if (this.groups != null) {
            this.groups.clear();
            this.groups.addAll(groups);
            notifyDataSetChanged();
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the child position itself rather than the expert object.
        return childPosition;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // With no groups loaded this returns 0 instead of indexing into an empty list.
        if (!groups.isEmpty())
            return groups.get(groupPosition).getExpertList().size();
        else
            return 0;
    }

    @Override
    public View getGroupView(int groupPosition, View convertView,
                             ViewGroup parent) {
        // Group headers are inflated fresh on every call and the passed convertView is not reused;
        // a group with at least one expert gets the titled header.
        if (getChildrenCount(groupPosition) > 0) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.groups_list_head, parent, false);

            TextView groupName = (TextView) convertView
                    .findViewById(R.id.group_head_name);
            groupName.setText(groups.get(groupPosition)
                    .getGroupName());
        } else {
            // An empty group gets the null-head layout with no name set.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.groups_list_null_head, parent, false);
        }

        return convertView;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             View convertView, ViewGroup parent) {
        // ViewHolder pattern: a new row is inflated and its four views are looked up once, and
        // recycled rows get them back from the tag.
        ViewHolder holder = null;
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_expert_list, parent, false);

            holder.avatar = (CircleImageView) convertView
                    .findViewById(R.id.expert_img);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.expert_name);
            holder.positionView = (TextView) convertView
                    .findViewById(R.id.expert_pos);
            holder.departmentView = (TextView) convertView
                    .findViewById(R.id.expert_dept);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows are filled from the group and child positions on every bind, so recycled views
        // always show the current expert's text.
        final ExpertVO expert = groups.get(groupPosition)
                .getExpertList().get(childPosition);

        holder.nameView.setText(expert.getUserName());
        holder.positionView.setText(expert.getPos());
        holder.departmentView.setText(expert.getDept());

        // 设置头像
        final String url = ImUrls.getMiddleAvatarUrl(expert.getUserId());
        final CircleImageView avatarView = holder.avatar;
        // The view is tagged with the URL it should show; the loader callbacks compare against
        // this tag.
        avatarView.setTag(url);

        // The image is requested only for a non-empty URL.
        if (!TextUtils.isEmpty(url))
            ImageLoader.getInstance().displayImage(
                    url,
                    avatarView,
                    imageOptions,
                    new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                            // 图片加载失败
                            if (imageUri.equals(avatarView.getTag())) {
                                // The failure fallback applies only when the view still belongs to
                                // the same URL; for example, if a row started loading expert A and
                                // was recycled for expert B, its tag is now B's URL and A's result
                                // is dropped.
                                avatarView
                                        .setImageResource(R.drawable.icon_default_person_small);
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                Bitmap loadedImage) {
                            // The same tag check keeps a late bitmap from appearing on a row that
                            // now shows another expert.
                            if (imageUri.equals(avatarView.getTag())) {
                                avatarView
                                        .setImageBitmap(loadedImage);
                            }
                        }

                    }
            );

        // A new listener is set on every bind and captures this bind's expert, so a click opens
        // the detail screen for the row's current user ID.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, ContactDetailInfoActivity.class);
                i.putExtra("userId", expert.getUserId());
                context.startActivity(i);
            }
        });

        return convertView;
    }

    /**
     * Holds the four child views found when the row was inflated.
     */
    class ViewHolder {
        CircleImageView avatar;
        TextView nameView;
        TextView positionView;
        TextView departmentView;
    }
}
