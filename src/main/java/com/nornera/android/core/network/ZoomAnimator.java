/*
 * Animates a zoom by spreading a scale change evenly over a fixed duration. start() records the
 * change and the focus point. Each later update(), called once per frame, turns the time since the
 * previous update into a share of that change and adds it to the controller's current total scale.
 * It stores the result for the caller to apply. update() returns false once the time has run out,
 * and setFinished(true) stops the animation early.
 */
package com.nornera.android.core.network;

import android.os.SystemClock;

/**
 * Zoom animator driven by a {@link ZoomController}.
 */
public class ZoomAnimator
{
  private static final int DEFAULT_DURATION = 80;
  private final ZoomController zoomController;
  private float scaleDelta;
  private float focusX;
  private float focusY;
  private long startTime;
  private long endTime;
  private float currentScale;
  private int duration = DEFAULT_DURATION;
  private boolean finished;

  public ZoomAnimator(ZoomController zoomController)
  {
    this.zoomController = zoomController;
    // Starts out finished, so update() returns false until start() is called.
    this.finished = true;
  }

  public boolean update()
  {
    long time = SystemClock.elapsedRealtime();
    long interval = time - startTime;

    // Caps the step at the time left before endTime, so a late frame cannot add more than the
    // remaining share.
    if (interval > endTime - startTime)
    {
      interval = endTime - startTime;
    }

    if (!finished)
    {
      if (time > endTime)
      {
        finished = true;
      }

      // Linear share of the change: with scaleDelta 0.5 over 80 ms, a 16 ms step adds 0.1, so a
      // total scale of 1.0 yields 1.1.
      float delta = interval * (scaleDelta / duration);

      setCurrentScale(delta + zoomController.getTotalScaled());
      // Moves the start forward so the next step counts only the time since this frame.
      startTime = time;
      return true;
    }
    else
    {
      return false;
    }
  }

  private void startWithDuration(float deltaScale, float focusX, float focusY, int duration)
  {
    // A duration of -1 means the default of 80 ms.
    if (duration == -1)
    {
      duration = DEFAULT_DURATION;
    }

    this.startTime = SystemClock.elapsedRealtime();
    this.endTime = this.startTime + duration;
    this.finished = false;
    this.duration = duration;
    this.scaleDelta = deltaScale;
    this.focusX = focusX;
    this.focusY = focusY;
  }

  public void start(float total, float focusX, float focusY)
  {
    startWithDuration(total, focusX, focusY, -1);
  }

  public void setFinished(boolean finished)
  {
    this.finished = finished;
  }

  public float getCurrentScale()
  {
    return currentScale;
  }

  private void setCurrentScale(float currentScale)
  {
    this.currentScale = currentScale;
  }

  public float getFocusX()
  {
    return focusX;
  }

  public float getFocusY()
  {
    return focusY;
  }

  public int getDuration()
  {
    return duration;
  }
}
