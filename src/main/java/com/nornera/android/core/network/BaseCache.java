/*
 * Stores each entry of a key-value cache as one file. Subclasses supply the byte format through
 * writeEntry and readEntry, and the base class handles file names, expiry and size limits. The
 * methods that read or change files, other than delete, are synchronized on the cache, so a write
 * and its trim run without another read or write in between. Age comes from each file's
 * last-modified time, so rewriting a key resets its age and makes it the newest entry for
 * trimming.
 */
package com.nornera.android.core.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.log.LogTags;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A cache of one file per entry in a directory. The file name is a hash of the key between the
 * cache's prefix and suffix, so caches with other prefixes share a directory without clashing.
 * Entries older than the maximum age are dropped when read; the oldest entries are dropped when a
 * write goes over the maximum size or number of entries.
 */
abstract class BaseCache<K, V>
{
    protected static final String TAG = LogTags.getTag(BaseCache.class);

    private final File cacheDir;
    private final String keyPrefix;
    private final String keySuffix;
    /**
     * A value of zero or less means entries never expire.
     */
    private final long maxAge;
    /**
     * Both limits start unbounded, so trim deletes nothing until a setter lowers one. A new limit
     * is applied on the next write, not when it is set.
     */
    private long maxSize = Long.MAX_VALUE;
    private int maxEntries = Integer.MAX_VALUE;

    BaseCache(File cacheDir, String keyPrefix, String keySuffix, long maxAgeInMilliseconds)
    {
        this.cacheDir = cacheDir;
        this.keyPrefix = keyPrefix;
        this.keySuffix = keySuffix;
        this.maxAge = maxAgeInMilliseconds;
    }

    /**
     * Must write the whole entry to output; write closes the stream afterwards, not the subclass.
     */
    protected abstract void writeEntry(@NonNull K key, @NonNull V entry, @NonNull OutputStream output);

    /**
     * read returns a null result as it is, the same as a missing entry.
     */
    @Nullable
    protected abstract V readEntry(@NonNull K key, @NonNull InputStream input);

    public synchronized boolean contains(K key)
    {
        File file = getFile(key);
        return file.exists() && !isExpired(file);
    }

    public File getFile(K key)
    {
        return new File(cacheDir, toFileName(key));
    }

    public String getPath(K key)
    {
        return getFile(key).getAbsolutePath();
    }

    public synchronized boolean rename(K from, K to)
    {
        File target = getFile(to);
        target.delete();
        return getFile(from).renameTo(target);
    }

    /**
     * Returns null when there is no entry or it has expired; an expired entry is deleted.
     */
    @Nullable
    public synchronized V read(K key) throws IOException
    {
        File file = getFile(key);
        if (!file.exists())
        {
            return null;
        }
        if (isExpired(file))
        {
            delete(file);
            return null;
        }
        // The stream is closed in finally even when readEntry throws, and the exception still
        // reaches the caller.
        InputStream input = new FileInputStream(file);
        try
        {
            return readEntry(key, input);
        }
        finally
        {
            input.close();
        }
    }

    public synchronized void write(K key, V value) throws IOException
    {
        // The directory is created on the first write, so an unwritten cache needs none. A failed
        // mkdirs is an error only if the directory still does not exist.
        if (!cacheDir.exists() && !cacheDir.mkdirs())
        {
            throw new IOException("Cannot create the cache directory " + cacheDir);
        }
        // Opening the stream replaces any older file for this key, and the new modification time
        // makes it the newest entry.
        OutputStream output = new FileOutputStream(getFile(key));
        try
        {
            writeEntry(key, value, output);
        }
        finally
        {
            output.close();
        }
        // Limits are checked after every write, and the entry just written can be removed too.
        // Example: with maxSize 100 and a single 150-byte file, that file is deleted.
        trim();
    }

    /**
     * Every deletion in this class goes through this method, which is public, not synchronized,
     * and accepts any File.
     */
    public boolean delete(File file)
    {
        return file.delete();
    }

    public synchronized void remove(K key)
    {
        delete(getFile(key));
    }

    /**
     * Deletes only this cache's files, found by their prefix hash, and leaves other caches sharing
     * the directory untouched.
     */
    public synchronized void clear()
    {
        for (File file : listEntries())
        {
            delete(file);
        }
    }

    public void setMaxSize(long maxSize)
    {
        this.maxSize = maxSize;
    }

    public long getMaxSize()
    {
        return maxSize;
    }

    public void setMaxEntries(int maxEntries)
    {
        this.maxEntries = maxEntries;
    }

    private boolean isExpired(File file)
    {
        // Example: with maxAge 60000, a file last modified 60000 ms ago is still valid, and at
        // 60001 ms it has expired.
        return maxAge > 0 && System.currentTimeMillis() - file.lastModified() > maxAge;
    }

    /**
     * Deletes the oldest entries until both limits hold.
     */
    private void trim()
    {
        List<File> files = listEntries();
        long size = 0;
        for (File file : files)
        {
            size += file.length();
        }
        Collections.sort(files, new Comparator<File>()
        {
            @Override
            public int compare(File a, File b)
            {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Size and count shrink as files are removed, so the loop stops as soon as both limits
        // hold. Example: five 10-byte files with maxEntries 3 and maxSize 100 lose the two oldest,
        // leaving 3 files and 30 bytes.
        while (!files.isEmpty() && (size > maxSize || files.size() > maxEntries))
        {
            File oldest = files.remove(0);
            size -= oldest.length();
            delete(oldest);
        }
    }

    /**
     * Only the files of this cache: their names start with the hash of the prefix.
     */
    private List<File> listEntries()
    {
        final String namePrefix = hash(keyPrefix) + "_";
        File[] files = cacheDir.listFiles();
        List<File> entries = new ArrayList<>();
        if (files != null)
        {
            for (File file : Arrays.asList(files))
            {
                if (file.getName().startsWith(namePrefix))
                {
                    entries.add(file);
                }
            }
        }
        return entries;
    }

    private String toFileName(K key)
    {
        // Each part is a 40-character hex SHA-1, giving 81-character names that are valid whatever
        // the key contains. The key is converted to text with its toString. Prefix and suffix are
        // hashed together with the key, so equal keys in different caches get different names.
        return hash(keyPrefix) + "_" + hash(keyPrefix + key + keySuffix);
    }

    private static String hash(String value)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(value.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest)
            {
                // Formatter treats a negative byte as unsigned, so -1 becomes "ff" and every byte
                // gives exactly two digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        }
        catch (NoSuchAlgorithmException | IOException e)
        {
            // every Java platform has SHA-1 and UTF-8
            throw new IllegalStateException(e);
        }
    }
}
