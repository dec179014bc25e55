package com.neusoft.androidlib.util;

import android.content.Context;

import com.neusoft.nmaf.crypto.DesCipher;

/** Encrypts stored text with a key bound to the app (its package name). */
public class CipherHelper {
    private static CipherHelper instance;
    private final String key;

    private CipherHelper(Context context) {
        key = context.getPackageName();
    }

    public static synchronized CipherHelper getInstance(Context context) {
        if (instance == null) instance = new CipherHelper(context.getApplicationContext());
        return instance;
    }

    public String encrypt(String text) {
        return DesCipher.encrypt(key, text);
    }

    /** Empty on failure. */
    public String decrypt(String text) {
        String s = DesCipher.decrypt(key, text);
        return s == null ? "" : s;
    }
}
