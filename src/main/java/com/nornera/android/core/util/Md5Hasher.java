package com.nornera.android.core.util;

import android.support.annotation.Nullable;
import android.util.Log;

import com.nornera.android.core.SdkConfig;

import java.security.MessageDigest;

public final class Md5Hasher
{
    private static final String TAG = Md5Hasher.class.getSimpleName();

    private Md5Hasher()
    {
    }

    /**
     * Create an MD5 hash from a String.
     *
     * @param input The String to be hashed.
     * @return The MD5 hash of the String or null if it fails to create the hash.
     */
    @Nullable
    public static String md5(String input)
    {
        if (input == null)
        {
            return null;
        }

        try
        {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input can hash differently
            // across platforms.
            digester.update(input.getBytes());
            byte messageDigest[] = digester.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest)
            {
                // Bytes below 0x10 produce a single hex digit with no leading zero, so the output
                // can be shorter than 32 characters and differ from the usual MD5 hex form.
                hexString.append(Integer.toHexString(0xFF & aMessageDigest));
            }
            return hexString.toString();
        }
        catch (Exception e)
        {
            if (SdkConfig.isLoggingEnabled())
            {
                Log.e(TAG, "Exception on closing MD5 input stream", e);
            }
        }
        // Null is returned both for null input and on any failure.
        return null;
    }
}
