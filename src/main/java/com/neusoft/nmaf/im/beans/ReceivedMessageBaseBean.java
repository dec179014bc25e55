/*
 * Serializable payload of one received message: text and type fields, links for desktop and
 * mobile, a sender and avatar, plus optional nested beans for a file, a JSON detail block, a
 * micro-app body, a task body and a list of official-account items. The file bean is the only
 * nested value created up front and recreated on demand, so callers can write file details without
 * a null check. The micro-app slot holds a ReceivedMessageBodyBean, which itself owns a
 * ReceivedMessageBaseBean, so the two types can nest in each other to any depth. Every other
 * nested field stays null until it is set.
 */
package com.neusoft.nmaf.im.beans;

import com.neusoft.snap.vo.OfficialAccountsMsgVO;

import java.io.Serializable;
import java.util.List;

public class ReceivedMessageBaseBean implements Serializable {
    private String id;
    private String msg;
    private String type;
    private String subType;
    private String langJson;
    private String title;
    private String url;
    private String mobileUrl;
    private String redirectUrl;
    private String mobileRedirectUrl;
    private String fun;
    private String avatar;
    private String sender;
    /**
     * Created eagerly so that a freshly built bean, such as the one ReceivedMessageBodyBean
     * creates for itself, already has a file bean to fill in.
     */
    private ReceivedMessageFileBean fmfb = new ReceivedMessageFileBean();
    private ReceivedMessageMsgJsonBean msgJson;
    /**
     * Typed as the outer body bean, so a message can embed a whole message body; nothing here
     * limits how deep that nesting goes.
     */
    private ReceivedMessageBodyBean microAppBean;
    private ReceiveTaskBodyBean taskBodyBean;
    private List<OfficialAccountsMsgVO> officialAcountsBeanList;

    /**
     * Never returns null: if setFmfb(null) cleared the field, a new empty file bean is stored and
     * returned, so later writes through this getter persist on the message.
     */
    public ReceivedMessageFileBean getFmfb() {
        if (fmfb == null) fmfb = new ReceivedMessageFileBean();
        return fmfb;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getSubType() { return subType; }
    public void setSubType(String subType) { this.subType = subType; }
    public String getLangJson() { return langJson; }
    public void setLangJson(String langJson) { this.langJson = langJson; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getMobileUrl() { return mobileUrl; }
    public void setMobileUrl(String mobileUrl) { this.mobileUrl = mobileUrl; }
    public String getRedirectUrl() { return redirectUrl; }
    public void setRedirectUrl(String redirectUrl) { this.redirectUrl = redirectUrl; }
    public String getMobileRedirectUrl() { return mobileRedirectUrl; }
    public void setMobileRedirectUrl(String mobileRedirectUrl) { this.mobileRedirectUrl = mobileRedirectUrl; }
    public String getFun() { return fun; }
    public void setFun(String fun) { this.fun = fun; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getSender() { return sender; }
    public void setSender(String sender) { this.sender = sender; }
    /**
     * Accepts null; the next getFmfb call then replaces it with a fresh empty bean.
     */
    public void setFmfb(ReceivedMessageFileBean fmfb) { this.fmfb = fmfb; }
    public ReceivedMessageMsgJsonBean getMsgJson() { return msgJson; }
    public void setMsgJson(ReceivedMessageMsgJsonBean msgJson) { this.msgJson = msgJson; }
    public ReceivedMessageBodyBean getMicroAppBean() { return microAppBean; }
    public void setMicroAppBean(ReceivedMessageBodyBean microAppBean) { this.microAppBean = microAppBean; }
    public ReceiveTaskBodyBean getTaskBodyBean() { return taskBodyBean; }
    public void setTaskBodyBean(ReceiveTaskBodyBean taskBodyBean) { this.taskBodyBean = taskBodyBean; }
    public List<OfficialAccountsMsgVO> getOfficialAcountsBeanList() { return officialAcountsBeanList; }
    public void setOfficialAcountsBeanList(List<OfficialAccountsMsgVO> officialAcountsBeanList) { this.officialAcountsBeanList = officialAcountsBeanList; }
}
