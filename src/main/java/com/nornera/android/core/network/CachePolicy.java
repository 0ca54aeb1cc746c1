/*
 * Bundles a cache key, a mode and the disk cache that a request uses. The disabled factory sets
 * only the DISABLED mode, leaving key and cache null.
 */
package com.nornera.android.core.network;

public class CachePolicy
{

  private String key;
  private Mode mode;
  private DiskCache cache;

  private CachePolicy(Mode mode)
  {
    this.mode = mode;
  }

  public CachePolicy(String key, Mode mode, DiskCache cache)
  {
    this.key = key;
    this.mode = mode;
    this.cache = cache;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  /**
   * In Headers' checks, DEFAULT allows reading and writing, FORCE_UPDATE skips the read but still
   * counts as enabled for writing, and DISABLED allows neither.
   */
  public enum Mode
  {
    DISABLED,
    DEFAULT,
    FORCE_UPDATE
  }

  public Mode getMode()
  {
    return mode;
  }

  public void setMode(Mode mode){
    this.mode = mode;
  }

  public DiskCache getCache()
  {
    return cache;
  }

  public boolean isDefault()
  {
    return getMode() == CachePolicy.Mode.DEFAULT;
  }

  public static CachePolicy disabled()
  {
    return new CachePolicy(Mode.DISABLED);
  }
}
