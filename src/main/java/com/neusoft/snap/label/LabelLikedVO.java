/*
 * One of the user's skills, with the users who liked it.
 */
package com.neusoft.snap.label;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的技能及点赞的人
 */
public class LabelLikedVO {
    private String skillName;
    /**
     * Starts as an empty list, so it is non-null unless something writes null into it.
     */
    private List<LikedUser> userList = new ArrayList<>();

    public String getSkillName() { return skillName; }
    public List<LikedUser> getUserList() { return userList; }

    public static class LikedUser {
        private String id;
        private String name;

        public String getId() { return id; }
        public String getName() { return name; }
    }
}
