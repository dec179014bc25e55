/*
 * Adds an imgType int to FileInfo and setters that write into its image and thumbnail size fields.
 * setThumbnailWidth casts its float, so 99.9f stores 99.
 */
package com.neusoft.nmaf.im.beans;

public class FileMessageBody extends FileInfo {
    private int imgType;

    public void setWidth(int width) { setImageWidth(width); }
    public void setHeight(int height) { setImageHeight(height); }
    public void setThumbnailWidth(float width) { setMthumbnailWidth((int) width); }
    public void setThumbnailHeight(int height) { setMthumbnailHeight(height); }
    public int getImgType() { return imgType; }
    public void setImgType(int imgType) { this.imgType = imgType; }
}
