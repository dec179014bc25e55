/*
 * Prepares an AES cipher bound to a keystore key that requires user authentication, for handing to
 * fingerprint verification. The constructor loads the AndroidKeyStore, reuses the key stored under
 * KEY_NAME or creates it, and initialises the cipher for encryption. createCryptoObject wraps that
 * single cipher, so a successful authentication unlocks it for use.
 */
package com.neusoft.snap.security.screenlock.config;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * 指纹验证用的加密对象: AndroidKeyStore 中的 AES 密钥, 需要用户验证后才可使用
 */
public class FingerPrintCipher {

    private static final String KEY_NAME = "snap_finger_print_key";
    private final Cipher cipher;

    public FingerPrintCipher() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
        // The key persists in the keystore, so only the first construction generates it; later
        // constructions find it here.
        if (key == null) {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setUserAuthenticationRequired(true)
                    .build());
            key = generator.generateKey();
        }
        cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        // Any keystore or cipher failure surfaces as the constructor's exception, so callers never
        // receive a partly built instance.
        cipher.init(Cipher.ENCRYPT_MODE, key);
    }

    public FingerprintManagerCompat.CryptoObject createCryptoObject() {
        return new FingerprintManagerCompat.CryptoObject(cipher);
    }
}
