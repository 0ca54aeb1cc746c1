package com.nornera.android.core.network;

/**
 * Child whose content anchor is mapped through the layout matrix every frame, then shifted by its
 * offsets.
 */
public interface TransformableView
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
}
