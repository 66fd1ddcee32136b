package tv.caldalin.android.lime.mobile.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wrapper over {@link SharedPreferences} that stores values AES-encrypted and Base64-encoded.
 */
public class SecurePreferences
{
    // This is a hard coded string to ensure our key is retrievable
    private static final String SECURE_KEY = "SECURE_KEY_PLACEHOLDER";
    /**
     * Used only for key encryption, which is turned off by encryptKeys.
     */
    private static final String KEY_TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final String SECRET_KEY_HASH_TRANSFORMATION = "SHA-256";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String CHARSET = "UTF-8";
    private final SharedPreferences preferences;
    private final Cipher writer;
    private final Cipher reader;
    private final Cipher keyWriter;
    /**
     * Since this is false, keys are stored as plain text and only values are encrypted.
     */
    private final boolean encryptKeys = false;

    /**
     * This will initialize an instance of the SecurePreferences class
     *
     * @param preferences backing preferences that hold the encrypted values
     * @throws SecurePreferencesException if unable to initialize AES cipher. A SecurePreferencesException exception will be thrown if there is a security exception or no such algorithm
     */
    public SecurePreferences(SharedPreferences preferences) throws SecurePreferencesException
    {
        try
        {
            this.writer = Cipher.getInstance(TRANSFORMATION);
            this.reader = Cipher.getInstance(TRANSFORMATION);
            this.keyWriter = Cipher.getInstance(KEY_TRANSFORMATION);
            // The ciphers are set up once and reused for every call. The same value therefore
            // always encrypts to the same text. Calls from several threads share this cipher
            // state.
            initCiphers(SECURE_KEY);
            this.preferences = preferences;
        }
        catch (GeneralSecurityException e)
        {
            e.printStackTrace();
            throw new SecurePreferencesException(e);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            throw new SecurePreferencesException(e);
        }
    }

    protected void initCiphers(String secureKey) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            InvalidKeyException, InvalidAlgorithmParameterException
    {
        IvParameterSpec ivSpec = getIv();
        SecretKeySpec secretKey = getSecretKey(secureKey);

        writer.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
        reader.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
        keyWriter.init(Cipher.ENCRYPT_MODE, secretKey);
    }

    protected IvParameterSpec getIv()
    {
        byte[] iv = new byte[writer.getBlockSize()];
        // Copies the first block-size bytes of the string, 16 for AES. The string must be at least
        // that long or arraycopy throws.
        System.arraycopy("fldsjfodasjifudslfjdsaofshaufihadsf".getBytes(), 0, iv, 0, writer.getBlockSize());
        return new IvParameterSpec(iv);
    }

