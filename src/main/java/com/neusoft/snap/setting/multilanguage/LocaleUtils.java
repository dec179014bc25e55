/*
 * Converts between language codes and Java locales, and switches the running app to a chosen
 * language. applyLanguage sets the locale on the application resources. After a short delay it
 * closes every tracked activity and reopens the main tab, so screens are built again in the new
 * language.
 */
package com.neusoft.snap.setting.multilanguage;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.neusoft.nmaf.common.AppActivityManager;
import com.neusoft.nmaf.contact.ContactHelper;
import com.neusoft.snap.SnapApplication;

import java.util.Locale;

public class LocaleUtils {

    /**
     * 将JVM默认的语言格式转换为语言编码
     *
     * @return 返回一个语言编码
     */
    public static String getCurrentLanguageCode() {
        // Locale.toString uses an underscore, such as zh_CN. The three Chinese variants are
        // rewritten to the hyphen form used as stored codes, and any other value, such as en_US,
        // is returned unchanged.
        String language = Locale.getDefault().toString();
        if ("zh-CN".equalsIgnoreCase(language) || "zh_CN".equalsIgnoreCase(language)) {
            language = "zh-CN";
        } else if ("zh-TW".equalsIgnoreCase(language) || "zh_TW".equalsIgnoreCase(language)) {
            language = "zh-TW";
        } else if ("zh-HK".equalsIgnoreCase(language) || "zh_HK".equalsIgnoreCase(language)) {
            language = "zh-HK";
        }
        return language;
    }

    /**
     * 应用语言设置
     */
    public static void applyLanguage(String languageCode, final Activity activity) {

        //1.通过应用的context获取Resource
        Resources resources = SnapApplication.getInstance().getResources();

        //2.然后获取resources的配置信息
        Configuration config = resources.getConfiguration();

        //3.获取显示参数
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        //4.设置config的语言
        switch (languageCode) {
            // languageCode must not be null, since a switch on a null String throws
            // NullPointerException; any code not listed here falls to the JVM default locale.
            case "zh-CN":
                config.locale = Locale.CHINA;
                break;
            case "en":
                config.locale = Locale.ENGLISH;
                break;
            case "zh-TW":
                config.locale = Locale.TAIWAN;
                break;
            case "zh-HK":
                config.locale = new Locale("zh", "HK");
                break;
            default:
                //默认跟随系统语言
                config.locale = Locale.getDefault();
        }

        //更新配置信息
        resources.updateConfiguration(config, displayMetrics);
        //延迟后刷新页面
        new Handler().postDelayed(new Runnable() {
            // Runs 200 ms after the configuration update, on the Looper of the thread that called
            // applyLanguage, so that thread must have one.
            public void run() {

                //清空所有页面
                AppActivityManager.getInstance().clearActivities();

                ContactHelper.openMainTab(activity);
            }
        }, 200);

    }
}
