package com.neusoft.snap.utils;

import android.text.TextUtils;

import com.neusoft.nmaf.im.UserProfileManager;
import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.SnapApplication;
import com.neusoft.snap.db.SnapDBManager;
import com.neusoft.snap.fragments.ImListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 会话列表排序规则：<br/>
 * 1. 紧急公告固定在顶部第一个位置<br/>
 * 2. 待办固定在第二个位置<br/>
 * 3. 置顶的会话放第三块<br/>
 * 4. 剩余的会话排序是按照最后活跃时间降序排列，显示在下面
 */
public class ConversationSorter {

    /**
     * 获取排序好的会话列表
     * @param messageList
     * @return
     */
    public static List<Map.Entry<String, ReceivedMessageBodyBean>> getSortedConversationList(
            ConcurrentHashMap<String, ReceivedMessageBodyBean> messageList) {

        // 累加汇总信息更新
        updateUnreadSummary(messageList);
        updateSecondarySummary(messageList);

        // 过滤微应用会话或者公众号会话来作为次要会话
        List<Map.Entry<String, ReceivedMessageBodyBean>> infoIdList = new ArrayList<>(messageList.entrySet());
        // Filtering must run after both summary updates. Public-account, micro-app, meeting,
        // activity and course entries are dropped from the returned list, but their times, latest
        // text and unread counts are already folded into the two summary conversations.
        for (Iterator<Map.Entry<String, ReceivedMessageBodyBean>> iterator = infoIdList.iterator(); iterator.hasNext(); ) {
            Map.Entry<String, ReceivedMessageBodyBean> entry = iterator.next();
            ReceivedMessageBodyBean infoBean = entry.getValue();
            // 过滤掉微应用和公众号会话
            if(MessageUtils.isPublicAccountMsg(infoBean) || MessageUtils.isMicroAppMsg(infoBean) ||
                    MessageUtils.isMeetingMsg(infoBean) || MessageUtils.isActivityMsg(infoBean) ||
                    MessageUtils.isCourseMsg(infoBean)) {
                // Removing through this iterator only shrinks the copied list; the source map
                // keeps every entry.
                iterator.remove();
            }
        }

        // Resulting order: announcement first, to-do second, then entries whose topFlag is exactly
        // 1, then the rest. Within the pinned and unpinned groups the more recent activity comes
        // first.
        Collections.sort(infoIdList, new Comparator<Map.Entry<String, ReceivedMessageBodyBean>>() {
            @Override
            public int compare(Map.Entry<String, ReceivedMessageBodyBean> lhs, Map.Entry<String, ReceivedMessageBodyBean> rhs) {
                // 紧急公告固定在顶部第一个位置
                if (MessageUtils.isAnnouncementMsg(lhs.getValue())) {
                    return -1;
                }
                if (MessageUtils.isAnnouncementMsg(rhs.getValue())) {
                    return 1;
                }

                // 待办固定在顶部位置
                if (MessageUtils.isToDoMsg(lhs.getValue())) {
                    return -1;
                }
                if (MessageUtils.isToDoMsg(rhs.getValue())) {
                    return 1;
                }

                if (lhs.getValue().getTopFlag() == 1 && rhs.getValue().getTopFlag() != 1) {
                    return -1;
                }
                if (rhs.getValue().getTopFlag() == 1 && lhs.getValue().getTopFlag() != 1) {
                    return 1;
                }
                if (lhs.getValue().getTopFlag() == 1 && rhs.getValue().getTopFlag() == 1) {
                    // Pinned entries compare by the newest of time, topTime and draftTime. A pin
                    // with topTime 300 sorts above a pinned entry whose newest value is 250.
                    return getLastTopActiveTime(rhs.getValue()) >= getLastTopActiveTime(lhs.getValue()) ? 1 : -1;
                }
                // Unpinned entries compare by the newer of draftTime and time. A draft saved at
                // 500 lifts a conversation whose last message is at 400.
                return getLastActiveTime(rhs.getValue()) >= getLastActiveTime(lhs.getValue()) ? 1 : -1;
            }
        });

        return infoIdList;
    }

