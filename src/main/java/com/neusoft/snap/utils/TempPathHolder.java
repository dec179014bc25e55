package com.neusoft.snap.utils;

import com.neusoft.snap.config.AppConfig;

/**
 * 临时图片路径
 */

public class TempPathHolder {
    /**
     * 临时图片路径
     */
    public static final String TEMP_IMAGE_PATH = AppConfig.getCacheDir() + "/temp.jpg";
}
