/*
 * Plain Serializable holder with public, mutable fields; time is a long and remarks is a list.
 * Serializing works only if ReceivedMessageFileBean and OfficialAccountsMsgVO are Serializable as
 * well, since both sit in non-transient fields.
 */
package com.neusoft.snap.reponse;

import com.neusoft.nmaf.im.beans.ReceivedMessageFileBean;
import com.neusoft.snap.vo.OfficialAccountsMsgVO;

import java.io.Serializable;
import java.util.List;

/** One collected (favourite) message; the last four fields are filled by the list adapter. */
public class CollectionResponse implements Serializable {
    public String id;
    public String type;
    public String message;
    public String sender;
    public String senderName;
    public String senderPosition;
    public String senderDept;
    public String senderCompany;
    public String recipient;
    public String discussionGroupId;
    public String discussionGroupName;
    public String introduce;
    public long time;
    public List<String> remarks;
    public int collectType;
    public String textMsg;
    public ReceivedMessageFileBean msgFileBean;
    public OfficialAccountsMsgVO articleVO;
}
