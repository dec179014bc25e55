/*
 * Serializable record of one chat message or conversation entry: ids and names of sender and
 * recipient, a timestamp, an embedded ReceivedMessageBaseBean with the content, and many
 * list-state fields such as counters, flags, draft text and pin time. The convenience constructor
 * fills the embedded message directly, because the message bean exists from construction on.
 * Natural ordering uses only time, while equality and hashing use only id, so sorting and
 * de-duplicating follow different keys. Beans can hold lists of further beans through datas, and
 * the embedded message can hold another body bean, so trees of these objects are possible.
 */
package com.neusoft.nmaf.im.beans;

import java.io.Serializable;
import java.util.List;

public class ReceivedMessageBodyBean implements Serializable, Comparable<ReceivedMessageBodyBean> {
    private String id;
    private String sender;
    private String senderName;
    private String recipient;
    private String recipientName;
    private String name;
    private String userId;
    private String type;
    private long time;
    /**
     * Created with the bean so the constructor and callers can set content on it without a null
     * check; getMessage recreates it if setMessage(null) cleared it.
     */
    private ReceivedMessageBaseBean message = new ReceivedMessageBaseBean();
    private String discussionGroupId;
    private String creatorId;
    private String avatar;
    private String dept;
    private int count;
    /**
     * Holds child beans of the same type; setDatas stores the given list reference itself and
     * getDatas returns it, so changes through either side are shared.
     */
    private List<ReceivedMessageBodyBean> datas;
    private int localMsgStatus;
    private int messageType;
    private int newMsgCtr;
    private int online;
    private boolean starFlag;
    private List<String> starUserIds;
    private List<String> referUserIdList;
    private List<String> userIdList;
    private String strMsg;
    private String strTime;
    private long chatTime;
    private int topFlag;
    private long topTime;
    private String draft;
    private long draftTime;
    private int msgCount;
    private boolean atMe;
    private String imPermit;
    private String pos;
    private String securityFlag;
    private int unreadCount;
    private String value;
    private String state;
    private String contactId;
    private String code;
    private String conferenceType;
    private String teleconfrenceId;
    private boolean longClick;

    public ReceivedMessageBodyBean() {
    }

    /**
     * Fills the header fields and writes msg into the embedded message; when fmfb is null the
     * embedded message keeps the empty file bean it created itself, so getMessage().getFmfb() is
     * never null after this constructor.
     */
    public ReceivedMessageBodyBean(String id, String sender, String recipient, long time, String msg, ReceivedMessageFileBean fmfb) {
        this.id = id;
        this.sender = sender;
        this.recipient = recipient;
        this.time = time;
        message.setMsg(msg);
        if (fmfb != null) message.setFmfb(fmfb);
    }

    /**
     * Lazily replaces a null message with an empty one and keeps it, so repeated calls return the
     * same instance and writes through it are kept.
     */
    public ReceivedMessageBaseBean getMessage() {
        if (message == null) message = new ReceivedMessageBaseBean();
        return message;
    }

    /**
     * Second spelling of the isStarFlag getter; both read the one starFlag field, so setStarFlag
     * changes what each returns.
     */
    public boolean getStarFlag() { return starFlag; }

    @Override
    public int compareTo(ReceivedMessageBodyBean o) {
        // Orders ascending by time using comparisons instead of subtracting, so large gaps cannot
        // overflow an int result: time 5 against 9 gives -1, 9 against 5 gives 1, and equal times
        // give 0 even when the ids differ.
        return time < o.time ? -1 : (time == o.time ? 0 : 1);
    }

    @Override
    public boolean equals(Object o) {
        // Equal only to another body bean (subclasses included) with an equal non-null id; with a
        // null id a bean equals nothing, not even itself, so equals-based lookups such as
        // List.contains or List.remove(Object) find a bean only when it has an id.
        return o instanceof ReceivedMessageBodyBean && id != null && id.equals(((ReceivedMessageBodyBean) o).id);
    }

