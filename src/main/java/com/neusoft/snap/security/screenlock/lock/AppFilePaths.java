/*
 * Builds paths under the app's internal files directory, falling back to an empty base when that
 * directory cannot be read.
 */
package com.neusoft.snap.security.screenlock.lock;

import java.io.File;

import com.neusoft.snap.SnapApplication;

/**
 * 应用file路径类
 */
public class AppFilePaths {

    /**
     * 获取应用files路径
     */
    public static String getFilesPath(){

        String filesPath = "";

        try {

            File filePath = SnapApplication.appContext.getFilesDir();

            filesPath = filePath.getAbsolutePath();

        }catch (final Exception | Error e) {

            // Also covers a null appContext or directory, and any Error.
            filesPath = "";
        }

        return filesPath;
    }

    /**
     * 获取安全配置目录路径
     */
    public static String getSecurityConfigDir(){

        return getFilesPath() + "/securityConfig/";
    }

}