    /**
     * 获取排序好的会话列表
     * @param messageList
     * @return
     */
    public static List<Map.Entry<String, ReceivedMessageBodyBean>> sortConversationsByTop(
            ConcurrentHashMap<String, ReceivedMessageBodyBean> messageList) {

        // Same ordering without the announcement and to-do tiers. No summary update or filtering
        // happens here, and the map is not modified.
        List<Map.Entry<String, ReceivedMessageBodyBean>> infoIdList = new ArrayList<>(messageList.entrySet());

        Collections.sort(infoIdList, new Comparator<Map.Entry<String, ReceivedMessageBodyBean>>() {
            @Override
            public int compare(Map.Entry<String, ReceivedMessageBodyBean> lhs, Map.Entry<String, ReceivedMessageBodyBean> rhs) {
                if (lhs.getValue().getTopFlag() == 1 && rhs.getValue().getTopFlag() != 1) {
                    return -1;
                }
                if (rhs.getValue().getTopFlag() == 1 && lhs.getValue().getTopFlag() != 1) {
                    return 1;
                }
                if (lhs.getValue().getTopFlag() == 1 && rhs.getValue().getTopFlag() == 1) {
                    return getLastTopActiveTime(rhs.getValue()) >= getLastTopActiveTime(lhs.getValue()) ? 1 : -1;
                }
                return getLastActiveTime(rhs.getValue()) >= getLastActiveTime(lhs.getValue()) ? 1 : -1;
            }
        });

        return infoIdList;
    }

    /**
     * 获取最后一次 某一个会话活跃度的最后时间点
     * 取草稿时间和最后时间谁大
     * @param bean
     * @return
     */
    private static long getLastActiveTime(ReceivedMessageBodyBean bean) {
        // Example: draftTime 500, time 400 gives 500; draftTime 0, time 400 gives 400.
        long lastActiveTime = bean.getDraftTime() > bean.getTime() ?
                bean.getDraftTime() : bean.getTime();
        return lastActiveTime;
    }

    /**
     * 获取置顶最后一次 某一个会话活跃度的最后时间点
     * @param bean
     * @return
     */
    private static long getLastTopActiveTime(ReceivedMessageBodyBean bean) {
        // Example: time 100, topTime 300, draftTime 200 gives 300. A fresh pin keeps the
        // conversation high until a newer message or draft passes it.
        long lastActiveTime = bean.getTime() > bean.getTopTime() ?
                bean.getTime() : bean.getTopTime();
        // 取草稿时间和最后时间谁大
        lastActiveTime = bean.getDraftTime() > lastActiveTime ?
                bean.getDraftTime() : lastActiveTime;
        return lastActiveTime;
    }

    /**
     * 查找会话
     * @param id
     * @param type
     */
    public static ReceivedMessageBodyBean findConversation(String id, String type,
                                                           ConcurrentHashMap<String, ReceivedMessageBodyBean> messageList) {
        // Returns null for a null map and for a key that is absent.
        if(messageList == null) return null;

        ReceivedMessageBodyBean targetSession = null;
        // The key is the type followed by the id.
        String key = type + id;
        if (messageList.containsKey(key)) {
            targetSession = messageList.get(key);
        }
        return targetSession;
    }

    /**
     * 设置会话头像
     * @param type
     * @param path
     * @param sesionId
     */
    public static void setConversationAvatar(String type, String path, String sesionId) {
        ConcurrentHashMap<String, ReceivedMessageBodyBean> mMessageList = ImListFragment.getRecentMessages();
        String key = type + sesionId;
        ReceivedMessageBodyBean bean = null;
        // When nothing is stored under type + sessionId, no avatar is set and the list is not
        // refreshed.
        if (mMessageList.containsKey(key)) {
            bean = mMessageList.get(key);
        }
        if (bean != null) {
            bean.setAvatar(path);
            ImListFragment.refreshInstanceIfVisible();
        }
    }

