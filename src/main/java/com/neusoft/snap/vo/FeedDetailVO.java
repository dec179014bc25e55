/*
 * Extends a feed list item with the attachment and best-answer fields of one feed, all stored as
 * strings through setters only; the inherited FeedListVO getters are the only way to read back,
 * and they do not cover these eight fields.
 */
package com.neusoft.snap.vo;

/**
 * Serializable by inheritance, so the added fields travel with the parent's when the object is
 * serialized.
 */
public class FeedDetailVO extends FeedListVO {
    private String attachmentId;
    private String attachmentLogoUrl;
    private String attachmentName;
    private String bestAnswerId;
    private String bestAnswerTime;
    private String bestContent;
    private String bestUserId;
    private String bestUserName;

    public void setAttachmentId(String attachmentId) { this.attachmentId = attachmentId; }
    public void setAttachmentLogoUrl(String attachmentLogoUrl) { this.attachmentLogoUrl = attachmentLogoUrl; }
    public void setAttachmentName(String attachmentName) { this.attachmentName = attachmentName; }
    public void setBestAnswerId(String bestAnswerId) { this.bestAnswerId = bestAnswerId; }
    public void setBestAnswerTime(String bestAnswerTime) { this.bestAnswerTime = bestAnswerTime; }
    public void setBestContent(String bestContent) { this.bestContent = bestContent; }
    public void setBestUserId(String bestUserId) { this.bestUserId = bestUserId; }
    public void setBestUserName(String bestUserName) { this.bestUserName = bestUserName; }
}
