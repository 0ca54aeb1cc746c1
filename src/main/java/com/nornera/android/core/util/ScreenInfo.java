/*
 * Declares screen queries: size in dp and in px, orientation, density and whether the screen is
 * on. It also declares ScreenStateListener registration and dp/px conversions for single values,
 * Rect and Size. The size and orientation queries take a Context; density, screen state and the
 * conversions take none.
 */
package com.nornera.android.core.util;

import android.content.Context;
import android.graphics.Rect;

import com.nornera.android.core.network.Size;

/**
 * Screen sizes, density, orientation and on/off state, with dp/px conversions.
 */
public interface ScreenInfo
{

  Size getScreenSizeDp(Context context);

  Size getScreenSizePx(Context context);

  int getOrientation(Context context);

  float getDensity();

  boolean isScreenOn();

  boolean addListener(ScreenStateListener listener);

  boolean removeListener(ScreenStateListener listener);

  float dpToPx(float dp);

  float pxToDp(float px);

  void convertRectPxToDp(Rect pxRect, Rect dpRect);

  void convertRectDpToPx(Rect dpRect, Rect pxRect);

  void convertSizePxToDp(Size pxSize, Size dpSize);

  void convertSizeDpToPx(Size dpSize, Size pxSize);
}
