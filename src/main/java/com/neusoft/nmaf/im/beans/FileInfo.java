/*
 * Holds the data of a file-like attachment in one mutable bean. It carries an id, name, size,
 * extension, sender, owner and share ids, plus media fields such as the second value, image and
 * thumbnail sizes, a location string, a contact card, a video image, info and content text. Each
 * getter and setter reads or writes exactly one field, with no checks or conversion.
 * FileMessageBody extends this class and routes its own width and height setters into the image
 * and thumbnail fields.
 */
package com.neusoft.nmaf.im.beans;

import com.neusoft.snap.vo.CardVO;

import java.io.Serializable;

public class FileInfo implements Serializable {
    private String id;
    private String name;
    /**
     * The size is a boxed Long, so it stays null when never set. The int fields below default to 0
     * instead.
     */
    private Long size;
    private String ext;
    private String from;
    private String uId;
    private String pathId;
    private String shareId;
    private String owner;
    private String ownerName;
    /**
     * This is a primitive double, so it reads 0.0 when never set.
     */
    private double second;
    private int imageWidth;
    private int imageHeight;
    /**
     * The thumbnail width and height are whole numbers. FileMessageBody.setThumbnailWidth
     * truncates a float into the width, so 99.9f is stored as 99.
     */
    private int mthumbnailWidth;
    private int mthumbnailHeight;
    /**
     * This is an int rather than a boolean, and any value is stored as given. It is 0 when unset.
     */
    private int haveOriginal;
    private String location;
    /**
     * Serialization through ObjectOutputStream needs the CardVO held here to be serializable.
     * Otherwise writing a FileInfo with a contact set throws NotSerializableException.
     */
    private CardVO contact;
    private String videoImage;
    private String info;
    private String content;
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Long getSize() { return size; }
    public void setSize(Long size) { this.size = size; }
    public String getExt() { return ext; }
    public void setExt(String ext) { this.ext = ext; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public String getUId() { return uId; }
    public void setUId(String uId) { this.uId = uId; }
    public String getPathId() { return pathId; }
    public void setPathId(String pathId) { this.pathId = pathId; }
    public String getShareId() { return shareId; }
    public void setShareId(String shareId) { this.shareId = shareId; }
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
    public CardVO getContact() { return contact; }
    public void setContact(CardVO contact) { this.contact = contact; }
    public String getVideoImage() { return videoImage; }
    public void setVideoImage(String videoImage) { this.videoImage = videoImage; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
