package com.nornera.android.core.network;

/**
 * A controller for animated scaling as well as its internal scaling stages.
 */
public interface ZoomController
{
  /**
   * Sets the absolute scale, not a multiplier, keeping the focus point fixed on screen.
   */
  void scaleAt(float scale, float focusX, float focusY);

  float getTotalScaled();
}
