/*
 * Shows a list of saved messages, choosing one of several row layouts for each item by parsing the
 * JSON in its message string. getItemViewType classifies the message. getView then reuses or
 * inflates a row with a matching view holder and binds the body for that type; every type except
 * the team row also gets a sender header from bindCommonHeader. While binding, getView writes
 * derived data (view type, text, file bean or article) back onto the CollectionResponse and tags
 * the row root with it. A tap then reaches onClick, which hands that enriched item to
 * CollectionDetailActivity. The whole list is replaced through setItems.
 */
package com.neusoft.snap.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.neusoft.libuicustom.SnapWrapLayout;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageMsgJsonBean;
import com.neusoft.snap.activities.account.CollectionDetailActivity;
import com.neusoft.snap.reponse.CollectionResponse;
import com.neusoft.snap.reponse.TeamDiscussContentResponse;
import com.neusoft.snap.reponse.team.inner.TeamDiscussContent;
import com.neusoft.snap.reponse.team.inner.TeamMainFeed;
import com.neusoft.snap.utils.DateUtils;
import com.neusoft.snap.utils.EmojiUtil;
import com.neusoft.snap.utils.JsonUtils;
import com.neusoft.snap.utils.SnapUtils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.vo.OfficialAccountsMsgVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is the click listener for every row root, so one instance serves all rows and tells
 * them apart only by the view id and the tag each bind step puts on the root.
 */
public class CollectionAdapter extends BaseAdapter implements OnClickListener {
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Shared Universal Image Loader singleton; it must be initialised with a configuration
     * elsewhere before displayImage is called, or the library throws.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Also used for picture-message thumbnails, so those show the default person icon while
     * loading.
     */
    private DisplayImageOptions avatarOptions;
    private DisplayImageOptions webUrlOptions;
    /**
     * Held by reference, not copied; edits to the caller's list appear only after setItems or
     * notifyDataSetChanged.
     */
    private List<CollectionResponse> items;

