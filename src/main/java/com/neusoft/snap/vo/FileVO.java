/*
 * Describes one file or directory entry by identity, type, path, size, timestamps and ownership,
 * all as strings. Its natural order puts every entry whose fileType is "dir" ahead of the others
 * and, within each group, orders by uploadTime descending as text. Sorting a list of these
 * therefore gives folders first and the greatest upload time at the top. Most fields have a getter
 * and a setter; five are set-only.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

public class FileVO implements Serializable, Comparable<FileVO> {
    private String id;
    private String uid;
    private String name;
    private String fileType;
    private String type;
    private String path;
    private String preview;
    private String description;
    /**
     * Size is text, so numeric sorting or arithmetic needs parsing first.
     */
    private String sizeInBytes;
    private String uploadTime;
    private String owner;
    private String creator;
    private String creatorName;
    private String publisherName;
    private String parent;
    private String fileAmount;
    private String orderNumber;
    private String compressed;
    private String isImage;

    @Override
    public int compareTo(FileVO o) {
        // Any other fileType, null included, counts as not a directory because equals is called on
        // the literal.
        boolean dir = "dir".equals(fileType);
        // When the groups differ, this entry goes first (-1) if it is the directory and last (1)
        // otherwise.
        if (dir != "dir".equals(o.fileType)) return dir ? -1 : 1;
        // Within a group the operands are swapped for descending order, and null times become the
        // text "null"; e.g. this "20" against other "19" gives "19".compareTo("20") < 0, so this
        // entry sorts first.
        return String.valueOf(o.uploadTime).compareTo(String.valueOf(uploadTime));
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getFileType() { return fileType; }
    public void setFileType(String fileType) { this.fileType = fileType; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getPreview() { return preview; }
    public void setPreview(String preview) { this.preview = preview; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getSizeInBytes() { return sizeInBytes; }
    public void setSizeInBytes(String sizeInBytes) { this.sizeInBytes = sizeInBytes; }
    public String getUploadTime() { return uploadTime; }
    public void setUploadTime(String uploadTime) { this.uploadTime = uploadTime; }
    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }
    public String getCreator() { return creator; }
    public void setCreator(String creator) { this.creator = creator; }
    public String getCreatorName() { return creatorName; }
    public void setCreatorName(String creatorName) { this.creatorName = creatorName; }
    public String getPublisherName() { return publisherName; }
    public void setPublisherName(String publisherName) { this.publisherName = publisherName; }
    public void setParent(String parent) { this.parent = parent; }
    public void setFileAmount(String fileAmount) { this.fileAmount = fileAmount; }
    public void setOrderNumber(String orderNumber) { this.orderNumber = orderNumber; }
    public void setCompressed(String compressed) { this.compressed = compressed; }
    public void setIsImage(String isImage) { this.isImage = isImage; }
}