    @Override
    public int hashCode() { return id == null ? 0 : id.hashCode(); }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getSender() { return sender; }
    public void setSender(String sender) { this.sender = sender; }
    public String getSenderName() { return senderName; }
    public void setSenderName(String senderName) { this.senderName = senderName; }
    public String getRecipient() { return recipient; }
    public void setRecipient(String recipient) { this.recipient = recipient; }
    public String getRecipientName() { return recipientName; }
    public void setRecipientName(String recipientName) { this.recipientName = recipientName; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    /**
     * Stores the given reference, null included; getMessage later fills in a new empty message for
     * null.
     */
    public void setMessage(ReceivedMessageBaseBean message) { this.message = message; }
    public String getDiscussionGroupId() { return discussionGroupId; }
    public void setDiscussionGroupId(String discussionGroupId) { this.discussionGroupId = discussionGroupId; }
    public String getCreatorId() { return creatorId; }
    public void setCreatorId(String creatorId) { this.creatorId = creatorId; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getDept() { return dept; }
    public void setDept(String dept) { this.dept = dept; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    /**
     * Returns the stored list itself, which stays null until setDatas is called.
     */
    public List<ReceivedMessageBodyBean> getDatas() { return datas; }
    public void setDatas(List<ReceivedMessageBodyBean> datas) { this.datas = datas; }
    public int getLocalMsgStatus() { return localMsgStatus; }
    public void setLocalMsgStatus(int localMsgStatus) { this.localMsgStatus = localMsgStatus; }
    public int getMessageType() { return messageType; }
    public void setMessageType(int messageType) { this.messageType = messageType; }
    public int getNewMsgCtr() { return newMsgCtr; }
    public void setNewMsgCtr(int newMsgCtr) { this.newMsgCtr = newMsgCtr; }
    public int getOnline() { return online; }
    public void setOnline(int online) { this.online = online; }
    public boolean isStarFlag() { return starFlag; }
    public void setStarFlag(boolean starFlag) { this.starFlag = starFlag; }
    public List<String> getStarUserIds() { return starUserIds; }
    public void setStarUserIds(List<String> starUserIds) { this.starUserIds = starUserIds; }
    public List<String> getReferUserIdList() { return referUserIdList; }
    public void setReferUserIdList(List<String> referUserIdList) { this.referUserIdList = referUserIdList; }
    public List<String> getUserIdList() { return userIdList; }
    public void setUserIdList(List<String> userIdList) { this.userIdList = userIdList; }
    public String getStrMsg() { return strMsg; }
    public void setStrMsg(String strMsg) { this.strMsg = strMsg; }
    public String getStrTime() { return strTime; }
    public void setStrTime(String strTime) { this.strTime = strTime; }
    public long getChatTime() { return chatTime; }
    public void setChatTime(long chatTime) { this.chatTime = chatTime; }
    public int getTopFlag() { return topFlag; }
    public void setTopFlag(int topFlag) { this.topFlag = topFlag; }
    public long getTopTime() { return topTime; }
    public void setTopTime(long topTime) { this.topTime = topTime; }
    public String getDraft() { return draft; }
    public void setDraft(String draft) { this.draft = draft; }
    public long getDraftTime() { return draftTime; }
    public void setDraftTime(long draftTime) { this.draftTime = draftTime; }
    public int getMsgCount() { return msgCount; }
    public void setMsgCount(int msgCount) { this.msgCount = msgCount; }
    public boolean isAtMe() { return atMe; }
    public void setAtMe(boolean atMe) { this.atMe = atMe; }
    public String getImPermit() { return imPermit; }
    public void setImPermit(String imPermit) { this.imPermit = imPermit; }
    public String getPos() { return pos; }
    public void setPos(String pos) { this.pos = pos; }
    public String getSecurityFlag() { return securityFlag; }
    public void setSecurityFlag(String securityFlag) { this.securityFlag = securityFlag; }
    public int getUnreadCount() { return unreadCount; }
    public void setUnreadCount(int unreadCount) { this.unreadCount = unreadCount; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getState() { return state; }
    public void setState(String state) { this.state = state; }
    public String getContactId() { return contactId; }
    public void setContactId(String contactId) { this.contactId = contactId; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getConferenceType() { return conferenceType; }
    public void setConferenceType(String conferenceType) { this.conferenceType = conferenceType; }
    public String getTeleconfrenceId() { return teleconfrenceId; }
    public void setTeleconfrenceId(String teleconfrenceId) { this.teleconfrenceId = teleconfrenceId; }
    public boolean isLongClick() { return longClick; }
    public void setLongClick(boolean longClick) { this.longClick = longClick; }
}
