package com.nornera.android.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.util.LruCache;

import com.nornera.android.core.log.LogTags;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A cache for bitmaps. Uses an LRU policy.
 */
public class MemoryBitmapCache implements BitmapCache
{
  /**
   * The time threshold, in millis, a cache was inactive for it to be a target for trimming.
   */
  private static final int TRIM_IDLE_MS = 2 * 60 * 1000;

  /**
   * The interval, in millis, a cache should check for trimming.
   */
  private static final int TRIM_INTERVAL_MS = 2 * 2 * 60 * 1000;

  /**
   * Defines a log tag.
   */
  private static final String TAG = LogTags.getTag(BitmapCache.class);

  /**
   * The percentage of the maximum application's memory to be used by this cache
   */
  private static int memoryPercent = 7;

  /**
   * The timestamp of the last cache access (get/put).
   */
  private Long lastAccessTime;

  /**
   * The underlying cache instance.
   */
  private LruCache<String, Bitmap> cache;

  /**
   * Defines whether the trim job is already scheduled.
   */
  private AtomicBoolean trimScheduled;

  /**
   * The job executor for executing the trim tasks.
   */
  private TaskExecutor worker;

  /**
   * Creates an instance of the memory bitmap cache.
   *
   * @param context The Android context.
   */
  public MemoryBitmapCache(Context context)
  {
    // If any step throws, the remaining fields stay null; put and get then fail on trimScheduled,
    // and clear fails on the null cache.
    try
    {
      cache = new BitmapLruCache(context);
      trimScheduled = new AtomicBoolean();
      worker = new TaskExecutor("InLocoMemoryCache");
    }
    catch (Throwable e)
    {
      // Failures are ignored
    }
  }

  /**
   * Inserts an object to this cache.
   *
   * @param key   The key for the object.
   * @param value The value to be cached.
   * @return The previously cached value.
   */
  @Override
  public Bitmap put(String key, Bitmap value)
  {
    lastAccessTime = SystemClock.elapsedRealtime();
    // Only the first put after a trim or after construction schedules a check, so concurrent puts
    // never queue a second trim job.
    if (trimScheduled.compareAndSet(false, true))
    {
      scheduleTrim();
    }
    // A null cache makes puts a no-op that reports no previous value.
    return cache != null ? cache.put(key, value) : null;
  }

  /**
   * Retrieves a cached object.
   *
   * @param key The key for the object.
   * @return The cached object instance.
   */
  @Override
  public Bitmap get(String key)
  {
    lastAccessTime = SystemClock.elapsedRealtime();
    return cache != null ? cache.get(key) : null;
  }

  /**
   * Runs every TRIM_INTERVAL_MS (four minutes) until the cache has been idle longer than
   * TRIM_IDLE_MS (two minutes), then empties it and lets the next put schedule again.
   */
  private void scheduleTrim()
  {
    worker.schedule(new Runnable()
    {
      @Override
      public void run()
      {
        // With no recorded access the job ends without rescheduling, and trimScheduled stays true.
        if (lastAccessTime != null)
        {
          Long currentMs = SystemClock.elapsedRealtime();
          // Elapsed realtime keeps counting through deep sleep and ignores wall-clock changes, so
          // idle time is measured reliably.
          Long idleMs = currentMs - lastAccessTime;

          // The cache was idle -> trim
          if (trimScheduled.compareAndSet(TRIM_IDLE_MS < idleMs, false))
          {
            clear();
          }
          else
          {
            // Not the time for trim -> check again later
            worker.schedule(this, TRIM_INTERVAL_MS, TimeUnit.MILLISECONDS);
          }
        }
      }
    }, TRIM_INTERVAL_MS, TimeUnit.MILLISECONDS);

    // Called on every scheduling, so start must tolerate an executor that is already running.
    worker.start();
  }

  /**
   * Clear the cache.
   */
  @Override
  public void clear()
  {
    // Throws if construction failed and the cache is null.
    cache.evictAll();
  }

  /**
   * Specify the percentage of the maximum application's memory to be used the LRU cache.
   *
   * @param percentage The percentage of the maximum application's (between 0 and 100).
   */
  @Override
  public void setMemoryPercent(int percentage)
  {
    // Writes a static field, so it affects every instance, but only caches built later; the size
    // of an existing cache does not change.
    this.memoryPercent = percentage;
  }

  /**
   * An implementation of a LRU cache.
   */
  private static class BitmapLruCache extends LruCache<String, Bitmap>
  {
    /**
     * The maximum amount of memory that can be used by this cache.
     */
    private static final int MAX_SIZE_BYTES = 10 * 1024 * 1024; //10MB

    /**
     * Returns the size in bytes of one image that was added to the cache.
     *
     * @param key   The key for the image.
     * @param value The image that was added to the cache.
     */
    @Override
    protected int sizeOf(String key, Bitmap value)
    {
      return sizeOfBitmap(key, value);
    }

    /**
     * Creates the new cache instance.
     *
     * @param context The Android context (for computing cache MAX_SIZE_BYTES).
     */
    BitmapLruCache(Context context)
    {
      // The capacity is fixed here from the current static percentage.
      super(computeMaxSize(context));
    }

    /**
     * Returns the size in bytes of one image that was added to the cache.
     *
     * @param key   The key for the image.
     * @param value The image that was added to the cache.
     */
    protected int sizeOfBitmap(String key, Bitmap value)
    {
      // The size is counted in bytes, matching the byte capacity from computeMaxSize.
      int result = value.getByteCount();
      return result;
    }

    /**
     * Returns the maximum allowed memory by this cache, in bytes.
     * This scales depending on the percentage of the device's memory.
     *
     * @param context The Android context.
     * @return The maximum size of the cache, in bytes.
     */
    private static int computeMaxSize(Context context)
    {
      // With a null context the cap is the 10 MB ceiling.
      int maxSize = MAX_SIZE_BYTES;
      if (context != null)
      {
        ActivityManager mgr =
          (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // With android:largeHeap set, the larger memory class is the one the process actually
        // gets.
        boolean hasLargeHeap = (context.getApplicationInfo().flags &
          ApplicationInfo.FLAG_LARGE_HEAP) != 0;

        int manifestMemoryClass = mgr.getMemoryClass();

        // Use the large memory class if the 'largeHeap' flag is set on the application.
        int memoryClass = (hasLargeHeap ? mgr.getLargeMemoryClass() : manifestMemoryClass);

        // The memory class is in megabytes. For example, 128 MB at 7% gives about 8.96 MB, under
        // the 10 MB cap; 256 MB at 7% gives about 17.9 MB, capped to 10 MB.
        double maxSizeBytes = memoryClass * 1024 * 1024L;
        double percent = (double) MemoryBitmapCache.memoryPercent;
        // A percentage above 100 is still bounded by MAX_SIZE_BYTES, but a negative one gives a
        // negative size, which LruCache rejects.
        maxSize = Math.min((int) (maxSizeBytes * percent / (double) 100), MAX_SIZE_BYTES);
      }
      return maxSize;
    }
  }
}
