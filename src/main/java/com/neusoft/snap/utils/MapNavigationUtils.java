package com.neusoft.snap.utils;

import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.neusoft.newTimeBuildParty.R;
import com.neusoft.snap.SnapApplication;

import java.util.Locale;

/**
 * 地图导航工具类
 *
 */
public class MapNavigationUtils {


    /**
     * 导航 - 高德地图
     *
     * @param context          Context
     * @param sourceApplication 第三方包名，如：com.youdao.note
     * @param poiname          名称，如：神州立达学校
     * @param lat              目的地纬度，如：39.939897
     * @param lon              目的地经度，如：116.466617
     * @param dev              坐标系，传 0 代表经纬度为 GPS 坐标；传 1 代表经纬度为最小加密坐标，即为高德地图中使用的坐标系
     * @param style            导航方式，0 速度快；1 费用少；2 路程短；3 不走高速；4 躲避拥堵；5 不走高速且避免收费；6 不走高速且躲避拥堵；7 躲避收费和拥堵；8 不走高速躲避收费和拥堵
     */
    public static void navigateWithAmap(Context context, String sourceApplication, String poiname, double lat, double lon, String dev, String style) {
        //组装URI
        StringBuffer url = new StringBuffer("androidamap://navi?sourceApplication=");
        // Values are appended without URL encoding, so they must not contain characters such as &
        // or =.
        url.append(sourceApplication);
        // The poiname parameter is omitted when empty.
        if (!TextUtils.isEmpty(poiname)) {
            url.append("&poiname=").append(poiname);
        }
        url.append("&lat=").append(lat)
                .append("&lon=").append(lon)
                .append("&dev=").append(dev)
                .append("&style=").append(style);

        //开始导航
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
        // Restricts the intent to the Amap package; if it is missing, startActivity throws and
        // nothing here catches it.
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

    /**
     * 导航 - 百度地图
     *
     * @param context          Context
     * @param sourceApplication 第三方包名，如：com.youdao.note
     * @param poiname          名称，如：神州立达学校
     * @param lat              目的地纬度，如：39.939897
     * @param lon              目的地经度，如：116.466617
     * @param dev              坐标系，传 0 代表经纬度为 GPS 坐标；传 1 代表经纬度为最小加密坐标，即为高德地图中使用的坐标系
     * @param style            导航方式，0 速度快；1 费用少；2 路程短；3 不走高速；4 躲避拥堵；5 不走高速且避免收费；6 不走高速且躲避拥堵；7 躲避收费和拥堵；8 不走高速躲避收费和拥堵
     */
    public static void navigateWithBaiduMap(Context context, String sourceApplication, String poiname, double lat, double lon, String dev, String style) {
        try{
            String defaultAddressPrefix = context.getResources().getString(R.string.map_default_address_prefix);
            if (isPackageInstalled("com.baidu.BaiduMap")) {
                Intent intent = new Intent();
                // Only lat and lon reach the URI; %f writes six decimals, so 39.939897 stays
                // 39.939897. Any failure is printed and swallowed.
                intent.setData(Uri.parse(String.format(Locale.US, "baidumap://map/navi?location=%f,%f", lat, lon)));
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 判断app是否安装
     *
     * @param packageName 包名
     * @return 是否安装
     */
    public static boolean isPackageInstalled(String packageName) {
        // Asks the package manager, as other apps' data folders are hidden from this process.
        try {
            SnapApplication.appContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //========================================================================================================================
    // 坐标转换
    //========================================================================================================================

    /**
     * 转换参数
     */
    private static final double pi = 3.14159265358979324;
    private static final double bd_lng = 0.0065;
    private static final double bd_lat = 0.006;

    public static double[] convertCoordinates(double wgLat, double wgLon) {
        // The local bd_lat is declared below, so bd_lat here still reads the 0.006 field. Moving
        // that declaration up would change the result.
        double x = (wgLon - bd_lng), y = (wgLat - bd_lat);
        double z = sqrt(x * x + y * y) - 0.00002 * sin(y * pi * 3000.0 / 180.0);
        double theta = atan2(y, x) - 0.000003 * cos(x * pi * 3000.0 / 180.0);
        double bd_lon = z * cos(theta);
        double bd_lat = z * sin(theta);
        // Returns {lat, lon} in argument order. Example: (39.946, 116.4065) comes out close to
        // (39.940, 116.400), moved only slightly by the sine and cosine terms.
        return new double[]{bd_lat, bd_lon};
    }
}
