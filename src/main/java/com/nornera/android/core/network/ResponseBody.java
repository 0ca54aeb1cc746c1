/*
 * Holds response body bytes, a byte count and whether the body came from the cache. The count is
 * set separately from the bytes, so it can differ from the array length, as for cached bodies
 * built with 0 or file-path bodies whose length counts the file's bytes.
 */
package com.nornera.android.core.network;

public class ResponseBody
{
  private byte[]              bytes;
  private int                 length;
  private boolean             cached;

  public ResponseBody()
  {
  }

  public ResponseBody(byte[] bytes, int length, boolean cached)
  {
    this.bytes = bytes;
    this.length = length;
    this.cached = cached;
  }

  public ResponseBody(byte[] bytes)
  {
    // A null array is stored with length 0 and marked not cached.
    this(bytes, bytes != null ? bytes.length : 0, false);
  }

  public byte[] getBytes()
  {
    return bytes;
  }

  public void setBytes(byte[] bodyBytes)
  {
    this.bytes = bodyBytes;
  }

  public int getLength()
  {
    return length;
  }

  public void setLength(int length)
  {
    this.length = length;
  }

  public boolean isCached()
  {
    return cached;
  }

  public void setCached(boolean cached)
  {
    this.cached = cached;
  }
}
