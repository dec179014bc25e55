package com.neusoft.snap.utils;

import android.net.Uri;

public class UrlUtils {

    /** Adds name=value (encoded) to the query of the url. */
    public static String appendParam(String url, String name, String value) {
        return (url.contains("?") ? url + "&" : url + "?") + name + "=" + Uri.encode(value == null ? "" : value);
    }
}
