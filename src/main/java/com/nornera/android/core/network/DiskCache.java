package com.nornera.android.core.network;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.nornera.android.core.SdkConfig;
import com.nornera.android.core.log.LogTags;

import java.io.File;
import java.io.IOException;

/**
 * A public wrapper of the {@link FileCache} class. The package-protected interface
 * to the caching mechanism exposes more low-level interfacing, such as the ability to cache by an IO stream.
 * This class provides a higher level interface with common operations.
 */
public class DiskCache
{
    private static final String TAG = LogTags.getTag(DiskCache.class);
    private static final String TEMP_SUFFIX = ".temp";

    private final FileCache cache;

    public DiskCache(final Context context, final String bucketName)
    {
        this(context.getCacheDir(), bucketName);
    }

    public DiskCache(final Context context, final String bucketName, final long timeToLiveMillis)
    {
        this(context.getCacheDir(), bucketName, timeToLiveMillis);
    }

    /**
     * The key prefix and suffix are built from bucketName, e.g. bucket "img" gives the prefix <img
     * name=" and the suffix "><\img>, which keeps the keys of different buckets apart.
     */
    public DiskCache(final File baseDir, final String bucketName)
    {
        cache = new FileCache(baseDir, "<" + bucketName + " name=\"", "\"><\\" + bucketName + ">");
    }

    public DiskCache(final File baseDir, final String bucketName, final long timeToLiveMillis)
    {
        cache = new FileCache(baseDir, "<" + bucketName + " name=\"", "\"><\\" + bucketName + ">",
                timeToLiveMillis);
    }

    public boolean contains(final String key)
    {
        return cache.contains(key);
    }

    /**
     * Returns the file of the entry with the given key.
     *
     * @return the file of the entry with the given key
     */
    public File getFile(final String key)
    {
        return cache.getFile(key);
    }

    /**
     * Returns the file of the given key with {@link DiskCache#TEMP_SUFFIX} appended.
     *
     * <p>After writing, the file can be made visible under the key with {@link DiskCache#commit}.
     *
     * @param key the key of the entry to open
     * @return the file of the {@link DiskCache#TEMP_SUFFIX temp} entry
     */
    public File getTempFile(final String key)
    {
        return getFile(key + TEMP_SUFFIX);
    }

    /**
     * Commits a file by renaming the key with the {@value DiskCache#TEMP_SUFFIX} suffix to the key itself.
     *
     * @param key the key of the entry to commit
     * @return true if the {@link DiskCache#TEMP_SUFFIX temp} key has successfully been renamed, false otherwise
     */
    public boolean commit(final String key)
    {
        return cache.rename(key + TEMP_SUFFIX, key);
    }

    /**
     * Returns the path of the entry with the given key.
     *
     * @return the path of the entry with the given key
     */
    public String getPath(final String key)
    {
        return cache.getPath(key);
    }

    /**
     * Reads a byte[] from the Disk Cache
     *
     * @param key the key of the entry to read from the Cache
     * @return the byte[] read, or null if there was an error
     */
    @Nullable
    public byte[] read(final String key)
    {
        byte[] data = null;

        try
        {
            data = cache.read(key);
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

    /**
     * Deletes a file from disk
     *
     * @param file the file to delete from disk
     */
    public void deleteFile(final File file)
    {
        cache.delete(file);
    }

    /**
     * I/O failures are logged and swallowed.
     */
    public void write(final String key, final byte[] data)
    {
        try
        {
            cache.write(key, data);
        }
        catch (IOException e)
        {
            if(SdkConfig.isLoggingEnabled())
            {
                Log.w(TAG, "Writing the key '" + key + "' from the cache has failed", e);
            }
        }
    }

    public void remove(final String key)
    {
        cache.remove(key);
    }

    /**
     * Empties the cache
     */
    public synchronized void clear()
    {
        cache.clear();
    }

    /**
     * Sets the maximum size of the cache.
     *
     * @param maxFileSizeInBytes the maximum size
     */
    public void setMaxSize(long maxFileSizeInBytes)
    {
        cache.setMaxSize(maxFileSizeInBytes);
    }

    /**
     * Returns the current maximum size.
     *
     * @return the current maximum size
     */
    public long getMaxSize()
    {
        return cache.getMaxSize();
    }

    /**
     * Sets the maximum number of entries allowed in the cache
     *
     * @param maxFiles the maximum number of entries in the cache
     */
    public void setMaxEntries(int maxFiles)
    {
        cache.setMaxEntries(maxFiles);
    }


}
