/*
 * Shows one row per conversation from a list of map entries whose values are message bodies, and
 * opens the matching screen when a row is tapped. getView inflates each row once and attaches the
 * adapter as its click listener. It stores the row's body in the view tag, and onClick reads that
 * tag back. Routing checks the system message kinds through MessageUtils first, then the body's
 * type string. A type matching no branch does nothing on tap.
 */
package com.neusoft.snap.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorix.emoji.EmojiconTextView;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.activities.im.MeetingMsgListActivity;
import com.neusoft.snap.activities.im.MsgToDoListActivity;
import com.neusoft.snap.activities.im.OfficialAccountsDynamicListActivity;
import com.neusoft.snap.activities.im.OfficialAccountsMsgListActivity;
import com.neusoft.snap.activities.im.SecurityChatActivity;
import com.neusoft.snap.exercisegroup.exercisemsglist.ExerciseMsgListActivity;
import com.neusoft.snap.partylecture.partylecturemsglist.PartyLectureMsgListActivity;
import com.neusoft.snap.utils.MessageUtils;
import com.neusoft.snap.utils.SnapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Conversation rows (avatar, name, last message, time, unread count); a tap opens the conversation. */
public class MessageListAdapter extends BaseAdapter implements View.OnClickListener {
    private final Context context;
    /**
     * Only the entry values are shown. setItems replaces the list without notifying the view, so
     * callers must call notifyDataSetChanged afterwards.
     */
    private List<Map.Entry<String, ReceivedMessageBodyBean>> items = new ArrayList<>();

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<Map.Entry<String, ReceivedMessageBodyBean>> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ReceivedMessageBodyBean getItem(int position) {
        return items.get(position).getValue();
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_message_list, parent, false);
            // The listener is set only when a row is inflated; recycled rows keep it.
            view.setOnClickListener(this);
        }
        ReceivedMessageBodyBean bean = getItem(position);
        // The tag is replaced on every bind, so a recycled row opens its current conversation
        // rather than the one it showed before.
        view.setTag(bean);
        ((TextView) view.findViewById(R.id.tv_msg_name)).setText(bean.getName());
        ((EmojiconTextView) view.findViewById(R.id.tv_msg_content)).setText(
                TextUtils.isEmpty(bean.getMessage().getMsg()) ? "" : bean.getMessage().getMsg());
        ((TextView) view.findViewById(R.id.tv_msg_time)).setText(bean.getTime() > 0 ? SnapUtils.formatPushTime(bean.getTime()) : "");
        TextView unread = (TextView) view.findViewById(R.id.tv_msg_unread);
        unread.setText(String.valueOf(bean.getNewMsgCtr()));
        // The count text is always set, but a count of zero hides the badge.
        unread.setVisibility(bean.getNewMsgCtr() > 0 ? View.VISIBLE : View.GONE);
        ImageLoader.getInstance().displayImage(MessageUtils.getAvatarUrl(bean), (ImageView) view.findViewById(R.id.iv_msg_avatar));
        return view;
    }

    @Override
    public void onClick(View v) {
        ReceivedMessageBodyBean bean = (ReceivedMessageBodyBean) v.getTag();
        String type = bean.getType();
        String id = bean.getUserId();
        // The system message checks run before the type checks, so such a message opens its list
        // screen even when its type string would match a branch below.
        if (MessageUtils.isToDoMsg(bean)) {
            context.startActivity(new Intent(context, MsgToDoListActivity.class));
        } else if (MessageUtils.isAnnouncementMsg(bean)) {
            context.startActivity(new Intent(context, OfficialAccountsMsgListActivity.class));
        } else if (MessageUtils.isMeetingMsg(bean)) {
            context.startActivity(new Intent(context, MeetingMsgListActivity.class));
        } else if (MessageUtils.isActivityMsg(bean)) {
            context.startActivity(new Intent(context, ExerciseMsgListActivity.class));
        } else if (MessageUtils.isCourseMsg(bean)) {
            context.startActivity(new Intent(context, PartyLectureMsgListActivity.class));
        } else if ("public_account".equals(type)) {
            context.startActivity(new Intent(context, OfficialAccountsDynamicListActivity.class));
        } else if ("user".equals(type)) {
            // A user chat carries the id, name, avatar and any saved draft to the chat opener.
            ContactHelper.ChatTarget target = new ContactHelper.ChatTarget();
            target.setUserId(id);
            target.setName(bean.getName());
            target.setAvatarUrl(bean.getAvatar());
            target.setDraft(bean.getDraft());
            ContactHelper.openUserChatWithDraft(context, target);
        } else if ("group".equals(type) || "teamGroup".equals(type)) {
            // "group" and "teamGroup" share the team group opener; every group opener here gets 0
            // as its last argument.
            ContactHelper.openTeamGroupChat(context, id, bean.getName(), type, bean.getAvatar(), bean.getCreatorId(), 0);
        } else if ("groupMeeting".equals(type)) {
            ContactHelper.openMeetingGroupChat(context, id, bean.getName(), type, bean.getAvatar(), bean.getCreatorId(), 0);
        } else if ("groupActivity".equals(type)) {
            ContactHelper.openExerciseGroupChat(context, id, bean.getName(), type, bean.getAvatar(), bean.getCreatorId(), 0);
        } else if ("groupCourse".equals(type)) {
            ContactHelper.openPartyLectureGroupChat(context, id, bean.getName(), type, bean.getAvatar(), bean.getCreatorId(), 0);
        } else if ("security".equals(type)) {
            context.startActivity(new Intent(context, SecurityChatActivity.class).putExtra("userId", id).putExtra("name", bean.getName()));
        } else if ("micro_app_msg".equals(type)) {
            ContactHelper.openMicroAppChat(context, id, bean.getName(), bean.getAvatar());
        } else if ("public_account_0".equals(type) || "public_account_1".equals(type)) {
            // Both numbered official account types open the account chat with false, while plain
            // "public_account" was already sent to the dynamic list above.
            ContactHelper.openOfficialAccountsChat(context, id, bean.getName(), type, bean.getAvatar(), false);
        }
    }
}
