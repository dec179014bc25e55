/*
 * Describes one image and its mthumbnail: id, URL, integer sizes, a position and an optional array
 * of URLs, all through plain getters and setters.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

public class ImageVO implements Serializable {
    private String imageId;
    private String url;
    /**
     * Sizes and position are ints that read 0 until set.
     */
    private int imageWidth;
    private int imageHeight;
    private int mthumbnailWidth;
    private int mthumbnailHeight;
    private int position;
    private String[] imgUrlArr;

    public String getImageId() { return imageId; }
    public void setImageId(String imageId) { this.imageId = imageId; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getImageWidth() { return imageWidth; }
    public void setImageWidth(int imageWidth) { this.imageWidth = imageWidth; }
    public int getImageHeight() { return imageHeight; }
    public void setImageHeight(int imageHeight) { this.imageHeight = imageHeight; }
    public int getMthumbnailWidth() { return mthumbnailWidth; }
    public void setMthumbnailWidth(int mthumbnailWidth) { this.mthumbnailWidth = mthumbnailWidth; }
    public int getMthumbnailHeight() { return mthumbnailHeight; }
    public void setMthumbnailHeight(int mthumbnailHeight) { this.mthumbnailHeight = mthumbnailHeight; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    /**
     * Hands back the stored array itself, so a caller's changes to its elements show through this
     * object; null if never set.
     */
    public String[] getImgUrlArr() { return imgUrlArr; }
    /**
     * Keeps the caller's array reference rather than a copy.
     */
    public void setImgUrlArr(String[] imgUrlArr) { this.imgUrlArr = imgUrlArr; }
}
