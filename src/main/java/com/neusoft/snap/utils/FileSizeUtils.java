/*
 * Builds request signatures as the 32-character lower-case hex MD5 of the UTF-8 text. Masking with
 * 0xff turns a byte of -1 into 255, printed as "ff". Any failure, including null text, returns "".
 */
package com.neusoft.snap.utils;

import java.security.MessageDigest;

public class FileSizeUtils {

    /** Request signature: lower-case hex MD5 of the text (UTF-8). */
    public static String generateSign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
