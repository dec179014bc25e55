/*
 * Binds meeting members to list rows. The presenter creates one instance, passes it to the view,
 * and replaces its contents through setMembers whenever data arrives or the tab changes.
 * setMembers copies the given list into the adapter's own list and refreshes the ListView. Each
 * row shows an avatar loaded by URL and the member name, and for signed members only it also shows
 * the formatted sign-in time and a status icon.
 */
package com.neusoft.snap.activities.meetingsign;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.adapter.ViewHolder;
import com.neusoft.snap.utils.DateFormatter;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.nmaf.im.api.ImUrls;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MeetingSignMembersAdapter extends BaseAdapter {
    /**
     * 会议成员列表
     */
    List<MeetingSignMemberInfo> members;

    private Context context;
    private DisplayImageOptions imageOptions;

    public MeetingSignMembersAdapter(Context context) {
        this.context = context;
        this.members = new ArrayList<>();
        // One options object is shared by all rows. The default person icon stands in while
        // loading, for an empty URL and on failure, and bitmaps are cached in memory only, decoded
        // as RGB_565 and downsampled by powers of two.
        this.imageOptions = new DisplayImageOptions.Builder()
                .delayBeforeLoading(0)
                .showImageOnLoading(R.drawable.icon_default_person_small)
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever setMembers replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int curPosi = position;
        // Recycled rows are reused as they are, so every view below must be reset for the new
        // member, including its visibility.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.meeting_sign_mem_adapter_layout, null);
        }
        MeetingSignMemberInfo infoBean = members.get(curPosi);

        final CircleImageView icon = (CircleImageView) ViewHolder.findCachedView(convertView, R.id.meeting_sign_member_icon);
        if (icon != null) {
            String smallAvaterUrl = ImUrls.getSmallAvatarUrl(infoBean.getMemberId());
            // The tag records which URL this view currently wants; both callbacks compare the URL
            // they loaded against it, so a late result for a row that has since been recycled is
            // dropped.
            icon.setTag(smallAvaterUrl);
            ImageLoader.getInstance().displayImage(
                    smallAvaterUrl,
                    icon,
                    imageOptions,
                    new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // 只处理当前仍绑定该地址的头像，避免复用视图显示错位
                            if (imageUri.equals(icon.getTag())) {
                                icon.setBackgroundResource(R.drawable.icon_default_person_small);
                            }
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                            if (imageUri.equals(icon.getTag())) {
                                icon.setImageBitmap(loadedImage);
                            }
                        }
                    }
            );
        }

        TextView name = (TextView) ViewHolder.findCachedView(convertView, R.id.meeting_sign_member_name);
        if (name != null) {
            name.setText(infoBean.getMemberName());
        }

        TextView signedTimeText = (TextView) ViewHolder.findCachedView(convertView, R.id.meeting_sign_signed_time);
        ImageView statusImage = (ImageView) ViewHolder.findCachedView(convertView, R.id.meeting_signed_status_icon);
        // Status 1 shows the time and the icon; any other value hides both, which also clears what
        // a recycled signed row left visible.
        if (1 == infoBean.getSignedStatus()) {
            signedTimeText.setVisibility(View.VISIBLE);
            statusImage.setVisibility(View.VISIBLE);

            String signedTimeStr = infoBean.getSignedTime();
            if (signedTimeText != null) {
                if (!TextUtils.isEmpty(signedTimeStr)) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    // The time string is parsed as a long, formatted with the yyyy-MM-dd HH:mm
                    // pattern and inserted into the meeting_signed_time resource; a non-numeric
                    // value makes Long.valueOf throw NumberFormatException.
                    String signedTime = DateFormatter.formatDateTime(Long.valueOf(signedTimeStr), formatter).toString();
                    signedTimeStr = String.format(StringResources.getString(
                            R.string.meeting_signed_time), signedTime);
                } else {
                    // A signed member with no time shows the literal text 0.
                    signedTimeStr = "0";
                }

                signedTimeText.setText(signedTimeStr);
            }
        } else {
            signedTimeText.setVisibility(View.GONE);
            statusImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * 设置成员列表
     *
     * @param list 成员列表
     */
    public void setMembers(List<MeetingSignMemberInfo> list) {
        // Because the items are copied into the adapter's own list, later changes to the caller's
        // list do not reach the adapter until setMembers is called again.
        this.members.clear();
        this.members.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 释放资源
     */
    public void release() {
        //清理数据
        if (members != null) {
            // Called from the presenter's destroy. The list and context are dropped only when the
            // list still exists, so a second call does nothing.
            members.clear();
            members = null;
            context = null;
        }
    }
}
