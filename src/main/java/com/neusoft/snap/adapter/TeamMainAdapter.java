/*
 * Renders a team's main feed of discussion and meeting entries, each with like and comment
 * counters. getView tags the root and comment areas with the feed, and the like area with a
 * FeedTag holding feed and holder. The single onClick handler then gets its data from the clicked
 * view. Root or comment clicks open the detail screen with the team id from setTeamId. A like
 * click sends a support or cancel request and, on success, flips the like state and count in
 * place. Entry bodies arrive as JSON strings in bodyParameter and are parsed on every bind.
 */
package com.neusoft.snap.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapWrapLayout;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.activities.group.team.TeamDiscussDetailActivity;
import com.neusoft.snap.reponse.TeamDiscussContentResponse;
import com.neusoft.snap.reponse.TeamMeetContent;
import com.neusoft.snap.reponse.team.inner.TeamDiscussContent;
import com.neusoft.snap.reponse.team.inner.TeamMainFeed;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.EmojiUtil;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.NetworkUtils;
import com.neusoft.snap.utils.RequestHelper;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamMainAdapter extends BaseAdapter implements View.OnClickListener {

    private List<TeamMainFeed> feeds;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Set through setTeamId and passed to the detail screen; it stays null until set.
     */
    private String teamId;

    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public TeamMainAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        // The default person icon shows while loading, for an empty URI and on failure, and images
        // are cached in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default_person_small)
                .showImageForEmptyUri(R.drawable.icon_default_person_small)
                .showImageOnFail(R.drawable.icon_default_person_small)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public void setFeeds(List<TeamMainFeed> feeds) {
        this.feeds = feeds;
        notifyDataSetChanged();
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    @Override
    public int getCount() {
        return feeds == null ? 0 : feeds.size();
    }

    @Override
    public Object getItem(int position) {
        return feeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MainViewHolder holder = null;
        if (convertView == null) {
            holder = new MainViewHolder();
            convertView = inflater.inflate(R.layout.item_team_main_layout, parent, false);

            bindViews(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (MainViewHolder) convertView.getTag();
        }

        TeamMainFeed feed = feeds.get(position);
        // Tags are reset on every bind, because a recycled row must point its click targets at the
        // feed it now shows.
        holder.rootLayout.setTag(feed);

        // The like area also carries the holder so toggleLike can update the icon and count
        // without another getView.
        FeedTag feedTag = new FeedTag();
        feedTag.feed = feed;
        feedTag.holder = holder;
        holder.praiseLayout.setTag(feedTag);
        holder.commentLayout.setTag(feed);

        bindFeed(holder, feed);
        return convertView;
    }

    private void bindFeed(MainViewHolder holder, TeamMainFeed feed) {
        // "discussion" shows the image strip and author details, and "meeting" hides the strip and
        // reads the meeting JSON. Any other feedType runs neither binder, so only the like icon
        // and counters below are refreshed.
        if(TextUtils.equals(feed.feedType, "discussion")) {
            holder.imagesLayout.setVisibility(View.VISIBLE);
            bindDiscussion(holder, feed);
        } else if(TextUtils.equals(feed.feedType, "meeting")) {
            holder.imagesLayout.setVisibility(View.GONE);
            bindMeeting(holder, feed.bodyParameter);
        }

        int praiseRes = feed.likeStatus ? R.drawable.team_praise : R.drawable.team_unpraise;
        holder.praiseIcon.setBackgroundResource(praiseRes);

        holder.praiseCount.setText(String.valueOf(feed.likeCount));
        holder.commentCount.setText(String.valueOf(feed.commentCount));


    }

    private void bindMeeting(MainViewHolder holder, String meetBody) {
        TeamMeetContent meet = JsonUtils.fromJson(meetBody, TeamMeetContent.class);
        // When fromJson returns null none of the row's views are updated.
        if(meet != null) {
            String iconUrl = "";
            // 按会议状态选择图标
            if (meet.meetingSwitch.equals("0")) {
                iconUrl = "drawable://" + R.drawable.icon_meeting_not_start;
            } else if (meet.meetingSwitch.equals("2")) {
                iconUrl = "drawable://" + R.drawable.icon_meeting_over;
            } else {
                iconUrl = "drawable://" + R.drawable.icon_meeting_ing;
            }

            imageLoader.displayImage(iconUrl, holder.avatar, displayOptions);
            holder.nameView.setText(meet.meetingName);
            holder.positionView.setText(meet.userName);
            holder.dateView.setText(DateUtils.formatTimestamp(meet.createTime, "MM-dd HH:mm"));
            // For meetings the company line carries the meeting time then the place, e.g. 05-12
            // 09:30 followed by the place text.
            String cpDept = DateUtils.formatTimestamp(meet.time, "MM-dd HH:mm") + " " + meet.place;
            holder.companyView.setText(cpDept);
            holder.contentView.setText(meet.contentDisplay);
        }
    }

    private void bindDiscussion(MainViewHolder holder, TeamMainFeed feed) {
        String avatarUrl = ImUrls.getSmallAvatarUrl(feed.sourceUserId);
        imageLoader.displayImage(avatarUrl, holder.avatar, displayOptions);
        holder.nameView.setText(feed.sourceUserName);
        holder.positionView.setText(feed.sourceUserPosition);
        // createTime is a numeric string here, and Long.valueOf throws NumberFormatException if it
        // is not.
        holder.dateView.setText(DateUtils.formatTimestamp(Long.valueOf(feed.createTime), "MM-dd HH:mm"));

        // Company and department are joined with a slash, e.g. "Sales/East".
        String cpDept = feed.sourceUserCompany + "/" + feed.sourceUserDept;
        holder.companyView.setText(cpDept);

        TeamDiscussContentResponse response = JsonUtils.fromJson(feed.bodyParameter, TeamDiscussContentResponse.class);
        if(response != null && response.content != null) {
            TeamDiscussContent content = response.content;
            SpannableString spannableString = EmojiUtil.getEmojiSpannable(context, content.text);
            holder.contentView.setText(spannableString);
            // Cleared first because a recycled row may still hold another feed's images.
            holder.imagesLayout.removeAllViews();
            // split drops trailing empty parts, so "a.jpg,b.jpg" adds two image views while ","
            // gives an empty array and hides the strip.
            if(!TextUtils.isEmpty(content.imgList) && content.imgList.split(",").length > 0) {

                holder.imagesLayout.setVisibility(View.VISIBLE);
                if(holder.imagesLayout.getChildCount() == 0) {
                    String[] imgs = content.imgList.split(",");
                    for(String imgUrl: imgs) {
                        ImageView imageView = new ImageView(context);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        holder.imagesLayout.addView(imageView);
                        // Each list entry is turned into a mobile image URL before loading.
                        imageLoader.displayImage(ImUrls.getMobileImageUrl(imgUrl), imageView);
                    }
                }
            } else {
                holder.imagesLayout.setVisibility(View.GONE);
            }

        }
    }

    private void bindViews(MainViewHolder holder, View root) {
        holder.rootLayout = (LinearLayout) root.findViewById(R.id.item_team_main_root);

        holder.avatar = (CircleImageView) root.findViewById(R.id.item_team_main_head_img);
        holder.nameView = (TextView) root.findViewById(R.id.item_team_main_one);
        holder.positionView = (TextView) root.findViewById(R.id.item_team_main_two);
        holder.dateView = (TextView) root.findViewById(R.id.item_team_main_date);
        holder.companyView = (TextView) root.findViewById(R.id.item_team_main_three);
        holder.contentView = (TextView) root.findViewById(R.id.item_team_main_content);
        holder.imagesLayout = (SnapWrapLayout) root.findViewById(R.id.item_team_main_imgs_layout);

        holder.praiseLayout = (LinearLayout) root.findViewById(R.id.item_team_main_praise_layout);
        holder.praiseIcon = (ImageView) root.findViewById(R.id.item_team_main_praise_iv);
        holder.praiseCount = (TextView) root.findViewById(R.id.item_team_main_praise_num);

        holder.commentCount = (TextView) root.findViewById(R.id.item_team_main_comment_num);
        holder.commentLayout = (LinearLayout) root.findViewById(R.id.item_team_main_comment_layout);

        // The adapter listens on all three areas, and onClick tells them apart by view id.
        holder.rootLayout.setOnClickListener(this);
        holder.praiseLayout.setOnClickListener(this);
        holder.commentLayout.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_team_main_root:
            case R.id.item_team_main_comment_layout:{
                // Root and comment layout both carry the TeamMainFeed tag set in getView.
                TeamMainFeed feed = (TeamMainFeed) v.getTag();
                Intent intent = new Intent(context, TeamDiscussDetailActivity.class);
                intent.putExtra("TEAM_TEAM_ID", teamId);
                intent.putExtra("TEAM_DISCUSS_ID", feed.id);
                // TEAM_TYPE is true for discussions and false for meetings or any other type.
                intent.putExtra("TEAM_TYPE", TextUtils.equals(feed.feedType, "discussion"));
                context.startActivity(intent);
            }
            break;
            case R.id.item_team_main_praise_layout: {
                if(NetworkUtils.isNetworkAvailable()) {
                    // The like area's tag is the FeedTag set in getView, giving both the feed and
                    // the holder that shows it.
                    FeedTag tag = (FeedTag) v.getTag();
                    toggleLike(tag.feed, tag.holder);
                } else {
                    ToastUtils.showToastOnUiThread(context, context.getString(R.string.network_error));
                }
            }
            break;
        }
    }

    private void toggleLike(final TeamMainFeed feed, final MainViewHolder holder) {
        RequestParams params = new RequestParams();
        params.put("resourceId", feed.id);

        // The current state picks the endpoint: a liked feed calls the cancel URL, an unliked one
        // the support URL.
        String url = feed.likeStatus? ImUrls.getCancelSupportUrl(): ImUrls.getDiscussionSupportUrl();
        RequestHelper.postWithTenantParam(url, params, new JsonResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A response without "code" throws JSONException, which is only printed, and
                    // the row stays unchanged.
                    String code = response.getString("code");
                    // Only code "0" counts as success, and the local state is flipped rather than
                    // reloaded: an unliked feed with 5 likes becomes liked with 6, and a liked one
                    // with 5 becomes unliked with 4.
                    if(TextUtils.equals(code, "0")) {
                        feed.likeStatus = !feed.likeStatus;
                        int praiseRes = feed.likeStatus ? R.drawable.team_praise : R.drawable.team_unpraise;
                        holder.praiseIcon.setBackgroundResource(praiseRes);
                        feed.likeCount += feed.likeStatus ? 1 : -1;
                        holder.praiseCount.setText(String.valueOf(feed.likeCount));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On failure the response content is shown as a toast, and the feed and icon stay
                // as they were.
                ToastUtils.showToastOnUiThread(context, content);
            }
        });

    }

    /**
     * Pairs a feed with the holder showing it, so the like click can update both.
     */
    class FeedTag {
        TeamMainFeed feed;
        MainViewHolder holder;
    }
    /**
     * Holds every view of a row, found once in bindViews and reused when the row is recycled.
     */
    static class MainViewHolder {
        LinearLayout rootLayout;
        CircleImageView avatar;
        TextView nameView;
        TextView positionView;
        TextView dateView;
        TextView companyView;
        TextView contentView;
        SnapWrapLayout imagesLayout;
        LinearLayout praiseLayout;
        ImageView praiseIcon;
        TextView praiseCount;
        LinearLayout commentLayout;
        TextView commentCount;
    }
}
