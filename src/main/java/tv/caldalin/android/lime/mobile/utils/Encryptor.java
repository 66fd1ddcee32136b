/*
 * Turns strings into Base64 AES text and back. The key is created once per install and stored
 * Base64-encoded in a private SharedPreferences file. Each instance builds its key spec lazily on
 * the first encrypt or decrypt and reuses it afterwards. Every call makes its own Cipher, so only
 * that lazy setup is guarded by the instance lock.
 */
package tv.caldalin.android.lime.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import tv.caldalin.android.lime.mobile.app.BaseApp;

/**
 * Encrypts the values the app stores in its local database (the service rows) with AES-256.
 * The key is made at random on first use and kept in the app's private storage. Equal texts give
 * equal ciphertexts, so stored values can still be looked up by an encrypted argument.
 */
public class Encryptor {

    private static final String PREFS_NAME = "encryptor";
    private static final String KEY_NAME = "key";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int KEY_BYTES = 32;

    private SecretKeySpec key;
    private IvParameterSpec iv;

    public String encrypt(String text) {
        // Null passes through as null without loading the key.
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            init(cipher, Cipher.ENCRYPT_MODE);
            // UTF-8 on both sides, so non-ASCII text round-trips.
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the output on one line with no trailing newline; decrypt decodes with
            // the same flag.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Crypto failures are rethrown unchecked, so callers need no throws clause.
            throw new SecurePreferences.SecurePreferencesException(e);
        }
    }

    /**
     * @throws SecurePreferences.SecurePreferencesException when the text was not made by this key
     */
    public String decrypt(String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            init(cipher, Cipher.DECRYPT_MODE);
            byte[] plain = cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new SecurePreferences.SecurePreferencesException(e);
        }
    }

    private void init(Cipher cipher, int mode) throws GeneralSecurityException {
        // Only the first call per instance loads the key; later calls go straight to cipher.init.
        synchronized (this) {
            if (key == null) {
                byte[] keyBytes = loadOrCreateKey(BaseApp.getInstance());
                key = new SecretKeySpec(keyBytes, "AES");
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyBytes);
                iv = new IvParameterSpec(Arrays.copyOf(digest, 16));
            }
        }
        cipher.init(mode, key, iv);
    }

    private static byte[] loadOrCreateKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_NAME, null);
        if (stored != null) {
            // A stored key is reused as is. If this preference is cleared, a new random key is
            // made, and values encrypted earlier can no longer be decrypted.
            return Base64.decode(stored, Base64.NO_WRAP);
        }
        byte[] keyBytes = new byte[KEY_BYTES];
        new SecureRandom().nextBytes(keyBytes);
        // commit writes synchronously, so the key is persisted before the first value encrypted
        // with it is returned.
        prefs.edit().putString(KEY_NAME, Base64.encodeToString(keyBytes, Base64.NO_WRAP)).commit();
        return keyBytes;
    }
}
