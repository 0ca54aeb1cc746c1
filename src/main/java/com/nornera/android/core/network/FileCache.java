/*
 * Stores byte arrays as cache entries by extending BaseCache, which receives the directory, the
 * key prefix and suffix, and the maximum age. This class only copies bytes between an entry and
 * the stream it is handed. Read and write I/O failures are logged when logging is enabled and are
 * swallowed, not passed on to the caller.
 */
package com.nornera.android.core.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.nornera.android.core.SdkConfig;
import com.nornera.android.core.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class FileCache extends BaseCache<String, byte[]>
{
    FileCache(File cacheDir, String keyPrefix, String keySuffix)
    {
        // The default maximum age is 259200000 ms, which is 72 hours (72 × 3,600,000).
        this(cacheDir, keyPrefix, keySuffix, 259200000L);
    }

    FileCache(File cacheDir, String keyPrefix, String keySuffix, long maxAgeInMilliseconds)
    {
        super(cacheDir, keyPrefix, keySuffix, maxAgeInMilliseconds);
    }

    @Override
    protected void writeEntry(@NonNull String key, @NonNull byte[] entry, @NonNull OutputStream output)
    {
        // Write the data to the output stream and handle any errors
        try
        {
            output.write(entry);
        }
        catch (IOException e)
        {
            if(SdkConfig.isLoggingEnabled())
            {
                Log.w(TAG, "Writing the key '" + key + "' to the cache has failed", e);
            }
        }
    }

    @Nullable
    @Override
    protected byte[] readEntry(@NonNull String key, @NonNull InputStream input)
    {
        // Stays null when reading fails, so a failed read returns null instead of throwing.
        byte[] data = null;

        // Try to read the file and handle any errors
        try
        {
            data = IoUtils.readBytes(input);

        }
        catch (IOException e)
        {
            if(SdkConfig.isLoggingEnabled())
            {
                Log.w(TAG, "Reading the key '" + key + "' from the cache has failed", e);
            }
        }

        return data;
    }
}
