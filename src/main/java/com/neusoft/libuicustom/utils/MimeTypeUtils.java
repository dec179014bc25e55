package com.neusoft.libuicustom.utils;

import android.webkit.MimeTypeMap;

public class MimeTypeUtils {

    public static String getMimeType(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        // Lower-casing lets "Scan.PDF" match the map's "pdf" entry.
        String type = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase());
        return type != null ? type : "*/*";
    }
}
