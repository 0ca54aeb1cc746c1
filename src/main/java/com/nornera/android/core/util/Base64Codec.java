/*
 * Converts text to and from single-line Base64 over its UTF-8 bytes.
 */
package com.nornera.android.core.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of UTF-8 text, without line breaks.
 */
public final class Base64Codec
{

  private Base64Codec()
  {
  }

  public static String encode(String text)
  {
    return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
  }

  public static String decode(String encoded)
  {
    // Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
    return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
  }
}
