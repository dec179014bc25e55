/*
 * Serializable bag of share fields that ShareHelper reads, with fallbacks between url and link and
 * between description and brief.
 */
package com.neusoft.libuicustom.share;

import java.io.Serializable;

public class ShareContent implements Serializable {
    public String url;
    public String title;
    public String description;
    public String brief;
    public String imageUrl;
    public String avatar;
    public String link;
    public int iconResId;
}
