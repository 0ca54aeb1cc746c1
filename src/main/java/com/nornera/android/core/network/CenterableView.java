package com.nornera.android.core.network;

/**
 * Content size and offsets, in unscaled content units, used to fit and center a view.
 */
public interface CenterableView
{
  float getContentWidth();

  float getContentHeight();

  /**
   * Content X position offset.
   */
  float getOffsetX();

  /**
   * Content Y position offset.
   */
  float getOffsetY();

  /**
   * Scale content to fit screen.
   */
  boolean isScaleEnabled();

  /**
   * Center content to default full-screen-fit position scale.
   */
  boolean isCenterable();
}
