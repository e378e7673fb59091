/*
 * Encrypts and decrypts strings with one AES key per app install, through a lazily created
 * singleton. Each call reads the key as Base64 text from a private SharedPreferences file named
 * after the package, and generates and stores a 256-bit key the first time none is found. Cipher
 * output is returned as Base64 without line wraps, and decryptData expects that same form. A null
 * input gives null, and a cipher failure is reported to CrashReporter and also gives null.
 */
package tunein.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import tunein.analytics.CrashReporter;
import tunein.library.common.TuneIn;

public class EncryptionKeyGenerator {
    /**
     * Evaluated when the class loads, so TuneIn.get() must already return the application by then.
     */
    public static final String PREFS_NAME = TuneIn.get().getPackageName() + ".secretkey";
    private static final String LOG_TAG = EncryptionKeyGenerator.class.getSimpleName();
    /**
     * Holds no key; the key is read again from preferences on each call.
     */
    private static EncryptionKeyGenerator sInstance;

    private EncryptionKeyGenerator() {
    }

    /**
     * Convert SecretKey to a String
     *
     * @param secretKey
     * @return a string representation of a given SecretKey
     */
    private String convertSecretKeyToString(final SecretKey secretKey) {
        String encodedKey = null;
        if (secretKey != null) {
            // NO_WRAP keeps the text on one line so it stores as one preference string; a null key
            // gives null.
            encodedKey = Base64.encodeToString(secretKey.getEncoded(), Base64.NO_WRAP);
        }
        return encodedKey;
    }

    /**
     * Convert String key to a SecretKey.
     *
     * @param key
     * @return SecretKey instance
     */
    private SecretKey convertStringToSecretKey(final String key) {
        final byte[] encodedKey = Base64.decode(key, Base64.NO_WRAP);
        // Wraps the decoded bytes as a raw AES key whose length comes from the stored bytes: 32
        // for a key made by generateKey.
        final SecretKey secretKey = new SecretKeySpec(encodedKey, 0, encodedKey.length, "AES");
        return secretKey;
    }

    /**
     * Generate SecretKey
     *
     * @return SecretKey instance
     * @throws NoSuchAlgorithmException
     */
    private SecretKey generateKey() throws NoSuchAlgorithmException {
        final SecureRandom secureRandom = new SecureRandom();
        final KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(256, secureRandom);
        return keyGenerator.generateKey();
    }

    /**
     * Check SharedPreferences to see if a SecretKey has been generated or retrieve an existing one.
     *
     * @return SecretKey
     */
    private SecretKey generateOrRetrieveSecretKey() {
        // Same file and entry name on every call, so all callers share one key across restarts.
        final SharedPreferences sharedPreferences = TuneIn.get().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        String key = sharedPreferences.getString("secret_key_findaway", null);
        SecretKey secretKey = null;

        if (TextUtils.isEmpty(key)) {
            try {
                secretKey = generateKey();
                key = convertSecretKeyToString(secretKey);
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("secret_key_findaway", key);
                // apply writes in the background; the key string already in hand is used at once,
                // so this call does not wait for the write.
                editor.apply();
            } catch (NoSuchAlgorithmException e) {
                CrashReporter.logExceptionOrThrowIfDebug("Unable to generate SecretKey for encryption", e);
            }
        }

        // A new key also goes through the string round trip, so new and stored keys are decoded
        // the same way.
        secretKey = convertStringToSecretKey(key);
        return secretKey;
    }

    /**
     * @return instance of EncryptionKeyGenerator to use.
     */
    public static EncryptionKeyGenerator getInstance() {
        // Locks on the class so concurrent first calls create only one instance.
        synchronized (EncryptionKeyGenerator.class) {
            if (sInstance == null) {
                sInstance = new EncryptionKeyGenerator();
            }
            return sInstance;
        }
    }

    /**
     * Encrypt given string using the stored AES 256 bit key.
     *
     * @param clearText
     * @return base64 encoded String containing encrypted string
     */
    public String encryptData(final String clearText) {
        String encypted = null;
        byte[] encryptBytes = null;

        if (clearText != null) {
            final SecretKey secretKey = generateOrRetrieveSecretKey();
            try {
                // The bare AES transformation leaves mode and padding to the provider default;
                // decryptData asks for the same name, so the two must stay in step.
                final Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                // getBytes uses the platform default charset, as does new String in decryptData.
                encryptBytes = cipher.doFinal(clearText.getBytes());
            } catch (Exception e) {
                CrashReporter.logExceptionOrThrowIfDebug("AES encryption error", e);
            }

            if (encryptBytes != null) {
                encypted = Base64.encodeToString(encryptBytes, Base64.NO_WRAP);
            }
        }

        return encypted;
    }

    /**
     * Decrypt given base64 encoded String using AES 256 bit key.
     *
     * @param encrypted
     * @return String of unencrypted data
     */
    public String decryptData(final String encrypted) {
        String decrypted = null;
        byte[] decryptBytes = null;
        final SecretKey secretKey;

        if (encrypted != null) {
            secretKey = generateOrRetrieveSecretKey();

            try {
                final Cipher decryptCipher = Cipher.getInstance("AES");
                decryptCipher.init(Cipher.DECRYPT_MODE, secretKey);
                // Input must be the Base64 NO_WRAP output of encryptData under the same stored
                // key; otherwise the failure is logged and null is returned.
                decryptBytes = decryptCipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            } catch (Exception e) {
                CrashReporter.logExceptionOrThrowIfDebug("AES decryption error", e);
            }

            if (decryptBytes != null) {
                decrypted = new String(decryptBytes);
            }
        }

        return decrypted;
    }
}