    /**
     * 标记单个会话为已读
     * @param chatId
     * @param sessionType
     */
    public static void markConversationRead(String chatId, String sessionType) {
        // "security" sessions have their messages marked read under a chat key built from the
        // current user id and chatId. Every other type only has its at-me info cleared.
        if (TextUtils.equals("security", sessionType)) {
            String sender = MessageUtils.makeChatKey(UserProfileManager.getInstance().getUserId(), chatId);
            SnapDBManager.getInstance(SnapApplication.getInstance()).markMessagesRead(sender, sessionType);
        } else {
            SnapDBManager.getInstance(SnapApplication.getInstance()).clearAtMeInfo(chatId, sessionType);
        }
        ConcurrentHashMap<String, ReceivedMessageBodyBean> mMessageList = ImListFragment.getRecentMessages();
        // This key puts the chat id first and the session type second, the reverse of
        // findConversation and setConversationAvatar.
        String key = chatId + sessionType;
        if (mMessageList != null && mMessageList.containsKey(key)) {
            ReceivedMessageBodyBean bean = mMessageList.get(key);
            if (bean != null) {
                // The database step above runs regardless. The in-memory counter and the refresh
                // only apply when the conversation is in the recent list.
                bean.setNewMsgCtr(0);
                //恢复到接收新消息，回到消息界面刷新数据
                ImListFragment.refreshInstanceIfVisible();
            }
        }
    }

    /**
     * 转换会话类型
     * @param sesType
     */
    public static String mapSessionType(String sesType) {
        // "3" maps to teamGroup, "1" and "2" map to group. Any other value, null included, is
        // returned unchanged.
        String sessionType = sesType;
        if(TextUtils.equals("3", sesType)) {
            sessionType = "teamGroup";
        } else if(TextUtils.equals("1", sesType)
                || TextUtils.equals("2", sesType)) {
            sessionType = "group";
        }
        return sessionType;
    }

    /**
     * 获取未读消息总数
     * @return
     */
    public static Integer countUnreadMessages(ConcurrentHashMap<String, ReceivedMessageBodyBean> messageList) {
        // Announcement and to-do entries are skipped. An empty map gives 0.
        Integer count = 0;
        for (ReceivedMessageBodyBean bean : messageList.values()) {
            //不计入紧急公告和待办会话
            if (!MessageUtils.isAnnouncementMsg(bean) &&
                    !MessageUtils.isToDoMsg(bean)) {
                count = count + bean.getNewMsgCtr();
            }
        }
        return count;
    }

    /**
     * 根据msgId移除消息
     * @param msgId
     */
    public static void removeMessageById(String msgId, List<ReceivedMessageBodyBean> mAdapterMessageList) {
        // Callers that modify this list elsewhere must lock the same list object for this to
        // exclude them.
        synchronized (mAdapterMessageList) {
            List<ReceivedMessageBodyBean> drop = new ArrayList<>();
            for (ReceivedMessageBodyBean m : mAdapterMessageList) {
                // msgId must not be null. The scan stops at the first message with this id.
                if (msgId.equals(m.getId())) {
                    drop.add(m);
                    break;
                }
            }
            mAdapterMessageList.removeAll(drop);
        }
    }

    /**
     * 获取未读消息数
     * @param sessionId
     * @param sesType
     * @return
     */
    public static int getUnreadCount(String sessionId, String sesType) {
        // Key is session id then type. Returns 0 when the recent list is null or has no such key.
        String keyByChatId = sessionId + sesType;
        ConcurrentHashMap<String, ReceivedMessageBodyBean> mRecentMessageList = ImListFragment.getRecentMessages();
        if(mRecentMessageList == null) {
            return 0;
        }
        int unreadCount = 0;
        if (mRecentMessageList.containsKey(keyByChatId)) {
            ReceivedMessageBodyBean bean = mRecentMessageList.get(keyByChatId);
            unreadCount = bean.getNewMsgCtr();
        }
        return unreadCount;
    }

    /**
     * 过滤需要的会话信息
     * @param messageList
     * @return
     */
    public static ConcurrentHashMap<String, ReceivedMessageBodyBean> filterConversations(ConcurrentHashMap<String, ReceivedMessageBodyBean> messageList) {
        // Builds a new map of meeting, micro-app, activity and course entries, the same categories
        // updateSecondarySummary totals. The source map is not changed.
        ConcurrentHashMap<String, ReceivedMessageBodyBean> meetingMessageList = new ConcurrentHashMap<>();
        for(Iterator<Map.Entry<String, ReceivedMessageBodyBean>> it = messageList.entrySet().iterator(); it.hasNext(); ){
            Map.Entry<String, ReceivedMessageBodyBean> item = it.next();
            String key = item.getKey();
            ReceivedMessageBodyBean value = item.getValue();
            if(MessageUtils.isMeetingMsg(value)
                    || MessageUtils.isMicroAppMsg(value)
                    || MessageUtils.isActivityMsg(value)
                    || MessageUtils.isCourseMsg(value)) {
                meetingMessageList.put(key, value);
            }
        }
        return meetingMessageList;
    }

