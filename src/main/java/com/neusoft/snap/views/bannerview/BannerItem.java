/*
 * Serializable value for one banner, holding its title and image URL, both null until set.
 */
package com.neusoft.snap.views.bannerview;

import java.io.Serializable;

public class BannerItem implements Serializable {
    private String title;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
