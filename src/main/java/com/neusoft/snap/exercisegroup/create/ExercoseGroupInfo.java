/*
 * Holds the id and name of a newly created discussion group, as the model hands them to
 * onCreateSuccess; the create screen puts both into the intent that opens the group chat.
 */
package com.neusoft.snap.exercisegroup.create;

import java.io.Serializable;

public class ExercoseGroupInfo implements Serializable {

    public String getDiscussionGroupId() {
        return discussionGroupId;
    }

    public void setDiscussionGroupId(String discussionGroupId) {
        this.discussionGroupId = discussionGroupId;
    }

    public String getDiscussionGroupName() {
        return discussionGroupName;
    }

    public void setDiscussionGroupName(String discussionGroupName) {
        this.discussionGroupName = discussionGroupName;
    }

    String discussionGroupId;//	新增群组ID
    String discussionGroupName;//	新增群组名称

}
