/*
 * Received file or media attachment built on FileInfo, adding local paths, download and preview
 * links, a voice state and a self flag. Its two URL getters prefer a local copy and fall back to a
 * server address: a non-empty local path is returned as is, otherwise ImUrls builds an image URL
 * from an inherited id. The lowercase-named accessor pairs only forward to the inherited getters
 * and setters, so both spellings read and write the same inherited value.
 */
package com.neusoft.nmaf.im.beans;

import android.text.TextUtils;

import com.neusoft.nmaf.im.api.ImUrls;

public class ReceivedMessageFileBean extends FileInfo {
    { setFrom(""); }
    private String markId;
    private String realPath;
    private String videoImageRealPath = ""; // a received video has no local cover (ChatMessageAdapter opens it as a File)
    private boolean selfFlag;
    private int voiceState;
    private String createTime;
    private String creatorName;
    private String downloadUrl;
    private String previewUrl;

    /**
     * TextUtils.isEmpty treats null and "" alike, so a realPath of "/sdcard/a.jpg" is returned
     * directly while a null or empty path yields ImUrls.getImageObtainUrl(getId()).
     */
    public String getThumbnailPath() {
        return !TextUtils.isEmpty(realPath) ? realPath : ImUrls.getImageObtainUrl(getId());
    }

    /**
     * Same preference as getThumbnailPath, but keyed on videoImageRealPath and falling back to a
     * URL for the inherited getVideoImage() value.
     */
    public String getVideoImageUrl() {
        return !TextUtils.isEmpty(videoImageRealPath) ? videoImageRealPath : ImUrls.getImageObtainUrl(getVideoImage());
    }

    /**
     * Forwards to the inherited getUId and setUId, so a value set through either spelling is read
     * back through both.
     */
    public String getuId() { return getUId(); }
    public void setuId(String uId) { setUId(uId); }
    public String getMarkId() { return markId; }
    public void setMarkId(String markId) { this.markId = markId; }
    public String getRealPath() { return realPath; }
    public void setRealPath(String realPath) { this.realPath = realPath; }
    /**
     * Forwards to the inherited getShareId and setShareId.
     */
    public String getshareId() { return getShareId(); }
    public void setshareId(String shareId) { setShareId(shareId); }
    public String getVideoImageRealPath() { return videoImageRealPath; }
    public void setVideoImageRealPath(String videoImageRealPath) { this.videoImageRealPath = videoImageRealPath; }
    public boolean isSelfFlag() { return selfFlag; }
    public void setSelfFlag(boolean selfFlag) { this.selfFlag = selfFlag; }
    public int getVoiceState() { return voiceState; }
    public void setVoiceState(int voiceState) { this.voiceState = voiceState; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public String getCreatorName() { return creatorName; }
    public void setCreatorName(String creatorName) { this.creatorName = creatorName; }
    public String getDownloadUrl() { return downloadUrl; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
    public String getPreviewUrl() { return previewUrl; }
    public void setPreviewUrl(String previewUrl) { this.previewUrl = previewUrl; }
}
