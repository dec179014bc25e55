/*
 * Classifies received message bodies and derives their conversation keys from the type, sender,
 * recipient and group fields. receive decides whether to add one unread, stores the message under
 * its key (through ImMessageSender for micro-app and public-account messages), updates the
 * conversation row and broadcasts UIEvents. User and secret chats are keyed by the sorted user
 * pair and everything else by the target id, so getChatKeyByType, getChatId and markQuestionRead
 * must agree on these rules. The open chat is read from ImHelper.currentChatId and
 * currentChatType, and the self check uses the current user id. The remaining methods handle group
 * changes, chat permission, pinning and opening group screens.
 */
package com.neusoft.snap.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.nmaf.im.ImHelper;
import com.neusoft.nmaf.im.ImMessageSender;
import com.neusoft.nmaf.im.ImProvider;
import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.nmaf.im.ui.event.UIEvent;
import com.neusoft.nmaf.im.ui.event.UIEventManager;
import com.neusoft.nmaf.im.ui.event.UIEventType;
import com.neusoft.nmaf.network.http.JsonResponseHandler;
import com.neusoft.nmaf.network.http.RequestParams;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.activities.im.ApplyGroupActivity;
import com.neusoft.snap.activities.im.OfficialAccountsChatActivity;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.vo.MessageVO;
import com.neusoft.snap.vo.RecentChatVO;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Message helpers: conversation keys, message kinds, and the handling of received messages
 * (stored, conversation row updated, screens told through UIEvents).
 */
public class MessageUtils {
    private static final String ANNOUNCEMENT = "announcement", TODO = "todo", MEETING = "meeting", WORK = "work",
            MAIL = "mail", ACTIVITY = "activity", COURSE = "course";

    /**
     * Used by updateChatTop. onStart and onFailure are passed on from the HTTP handler, and a
     * reply whose code is not 0 is also reported through onFailure.
     */
    public interface RequestCallback {
        void onStart();

        void onSuccess(String msg);

        void onFailure(String msg);
    }

    public static String getAnnouncementSourceType() {
        return ANNOUNCEMENT;
    }

    public static String getToDoSourceType() {
        return TODO;
    }

    public static String getMeetingSourceType() {
        return MEETING;
    }

    public static String getWorkSourceType() {
        return WORK;
    }

    public static String getMailSourceType() {
        return MAIL;
    }

    // ---- keys ----

    /** Key of the conversation between two users, the same whichever side builds it. */
    public static String makeChatKey(String userId1, String userId2) {
        String a = userId1 == null ? "" : userId1, b = userId2 == null ? "" : userId2;
        // Null ids count as empty, and the two ids are ordered lexicographically, so ("u2", "u1")
        // and ("u1", "u2") both give "u1_u2". Equal ids give "u1_u1".
        return a.compareTo(b) <= 0 ? a + "_" + b : b + "_" + a;
    }

    /** Conversations between two users (single and secret chats), stored under the user pair. */
    private static boolean isUserPairType(String type) {
        return "user".equals(type) || "security".equals(type);
    }

    private static boolean isPairType(String type) {
        // Micro-app messages count as a pair for target, name and avatar, but they are stored by
        // target id, not by the user pair.
        return isUserPairType(type) || "micro_app_msg".equals(type);
    }

    /** Stored-message key of a conversation: the user pair for user/secret chats, the target id otherwise (as ImMessageSender.saveMessage). */
    public static String getChatKeyByType(String targetId, String type) {
        // With current user "u1", target "u2" and type "user", the key is "u1_u2"; with type
        // "group" it is just "u2".
        return isUserPairType(type) ? makeChatKey(UserProfileManager.getInstance().getUserId(), targetId) : targetId;
    }

    public static String getChatId(ReceivedMessageBodyBean msg) {
        // Builds the key from the message's own recipient and sender, so a message from u2 to u1
        // gets the same "u1_u2" that getChatKeyByType builds when u1 opens u2's chat.
        return isUserPairType(msg.getType()) ? makeChatKey(msg.getRecipient(), msg.getSender()) : getTargetId(msg);
    }

