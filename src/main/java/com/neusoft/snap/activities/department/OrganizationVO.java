/*
 * Serializable description of one department node: its id, name, member and child counts,
 * description, admins text and follow state. It also links to its parent and child nodes, so
 * instances form a tree. The accessors store and return values without checks or copies. Because
 * parentDept and childDepts can refer back to each other, Java serialization writes the cycle
 * using back-references instead of looping.
 */
package com.neusoft.snap.activities.department;

import java.io.Serializable;
import java.util.List;

public class OrganizationVO implements Serializable {
    String deptId;
    String name;
    /**
     * memberCount and allMembers are separate ints, each set on its own; neither is computed from
     * the other here.
     */
    int memberCount;
    /**
     * Stored independently of childDepts and never derived from its size, so the two can disagree.
     */
    int childDeptsCount;
    String descrip;
    String admins;
    int allMembers;
    boolean followState;
    /**
     * Parent link; null for a node whose parent was never set.
     */
    OrganizationVO parentDept;
    List<OrganizationVO> childDepts;

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public int getChildDeptsCount() {
        return childDeptsCount;
    }

    public void setChildDeptsCount(int childDeptsCount) {
        this.childDeptsCount = childDeptsCount;
    }

    public String getDescrip() {
        return descrip;
    }

    public void setDescrip(String descrip) {
        this.descrip = descrip;
    }

    public String getAdmins() {
        return admins;
    }

    public void setAdmins(String admins) {
        this.admins = admins;
    }

    public int getAllMembers() {
        return allMembers;
    }

    public void setAllMembers(int allMembers) {
        this.allMembers = allMembers;
    }

    public boolean isFollowState() {
        return followState;
    }

    public void setFollowState(boolean followState) {
        this.followState = followState;
    }

    public OrganizationVO getParentDept() {
        return parentDept;
    }

    public void setParentDept(OrganizationVO parentDept) {
        this.parentDept = parentDept;
    }

    public List<OrganizationVO> getChildDepts() {
        return childDepts;
    }

    public void setChildDepts(List<OrganizationVO> childDepts) {
        this.childDepts = childDepts;
    }
}
