/*
 * Loads images in two ways. displayImage hands a path to the Universal Image Loader singleton with
 * one shared set of options. buildCookieGlideUrl wraps a URL for Glide with a Cookie header taken
 * from the HTTP client's cookie store.
 */
package com.neusoft.snap.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.im.api.ImUrls;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import org.apache.http.cookie.Cookie;

import java.util.List;

public class ImageLoadUtils {

    public static void displayImage(String imagePath , ImageView imageView) {
        ImageLoader.getInstance().displayImage(imagePath, imageView,displayOptions);
    }

    /**
     * Every displayImage call uses these options: a file icon for empty or failed URIs, in-memory
     * caching, exact scaling to the view, and RGB_565 decoding at two bytes per pixel.
     */
    static DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(0)
                .showImageForEmptyUri(R.drawable.micon_file)
                .showImageOnFail(R.drawable.micon_file)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();

    /**
     * 构建Header，总是带cookie
     */
    public static GlideUrl buildCookieGlideUrl(String imagePath) {
        String cookieName = "";
        String cookieVal = "";
        try {
            List<Cookie> cookies = RequestHelper.getHttpClient().getCookieStore().getCookies();
            for (Cookie cook : cookies) {
                // Only a cookie whose path equals the default IM path is used. If several match,
                // the last one in the list wins. If none match, or the store lookup throws, the
                // name and value stay empty.
                if(TextUtils.equals(ImUrls.getDefaultPath(), cook.getPath())) {
                    cookieName = cook.getName();
                    cookieVal = cook.getValue();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new GlideUrl(imagePath,
                new LazyHeaders.Builder().addHeader("Cookie", cookieName+ "=" + cookieVal).build());

    }

}
