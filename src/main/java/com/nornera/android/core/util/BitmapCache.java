/*
 * Contract for an in-memory bitmap cache whose size limit is a share of the app's memory class.
 */
package com.nornera.android.core.util;

import android.graphics.Bitmap;

/**
 * A memory cache of bitmaps by key.
 */
public interface BitmapCache
{

  /**
   * @return the bitmap the key held before, or null
   */
  Bitmap put(String key, Bitmap value);

  Bitmap get(String key);

  void clear();

  /**
   * Sets the share of the app's memory class the cache may take.
   */
  void setMemoryPercent(int percentage);
}
