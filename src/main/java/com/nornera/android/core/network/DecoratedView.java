/*
 * Describes a view by its drawable, its base size and offsets, and the smallest and largest scale
 * it allows.
 */
package com.nornera.android.core.network;

import android.graphics.drawable.Drawable;

public interface DecoratedView
{
  float getBaseWidth();

  Drawable getDrawable(boolean x2DensityVariant);

  float getBaseHeight();

  float getOffsetX();

  float getOffsetY();

  float getMinScale();

  float getMaxScale();
}
