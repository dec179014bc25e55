/*
 * Returns the camera folder under external storage, creating it and any missing parents on each
 * call.
 */
package com.neusoft.snap.file;

import android.os.Environment;

import java.io.File;

/**
 * 应用本地文件目录
 */
public class FileDirs {
    public static File getCameraDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "snap_im/camera");
        dir.mkdirs();
        return dir;
    }
}
