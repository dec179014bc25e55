package com.neusoft.androidlib.crypto;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the login password with the one-time key of the login-code reply:
 * AES/ECB/PKCS5 keyed by the first 16 bytes of SHA-256(key), Base64 text out.
 */
public class PasswordEncryptor {

    public static String encrypt(String key, String password) throws Exception {
        byte[] k = MessageDigest.getInstance("SHA-256").digest((key == null ? "" : key).getBytes("UTF-8"));
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, 0, 16, "AES"));
        return Base64.encodeToString(c.doFinal(password.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
