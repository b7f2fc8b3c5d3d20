package com.priberia.buzz_car.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * A SharedPreferences file whose values are stored AES-encrypted, as Base64 of a random IV
 * followed by the cipher text. With encryptKeys the entry names are stored as SHA-256 hashes.
 * A missing entry, or one that cannot be decrypted, reads as null; putting null removes it.
 *
 * The cipher key is made on first use inside the Android Keystore and never leaves it; secureKey is
 * not used: screens share the same files ("prefs", "shared prefs") and pass differing secureKey
 * strings, and each reads what the others wrote.
 */
public class SecurePreferencesUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";
    private static final String KEY_ALIAS = "secure preferences";
    private static SecretKey sharedKey;

    private final SharedPreferences preferences;
    private final SecretKey key;
    private final boolean encryptKeys;

    public SecurePreferencesUtil(Context context, String preferencesName, String secureKey, boolean encryptKeys) {
        this.preferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
        this.key = keystoreKey();
        this.encryptKeys = encryptKeys;
    }

    public String getString(String name) {
        String stored = preferences.getString(toKey(name), null);
        if (stored == null)
            return null;
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, 16));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    public void putString(String name, String value) {
        if (value == null) {
            preferences.edit().remove(toKey(name)).apply();
            return;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] iv = cipher.getIV();
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] data = Arrays.copyOf(iv, 16 + encrypted.length);
            System.arraycopy(encrypted, 0, data, 16, encrypted.length);
            preferences.edit().putString(toKey(name), Base64.encodeToString(data, Base64.NO_WRAP)).apply();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Looked up in the keystore, or made there, on the first call; later instances reuse it. */
    private static synchronized SecretKey keystoreKey() {
        if (sharedKey != null)
            return sharedKey;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            if (keyStore.containsAlias(KEY_ALIAS))
                return sharedKey = (SecretKey) keyStore.getKey(KEY_ALIAS, null);
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            return sharedKey = generator.generateKey();
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private String toKey(String name) {
        return encryptKeys ? Base64.encodeToString(sha256(name), Base64.NO_WRAP) : name;
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
