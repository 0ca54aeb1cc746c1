/*
 * Encrypts and decrypts strings with one AES-256 key, which getKey creates on first use and reads
 * back from the SharedPrefsManager store afterwards. encrypt draws a fresh random 12-byte IV on
 * every call and prepends it, so the same text encrypts differently each time. decrypt splits the
 * IV back off before running GCM, which checks the 128-bit tag and throws when the data or key
 * does not match. Both directions need CoreContext to hold a context, or a
 * GeneralSecurityException is thrown.
 */
package com.nornera.android.core.network;

import android.content.Context;
import android.util.Base64;

import com.nornera.android.core.CoreContext;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts stored strings with AES-GCM. The key is made once per install and kept in the SDK
 * preferences; the result is Base64 of the 12-byte IV followed by the cipher text.
 */
public final class StringCipher
{
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final String KEY_STORE = "com.nornera.android.core.network.StringCipher";
    private static final String KEY_NAME = "key";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private StringCipher()
    {
    }

    public static String encrypt(String plainText) throws GeneralSecurityException
    {
        byte[] iv = new byte[IV_LENGTH];
        // GCM must never reuse an IV with the same key, so a fresh random one is drawn for every
        // call.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, iv));
        byte[] encrypted = cipher.doFinal(plainText.getBytes(UTF8));

        // Example: a 5-byte UTF-8 text gives 5 + 16 = 21 bytes from doFinal, the tag being at the
        // end, so the output is 12 + 21 = 33 bytes before Base64.
        byte[] output = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, output, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, output, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(output, Base64.NO_WRAP);
    }

    public static String decrypt(String cipherText) throws GeneralSecurityException
    {
        byte[] input;
        try
        {
            input = Base64.decode(cipherText, Base64.NO_WRAP);
        }
        catch (IllegalArgumentException e)
        {
            throw new GeneralSecurityException("Invalid cipher text", e);
        }
        // Input of 12 bytes or fewer holds nothing past the IV, so it is rejected before the
        // cipher is set up.
        if (input.length <= IV_LENGTH)
        {
            throw new GeneralSecurityException("Invalid cipher text");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The IV is taken from the first 12 bytes of the input, and doFinal decrypts everything
        // from offset 12 on.
        cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, input, 0, IV_LENGTH));
        return new String(cipher.doFinal(input, IV_LENGTH, input.length - IV_LENGTH), UTF8);
    }

    /**
     * Synchronized so that two threads hitting first use cannot each generate a different key and
     * store it.
     */
    private static synchronized SecretKey getKey() throws GeneralSecurityException
    {
        Context context = CoreContext.getContext();
        if (context == null)
        {
            throw new GeneralSecurityException("No context to read the key from");
        }
        SharedPrefsManager.PreferenceStore store = SharedPrefsManager.getInstance(context).getPreferences(KEY_STORE);
        String encodedKey = store.getStringOrDefault(KEY_NAME, null);
        if (encodedKey == null)
        {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            SecretKey key = generator.generateKey();
            // The new key is stored before it is returned, so later calls read back the same key
            // that encrypted the first value.
            store.putString(KEY_NAME, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
            return key;
        }
        return new SecretKeySpec(Base64.decode(encodedKey, Base64.NO_WRAP), "AES");
    }
}
