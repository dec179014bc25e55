/*
 * Serializable comment record with id, time, text and author fields. It has setters only, so
 * values written here can be read back only through serialization or reflection.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

public class CommentVO implements Serializable {
    private String commentId;
    private String commentTime;
    private String content;
    private String userAvatar;
    private String userId;
    private String userName;

    public void setCommentId(String commentId) { this.commentId = commentId; }
    public void setCommentTime(String commentTime) { this.commentTime = commentTime; }
    public void setContent(String content) { this.content = content; }
    public void setUserAvatar(String userAvatar) { this.userAvatar = userAvatar; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setUserName(String userName) { this.userName = userName; }
}