    /** The other side of the conversation: peer user, or the group. */
    public static String getTargetId(ReceivedMessageBodyBean msg) {
        // In pair and public-account chats, the target is whoever is not the current user: the
        // recipient for a self-sent message, otherwise the sender. In group chats it is the
        // discussion group id, falling back to the recipient.
        if (isPairType(msg.getType()) || isPublicAccountMsg(msg)) return isSelfSent(msg) ? msg.getRecipient() : msg.getSender();
        return TextUtils.isEmpty(msg.getDiscussionGroupId()) ? msg.getRecipient() : msg.getDiscussionGroupId();
    }

    public static String getTargetName(ReceivedMessageBodyBean msg) {
        if (isPairType(msg.getType()) || isPublicAccountMsg(msg)) return isSelfSent(msg) ? msg.getRecipientName() : msg.getSenderName();
        // For group chats, the recipient name is used, falling back to the body's name.
        return TextUtils.isEmpty(msg.getRecipientName()) ? msg.getName() : msg.getRecipientName();
    }

    public static String getAvatarUrl(ReceivedMessageBodyBean msg) {
        // Only user, security and micro-app messages get the small user avatar. Public-account and
        // group messages get the group-avatar URL of the target.
        return isPairType(msg.getType()) ? ImUrls.getSmallAvatarUrl(getTargetId(msg)) : ImUrls.getDiscussionGroupAvatarUrl(getTargetId(msg));
    }

