/*
 * A named group of experts. The list starts empty, so an instance whose list was never filled
 * returns an empty list rather than null.
 */
package com.neusoft.snap.contact.expert;

import java.util.ArrayList;
import java.util.List;

/**
 * 智者分组
 */
public class ExpertGroupVO {
    private String groupName;
    private List<ExpertVO> expertList = new ArrayList<>();

    public String getGroupName() { return groupName; }
    public List<ExpertVO> getExpertList() { return expertList; }
}
