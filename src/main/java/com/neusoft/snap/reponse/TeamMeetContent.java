/*
 * Serializable holder for one team meeting: place, time, theme, owner, team, member and name
 * lists, and read and sign-in state. All fields are public and it has no methods, so code that
 * builds or reads it works on the fields directly.
 */
package com.neusoft.snap.reponse;

import java.io.Serializable;
import java.util.List;

public class TeamMeetContent implements Serializable {
    //地址
    public String place;
    //时间
    public long time;
    //会议主题
    public String theme;
    //会议名称
    public String meetingName;
    //会议所有者ID
    public String userId;
    //会议id
    public String meetingId;
    //进行情况
    public String operation;
    //所在群id
    public String teamId;
    //当前用户选择情况
    public String meetingSwitchNow;
    //成员选择情况
    public String meetingSwitch;
    // 人员集合
    public List<String> members;
    //状态显示
    public String contentDisplay;
    //会议所有者姓名
    public String userName;
    //会议人员名字集合
    public List<String> memberNames;
    public long createTime;
    public long modifyTime;
    //已读人员集合
    public List<String> readedMembers;
    public List<String> signedMembers;
    public List<String> signedTime;
    public String voiceConferenceId;
    public String videoConferenceId;
}
