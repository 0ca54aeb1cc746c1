/*
 * Shared tag builder; the SDK's classes call getTag once each to fill a static TAG field.
 */
package com.nornera.android.core.log;

/**
 * Builds the android.util.Log tags of the SDK: the prefix and the class name, cut to the 23
 * characters older Android versions accept.
 */
public final class LogTags
{

  private static final String PREFIX = "NR.";
  private static final int MAX_TAG_LENGTH = 23;

  private LogTags()
  {
  }

  public static String getTag(Class<?> clazz)
  {
    return getTag(clazz.getSimpleName());
  }

  public static String getTag(String name)
  {
    String tag = PREFIX + name;
    // Example: "NR." plus "RequestMetricsMapper" is exactly 23 characters and is kept whole; a
    // name one character longer loses its last character.
    return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
  }
}
