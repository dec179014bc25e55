/*
 * Public fields for a group's id, name, type, avatar id and int member count, assigned directly.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

public class GroupQRCodeVO implements Serializable {
    public String groupId;
    public String groupName;
    public String groupType;
    public String avatarId;
    public int groupMemberCount;
}
