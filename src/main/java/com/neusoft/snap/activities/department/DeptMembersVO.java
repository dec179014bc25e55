/*
 * Holds a department's leaders, grouped under named LeaderVO entries that each list their users,
 * and its plain member list; every list starts empty.
 */
package com.neusoft.snap.activities.department;

import com.neusoft.snap.vo.PersonalInfoVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门领导及成员列表
 */
public class DeptMembersVO extends SnapBaseVO {
    List<LeaderVO> leaders = new ArrayList<>();
    List<PersonalInfoVO> members = new ArrayList<>();

    public static class LeaderVO {
        String name;
        List<PersonalInfoVO> user = new ArrayList<>();
    }
}
