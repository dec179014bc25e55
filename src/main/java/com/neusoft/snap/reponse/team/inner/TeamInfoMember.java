/*
 * Serializable holder for one member entry in a group-info response, with public fields only.
 */
package com.neusoft.snap.reponse.team.inner;

import java.io.Serializable;

/**
 *获取群信息兼容服务端数据接口
 */

public class TeamInfoMember implements Serializable {
    public String userId;                //人员id
    public String name;              //群人员名称
    public String pos;                   //职位描述
    public boolean teamAdmin;             // 权限标示
    public String company;                //公司名称
    public String imPermit;               //允许加入群
}
