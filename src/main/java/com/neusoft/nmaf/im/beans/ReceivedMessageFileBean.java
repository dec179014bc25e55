package com.neusoft.nmaf.im.beans;

import android.text.TextUtils;

import com.neusoft.nmaf.im.api.ImUrls;
import com.neusoft.snap.vo.CardVO;

import java.io.Serializable;

public class ReceivedMessageFileBean implements Serializable {
    private String from = "";
    private String id;
    private String uId;
    private String markId;
    private String name;
    private String ext;
    private Long size;
    private String realPath;
    private String pathId;
    private String shareId;
    private String owner;
    private String ownerName;
    private double second;
    private int imageWidth;
    private int imageHeight;
    private int mthumbnailWidth;
    private int mthumbnailHeight;
    private int haveOriginal;
    private String location;
    private String info;
    private CardVO contact;
    private String videoImage;
    private String videoImageRealPath;
    private String content;
    private boolean selfFlag;
    private int voiceState;
    private String createTime;
    private String creatorName;
    private String downloadUrl;
    private String previewUrl;

    public String getThumbnailPath() {
        return !TextUtils.isEmpty(realPath) ? realPath : ImUrls.getImageObtainUrl(id);
    }

    public String getVideoImageUrl() {
        return !TextUtils.isEmpty(videoImageRealPath) ? videoImageRealPath : ImUrls.getImageObtainUrl(videoImage);
    }

    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getuId() { return uId; }
    public void setuId(String uId) { this.uId = uId; }
    public String getMarkId() { return markId; }
    public void setMarkId(String markId) { this.markId = markId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getExt() { return ext; }
    public void setExt(String ext) { this.ext = ext; }
    public Long getSize() { return size; }
    public void setSize(Long size) { this.size = size; }
    public String getRealPath() { return realPath; }
    public void setRealPath(String realPath) { this.realPath = realPath; }
    public String getPathId() { return pathId; }
    public void setPathId(String pathId) { this.pathId = pathId; }
    public String getshareId() { return shareId; }
    public void setshareId(String shareId) { this.shareId = shareId; }
    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }
    public String getOwnerName() { return ownerName; }
    public void setOwnerName(String ownerName) { this.ownerName = ownerName; }
    public double getSecond() { return second; }
    public void setSecond(double second) { this.second = second; }
    public int getImageWidth() { return imageWidth; }
    public void setImageWidth(int imageWidth) { this.imageWidth = imageWidth; }
    public int getImageHeight() { return imageHeight; }
    public void setImageHeight(int imageHeight) { this.imageHeight = imageHeight; }
    public int getMthumbnailWidth() { return mthumbnailWidth; }
    public void setMthumbnailWidth(int mthumbnailWidth) { this.mthumbnailWidth = mthumbnailWidth; }
    public int getMthumbnailHeight() { return mthumbnailHeight; }
    public void setMthumbnailHeight(int mthumbnailHeight) { this.mthumbnailHeight = mthumbnailHeight; }
    public int getHaveOriginal() { return haveOriginal; }
    public void setHaveOriginal(int haveOriginal) { this.haveOriginal = haveOriginal; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    public CardVO getContact() { return contact; }
    public void setContact(CardVO contact) { this.contact = contact; }
    public String getVideoImage() { return videoImage; }
    public void setVideoImage(String videoImage) { this.videoImage = videoImage; }
    public String getVideoImageRealPath() { return videoImageRealPath; }
    public void setVideoImageRealPath(String videoImageRealPath) { this.videoImageRealPath = videoImageRealPath; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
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
