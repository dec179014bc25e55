/*
 * Android list adapter that shows recent chats as rows for picking one or more conversation
 * targets, with an optional search display. Each chat is identified by the key targetId + msgType,
 * and checkedStates maps that key to its checked flag. The flags are reset by loadCheckStates,
 * rebuilt from an outside selection by syncChecked, and cleared one at a time by uncheck. When
 * selectMode is true the check icons are hidden and a row click goes straight to the listener.
 * Otherwise a click toggles the row's flag and icon and reports the new state. getView reads
 * searchMode, keyword and selectMode each time it binds a row, so the setters take effect on the
 * next refresh.
 */
package com.neusoft.snap.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.CommonUtils;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.snap.utils.ToastUtils;
import com.neusoft.snap.views.CircleImageView;
import com.neusoft.snap.vo.ContactsInfoVO;
import com.neusoft.snap.vo.RecentChatVO;
import com.neusoft.snap.vo.SelectBaseVO;
import com.neusoft.snap.vo.TalkGroupVO;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecentChatSelectAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts true, so until setSelectMode(false) is called rows show no check icon and a click
     * reports the chat with selectState and selectMode both true.
     */
    private boolean selectMode = true;

    /**
     * Unlike setSelectMode, this does not call notifyDataSetChanged, so rows already on screen
     * keep their layout until the next refresh.
     */
    public void setSearchMode(boolean searchMode) {
        this.searchMode = searchMode;
    }
    /**
     * selectState is the row's state after the click, and selectMode tells the receiver whether
     * the click came from the immediate-pick mode or from a toggle.
     */
    public interface OnChatCheckedListener{
        void onChatChecked(RecentChatVO chat, boolean selectState, boolean selectMode);
    }
    private OnChatCheckedListener listener;

    public void setListener(OnChatCheckedListener listener) {
        this.listener = listener;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    /**
     * Only keys already in checkedStates are visited, so objects with no matching recent chat add
     * nothing. A key becomes true when any object yields the same string and false otherwise. A
     * null list leaves all states as they are.
     */
    public void syncChecked(ArrayList<SelectBaseVO> refAbleObjs){
        if(refAbleObjs == null){
            return;
        }
        Set<Map.Entry<String, Boolean>> entrySet = checkedStates.entrySet();
        // Each put only replaces the value of a key already being iterated, which is not a
        // structural change to the HashMap, so iteration continues without a
        // concurrent-modification failure.
        for (Iterator it = entrySet.iterator();it.hasNext();){
            Map.Entry<String, Boolean> entry = (Map.Entry) it.next();
            String id = entry.getKey();
            boolean checked = false;
            for(SelectBaseVO u : refAbleObjs){
                if(u instanceof ContactsInfoVO){
                    // A contact's key is its userId plus the literal "user". For example, userId
                    // "u1" gives "u1user", which matches a recent chat with targetId "u1" and
                    // msgType "user".
                    if(CommonUtils.isEqual(id, ((ContactsInfoVO) u).getUserId()+"user")){
                        checked = true;
                        break;
                    }
                }else if(u instanceof TalkGroupVO){
                    if(CommonUtils.isEqual(id, ((TalkGroupVO) u).getTargetId() + ((TalkGroupVO) u).getTargetType())){
                        checked = true;
                        break;
                    }
                }
            }
            if(checked){
                checkedStates.put(id, true);
            }else{
                checkedStates.put(id, false);
            }
        }
        notifyDataSetChanged();
    }

    public void uncheck(SelectBaseVO base){
        if(base == null){
            return;
        }
        // The key is built from targetType rather than msgType. If no row has that key, the put
        // still adds a false entry.
        checkedStates.put(base.getTargetId()+base.getTargetType(), false);
        notifyDataSetChanged();
    }

    private List<RecentChatVO> chatList = new ArrayList<>();
    /**
     * Keyed by targetId + msgType. Chats that share both values share one entry and so check and
     * uncheck together.
     */
    private HashMap<String, Boolean> checkedStates = new HashMap<>();

    /**
     * Stores the caller's list reference as it is. getCount calls size() on it, so it must not be
     * null.
     */
    public RecentChatSelectAdapter(Context context, List<RecentChatVO> chatList) {
        this.context = context;
        this.chatList = chatList;
        loadCheckStates();
    }

    /**
     * Every listed chat is set back to unchecked. Entries whose keys are no longer in chatList
     * stay in the map.
     */
    public void loadCheckStates() {
        if(chatList != null && chatList.size() > 0){
            for (RecentChatVO vo : chatList) {
                String id = vo.getTargetId() + vo.getMsgType();
                checkedStates.put(id, false);
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return chatList.size();
    }

    @Override
    public Object getItem(int i) {
        return chatList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as the id, so ids shift when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        final RecentChatVO recentChatVO = chatList.get(i);
        // Recycled rows reuse the ViewHolder kept in the tag, so every field below is set again to
        // clear values left by a previous chat.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.add_layout_item, null);

            viewHolder.avatarView = (CircleImageView) view.findViewById(R.id.contact_icon);
            viewHolder.nameView = (TextView) view.findViewById(R.id.user_name);
            viewHolder.deptView = (TextView) view.findViewById(R.id.user_dept);
            viewHolder.positionView = (TextView) view.findViewById(R.id.user_pos);
            viewHolder.checkView = (ImageView) view.findViewById(R.id.iv_addmem);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.nameView.setText(recentChatVO.getTargetName());
        viewHolder.deptView.setText(recentChatVO.getDept());
        viewHolder.positionView.setText(recentChatVO.getPos());
        //搜索时显示部门和职位，否则隐藏
        if(searchMode){
            String name = recentChatVO.getTargetName();
            String dept = recentChatVO.getDept();
            String pos = recentChatVO.getPos();
            viewHolder.nameView.setVisibility(View.VISIBLE);
            viewHolder.deptView.setVisibility(View.VISIBLE);
            viewHolder.positionView.setVisibility(View.VISIBLE);
            try {
                //高亮显示用户输入内容
                int nameStart = name.toLowerCase().indexOf(keyword.toLowerCase());
                if (nameStart > -1) {
                    SpannableStringBuilder nameSpan = new SpannableStringBuilder(name);
                    ForegroundColorSpan nameFcs = new ForegroundColorSpan(ContextCompat.getColor(context,
                            R.color.common_text_color_green));
                    nameSpan.setSpan(nameFcs, nameStart, nameStart + keyword.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.nameView.setText(nameSpan);
                } else {
                    viewHolder.nameView.setText(name);
                }

                //部门同上
                int deptStart = dept.toLowerCase().indexOf(keyword.toLowerCase());
                if (deptStart > -1) {
                    SpannableStringBuilder deptSpan = new SpannableStringBuilder(dept);
                    ForegroundColorSpan deptFcs = new ForegroundColorSpan(ContextCompat.getColor(context,
                            R.color.common_text_color_green));
                    deptSpan.setSpan(deptFcs, deptStart, deptStart + keyword.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.deptView.setText(deptSpan);
                } else {
                    viewHolder.deptView.setText(dept);
                }

                //职位同上
                int posistart = pos.toLowerCase().indexOf(keyword.toLowerCase());
                if (posistart > -1) {
                    SpannableStringBuilder posSpan = new SpannableStringBuilder(pos);
                    ForegroundColorSpan posFcs = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.common_text_color_green));
                    posSpan.setSpan(posFcs, posistart, posistart + keyword.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    viewHolder.positionView.setText(posSpan);
                } else {
                    viewHolder.positionView.setText(pos);
                }
            } catch (Exception ex) {
                viewHolder.deptView.setText(dept);
                viewHolder.nameView.setText(name);
                viewHolder.positionView.setText(pos);
                ex.printStackTrace();
            }
        }else{
            viewHolder.nameView.setVisibility(View.VISIBLE);
            // Outside search only the name shows. The department and position views are collapsed,
            // not just hidden.
            viewHolder.deptView.setVisibility(View.GONE);
            viewHolder.positionView.setVisibility(View.GONE);
        }
        //选择逻辑
        if(selectMode){
            viewHolder.checkView.setVisibility(View.GONE);
        }else{
            // The current user's own row always shows the not-selectable icon whatever its stored
            // state, and clicks on it are refused in the listener.
            if(CommonUtils.isEqual(UserProfileManager.getInstance().getUserId(), recentChatVO.getTargetId())){
                viewHolder.checkView.setVisibility(View.VISIBLE);
                viewHolder.checkView.setBackgroundResource(R.drawable.addmem_noselect);
            }else {
                viewHolder.checkView.setVisibility(View.VISIBLE);
                String key = recentChatVO.getTargetId() + recentChatVO.getMsgType();
                if (checkedStates != null && checkedStates.get(key)) {
                    viewHolder.checkView.setBackgroundResource(R.drawable.addmem_green);
                } else {
                    viewHolder.checkView.setBackgroundResource(R.drawable.addmem_dark);
                }
            }
        }

        // Message types not listed below keep the empty url.
        String url = "";
        if (CommonUtils.isEqual(recentChatVO.getMsgType(), "user")) {
            url = ImUrls.getAvatarUrl(recentChatVO.getTargetId());
        } else if (CommonUtils.isEqual(recentChatVO.getMsgType(), "group")) {
            url = ImUrls.getGroupAvatarUrl(recentChatVO.getDiscussionGroupId());
        } else if (CommonUtils.isEqual(recentChatVO.getMsgType(), "teamGroup")
                || CommonUtils.isEqual(recentChatVO.getMsgType(), "groupMeeting")
                || CommonUtils.isEqual(recentChatVO.getMsgType(), "groupActivity")
                || CommonUtils.isEqual(recentChatVO.getMsgType(), "groupCourse")) {
            // These group types use their own avatar id when one is present and otherwise fall
            // back to the discussion group's avatar.
            if (CommonUtils.isBlank(recentChatVO.getAvatar())) {
                url = ImUrls.getGroupAvatarUrl(recentChatVO.getDiscussionGroupId());
            } else {
                url = ImUrls.getAvatarUrl(recentChatVO.getAvatar());
            }
        }
        ImageLoader.getInstance().displayImage(url, viewHolder.avatarView);

        // The row's chat and its icon view are stored as tags so that the one shared listener can
        // act on the clicked row without knowing its position.
        view.setTag(R.id.tag_msg, recentChatVO);
        view.setTag(R.id.add_mem_imageview, viewHolder.checkView);
        view.setOnClickListener(itemClickListener);

        return view;
    }

    boolean searchMode = false;
    /**
     * Used as the highlight text while searchMode is true. It has no setter here and is reachable
     * only from the same package.
     */
    String keyword = "";
    /**
     * One listener instance is shared by all rows and reads everything it needs from the clicked
     * view's tags.
     */
    final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RecentChatVO recentChatVO = (RecentChatVO) v.getTag(R.id.tag_msg);
            ImageView imageView = (ImageView) v.getTag(R.id.add_mem_imageview);
            // Clicking yourself shows a toast and returns before any state change or callback, in
            // either mode.
            if (CommonUtils.isEqual(UserProfileManager.getInstance().getUserId(), recentChatVO.getTargetId())) {
                if (context != null) {
                    ToastUtils.showToastOnUiThread(context, context.getResources().getString(R.string.can_not_forward_to_self));
                }
                return;
            }
            // In immediate-pick mode checkedStates is left untouched and the chat is passed on at
            // once.
            if(selectMode){
                if(listener != null){
                    listener.onChatChecked(recentChatVO, true, true);
                }
                return;
            }
            String key = recentChatVO.getTargetId() + recentChatVO.getMsgType();
            // The icon on the clicked view is updated in place instead of refreshing the whole
            // list, and the map is changed before the listener hears the new state.
            boolean selectState = checkedStates.get(key);
            if (selectState) {
                imageView.setBackgroundResource(R.drawable.addmem_dark);
                checkedStates.put(key, false);
                if(listener != null){
                    listener.onChatChecked(recentChatVO, false, false);
                }
            } else {
                imageView.setBackgroundResource(R.drawable.addmem_green);
                checkedStates.put(key, true);
                if(listener != null){
                    listener.onChatChecked(recentChatVO, true, false);
                }
            }
        }
    };

    /**
     * Holds the row's child views so they are looked up once per inflated layout rather than on
     * each bind.
     */
    private class ViewHolder {
        CircleImageView avatarView;
        TextView nameView;
        TextView deptView;
        TextView positionView;
        ImageView checkView;
    }
}
