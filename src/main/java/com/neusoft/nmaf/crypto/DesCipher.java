package com.neusoft.nmaf.crypto;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** DES string cipher (Base64 text); the 8-byte key is taken from the MD5 of the key string. */
public class DesCipher {

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] k = MessageDigest.getInstance("MD5").digest((key == null ? "" : key).getBytes("UTF-8"));
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, 0, 8, "DES"));
        return c;
    }

    /** Null for null text. */
    public static String encrypt(String key, String text) {
        if (text == null) return null;
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** Empty when the text is not something this key encrypted. */
    public static String decrypt(String key, String text) {
        if (text == null) return null;
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** A key bound to this device (ANDROID_ID), or to the package when there is none. */
    public static String deviceKey(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : context.getPackageName();
    }
}
