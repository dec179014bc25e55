/*
 * Two static helpers. One reports whether any network the system lists is in the CONNECTED state,
 * using SnapApplication's application context. The other returns the free space on external
 * storage in bytes.
 */
package com.neusoft.snap.onlinedisk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.neusoft.snap.SnapApplication;

public class NetworkStorage {
    /**
     * 方法描述：判断网络是否连接
     */
    public static boolean isNetworkConnected() {
        Context context = SnapApplication.getInstance().getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no connectivity service available, the device is reported as offline.
        if (null == connectivity) {
            return false;
        }

        // Returns true as soon as any listed network is CONNECTED. A null or empty list falls
        // through to false.
        NetworkInfo[] infos = connectivity.getAllNetworkInfo();
        if (infos != null && infos.length > 0) {
            for (int i = 0; i < infos.length; i++) {
                if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }

        return false;
    }

    /***
     * 获得可用的储存空间大小
     */
    public static long getAvailableStorage() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = statFs.getBlockSize();
        long blocks = statFs.getAvailableBlocks();
        // Free bytes are available blocks times block size. For example, 1000 blocks of 4096 bytes
        // give 4,096,000. Both factors are widened to long before multiplying, so large volumes do
        // not overflow an int.
        return blocks * blockSize;
    }
}
