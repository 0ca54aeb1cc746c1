package com.nornera.android.core.network;

/**
 * A view that can be parented by a ZoomableLayout.
 */
public interface ScalingChild
{
  /**
   * @return the base scale of this view.
   */
  float getBaseScale();

  /**
   * @return whether the view handles the given scaling value itself.
   *         Returning false lets the layout apply the scaling effect.
   */
  boolean acceptsScale(float scale);
}
