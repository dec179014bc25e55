/*
 * Binds a list of group search results to list rows. Each row highlights the search keyword in the
 * group name and in the joined names of matched members, and loads the group avatar through
 * ImageLoader. setGroups replaces the list and keyword and resets check marks, and getView
 * rebuilds every part of a row's state because rows are recycled. Depending on the selectable flag
 * given at construction, a row click either toggles a check mark kept in checkedState by group id
 * and reports it through OnSelectListener, or opens the matching chat screen or the join request
 * screen. syncSelected, setSelectedItems and deselectItem keep those check marks in line with
 * selections held elsewhere.
 */
package com.neusoft.snap.search.group;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.snap.activities.im.ApplyGroupActivity;
import com.neusoft.snap.activities.im.TalkGroupChatActivity;
import com.neusoft.snap.exercisegroup.ExerciseGroupChatActivity;
import com.neusoft.snap.meetinggroup.MeetingGroupChatActivity;
import com.neusoft.snap.partylecture.PartyLectureGroupChatActivity;
import com.neusoft.snap.utils.StringResources;
import com.neusoft.snap.vo.SelectBaseVO;
import com.neusoft.snap.vo.TalkGroupVO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupSearchAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Built once in the constructor. The default group icon serves as the placeholder while
     * loading and for an empty URL, and RGB_565 decoding uses two bytes per pixel instead of four.
     */
    private DisplayImageOptions displayOptions;
    ImageLoader imageLoader;

    /**
     * When true, the check icon is hidden and a click only reports checked=false without toggling.
     * When false, the icon shows and clicks toggle it. This matters only when selectable is true,
     * since other rows get the navigation listener instead.
     */
    private boolean selectMode = true;
    private OnSelectListener onSelectListener;
    /**
     * The keyword from the last setGroups call, matched case-insensitively in getView. An empty
     * keyword matches at index 0 with zero length, so nothing gets highlighted. A null keyword
     * makes the highlight code throw and fall into its catch.
     */
    String searchKeyword = "";

    /**
     * Fixed at construction. True gives rows check icons and the shared itemClickListener; false
     * gives each row a listener that opens the chat or join screen.
     */
    private boolean selectable = false;
    /**
     * Check marks keyed by group id. A missing key counts as unchecked, which is why containsKey
     * is tested before get: it avoids unboxing a null Boolean.
     */
    private HashMap<String, Boolean> checkedState = new HashMap<>();
    /**
     * Holds a copy of the list passed to setSelectedItems and is read only there.
     */
    private ArrayList<SelectBaseVO> selectedItems = new ArrayList<>();

    /**
     * The adapter owns this list. setGroups and clearGroups change its contents but never replace
     * it, so getGroups keeps returning the same instance.
     */
    private List<TalkGroupVO> groups = new ArrayList<>();

    public GroupSearchAdapter(Context context, boolean selectable) {
        this.context = context;
        this.selectable = selectable;

        inflater = LayoutInflater.from(context);

        imageLoader = ImageLoader.getInstance();

        // 设置图片显示的Options，默认群头像用于各种占位图片
        displayOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.icon_default_group)
                .showImageOnLoading(R.drawable.icon_default_group)
                .showImageForEmptyUri(R.drawable.icon_default_group)
                .cacheInMemory().cacheOnDisc()
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)// 设置图片以如何的编码方式显示
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
                .build();
    }

    /**
     * 设置选择模式
     *
     * @param selectMode
     */
    public void setSelectMode(boolean selectMode) {
        // Refreshes so that getView shows or hides every row's check icon under the new mode.
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    /**
     * 控制选择模式的checkbox点击事件
     */
    private final OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // getView sets both tags each time a row is bound while selectable, so a recycled row
            // always carries the group and icon of its current position.
            TalkGroupVO group = (TalkGroupVO) view.getTag(R.id.tag_msg);
            ImageView checkbox = (ImageView) view.getTag(R.id.iv_select);
            if (selectMode) {
                /*
                 * 非选择模式，查看群资料或者与群聊天
                 */
                if (onSelectListener != null) {
                    // In this mode the listener receives checked=false and decides itself what to
                    // do with the group, for example opening it.
                    onSelectListener.onSelectChanged(group, false, selectable, selectMode);
                }
            } else {
                /*
                 * 选择模式，勾选群
                 */
                String key = group.getId();
                // Toggles based on the stored state. A checked id becomes dark and false; anything
                // else, including an id never seen, becomes green and true. The icon is changed
                // directly, so no refresh of the list is needed.
                if (checkedState.containsKey(key) && checkedState.get(key)) {
                    checkbox.setBackgroundResource(R.drawable.addmem_dark);
                    checkedState.put(key, false);
                    if (onSelectListener != null) {
                        onSelectListener.onSelectChanged(group, false, selectable, selectMode);
                    }
                } else {
                    checkbox.setBackgroundResource(R.drawable.addmem_green);
                    checkedState.put(key, true);
                    if (onSelectListener != null) {
                        onSelectListener.onSelectChanged(group, true, selectable, selectMode);
                    }
                }
            }
        }
    };

    @Override
    public int getCount() {
        return this.getGroups().size();
    }

    @Override
    public Object getItem(int position) {
        return getGroups().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Fetches the group first so that the new-row path and the recycled-row path bind the same
        // data.
        final TalkGroupVO group = this.getGroups().get(position);
        // Child views are inflated and looked up only for a new row. A recycled row reuses the
        // ViewHolder stored as the view's default tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.im_group_item, parent, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.im_group_name);// 群名称
            holder.searchNameText = (TextView) convertView.findViewById(R.id.im_search_group_name);// 搜索出来的群名称
            holder.memberCountText = (TextView) convertView.findViewById(R.id.member_count);// 群成员人数
            holder.matchMemberText = (TextView) convertView.findViewById(R.id.match_member_tv);// 搜索出来的群成员
            holder.unreadCountText = (TextView) convertView.findViewById(R.id.group_unread_count);// 消息数量
            holder.groupImage = (ImageView) convertView.findViewById(R.id.im_group_img);// 群头像
            holder.teamIcon = (ImageView) convertView.findViewById(R.id.item_group_list_team_icon);// 头像右上角团的图标
            holder.searchTeamIcon = (ImageView) convertView.findViewById(R.id.item_search_group_list_team_icon);// 搜索的头像右上角团的图标
            holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_select);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Unread count and member count are always hidden in search results.
        holder.unreadCountText.setVisibility(View.GONE);// 消息数量
        holder.memberCountText.setVisibility(View.GONE);// 人数
        holder.nameText.setText(group.getName());
        holder.searchNameText.setText(group.getName());// 群名称

        // Types 3, groupMeeting, groupActivity and groupCourse prefer their own avatar and fall
        // back to the id-based group avatar when it is blank. Every other type always uses the
        // id-based URL.
        String imageLoadUrl = "";
        // 群为团、会议、活动、党课类型时
        if (TextUtils.equals(group.getType(), "3")
                || TextUtils.equals(group.getType(), "groupMeeting")
                || TextUtils.equals(group.getType(), "groupActivity")
                || TextUtils.equals(group.getType(), "groupCourse")) {
            if (CommonUtils.isNotBlank(group.getAvatar())) {
                imageLoadUrl = ImUrls.getAvatarUrl(group.getAvatar());
            } else {
                imageLoadUrl = ImUrls.getGroupAvatarUrl(group.getId());
            }
        } else {
            imageLoadUrl = ImUrls.getGroupAvatarUrl(group.getId());
        }

        imageLoader.displayImage(imageLoadUrl, holder.groupImage, displayOptions);// 头像

        // Each branch sets visibility and background explicitly, because a recycled row may still
        // show the previous group's check state.
        if (selectable) {
            if (selectMode) {
                holder.selectIcon.setVisibility(View.GONE);
            } else {
                holder.selectIcon.setVisibility(View.VISIBLE);
                String key = group.getId();
                if (checkedState.containsKey(key) && checkedState.get(key)) {
                    holder.selectIcon.setBackgroundResource(R.drawable.addmem_green);
                } else {
                    holder.selectIcon.setBackgroundResource(R.drawable.addmem_dark);
                }
            }
        } else {
            holder.selectIcon.setVisibility(View.GONE);
        }

        String nameStr = group.getName();// 群名称
        // The matched member names joined with commas, for example ["Li", "Wang"] gives "Li,Wang".
        // An empty result means no member matched, which selects the name-only layout below.
        String searchStr = CommonUtils.join(group.getSearchMatchMems(), ",", "");// 搜索出来的群成员姓名
        String groupType = group.getType();

        // There are two alternative layouts. Without member matches, searchNameText and
        // searchTeamIcon are shown. With matches, nameText, teamIcon and matchMemberText are
        // shown. Each layout hides the other's views so that a recycled row never mixes them.
        if (TextUtils.isEmpty(searchStr)) {// 搜索出来的群成员姓名为空
            holder.teamIcon.setVisibility(View.GONE);// 头像右上角团的图标隐藏
            holder.nameText.setVisibility(View.GONE);// 群名称隐藏
            holder.searchNameText.setVisibility(View.VISIBLE);// 搜索出来的群名称显示
            holder.matchMemberText.setVisibility(View.GONE);// 搜索出来的群成员隐藏
            // 群头像右上角显示图标
            if (TextUtils.equals(groupType, "3")) {
                holder.searchTeamIcon.setBackgroundResource(R.drawable.team_icon_im_list_item);
            } else if (TextUtils.equals(groupType, "groupMeeting")) {
                holder.searchTeamIcon.setBackgroundResource(R.drawable.meeting_group_icon);
            } else if (TextUtils.equals(groupType, "groupActivity")) {
                holder.searchTeamIcon.setBackgroundResource(R.drawable.exercise_group_icon);
            } else if (TextUtils.equals(groupType, "groupCourse")) {
                holder.searchTeamIcon.setBackgroundResource(R.drawable.group_type_party_lecture);
            } else {
                // A resource id of 0 clears any type icon left over from a recycled row.
                holder.searchTeamIcon.setBackgroundResource(0);// 普通群无图标
            }
            holder.searchTeamIcon.setVisibility(View.VISIBLE);
        } else {// 搜索出来的群成员姓名不为空
            holder.searchTeamIcon.setVisibility(View.GONE);// 搜索出来的头像右上角图标隐藏
            holder.nameText.setVisibility(View.VISIBLE);// 群名称显示
            holder.searchNameText.setVisibility(View.GONE);// 搜索出来的群名称隐藏
            holder.matchMemberText.setVisibility(View.VISIBLE);// 群成员显示
            // 群头像右上角显示图标
            if (TextUtils.equals(groupType, "3")) {
                holder.teamIcon.setBackgroundResource(R.drawable.team_icon_im_list_item);
            } else if (TextUtils.equals(groupType, "groupMeeting")) {
                holder.teamIcon.setBackgroundResource(R.drawable.meeting_group_icon);
            } else if (TextUtils.equals(groupType, "groupActivity")) {
                holder.teamIcon.setBackgroundResource(R.drawable.exercise_group_icon);
            } else if (TextUtils.equals(groupType, "groupCourse")) {
                holder.teamIcon.setBackgroundResource(R.drawable.group_type_party_lecture);
            } else {
                holder.teamIcon.setBackgroundResource(0);// 普通群无图标
            }
            holder.teamIcon.setVisibility(View.VISIBLE);
        }

        /*
         * 显示搜索关键字以及对应的群名称或群成员
         */
        String containStr = StringResources.getString(R.string.search_group_contain);
        // Highlights the first case-insensitive occurrence of the keyword. Example: name "Study
        // Group" with keyword "group" gives nameStart 6, and the green span covers 6 to 11 in both
        // name views.
        try {
            int nameStart = nameStr.toLowerCase().indexOf(searchKeyword.toLowerCase());
            if (-1 < nameStart) {
                SpannableStringBuilder groupName = new SpannableStringBuilder(nameStr);
                groupName.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.common_text_color_green)), nameStart,
                        nameStart + searchKeyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.nameText.setText(groupName);
                holder.searchNameText.setText(groupName);
            } else {
                holder.nameText.setText(nameStr);
                holder.searchNameText.setText(nameStr);
            }
            // The member text is prefixed with containStr, so the span is shifted by the prefix
            // length. Example: a prefix of length 3, members "Li,Wang" and keyword "wang" give
            // memberStart 3 and a span from 6 to 10.
            if (!TextUtils.isEmpty(searchStr)) {
                int memberStart = searchStr.toLowerCase().indexOf(searchKeyword.toLowerCase());
                if (-1 < memberStart) {
                    SpannableStringBuilder groupMember = new SpannableStringBuilder(containStr + searchStr);
                    groupMember.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this.context, R.color.common_text_color_green)),
                            containStr.length() + memberStart,
                            memberStart + containStr.length() + searchKeyword.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.matchMemberText.setText(groupMember);
                } else {
                    holder.matchMemberText.setText(containStr + searchStr);
                }
            }
        } catch (Exception e) {
            holder.nameText.setText(nameStr);
            holder.matchMemberText.setText(containStr + searchStr);
            e.printStackTrace();
        }

        /*
         * 点击对应群跳转到对应的群聊天界面（群组会话详情）
         */
        if (selectable) {
            convertView.setTag(R.id.tag_msg, group);
            convertView.setTag(R.id.iv_select, holder.selectIcon);
            convertView.setOnClickListener(itemClickListener);
        } else {
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Groups the user belongs to open the chat screen for their type; all other
                    // groups go to the join request screen.
                    if (group.isGroupBelongFlag()) {
                        // The chat type stored in ImHelper: plain groups stay "group", type 3
                        // becomes "teamGroup", and the other three types keep their own type
                        // string.
                        String groupType = "group";
                        Intent in = new Intent();
                        if (TextUtils.equals(group.getType(), "3")) {
                            in.setClass(context, TalkGroupChatActivity.class);
                            in.putExtra("team_group_flag", true);
                            in.putExtra("team_group_avatar", group.getAvatar());
                            groupType = "teamGroup";
                        } else if (TextUtils.equals(group.getType(), "groupMeeting")) {
                            in.setClass(context, MeetingGroupChatActivity.class);
                            in.putExtra("team_group_avatar", group.getAvatar());
                            groupType = "groupMeeting";
                        } else if (TextUtils.equals(group.getType(), "groupActivity")) {
                            in.setClass(context, ExerciseGroupChatActivity.class);
                            in.putExtra("team_group_avatar", group.getAvatar());
                            groupType = "groupActivity";
                        } else if (TextUtils.equals(group.getType(), "groupCourse")) {
                            in.setClass(context, PartyLectureGroupChatActivity.class);
                            in.putExtra("team_group_avatar", group.getAvatar());
                            groupType = "groupCourse";
                        } else {
                            in.setClass(context, TalkGroupChatActivity.class);
                        }
                        in.putExtra("discussionGroupId", group.getId());
                        in.putExtra("name", group.getName());
                        in.putExtra("creatorId", group.getCreatorId());
                        // The current chat id and type are recorded in ImHelper before the chat
                        // activity is started.
                        ImHelper.currentChatId = group.getId();
                        ImHelper.currentChatType = groupType;
                        context.startActivity(in);
                        notifyDataSetChanged();
                    } else {
                        startApplyGroup(group);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * 点击某个不在本组的群,跳到申请入群界面
     *
     * @param group
     */
    private void startApplyGroup(TalkGroupVO group) {
        // Passes the id, type and name of a group the user does not belong to.
        Intent intentApplyGroup = new Intent(context, ApplyGroupActivity.class);
        intentApplyGroup.putExtra("groupId", group.getId());
        intentApplyGroup.putExtra("GROUP_TYPE", group.getType());
        intentApplyGroup.putExtra("groupName", group.getName());
        context.startActivity(intentApplyGroup);
    }

    /**
     * 取消选择一个选项
     *
     * @param item
     */
    public void deselectItem(SelectBaseVO item) {
        // A null item is ignored. Otherwise its target id is marked unchecked, even if no listed
        // row has that id.
        if (item != null) {
            checkedState.put(item.getTargetId(), false);
            notifyDataSetChanged();
        }
    }

    /**
     * 同步已选择项目，刷新列表的选中状态
     *
     * @param selected
     */
    public void syncSelected(ArrayList<SelectBaseVO> selected) {
        if (selected == null) {
            return;
        }
        // Updates only ids that are already in checkedState. Each becomes true if some selected
        // item has that target id, otherwise false. Ids of selected items not yet seen stay
        // absent, which getView treats as unchecked. Writing a value for an existing key does not
        // change the map's structure, so it is allowed during this iteration.
        for (Map.Entry<String, Boolean> entry : this.checkedState.entrySet()) {
            String key = entry.getKey();
            boolean contains = false;
            for (SelectBaseVO selectedItem : selected) {
                if (TextUtils.equals(key, selectedItem.getTargetId())) {
                    contains = true;
                    break;
                }
            }
            if (contains) {
                this.checkedState.put(key, true);
            } else {
                this.checkedState.put(key, false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 重置所有群的选中状态
     */
    public void clearChecked() {
        // Marks every listed group unchecked. Ids not in the current list keep their stored state.
        if (this.groups != null) {
            if (this.groups.size() > 0) {
                for (TalkGroupVO group : this.groups) {
                    String key = group.getId();
                    this.checkedState.put(key, false);
                }
            }
        }
        notifyDataSetChanged();
    }

    public List<TalkGroupVO> getGroups() {
        return groups;
    }

    public void setGroups(List<TalkGroupVO> groups, String keyword) {
        // The keyword is stored even when groups is null; in that case the list is just emptied.
        // The check marks of the new groups are reset, so selections must be reapplied afterwards
        // with syncSelected or setSelectedItems.
        searchKeyword = keyword;
        this.groups.clear();
        if (groups != null) {
            this.groups.addAll(groups);
            clearChecked();
        }
        notifyDataSetChanged();
    }

    public void setSelectedItems(List<SelectBaseVO> list) {
        selectedItems.clear();
        if (list != null) {
            selectedItems.addAll(list);
            if (groups != null) {
                if (groups.size() > 0) {
                    for (TalkGroupVO group : groups) {
                        String key = group.getId();
                        // Looks up each listed TalkGroupVO in the selected list via contains,
                        // which relies on the elements' equals. This step only sets marks to true
                        // and never clears any.
                        if (selectedItems.contains(group)) {
                            checkedState.put(key, true);
                        }
                    }
                }
            }
            // Refreshes only when a list was given; a null list just empties selectedItems.
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the rows but keeps the stored check marks.
     */
    public void clearGroups() {
        this.groups.clear();
        notifyDataSetChanged();
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * Called from itemClickListener on every click of a selectable row.
     */
    public interface OnSelectListener {
        /**
         * 选择改变的回调
         *
         * @param group 相关的群
         * @param checked 是否选中了
         * @param selectable 是否可选择
         * @param selectMode 是否是选择模式
         */
        void onSelectChanged(TalkGroupVO group, boolean checked, boolean selectable, boolean selectMode);
    }

    /**
     * Held as the row view's default tag. The ids iv_select and tag_msg are used as separate keyed
     * tags for click handling.
     */
    private final class ViewHolder {
        TextView nameText;// 群名称
        TextView searchNameText;// 搜索出来的群名称
        TextView memberCountText;// 群成员人数
        TextView matchMemberText;// 搜索出来的群成员
        TextView unreadCountText;// 消息数量
        ImageView groupImage;// 群头像
        ImageView teamIcon;// 头像右上角团的图标
        ImageView searchTeamIcon;// 搜索的头像右上角团的图标
        ImageView selectIcon;// 点击选中的图标
    }
}
