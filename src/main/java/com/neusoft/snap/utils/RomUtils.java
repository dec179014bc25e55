/*
 * Reads a system property by reflection on the hidden SystemProperties class; a missing class, a
 * failed call or a null result all give an empty string.
 */
package com.neusoft.snap.utils;

/** Reads Android system properties (ROM name/version keys). */
public class RomUtils {

    public static String getProperty(String key) {
        try {
            Class<?> sp = Class.forName("android.os.SystemProperties");
            Object value = sp.getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
