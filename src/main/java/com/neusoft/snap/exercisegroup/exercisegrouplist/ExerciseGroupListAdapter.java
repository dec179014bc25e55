/*
 * Backs the exercise group ListView with an in-memory list that the presenter replaces through
 * updateGroups or trims through removeGroup. Each row shows a round avatar loaded by a URL built
 * from the group id, the group name and a formatted chat time. Tapping a row opens the group chat
 * for the item stored in that row's tag. release is called from the presenter's onDestroy; after
 * it the list is null, so updateGroups and removeGroup do nothing.
 */
package com.neusoft.snap.exercisegroup.exercisegrouplist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.snap.adapter.ViewHolder;
import com.neusoft.snap.exercisegroup.ExerciseGroupChatActivity;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExerciseGroupListAdapter extends BaseAdapter{
    
    private List<ExerciseListItemInfo> groups;
    
    private Context context;
    
    private DisplayImageOptions imageOptions;
    
    public ExerciseGroupListAdapter(Context context){
        this.context = context;
        this.groups = new ArrayList<>();

        // One shared option set: the meeting icon shows while loading, for an empty URL and on
        // failure; images are cached in memory only and decoded as RGB_565 with power-of-two
        // subsampling to keep bitmaps small.
        imageOptions = new DisplayImageOptions.Builder()
                .delayBeforeLoading(0)
                .showImageOnLoading(R.drawable.icon_meeting)
                .showImageForEmptyUri(R.drawable.icon_meeting)
                .showImageOnFail(R.drawable.icon_meeting)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
    
    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when items are removed.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every field below is set again for each item to avoid showing the
        // previous item's data.
        if(convertView == null){
            convertView = View.inflate(context, R.layout.adapter_exercise_list_item, null);
        }

        ExerciseListItemInfo exerciseListItemInfo = groups.get(position);

        // 头像
        final CircleImageView avatar = (CircleImageView) ViewHolder.findCachedView(convertView, R.id.exercise_list_item_icon);
        // 1.组的ID；
        final String avatarUrl = ImUrls.getDiscussionGroupAvatarUrl(exerciseListItemInfo.getGroupId());
        // The URL tag marks which request the recycled avatar now belongs to; the listeners
        // compare against it so a slow load for an earlier item cannot overwrite the avatar of the
        // row now shown.
        avatar.setTag(avatarUrl);
        ImageLoader.getInstance().displayImage(avatarUrl, avatar, imageOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // 判断加载后的图片是否是显示中的图片
                if (imageUri.equals(avatar.getTag())) {
                    avatar.setBackgroundResource(R.drawable.icon_meeting);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // 判断加载后的图片是否是显示中的图片
                if (imageUri.equals(avatar.getTag())) {
                    avatar.setImageBitmap(loadedImage);
                }
            }
        });

        // 名称
        TextView name = (TextView) ViewHolder.findCachedView(convertView, R.id.exercise_list_item_name);
        String groupName = exerciseListItemInfo.getName();
        // A null or empty name becomes an empty string so a recycled row never keeps the previous
        // group's name.
        if(TextUtils.isEmpty(groupName)){
            name.setText("");
        }else{
            name.setText(groupName);
        }

        // 活动时间
        String activityTime = DateUtils.formatTimestamp(exerciseListItemInfo.getChatTime(), DateUtils.DATE_FORMAT_1);
        // The shown time comes from getChatTime, formatted with DATE_FORMAT_1.
        TextView createTime = (TextView) ViewHolder.findCachedView(convertView,R.id.exercise_list_item_create_time);
        createTime.setText(activityTime);

        // 绑定数据
        convertView.setTag(R.id.tag_msg, exerciseListItemInfo);

        // 添加点击跳转到详情监听。
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read from the view tag at click time rather than captured, so a
                // recycled row opens the item it was last bound to.
                ExerciseListItemInfo tmp = (ExerciseListItemInfo) v.getTag(R.id.tag_msg);
                Intent i = new Intent();
                i.putExtra("discussionGroupId", tmp.getGroupId());
                i.putExtra("name", tmp.getName());
                i.putExtra("creatorId", tmp.getCreatorId());
                i.putExtra("team_group_avatar", tmp.getAvatar());
                i.setClass(context, ExerciseGroupChatActivity.class);
                // Records the open chat globally before starting it; the type string is the same
                // one the list activity filters group messages on.
                ImHelper.currentChatId = tmp.getGroupId();
                ImHelper.currentChatType = "groupActivity";
                context.startActivity(i);
            }
        });

        return convertView;
    }

    /**
     * Contents are replaced in place, so the adapter keeps reading the same list object; a null
     * argument would make addAll throw.
     */
    public void updateGroups(List<ExerciseListItemInfo> groups){
        if(this.groups != null){
            this.groups.clear();
            this.groups.addAll(groups);
            notifyDataSetChanged();
        }
    }

    public void removeGroup(String groupId){
        if(this.groups != null){
            // Removing through the iterator allows deletion during the walk; every matching entry
            // is removed, not only the first.
            Iterator<ExerciseListItemInfo> iterator = this.groups.iterator();
            while(iterator.hasNext()){
                ExerciseListItemInfo current = iterator.next();
                // TextUtils.equals also treats two nulls as equal.
                if(TextUtils.equals(groupId, current.getId())){
                    iterator.remove();
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Clears and drops the list, context and options; the adapter is not meant to be shown again
     * afterwards.
     */
    public void release(){
        if(groups != null){
            groups.clear();
            groups = null;
        }

        context = null;
        imageOptions = null;
    }
}
