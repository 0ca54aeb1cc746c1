/*
 * Holds static helpers that format an int as a six-digit uppercase hex colour string and measure
 * the straight-line distance between two points.
 */
package com.nornera.android.core.network;

import android.graphics.PointF;

/**
 * Common utils accessible from within the core package.
 */
public final class CoreUtils
{
  private CoreUtils()
  {
  }

  public static String formatHexColor(int hexToFormat)
  {
    String formatted = String.format("%06X", hexToFormat);
    // Keeps only the last six hex digits: 0xFF00FF00 formats as FF00FF00 and becomes #00FF00,
    // while 0xAB is padded to #0000AB.
    return String.format("#%s", formatted.substring(formatted.length() - 6));
  }

  public static double distance(PointF p1, PointF p2)
  {
    double x = p2.x - p1.x;
    double y = p2.y - p1.y;
    return Math.sqrt(x * x + y * y);
  }
}
