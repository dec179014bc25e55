/*
 * One friend request: sender, target friend, name, confirmation and permission state, time and
 * message, all strings. Its natural order is newest time first, compared as text.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

public class FriendRequestVO implements Serializable, Comparable<FriendRequestVO> {
    private String senderId;
    private String friendId;
    private String friendName;
    private String confirm;
    private String time;
    private String imPermit;
    private String msg;

    @Override
    public int compareTo(FriendRequestVO o) {
        // Compares the other time against this one to reverse the order, and null times become
        // "null"; e.g. for this "5" and other "7", "7".compareTo("5") > 0, so "7" sorts ahead.
        return String.valueOf(o.time).compareTo(String.valueOf(time));
    }

    public String getSenderId() { return senderId; }
    public void setSenderId(String senderId) { this.senderId = senderId; }
    public String getFriendId() { return friendId; }
    public void setFriendId(String friendId) { this.friendId = friendId; }
    public String getFriendName() { return friendName; }
    public void setFriendName(String friendName) { this.friendName = friendName; }
    public String getConfirm() { return confirm; }
    public void setConfirm(String confirm) { this.confirm = confirm; }
    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public String getImPermit() { return imPermit; }
    public void setImPermit(String imPermit) { this.imPermit = imPermit; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
}