    protected SecretKeySpec getSecretKey(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException
    {
        byte[] keyBytes = createKeyBytes(key);
        // The algorithm name passed here is the full transformation string, not just "AES".
        return new SecretKeySpec(keyBytes, TRANSFORMATION);
    }

    /**
     * Derives the key bytes as the SHA-256 digest of the given text.
     *
     * @param key text to hash
     * @return byte[] - SHA-256 digest of the key
     * @throws UnsupportedEncodingException if CHARSET encoding errors occur (UTF-8)
     */
    protected byte[] createKeyBytes(String key) throws UnsupportedEncodingException, NoSuchAlgorithmException
    {
        MessageDigest md = MessageDigest.getInstance(SECRET_KEY_HASH_TRANSFORMATION);
        md.reset();
        // SHA-256 gives 32 bytes, so the key is AES-256.
        byte[] keyBytes = md.digest(key.getBytes(CHARSET));
        return keyBytes;
    }

    public boolean containsKey(String key)
    {
        return preferences.contains(toKey(key));
    }

    public void removeValue(String key)
    {
        preferences.edit().remove(toKey(key)).apply();
    }

    public void removeValues(List<String> keys)
    {
        SharedPreferences.Editor edit = preferences.edit();
        for (String key : keys)
        {
            edit.remove(toKey(key));
        }
        edit.apply();
    }

    /**
     * Securely store a string
     *
     * @param key     plaintext unique identifier for data
     * @param value   value to be encrypted
     * @throws SecurePreferencesException if unable to encrypt data. SecurePreferencesException will be thrown when there is a CHARSET issue, unrecoverable key issue, or padding issue.
     */
    public void putString(String key, String value)
    {
        final String encryptedValue = encrypt(value, writer);
        final String encryptedKey = toKey(key);
        preferences.edit().putString(encryptedKey, encryptedValue).apply();
    }

    public void putMap(Map<String, String> keyValueMaps)
    {
        SharedPreferences.Editor edit = preferences.edit();
        for (Map.Entry<String, String> map : keyValueMaps.entrySet())
        {
            final String encryptValue = encrypt(map.getValue(), writer);
            edit.putString(toKey(map.getKey()), encryptValue);
        }
        edit.apply();
    }

    /**
     * Retrieves a mapping of strings from the preferences
     *
     * @param key          plaintext unique identifier for data storage
     * @param defaultValue value to return if the key does not exist
     * @return decrypted value corresponding to <pre>key</pre>
     */
    public String getString(String key, String defaultValue)
    {
        // Checks for the key first, so the default is never decrypted. A stored value that cannot
        // be decrypted throws SecurePreferencesException.
        return contains(key) ? decrypt(preferences.getString(toKey(key), defaultValue)) : defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue)
    {
        return contains(key) ? Boolean.valueOf(decrypt(preferences.getString(toKey(key), String.valueOf(defaultValue)))) : defaultValue;
    }

    public void putBoolean(String key, boolean value)
    {
        putString(key, String.valueOf(value));
    }

    /**
     * The flag f is not read.
     */
    public int getInt(String key, int defaultValue, boolean f)
    {
        // Throws NumberFormatException when the decrypted text is not an integer.
        return contains(key) ? Integer.valueOf(decrypt(preferences.getString(toKey(key), String.valueOf(defaultValue)))) : defaultValue;
    }

    public void putInt(String key, int value)
    {
        putString(key, String.valueOf(value));
    }

    public long getLong(String key, long defaultValue)
    {
        return contains(key) ? Long.valueOf(decrypt(preferences.getString(toKey(key), String.valueOf(defaultValue)))) : defaultValue;
    }

    public void putLong(String key, long value)
    {
        putString(key, String.valueOf(value));
    }

    public List<Long> getLongList(String key)
    {
        List<Long> result = new ArrayList<>(0);
        String longList;
        if (contains(key))
        {
            // The stored format comes from Arrays.toString. For example, {3, 7} is stored as "[3,
            // 7]", trimmed to "3, 7" and parsed to [3, 7]. "[]" gives an empty list.
            longList = decrypt(preferences.getString(toKey(key), ""));
            if (!TextUtils.isEmpty(longList))
            {
                // Strip the surrounding brackets written by Arrays.toString
                longList = longList.substring(1, longList.length() - 1);
                if (!TextUtils.isEmpty(longList))
                {
                    String[] arrLong = longList.split(",");
                    for (String arrLongItem : arrLong)
                    {
                        // Each entry must be a long after trimming, or NumberFormatException is
                        // thrown.
                        result.add(Long.parseLong(arrLongItem.trim()));
                    }
                }
            }
        }
        return result;
    }

    public void putLongList(String key, long[] values)
    {
        putString(key, Arrays.toString(values));
    }

    public void clear()
    {
        preferences.edit().clear().apply();
    }

    private boolean contains(String key)
    {
        return preferences.contains(toKey(key));
    }

    /**
     * Returns the key as stored in the preferences, encrypted if key encryption is enabled
     *
     * @param key plaintext key
     * @return stored key
     */
    private String toKey(String key)
    {
        return encryptKeys ? encrypt(key, keyWriter) : key;
    }

    /**
     * Encrypts clear text using the specified Cipher
     *
     * @param value clear text string to be encrypted
     * @param cipher the cipher object to user to encrypt the value
     * @return encrypted value as a Base64 encoded UTF-8 string
     * @throws SecurePreferencesException if unable to encrypt the data
     */
    protected String encrypt(String value, Cipher cipher) throws SecurePreferencesException
    {
        byte[] secureValue;
        try
        {
            // A null value throws NullPointerException here.
            secureValue = convert(cipher, value.getBytes(CHARSET));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new SecurePreferencesException(e);
        }
        // NO_WRAP keeps the stored text on one line, which decrypt expects.
        String secureValueEncoded = Base64.encodeToString(secureValue, Base64.NO_WRAP);
        return secureValueEncoded;
    }

    /**
     * Decrypts encrypted text using AES
     *
     * @param securedEncodedValue text to decrypt
     * @return decrypted text
     * @throws SecurePreferencesException if decryption is not possible
     */
    protected String decrypt(String securedEncodedValue)
    {
        byte[] securedValue;

        securedValue = Base64.decode(securedEncodedValue, Base64.NO_WRAP);

        byte[] value = convert(reader, securedValue);

        try
        {
            return new String(value, CHARSET);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new SecurePreferencesException(e);
        }
    }

    private static byte[] convert(Cipher cipher, byte[] bs) throws SecurePreferencesException
    {
        try
        {
            return cipher.doFinal(bs);
        }
        catch (Exception e)
        {
            throw new SecurePreferencesException(e);
        }
    }

    public static class SecurePreferencesException extends RuntimeException
    {
        public SecurePreferencesException(Throwable e)
        {
            super(e);
        }
    }
}
