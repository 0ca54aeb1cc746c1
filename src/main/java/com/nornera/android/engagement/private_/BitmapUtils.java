/*
 * Gets the bitmap that backs a drawable.
 */
package com.nornera.android.engagement.private_;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapUtils
{

  /**
   * Returns the drawable's own bitmap only when it is a BitmapDrawable holding one; any other
   * drawable, or an empty BitmapDrawable, yields null.
   */
  public static Bitmap toBitmap(Drawable drawable)
  {
    if (drawable instanceof BitmapDrawable)
    {
      BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
      if (bitmapDrawable.getBitmap() != null)
      {
        return bitmapDrawable.getBitmap();
      }
    }
    return null;
  }
}
