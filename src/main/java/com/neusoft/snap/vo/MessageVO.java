/*
 * Carries one chat message both as separate fields for ids, states, timestamps, type and text and
 * as the whole bean in body, and passes between Android components as a Parcelable. The bean
 * constructor fills part of the fields from a received message, and setters cover the rest.
 * Parceling goes through Java serialization, so every field type must stay Serializable.
 */
package com.neusoft.snap.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.neusoft.nmaf.im.beans.ReceivedMessageBodyBean;
import com.neusoft.snap.utils.JsonUtils;

import java.io.Serializable;

/** A row of the messages table; body is the message bean as JSON. */
public class MessageVO implements Parcelable, Serializable {
    private long oid;
    private String mid;
    private String bothId;
    private int readState;
    private int sendState;
    private int recordState;
    private long date;
    private String body;
    private byte[] data;
    private long ttl;
    private long endDate;
    private String mediaType;
    private int liveState;
    private String msgType;
    private String msg;
    private int msgCount;

    public MessageVO() {
    }

    /**
     * Needs bean, bean.getMessage() and its getFmfb() to be non-null, else a NullPointerException
     * stops construction part way.
     */
    public MessageVO(ReceivedMessageBodyBean bean) {
        mid = bean.getId();
        // Anything not copied into a field, beyond id, time, type, status, text and from, survives
        // only in this JSON.
        body = JsonUtils.toJson(bean);
        date = bean.getTime();
        msgType = bean.getType();
        // Only send state comes from the bean; read, record and live state, oid, bothId, data,
        // ttl, endDate and msgCount keep 0 or null.
        sendState = bean.getLocalMsgStatus();
        msg = bean.getMessage().getMsg();
        mediaType = bean.getMessage().getFmfb().getFrom();
    }

    public long getOid() { return oid; }
    public void setOid(long oid) { this.oid = oid; }
    public String getMid() { return mid; }
    public void setMid(String mid) { this.mid = mid; }
    public String getBothId() { return bothId; }
    public void setBothId(String bothId) { this.bothId = bothId; }
    public int getReadState() { return readState; }
    public void setReadState(int readState) { this.readState = readState; }
    public int getSendState() { return sendState; }
    public void setSendState(int sendState) { this.sendState = sendState; }
    public int getRecordState() { return recordState; }
    public void setRecordState(int recordState) { this.recordState = recordState; }
    public long getDate() { return date; }
    public void setDate(long date) { this.date = date; }
    public String getBody() { return body; }
    public void setBody(String body) { this.body = body; }
    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }
    public long getTtl() { return ttl; }
    public void setTtl(long ttl) { this.ttl = ttl; }
    public long getEndDate() { return endDate; }
    public void setEndDate(long endDate) { this.endDate = endDate; }
    public String getMediaType() { return mediaType; }
    public void setMediaType(String mediaType) { this.mediaType = mediaType; }
    public int getLiveState() { return liveState; }
    public void setLiveState(int liveState) { this.liveState = liveState; }
    public String getMsgType() { return msgType; }
    public void setMsgType(String msgType) { this.msgType = msgType; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public int getMsgCount() { return msgCount; }
    public void setMsgCount(int msgCount) { this.msgCount = msgCount; }

    @Override
    public int describeContents() { return 0; }

    /**
     * Ignores flags and writes the whole object, body and data included, as one serialized value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeSerializable(this); }

    /**
     * Android looks up this static field by the name CREATOR when unparceling.
     */
    public static final Creator<MessageVO> CREATOR = new Creator<MessageVO>() {
        // Reads back what writeToParcel wrote and casts it, so a parcel holding another type fails
        // the cast.
        @Override
        public MessageVO createFromParcel(Parcel in) { return (MessageVO) in.readSerializable(); }

        @Override
        public MessageVO[] newArray(int size) { return new MessageVO[size]; }
    };
}
