package com.neusoft.libuicustom.utils;

import android.content.Context;

/** Configuration values (SDK keys) declared as meta-data in the manifest. */
public class ConfigUtils {

    public static String getString(Context context, String key) {
        return MetaDataUtils.getMetaValue(context, key);
    }
}
