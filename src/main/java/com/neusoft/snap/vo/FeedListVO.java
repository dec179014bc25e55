/*
 * Flat record of one feed entry as a list shows it: content, author, scope, image and thumbnail,
 * location, attachment and counters, every value held as a string. Every field has a setter but
 * only eight have getters, so through this class a caller can read back text, time, author, scope
 * name, counts and thumbnail URL, while the other fields are written but not read.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

/**
 * Declares no constructor, so the implicit no-argument one leaves all fields null; FeedDetailVO's
 * implicit constructor runs it first.
 */
public class FeedListVO implements Serializable {
    private String attachment;
    private String bestAnswer;
    private String commendType;
    /**
     * Counts arrive as text such as "3", so any arithmetic or comparison must parse them, and a
     * count that was never set stays null.
     */
    private String commentAmount;
    private String content;
    private String createTime;
    private String favoriteFlag;
    private String feedId;
    private String feedType;
    /**
     * Image sizes are text too; the mthumbnail trio below holds a second width, height and URL
     * alongside these image fields.
     */
    private String imageHeight;
    private String imageId;
    private String imageUrl;
    private String imageWidth;
    /**
     * Coordinates are strings, not numbers, so they keep whatever formatting the setter received.
     */
    private String latitude;
    private String longitude;
    private String mthumbnailHeight;
    private String mthumbnailUrl;
    private String mthumbnailWidth;
    private String positionDes;
    private String resourceId;
    private String resourceType;
    /**
     * Scope is split into id, name and type, and only the name has a getter.
     */
    private String scopeId;
    private String scopeName;
    private String scopeType;
    private String supportAmount;
    private String supportFlag;
    private String userAvatarUrl;
    private String userId;
    private String userName;

    public void setAttachment(String attachment) { this.attachment = attachment; }
    public void setBestAnswer(String bestAnswer) { this.bestAnswer = bestAnswer; }
    public void setCommendType(String commendType) { this.commendType = commendType; }
    public String getCommentAmount() { return commentAmount; }
    public void setCommentAmount(String commentAmount) { this.commentAmount = commentAmount; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public void setFavoriteFlag(String favoriteFlag) { this.favoriteFlag = favoriteFlag; }
    public void setFeedId(String feedId) { this.feedId = feedId; }
    public void setFeedType(String feedType) { this.feedType = feedType; }
    public void setImageHeight(String imageHeight) { this.imageHeight = imageHeight; }
    public void setImageId(String imageId) { this.imageId = imageId; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public void setImageWidth(String imageWidth) { this.imageWidth = imageWidth; }
    public void setLatitude(String latitude) { this.latitude = latitude; }
    public void setLongitude(String longitude) { this.longitude = longitude; }
    public void setMthumbnailHeight(String mthumbnailHeight) { this.mthumbnailHeight = mthumbnailHeight; }
    /**
     * Returns the string exactly as given to setMthumbnailUrl, or null if that setter was never
     * called.
     */
    public String getMthumbnailUrl() { return mthumbnailUrl; }
    public void setMthumbnailUrl(String mthumbnailUrl) { this.mthumbnailUrl = mthumbnailUrl; }
    public void setMthumbnailWidth(String mthumbnailWidth) { this.mthumbnailWidth = mthumbnailWidth; }
    public void setPositionDes(String positionDes) { this.positionDes = positionDes; }
    public void setResourceId(String resourceId) { this.resourceId = resourceId; }
    public void setResourceType(String resourceType) { this.resourceType = resourceType; }
    public void setScopeId(String scopeId) { this.scopeId = scopeId; }
    public String getScopeName() { return scopeName; }
    public void setScopeName(String scopeName) { this.scopeName = scopeName; }
    public void setScopeType(String scopeType) { this.scopeType = scopeType; }
    public String getSupportAmount() { return supportAmount; }
    public void setSupportAmount(String supportAmount) { this.supportAmount = supportAmount; }
    public void setSupportFlag(String supportFlag) { this.supportFlag = supportFlag; }
    public void setUserAvatarUrl(String userAvatarUrl) { this.userAvatarUrl = userAvatarUrl; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
}
