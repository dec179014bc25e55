/*
 * Serializable holder matching the server's group-info data: identity, avatar, introduction,
 * switches and status flags, creator, admin ids and the member list. It has only public fields and
 * no behaviour.
 */
package com.neusoft.snap.reponse.team.inner;

import java.io.Serializable;
import java.util.List;

/**
 * 获取群信息兼容服务端数据接口
 */

public class TeamInfo implements Serializable {
    public String teamId;              //群ID
    public String teamName;           //群名字
    public String avatar;                //群头像
    public boolean fiveMeeting;          //群五分钟笔会
    public String introduce;             //群介绍
    public boolean dissolveStatus;      // 解散状态
    public int messageTop;                // 群消息置顶功能开关状态
    public int notifyStatus;              // 群消息通知状态
    public String renameStatus;           //允许普通用户修改群名
    public String type;
    public int memberCount;
    public String creatorId;
    public String creatorName;
    /**
     * Admins are listed here by id, while each entry in members also carries its own teamAdmin
     * flag.
     */
    public List<String> adminUserIds;
    public List<TeamInfoMember> members;
}