    /**
     * 更新公众号会话信息
     * @param messageList
     */
    public static void updateUnreadSummary(ConcurrentHashMap<String, ReceivedMessageBodyBean> messageList) {
        // 公众号会话更新
        ReceivedMessageBodyBean summaryBean = messageList.get(MessageUtils.getAnnouncementSourceType() + MessageUtils.getAnnouncementSourceType());
        // The summary sits under the announcement source type written twice. Without it nothing is
        // updated.
        if(summaryBean != null) {
            // Time is reset to 0 so the maximum is recomputed on every call. With no
            // public-account entries, time stays 0, the text is left as it was, and the count
            // becomes 0.
            summaryBean.setTime(0L);
            int totalUnreadCount = 0;
            List<Map.Entry<String, ReceivedMessageBodyBean>> msgList = new ArrayList<>(messageList.entrySet());
            for (Iterator<Map.Entry<String, ReceivedMessageBodyBean>> iterator = msgList.iterator(); iterator.hasNext(); ) {
                Map.Entry<String, ReceivedMessageBodyBean> next = iterator.next();
                ReceivedMessageBodyBean bean = next.getValue();
                if(MessageUtils.isPublicAccountMsg(bean)) {
                    // Strict comparison: on equal times the entry seen first keeps the summary
                    // text.
                    if(summaryBean.getTime() < bean.getTime()) {
                        summaryBean.setTime(bean.getTime());
                        // The text is prefixed with the sender name, falling back to the
                        // conversation name, or left unprefixed when both are empty.
                        String sender = TextUtils.isEmpty(bean.getSenderName()) ? bean.getName() : bean.getSenderName();
                        if(TextUtils.isEmpty(sender)) {
                            summaryBean.getMessage().setMsg(bean.getMessage().getMsg());
                        } else {
                            summaryBean.getMessage().setMsg(sender + ":" + bean.getMessage().getMsg());
                        }
                    }
                    // 更新累加未读消息
                    totalUnreadCount = totalUnreadCount + bean.getNewMsgCtr() ;
                }
            }
            // Example: entries at times 10 and 20 with 2 and 3 unread give time 20, the text of
            // the time-20 entry, and count 5.
            summaryBean.setNewMsgCtr(totalUnreadCount);
        }
    }

    /**
     * 更新待办会话信息
     * @param messageList
     */
    public static void updateSecondarySummary(ConcurrentHashMap<String, ReceivedMessageBodyBean> messageList) {
        // 待办会话更新
        ReceivedMessageBodyBean summaryBean = messageList.get(MessageUtils.getToDoSourceType() + MessageUtils.getToDoSourceType());
        // Same procedure for micro-app, meeting, activity and course entries, under the to-do
        // source type written twice.
        if(summaryBean != null) {
            summaryBean.setTime(0L);
            int totalUnreadCount = 0;
            List<Map.Entry<String, ReceivedMessageBodyBean>> msgList = new ArrayList<>(messageList.entrySet());
            for (Iterator<Map.Entry<String, ReceivedMessageBodyBean>> iterator = msgList.iterator(); iterator.hasNext(); ) {
                Map.Entry<String, ReceivedMessageBodyBean> next = iterator.next();
                ReceivedMessageBodyBean bean = next.getValue();
                if(MessageUtils.isMicroAppMsg(bean) || MessageUtils.isMeetingMsg(bean)
                           || MessageUtils.isActivityMsg(bean) || MessageUtils.isCourseMsg(bean)) {
                    if(summaryBean.getTime() < bean.getTime()) {
                        summaryBean.setTime(bean.getTime());
                        String sender = TextUtils.isEmpty(bean.getSenderName()) ? bean.getName() : bean.getSenderName();
                        if(TextUtils.isEmpty(sender)) {
                            summaryBean.getMessage().setMsg(bean.getMessage().getMsg());
                        } else {
                            summaryBean.getMessage().setMsg(sender + ":" + bean.getMessage().getMsg());
                        }
                    }
                    // 更新累加未读消息
                    totalUnreadCount = totalUnreadCount + bean.getNewMsgCtr() ;
                }
            }
            summaryBean.setNewMsgCtr(totalUnreadCount);
        }
    }


}