    public static String generateUuid() {
        // 32 hex characters with the dashes removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    // ---- kinds ----

    private static String peer(ReceivedMessageBodyBean b) {
        // Prefers userId, as filled in server rows, over the sender. The kind checks and the
        // recent-row keys both use it.
        return TextUtils.isEmpty(b.getUserId()) ? b.getSender() : b.getUserId();
    }

    private static boolean isSystem(ReceivedMessageBodyBean b, String subType) {
        // False when there is no inner message. TextUtils.equals also treats two nulls as equal,
        // so a null subType argument matches a message without a subtype.
        return b.getMessage() != null && "system".equals(b.getMessage().getType()) && TextUtils.equals(subType, b.getMessage().getSubType());
    }

    public static boolean isSelfSent(ReceivedMessageBodyBean b) {
        return TextUtils.equals(b.getSender(), UserProfileManager.getInstance().getUserId());
    }

    public static boolean isPublicAccountMsg(ReceivedMessageBodyBean b) {
        return b.getType() != null && b.getType().startsWith("public_account");
    }

    public static boolean isMicroAppMsg(ReceivedMessageBodyBean b) {
        return "micro_app_msg".equals(b.getType());
    }

    public static boolean isMeetingMsg(ReceivedMessageBodyBean b) {
        return MEETING.equals(peer(b));
    }

    public static boolean isActivityMsg(ReceivedMessageBodyBean b) {
        return ACTIVITY.equals(peer(b));
    }

    public static boolean isCourseMsg(ReceivedMessageBodyBean b) {
        return COURSE.equals(peer(b));
    }

    public static boolean isAnnouncementMsg(ReceivedMessageBodyBean b) {
        return ANNOUNCEMENT.equals(b.getType());
    }

    public static boolean isToDoMsg(ReceivedMessageBodyBean b) {
        return TODO.equals(b.getType());
    }

    /** Reply of the AI assistant; its inner message id names the question it answers. */
    public static boolean isAiMsg(ReceivedMessageBodyBean b) {
        return b.getMessage() != null && "answer".equals(b.getMessage().getType());
    }

    public static boolean isSystemMsg(ReceivedMessageBodyBean b) {
        // A body with an empty sender counts as a system message even if its inner type is not
        // "system".
        return TextUtils.isEmpty(b.getSender()) || (b.getMessage() != null && "system".equals(b.getMessage().getType()));
    }

    public static boolean isRecallMsg(ReceivedMessageBodyBean b) {
        return isSystem(b, "recall");
    }

    public static boolean isContactNoImPermitMsg(ReceivedMessageBodyBean b) {
        return isSystem(b, "contact_no_im_permit");
    }

    public static boolean isGroupCreateMsg(ReceivedMessageBodyBean b) {
        return isSystem(b, "create");
    }

    /** The user may chat unless the permit is explicitly "0". */
    public static boolean isAcceptable(String imPermit) {
        // A null or empty permit counts as allowed.
        return !"0".equals(imPermit);
    }

    /** A public-account message while that account's chat is open (no alert then). */
    public static boolean isPublicAccountChatActive(ReceivedMessageBodyBean b) {
        // True only when the top screen is the official-account chat and the chat it shows is this
        // message's account.
        return isPublicAccountMsg(b) && SnapApplication.getInstance().getCommonManager().getTopActivity() instanceof OfficialAccountsChatActivity
                && TextUtils.equals(ImHelper.currentChatId, getTargetId(b));
    }

    public static String getMessageCategory(ReceivedMessageBodyBean b) {
        // Returns "" instead of null when the file info or its from field is missing.
        return b.getMessage() == null || b.getMessage().getFmfb() == null ? "" : (b.getMessage().getFmfb().getFrom() == null ? "" : b.getMessage().getFmfb().getFrom());
    }

    public static String getMsgText(ReceivedMessageBodyBean b) {
        return b.getMessage() == null ? "" : b.getMessage().getMsg();
    }

    // ---- lists ----

    public static List<ReceivedMessageBodyBean> getMessageBodies(List<MessageVO> list) {
        List<ReceivedMessageBodyBean> result = new ArrayList<ReceivedMessageBodyBean>();
        if (list == null) return result;
        for (MessageVO vo : list) {
            ReceivedMessageBodyBean b = JsonUtils.fromJson(vo.getBody(), ReceivedMessageBodyBean.class);
            // Bodies that fail to parse or lack file info are skipped. getImageUrls and
            // getOriginalImageFlags rely on this and dereference fmfb without checks, but the
            // result's indices no longer match the input list.
            if (b != null && b.getMessage() != null && b.getMessage().getFmfb() != null) result.add(b);
        }
        return result;
    }

    public static List<String> getImageUrls(List<ReceivedMessageBodyBean> list) {
        List<String> urls = new ArrayList<String>();
        for (ReceivedMessageBodyBean b : list) urls.add(ImUrls.getImageUrl(b.getMessage().getFmfb().getId()));
        return urls;
    }

    public static int[] getOriginalImageFlags(List<ReceivedMessageBodyBean> list) {
        int[] flags = new int[list.size()];
        // The flags are index-aligned with the URLs from getImageUrls for the same list.
        for (int i = 0; i < flags.length; i++) flags[i] = list.get(i).getMessage().getFmfb().getHaveOriginal();
        return flags;
    }

    /** Puts each conversation into the map under targetId + type, replacing older rows. */
    public static void mergeMessages(Map<String, ReceivedMessageBodyBean> map, List<ReceivedMessageBodyBean> list) {
        if (list == null) return;
        // The key is the peer plus the type: peer "g1" and type "group" give "g1group". A later
        // entry in the list overwrites an earlier one with the same key.
        for (ReceivedMessageBodyBean b : list) map.put(peer(b) + b.getType(), b);
    }

    /** Stores the server's recent-conversation rows (userId = peer or group, newMsgCtr = unread). */
    public static void saveRecentChats(List<ReceivedMessageBodyBean> list) {
        if (list == null) return;
        for (ReceivedMessageBodyBean b : list) {
            String name = TextUtils.isEmpty(b.getName()) ? getTargetName(b) : b.getName();
            // The server row's name is preferred. replaceCount true makes the server's unread
            // count replace the local one.
            saveRecent(b, peer(b), name, true);
        }
    }

    /** Security chats: the unread counter of the row follows the server. */
    public static void refreshNewMsgCount(ReceivedMessageBodyBean b) {
        saveRecent(b, peer(b), TextUtils.isEmpty(b.getName()) ? getTargetName(b) : b.getName(), true);
    }

    private static void saveRecent(ReceivedMessageBodyBean b, String targetId, String targetName, boolean replaceCount) {
        // The row is built from the body's own fields; its unread count is the body's newMsgCtr as
        // set by the caller or receive.
        String msg = b.getMessage() == null || "security".equals(b.getType()) ? "" : b.getMessage().getMsg(); // a secret text is not kept in the list
        RecentChatVO chat = new RecentChatVO(targetId, targetName, msg, b.getMessage() == null ? null : b.getMessage().getSubType(),
                b.getMessage() == null ? null : b.getMessage().getLangJson(), b.getTime(), b.getType(), b.getNewMsgCtr(),
                b.getDiscussionGroupId(), b.getDept(), b.getCreatorId(), b.getLocalMsgStatus(), b.getAvatar());
        SnapDBManager.getInstance(SnapApplication.getInstance()).updateRecentChat(chat, replaceCount, false);
    }

    // ---- received messages ----

    private static boolean isOpenChat(String targetId, String type) {
        // Both id and type must match, so a secret chat and a single chat with the same peer are
        // different open chats.
        return TextUtils.equals(ImHelper.currentChatId, targetId) && TextUtils.equals(ImHelper.currentChatType, type);
    }

    /**
     * Stores a received message, updates its conversation row and tells the screens. A live message of a conversation
     * that is not open adds one to the row's unread count; offline ones (live false) are counted in the server's recent list.
     */
    private static void receive(ReceivedMessageBodyBean msg, UIEventType eventType, boolean live) {
        String targetId = getTargetId(msg);
        // 1 marks the message as outgoing and 0 as incoming.
        msg.setMessageType(isSelfSent(msg) ? 1 : 0);
        // Adds one unread only for a live message from someone else while its conversation is not
        // on screen. A message from u2 while the user is in u2's "user" chat gets 0; the same
        // message while another chat is open gets 1; every offline message gets 0.
        msg.setNewMsgCtr(!live || isSelfSent(msg) || isOpenChat(targetId, msg.getType()) ? 0 : 1);
        if (msg.getNewMsgCtr() > 0) SnapDBManager.getInstance(SnapApplication.getInstance()).addNewMsgCount(targetId, msg.getType()); // a new row is inserted with 1 below
        if (isMicroAppMsg(msg) || isPublicAccountMsg(msg)) ImMessageSender.getInstance().saveMessage(msg, msg.getType(), false); // keyed by the app/account, as their chats read
        else SnapDBManager.getInstance(SnapApplication.getInstance()).saveOrUpdateMessage(msg.getLocalMsgStatus(), getChatId(msg),
                msg.getId(), msg.getTime(), JsonUtils.toJson(msg));
        // Secret chats write their row here with replaceCount false, so the count already raised
        // above is kept and the text is blanked. Every other type goes through ImProvider.
        if ("security".equals(msg.getType())) {
            saveRecent(msg, targetId, getTargetName(msg), false);
        } else {
            ImProvider.getInstance().updateRecentChat(msg);
        }
        // The event carries the target id, the type and the message itself. RefreshImList is sent
        // after the rows are written so list screens reload current data.
        UIEvent event = new UIEvent(eventType);
        event.putData("targetUserId", targetId);
        event.putData("message_type", msg.getType());
        event.putData("message", msg);
        UIEventManager.getInstance().broadcast(event);
        UIEventManager.getInstance().broadcast(new UIEvent(UIEventType.RefreshImList));
    }

    public static void handleSingleMessage(ReceivedMessageBodyBean msg) {
        handleSingleMessage(msg, true);
    }

    private static void handleSingleMessage(ReceivedMessageBodyBean msg, boolean live) {
        // A message without a type becomes "user", which makes it a pair type keyed by the user
        // pair.
        if (TextUtils.isEmpty(msg.getType())) msg.setType("user");
        receive(msg, UIEventType.ReceivedSingleMsg, live);
    }

    public static void handleSingleMessages(List<ReceivedMessageBodyBean> list) {
        // A batch of offline messages is received with live set to false, so no unread is added;
        // the counts come from the server's recent list.
        for (ReceivedMessageBodyBean msg : list) handleSingleMessage(msg, false);
    }

    public static void handleGroupMessage(ReceivedMessageBodyBean msg) {
        handleGroupMessage(msg, true);
    }

    private static void handleGroupMessage(ReceivedMessageBodyBean msg, boolean live) {
        // A message without a type becomes "group". Group messages use the same ReceivedSingleMsg
        // event as single chats.
        if (TextUtils.isEmpty(msg.getType())) msg.setType("group");
        receive(msg, UIEventType.ReceivedSingleMsg, live);
    }

    public static void handleGroupMessages(List<ReceivedMessageBodyBean> list) {
        for (ReceivedMessageBodyBean msg : list) handleGroupMessage(msg, false);
    }

    public static void handleSecurityMessage(ReceivedMessageBodyBean msg) {
        // The type is forced to "security" whatever arrived, so the message is keyed by the user
        // pair and its text is kept out of the conversation row.
        msg.setType("security");
        receive(msg, UIEventType.ReceivedSecurityMsg, true);
    }

    /**
     * A group's name or members changed: screens showing the group reload it. A dissolved group, or
     * a "user" change naming the current user (this user was removed), closes the group's screens.
     */
    public static void handleGroupChange(ReceivedMessageBodyBean group, String groupId, String sessionType) {
        // Here the body's type holds the kind of change, and its value holds the affected user id.
        boolean dissolved = "dissolved".equals(group.getType());
        // If the removed member is someone else, the code falls through to the name and member
        // refresh below.
        if (dissolved || ("user".equals(group.getType()) && ContactHelper.isCurrentUser(group.getValue()))) {
            UIEvent exitEvent = new UIEvent(UIEventType.GroupExitMsg);
            exitEvent.putData("groupId", groupId);
            exitEvent.putData("group_exit_reason_msg", StringResources.getString(dissolved
                    ? com.neusoft.newTimeBuildParty.R.string.title_group_dissolved : com.neusoft.newTimeBuildParty.R.string.title_group_removed));
            UIEventManager.getInstance().broadcast(exitEvent);
            // An exit sends only GroupExitMsg; the name, member and list events are skipped.
            return;
        }
        // Uses the same fallback as getTargetName does for groups: recipient name first, then
        // name.
        String newName = TextUtils.isEmpty(group.getRecipientName()) ? group.getName() : group.getRecipientName();
        UIEvent nameEvent = new UIEvent(UIEventType.GroupNameChangeMsg);
        nameEvent.putData("groupId", groupId);
        nameEvent.putData("group_new_name", newName);
        nameEvent.putData("message_type", sessionType);
        UIEventManager.getInstance().broadcast(nameEvent);
        UIEvent memEvent = new UIEvent(UIEventType.GroupMemChangeMsg);
        memEvent.putData("groupId", groupId);
        UIEventManager.getInstance().broadcast(memEvent);
        UIEventManager.getInstance().broadcast(new UIEvent(UIEventType.RefreshImList));
    }

    /** A recalled message is stored with the recall notice instead of its text. */
    public static void applyRecallText(ReceivedMessageBodyBean msg) {
        // Replaces the text in place, so the caller stores the notice. isRecallMsg has already
        // ensured the inner message is not null.
        if (isRecallMsg(msg)) msg.getMessage().setMsg(StringResources.getString(com.neusoft.newTimeBuildParty.R.string.recall_msg_tip));
    }

    /** An AI reply marks the stored question it answers as answered ("question"). */
    public static void markQuestionRead(ReceivedMessageBodyBean reply) {
        // isAiMsg guarantees an inner message, whose id is the id of the question.
        if (!isAiMsg(reply) || TextUtils.isEmpty(reply.getMessage().getId())) return;
        SnapDBManager db = SnapDBManager.getInstance(SnapApplication.getInstance());
        // Looks the question up under the reply's conversation key and type, by the question's
        // inner message id.
        MessageVO vo = db.getMessageByBothIdTypeMid(getChatId(reply), reply.getType(), reply.getMessage().getId());
        ReceivedMessageBodyBean question = vo == null ? null : JsonUtils.fromJson(vo.getBody(), ReceivedMessageBodyBean.class);
        // Nothing is written when the question is not found, cannot be parsed or is already
        // marked.
        if (question == null || "question".equals(question.getMessage().getType())) return;
        question.getMessage().setType("question");
        // Stores the question back under its own conversation key and id, with the changed inner
        // type.
        db.saveOrUpdateMessage(question.getLocalMsgStatus(), getChatId(question), question.getId(), question.getTime(), JsonUtils.toJson(question));
    }

    /** The screenshot notice of a conversation arrived: its row is refreshed. */
    public static void postNotificationSender(String targetId, String messageType) {
        UIEvent event = new UIEvent(UIEventType.RefreshRecentMsg);
        event.putData("targetUserId", targetId);
        event.putData("message_type", messageType);
        UIEventManager.getInstance().broadcast(event);
    }

    /** Stores the user's chat permission; a change is announced (the screens then log out). */
    public static void updateImPermit(String imPermit) {
        // Without a signed-in user the permit is not stored at all.
        if (UserProfileManager.getInstance().getCurrentUser() == null) return;
        String old = UserProfileManager.getInstance().getCurrentUser().getImPermit();
        UserProfileManager.getInstance().setImPermit(imPermit);
        // The change is announced only when both the old and the new values are non-empty and
        // differ; a first value stored over an empty one is not announced.
        if (!TextUtils.isEmpty(old) && !TextUtils.isEmpty(imPermit) && !TextUtils.equals(old, imPermit)) {
            UIEvent event = new UIEvent(UIEventType.RefreshIMPermission);
            event.putData("IM_REFRESH_MSG", imPermit);
            UIEventManager.getInstance().broadcast(event);
        }
    }

    // ---- actions ----

    /** Pins or unpins a conversation on the server (webIm "recent/top"), then locally. */
    public static void updateChatTop(final String type, final String targetId, final boolean top, final RequestCallback callback) {
        RequestParams params = new RequestParams();
        params.put("targetId", targetId);
        params.put("type", type);
        params.put("topFlag", top ? "1" : "0");
        RequestHelper.getHttpClient().post(ImUrls.getWebImRoot() + "recent/top", params, new JsonResponseHandler() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A reply with no code defaults to -1 and is reported as a failure with the
                // server's msg.
                if (JsonUtils.getInt(response, "code", -1) != 0) {
                    callback.onFailure(JsonUtils.getString(response, "msg"));
                    return;
                }
                // The same local time goes into the database and the event, so the stored row and
                // the screens order pinned chats alike.
                long time = System.currentTimeMillis();
                SnapDBManager.getInstance(SnapApplication.getInstance()).updateTopState(targetId, type, top ? 1 : 0, time);
                UIEvent event = new UIEvent(UIEventType.RecentTopMsg);
                event.putData("targetUserId", targetId);
                event.putData("message_type", type);
                event.putData("topFlag", top ? 1 : 0);
                event.putData("topTime", time);
                UIEventManager.getInstance().broadcast(event);
                callback.onSuccess(JsonUtils.getString(response, "msg"));
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // The raw response content from the handler becomes the failure message.
                callback.onFailure(content);
            }
        });
    }

    /** Group found in search or in a group card: its chat for members, the join request otherwise. */
    public static void openGroupDetail(Context context, boolean member, String groupId, String groupType, String name,
                                       String creatorId, String avatar) {
        // A non-member gets the join request screen with the group id, type and name. A member
        // gets the chat screen that matches the group type, and any unlisted type opens the team
        // chat.
        if (!member) {
            Intent intent = new Intent(context, ApplyGroupActivity.class);
            intent.putExtra("groupId", groupId);
            intent.putExtra("GROUP_TYPE", groupType);
            intent.putExtra("groupName", name);
            context.startActivity(intent);
        } else if ("groupMeeting".equals(groupType)) {
            ContactHelper.openMeetingGroupChat(context, groupId, name, groupType, avatar, creatorId, 0);
        } else if ("groupActivity".equals(groupType)) {
            ContactHelper.openExerciseGroupChat(context, groupId, name, groupType, avatar, creatorId, 0);
        } else if ("groupCourse".equals(groupType)) {
            ContactHelper.openPartyLectureGroupChat(context, groupId, name, groupType, avatar, creatorId, 0);
        } else {
            ContactHelper.openTeamGroupChat(context, groupId, name, groupType, avatar, creatorId, 0);
        }
    }
}