    public CollectionAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        // Both option sets cache in memory and on disk, decode with power-of-two subsampling and
        // use RGB_565 to roughly halve bitmap memory; the placeholder drawable is shown while
        // loading and for an empty URI.
        avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon_default_person_small)
                .showImageForEmptyUri(R.drawable.icon_default_person_small).cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();
        webUrlOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.item_collection_web_url)
                .showImageForEmptyUri(R.drawable.item_collection_web_url).cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void setItems(List<CollectionResponse> items) {
        this.items = items;
        // Makes the list view re-query getCount and rebind visible rows against the new list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the adapter can be attached before setItems is
        // called.
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // No bounds or null guard; the list view only asks for positions below getCount.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as id, so ids are not stable across setItems.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The list view requires every value from getItemViewType to lie in 0 to count minus 1;
        // the row types here run from 0 to 7.
        return 8;
    }

    /**
     * Derives the view type from the item's message JSON.
     */
    @Override
    public int getItemViewType(int position) {
        // Zero is the plain text row and is kept when no rule below matches or the JSON fails to
        // parse.
        int viewType = 0;
        String message = items.get(position).message;
        try {
            JSONObject msgJson = new JSONObject(message);
            // A "msgJson" key marks a rich message; only a top-level "type" of "url" turns it into
            // the web link row 6, otherwise it stays 0.
            if (msgJson.has("msgJson")) {
                if (msgJson.has("type") && TextUtils.equals(msgJson.getString("type"), "url")) {
                    viewType = 6;
                }
            } else if (msgJson.has("file")) {
                ReceivedMessageFileBean fileBean =
                        JsonUtils.fromJson(msgJson.get("file").toString(), ReceivedMessageFileBean.class);
                if (fileBean != null) {
                    if (TextUtils.equals(fileBean.getFrom(), "file")) {
                        viewType = 4;
                    } else if (TextUtils.equals(fileBean.getFrom(), "CloudFile")) {
                        viewType = 3;
                    } else if (TextUtils.equals(fileBean.getFrom(), "image")) {
                        viewType = 1;
                    }
                } else {
                    // When the file object does not map to a file bean, its "content" object is
                    // tried as an official-account article; success gives row 7.
                    OfficialAccountsMsgVO msgVO =
                            JsonUtils.fromJson(new JSONObject(msgJson.get("file").toString()).get("content").toString(), OfficialAccountsMsgVO.class);
                    if (msgVO != null) {
                        viewType = 7;
                    } else {
                        viewType = 0;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recomputed on each call; a recycled convertView always comes from a row of this same
        // type, which the holder casts below depend on.
        int viewType = getItemViewType(position);
        TextViewHolder textHolder = null;
        ImageViewHolder imageHolder = null;
        FileViewHolder fileHolder = null;
        TeamMainViewHolder teamMainHolder = null;
        WebUrlViewHolder webUrlHolder = null;
        // A new row is inflated against the parent for layout parameters but not attached, since
        // the list view attaches it; the holder is stored as the row's tag for reuse.
        if (convertView == null) {
            switch (viewType) {
                case 0: // 文字
                    textHolder = new TextViewHolder();
                    convertView = inflater.inflate(R.layout.item_collection_text, parent, false);
                    initCommonViews(convertView, textHolder);
                    TextView text = (TextView) convertView.findViewById(R.id.item_collect_text_content);
                    textHolder.text = text;
                    convertView.setTag(textHolder);
                    break;
                case 1: // 图片
                // Type 2 shares the picture layout and its holder.
                case 2:
                    imageHolder = new ImageViewHolder();
                    convertView = inflater.inflate(R.layout.item_collection_img, parent, false);
                    initCommonViews(convertView, imageHolder);
                    ImageView image = (ImageView) convertView.findViewById(R.id.item_collect_img_content);
                    imageHolder.image = image;
                    convertView.setTag(imageHolder);
                    break;
                case 3: // 文件
                case 4: // 语音
                // File, voice and official-account rows share one layout with an icon, a top line
                // and a bottom line.
                case 7://公众号
                    fileHolder = new FileViewHolder();
                    convertView = inflater.inflate(R.layout.item_collection_file, parent, false);
                    initCommonViews(convertView, fileHolder);
                    ImageView icon = (ImageView) convertView.findViewById(R.id.item_collect_file_icon);
                    TextView top = (TextView) convertView.findViewById(R.id.item_collect_file_top);
                    TextView bottom = (TextView) convertView.findViewById(R.id.item_collect_file_bottom);
                    fileHolder.icon = icon;
                    fileHolder.top = top;
                    fileHolder.bottom = bottom;
                    convertView.setTag(fileHolder);
                    break;
                // The team row uses its own holder that is not a CollectionViewHolder, so it gets
                // no common header.
                case 5: // team消息
                    teamMainHolder = new TeamMainViewHolder();
                    convertView = inflater.inflate(R.layout.item_team_main_layout, parent, false);
                    initTeamMainViews(teamMainHolder, convertView);
                    convertView.setTag(teamMainHolder);
                    break;
                case 6: // web链接
                    webUrlHolder = new WebUrlViewHolder();
                    convertView = inflater.inflate(R.layout.item_collection_web_url, parent, false);
                    initCommonViews(convertView, webUrlHolder);
                    TextView title2 = (TextView) convertView.findViewById(R.id.item_collect_web_url_title);
                    TextView url = (TextView) convertView.findViewById(R.id.item_collect_web_url_url);
                    TextView content = (TextView) convertView.findViewById(R.id.item_collect_web_url_content);
                    ImageView icon2 = (ImageView) convertView.findViewById(R.id.item_collect_web_url_icon);
                    webUrlHolder.title2 = title2;
                    webUrlHolder.url = url;
                    webUrlHolder.content = content;
                    webUrlHolder.icon = icon2;
                    convertView.setTag(webUrlHolder);
                    break;
            }
        } else {
            // Recycled row: each cast trusts that a given view type always stores the same holder
            // class as its tag.
            switch (viewType) {
                case 0:
                    textHolder = (TextViewHolder) convertView.getTag();
                    break;
                case 1:
                case 2:
                    imageHolder = (ImageViewHolder) convertView.getTag();
                    break;
                case 3:
                case 4:
                case 7:
                    fileHolder = (FileViewHolder) convertView.getTag();
                    break;
                case 5:
                    teamMainHolder = (TeamMainViewHolder) convertView.getTag();
                    break;
                case 6:
                    webUrlHolder = (WebUrlViewHolder) convertView.getTag();
                    break;
            }
        }

        CollectionResponse item = items.get(position);
        // Stores the derived type on the item, so the detail screen receives it through the tagged
        // item.
        item.collectType = viewType;
        try {
            // The message is parsed again here; a JSONException in any branch is only logged and
            // the row is still returned.
            JSONObject msgJson = new JSONObject(item.message);
            switch (viewType) {
                case 0: // 文字
                    bindCommonHeader(textHolder, item);
                    // getString throws if "msg" is absent, sending control to the catch.
                    String textMsg = msgJson.getString("msg");
                    textHolder.text.setText(textMsg);
                    item.textMsg = textMsg;
                    break;
                case 1: // 图片
                    bindCommonHeader(imageHolder, item);
                    ReceivedMessageFileBean msgFileBean =
                            JsonUtils.fromJson(msgJson.get("file").toString(), ReceivedMessageFileBean.class);
                    if (msgFileBean != null) {
                        imageLoader.displayImage(msgFileBean.getThumbnailPath(), imageHolder.image, avatarOptions);
                        // The parsed bean is kept on the item for the detail screen.
                        item.msgFileBean = msgFileBean;
                    }
                    break;
                case 2:
                    bindCommonHeader(imageHolder, item);
                    break;
                case 3: // 文件
                    bindCommonHeader(fileHolder, item);
                    ReceivedMessageFileBean fileBean =
                            JsonUtils.fromJson(msgJson.get("file").toString(), ReceivedMessageFileBean.class);
                    if (fileBean != null) {
                        fileHolder.icon.setImageResource(R.drawable.item_collection_file);
                        // A file named report.pdf is shown as 《report.pdf》.
                        String name = "《" + fileBean.getName() + "》";
                        fileHolder.top.setText(name);
                        String size = SnapUtils.formatFileSize(fileBean.getSize().longValue());
                        fileHolder.bottom.setText(size);
                        item.msgFileBean = fileBean;
                    }
                    break;
                case 4: // 语音
                    bindCommonHeader(fileHolder, item);
                    ReceivedMessageFileBean voiceBean =
                            JsonUtils.fromJson(msgJson.get("file").toString(), ReceivedMessageFileBean.class);
                    if (voiceBean != null) {
                        fileHolder.icon.setImageResource(R.drawable.item_collection_voice);
                        fileHolder.top.setText(R.string.collection_voice);
                        // A voice clip whose getSecond is 12 is shown as 12".
                        String second = voiceBean.getSecond() + "\"";
                        fileHolder.bottom.setText(second);
                        item.msgFileBean = voiceBean;
                    }
                    break;
                case 5: // team消息
                    TeamMainFeed feed = toTeamMainFeed(item);
                    bindTeamMain(teamMainHolder, feed);
                    break;
                case 6: // web链接
                    bindCommonHeader(webUrlHolder, item);
                    // The top-level "msg" holds the link text shown as the URL line; title,
                    // description and icon come from the nested "msgJson" object.
                    String url = msgJson.getString("msg");
                    ReceivedMessageMsgJsonBean jsonBean =
                            JsonUtils.fromJson(msgJson.get("msgJson").toString(), ReceivedMessageMsgJsonBean.class);
                    if (jsonBean != null) {
                        webUrlHolder.title2.setText(jsonBean.title);
                        webUrlHolder.url.setText(url);
                        webUrlHolder.content.setText(jsonBean.description);
                        imageLoader.displayImage(jsonBean.avatar, webUrlHolder.icon, webUrlOptions);
                    }
                    break;
                case 7://公众号
                    OfficialAccountsMsgVO msgVO =
                            JsonUtils.fromJson(new JSONObject(msgJson.get("file").toString()).get("content").toString(), OfficialAccountsMsgVO.class);
                    if (msgVO != null) {
                        // Must be set before bindCommonHeader, which reads
                        // item.articleVO.getPubAccountAvatar() when item.type is
                        // "public_account_article".
                        item.articleVO=msgVO;
                        bindCommonHeader(fileHolder, item);
                        fileHolder.root.setTag(item);
                        // The article's avatar value is turned into a full URL by ImUrls and
                        // loaded with the web link placeholder.
                        imageLoader.displayImage(ImUrls.getImageObtainUrl(msgVO.getAvatar()), fileHolder.icon, webUrlOptions);
                        fileHolder.top.setText(msgVO.getTitle());
                        fileHolder.bottom.setText(msgVO.getBrief());
                        break;
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Copies the sender fields and the nested message body into a feed; get and getString throw
     * JSONException when "msgJson" or "id" is absent, which getView catches.
     */
    private TeamMainFeed toTeamMainFeed(CollectionResponse response) throws JSONException {
        TeamMainFeed feed = new TeamMainFeed();
        feed.sourceUserId = response.sender;
        feed.sourceUserName = response.senderName;
        feed.sourceUserPosition = response.senderPosition;
        feed.sourceUserDept = response.senderDept;
        feed.sourceUserCompany = response.senderCompany;
        JSONObject msgJson = new JSONObject(response.message);
        JSONObject msgJsonJson = (JSONObject) msgJson.get("msgJson");
        if (msgJsonJson != null) {
            // The nested object is kept as a JSON string and parsed again into
            // TeamDiscussContentResponse by bindTeamMain.
            feed.bodyParameter = msgJsonJson.toString();
        }
        feed.teamId = response.discussionGroupId;
        feed.discussId = msgJson.getString("id");
        return feed;
    }

    private void bindTeamMain(TeamMainViewHolder holder, TeamMainFeed main) {
        // The root is tagged with the feed, not with a CollectionResponse.
        holder.root.setTag(main);
        String url = ImUrls.getSmallAvatarUrl(main.sourceUserId);
        imageLoader.displayImage(url, holder.head, avatarOptions);
        holder.one.setText(main.sourceUserName);
        holder.two.setText(main.sourceUserPosition);
        holder.icon.setVisibility(View.VISIBLE);
        // Company and department are joined only when both are present, for example "A" and "B"
        // become "A/B".
        if (!TextUtils.isEmpty(main.sourceUserCompany) && !TextUtils.isEmpty(main.sourceUserDept)) {
            String company = main.sourceUserCompany + "/" + main.sourceUserDept;
            holder.three.setText(company);
        }
        // A body without a content object leaves the text and image area as they were.
        TeamDiscussContentResponse discuss = JsonUtils.fromJson(main.bodyParameter, TeamDiscussContentResponse.class);
        if (discuss != null && discuss.content != null) {
            TeamDiscussContent content = discuss.content;
            // The discussion text is converted by EmojiUtil into a spannable, so emoji codes
            // render as images.
            SpannableString span = EmojiUtil.getEmojiSpannable(activity, content.text);
            holder.content.setText(span);
            if (!TextUtils.isEmpty(content.imgList) && content.imgList.split(",").length > 0) {
                holder.imgsLayout.setVisibility(View.VISIBLE);
                // Clears thumbnails from an earlier bind of this recycled row before adding new
                // ones.
                holder.imgsLayout.removeAllViews();
                String[] imgs = content.imgList.split(",");
                // Each comma-separated entry gets its own image view, for example "x,y" adds two,
                // each loaded from getMobileImageUrl with default display options.
                for (String img : imgs) {
                    ImageView image = new ImageView(activity);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.imgsLayout.addView(image);
                    imageLoader.displayImage(ImUrls.getMobileImageUrl(img), image);
                }
            } else {
                holder.imgsLayout.setVisibility(View.GONE);
            }
        }
        // The divider, praise and comment areas of the team layout are hidden in the saved-items
        // list.
        holder.line.setVisibility(View.GONE);
        holder.praiseLayout.setVisibility(View.GONE);
        holder.commentLayout.setVisibility(View.GONE);
    }

    /**
     * Tags the root with the item so onClick can open it, then fills the avatar, name, position,
     * group, time and remark fields.
     */
    private void bindCommonHeader(CollectionViewHolder holder, CollectionResponse item) {
        holder.root.setTag(item);
        String headUrl;
        // A public-account article shows the account's avatar and the item's introduce text; every
        // other item shows the sender's avatar and department.
        if (TextUtils.equals(item.type, "public_account_article")) {
            headUrl = ImUrls.getUserMiddleAvatarUrl(item.articleVO.getPubAccountAvatar());
            holder.dept.setVisibility(View.VISIBLE);
            holder.dept.setText(item.introduce);
        } else {
            headUrl = ImUrls.getMiddleAvatarUrl(item.sender);
            holder.dept.setVisibility(View.VISIBLE);
            holder.dept.setText(item.senderDept);
        }
        // A null or empty group name becomes an empty string, so a recycled row's earlier group
        // name is overwritten.
        String teamText = TextUtils.isEmpty(item.discussionGroupName) ? "" : item.discussionGroupName;
        String p = item.senderPosition;
        String name = item.senderName;
        imageLoader.displayImage(headUrl, holder.head, avatarOptions);
        holder.title.setText(name);
        holder.position.setText(p);
        holder.teamText.setText(teamText);
        // Each known group type picks its own icon; any other type hides the icon.
        if (TextUtils.equals("teamGroup", item.type)) {
            holder.teamIcon.setVisibility(View.VISIBLE);
            holder.teamIcon.setBackgroundResource(R.drawable.team_icon_im_list_item);
        } else if (TextUtils.equals("groupMeeting", item.type)) {
            holder.teamIcon.setVisibility(View.VISIBLE);
            holder.teamIcon.setBackgroundResource(R.drawable.meeting_group_icon);
        } else if (TextUtils.equals("groupActivity", item.type)) {
            holder.teamIcon.setVisibility(View.VISIBLE);
            holder.teamIcon.setBackgroundResource(R.drawable.exercise_group_icon);
        } else if (TextUtils.equals("groupCourse", item.type)) {
            holder.teamIcon.setVisibility(View.VISIBLE);
            holder.teamIcon.setBackgroundResource(R.drawable.group_type_party_lecture);
        } else {
            holder.teamIcon.setVisibility(View.GONE);
        }
        // The timestamp is formatted with DATE_FORMAT_2 and prefixed with the localized
        // collection_from string.
        String time = activity.getString(R.string.collection_from)
                + DateUtils.formatTimestamp(item.time, DateUtils.DATE_FORMAT_2);
        holder.time.setText(time);
        // Only the first remark is shown; a null list, an empty list or a blank first entry hides
        // both the remark and its divider.
        if (item.remarks != null && item.remarks.size() > 0 && !TextUtils.isEmpty(item.remarks.get(0))) {
            String remark = activity.getString(R.string.collection_ps) + item.remarks.get(0);
            holder.remark.setText(remark);
            holder.remark.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.VISIBLE);
        } else {
            holder.remark.setVisibility(View.GONE);
            holder.line.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the shared header views; it must run on a new row before bindCommonHeader touches
     * the holder fields.
     */
    private void initCommonViews(View convertView, CollectionViewHolder holder) {
        holder.root = (LinearLayout) convertView.findViewById(R.id.item_collect_root);
        // Registers the adapter as the click listener; the item tag is added later in
        // bindCommonHeader.
        holder.root.setOnClickListener(this);
        holder.head = (ImageView) convertView.findViewById(R.id.item_collect_head);
        holder.title = (TextView) convertView.findViewById(R.id.item_collect_title);
        holder.position = (TextView) convertView.findViewById(R.id.item_collect_position);
        holder.teamText = (TextView) convertView.findViewById(R.id.item_collect_team_text);
        holder.teamIcon = (ImageView) convertView.findViewById(R.id.item_collect_team_icon);
        holder.dept = (TextView) convertView.findViewById(R.id.item_collect_dept);
        holder.time = (TextView) convertView.findViewById(R.id.item_collect_time);
        holder.line = convertView.findViewById(R.id.item_collect_line);
        holder.remark = (TextView) convertView.findViewById(R.id.item_collect_remark);
    }

    private void initTeamMainViews(TeamMainViewHolder holder, View convertView) {
        holder.root = (LinearLayout) convertView.findViewById(R.id.item_team_main_root);
        // Registers the same listener on the team row root, whose id is item_team_main_root.
        holder.root.setOnClickListener(this);
        holder.head = (CircleImageView) convertView.findViewById(R.id.item_team_main_head_img);
        holder.one = (TextView) convertView.findViewById(R.id.item_team_main_one);
        holder.two = (TextView) convertView.findViewById(R.id.item_team_main_two);
        holder.icon = (ImageView) convertView.findViewById(R.id.item_team_main_icon);
        holder.date = (TextView) convertView.findViewById(R.id.item_team_main_date);
        holder.three = (TextView) convertView.findViewById(R.id.item_team_main_three);
        holder.content = (TextView) convertView.findViewById(R.id.item_team_main_content);
        holder.imgsLayout = (SnapWrapLayout) convertView.findViewById(R.id.item_team_main_imgs_layout);
        holder.praiseLayout = (LinearLayout) convertView.findViewById(R.id.item_team_main_praise_layout);
        holder.praiseIcon = (ImageView) convertView.findViewById(R.id.item_team_main_praise_iv);
        holder.praiseNum = (TextView) convertView.findViewById(R.id.item_team_main_praise_num);
        holder.commentNum = (TextView) convertView.findViewById(R.id.item_team_main_comment_num);
        holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.item_team_main_comment_layout);
        holder.line = convertView.findViewById(R.id.item_team_main_line);
    }

    @Override
    public void onClick(View v) {
        // Only views with the common header root id are handled; their tag is the
        // CollectionResponse carrying the fields filled in during getView, passed on under the
        // "COLLECTION_DETAIL" extra.
        if (v.getId() == R.id.item_collect_root) {
            CollectionResponse item = (CollectionResponse) v.getTag();
            if (item != null) {
                Intent intent = new Intent(activity, CollectionDetailActivity.class);
                intent.putExtra("COLLECTION_DETAIL", item);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Views common to every row that shows a sender header; the type-specific holders extend it so
     * bindCommonHeader and initCommonViews can take any of them.
     */
    static class CollectionViewHolder {
        LinearLayout root;
        ImageView head;
        TextView title;
        TextView position;
        TextView teamText;
        ImageView teamIcon;
        TextView dept;
        TextView time;
        View line;
        TextView remark;
    }

    private static class TextViewHolder extends CollectionViewHolder {
        TextView text;
    }

    private static class ImageViewHolder extends CollectionViewHolder {
        ImageView image;
    }

    private static class FileViewHolder extends CollectionViewHolder {
        ImageView icon;
        TextView top;
        TextView bottom;
    }

    /**
     * Holds the team discussion layout's views, filled by initTeamMainViews and bound by
     * bindTeamMain.
     */
    private static class TeamMainViewHolder {
        LinearLayout root;
        CircleImageView head;
        TextView one;
        TextView two;
        ImageView icon;
        TextView date;
        TextView three;
        TextView content;
        SnapWrapLayout imgsLayout;
        LinearLayout praiseLayout;
        ImageView praiseIcon;
        TextView praiseNum;
        LinearLayout commentLayout;
        TextView commentNum;
        View line;
    }

    /**
     * Adds the link title, URL line, description and icon to the common header views.
     */
    private static class WebUrlViewHolder extends CollectionViewHolder {
        TextView title2;
        TextView url;
        TextView content;
        ImageView icon;
    }

}
