/*
 * Public-field card for one group: id, cover URL, name, type and an int count that reads 0 until
 * assigned.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

public class GroupCardVO implements Serializable {
    public String groupId;
    public String groupCoverUrl;
    public String groupName;
    public String groupType;
    public int groupCount;
}
