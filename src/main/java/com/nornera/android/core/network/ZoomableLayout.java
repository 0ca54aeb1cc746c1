/*
 * A FrameLayout that pans and zooms its children through one content Matrix, driven by pinch,
 * scroll, fling and double-tap gestures. Touches go to a ScaleGestureDetector and, when no pinch
 * is running, to a GestureDetector. Their listeners change the matrix directly or start the
 * ZoomAnimator or the Scroller. AnimationRunnable keeps redrawing while those run. dispatchDraw
 * advances both, applies them to the matrix, and positions and scales each child from it.
 * adjustBounds scrolls the center view back inside padded bounds. Subclasses get taps and long
 * presses in content coordinates and raw scroll distances.
 */
package com.nornera.android.core.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.nornera.android.core.util.TimeUtils;

import java.util.concurrent.atomic.AtomicLong;

public abstract class ZoomableLayout extends FrameLayout implements ZoomController
{
  /**
   * Upper limit checked by isScaleInRange and zoomInAt; MAX_SCALE holds the same value and is the
   * target clampScale animates back to.
   */
  private static final float MAX_SCALE_LIMIT = 2.1474836E9F;
  private static final float MAX_SCALE = 2.1474836E9F;
  /**
   * Inset in pixels on each side, used by updateBounds to build the bounds that adjustBounds and
   * onFling keep the center view within.
   */
  private static final int PADDING = 10;
  private Scroller scroller;
  /**
   * True from onFling until the fling's last animation frame or the next touch-down; while it is
   * set, lifting the finger does not call adjustBounds.
   */
  private boolean flinging;
  private AnimationRunnable animationRunnable;
  /**
   * Last pinch focus point, reused by clampScale as the center of its corrective zoom.
   */
  private float focusY;
  private float focusX;
  private int rightBound;
  private int topBound;
  private int bottomBound;
  private int leftBound;
  private ScaleGestureDetector scaleDetector;
  private GestureDetector gestureDetector;
  private boolean autoAdjustEnabled;
  private boolean scaleEnabled;
  /**
   * Set by onScroll and cleared on ACTION_UP, so only a drag that actually moved triggers the
   * bounds adjustment.
   */
  private boolean scrolled;
  private boolean flingEnabled;
  private Matrix matrix;
  private ZoomAnimator zoomAnimator;
  private long lastInvalidateTime;
  /**
   * Both stay 0 until setCenterView gets a centerable view. minScaleThreshold is the lower limit
   * for gestures and animation frames, and minScale is the value clampScale pulls back to.
   */
  private float minScaleThreshold;
  private float minScale;
  private View centerView;

  public ZoomableLayout(Context context)
  {
    super(context);
    init(context);
  }

  public ZoomableLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context);
  }

  public ZoomableLayout(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context)
  {
    scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
    gestureDetector = new GestureDetector(context, new GestureListener());
    matrix = new Matrix();
    matrix.reset();
    zoomAnimator = new ZoomAnimator(this);
    scroller = new Scroller(getContext());
    animationRunnable = new AnimationRunnable();
    autoAdjustEnabled = true;
    // Children are not clipped to their own bounds, so scaled children draw fully.
    setClipChildren(false);
    flingEnabled = true;
    scaleEnabled = true;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev)
  {
    // Returns false, so children receive touches first and the layout only gets the ones no child
    // consumes.
    return false;
  }

  /**
   * Utility function to convert pixel points to the internal content coordinate system.
   *
   * @param points
   *         points on the screen. The results will be contained in the same array.
   */
  private void toContentCoordinates(float[] points)
  {
    // Maps through the inverse of the content matrix, turning screen pixels into content
    // coordinates; the input array is overwritten.
    Matrix m = new Matrix();

    matrix.invert(m);
    m.mapPoints(points);
  }

  @Override
  public boolean onTouchEvent(@NonNull MotionEvent event)
  {
    // The scale detector sees every event. The gesture detector is skipped during a pinch so a
    // two-finger scale is not also read as a scroll or fling.
    scaleDetector.onTouchEvent(event);

    if (!scaleDetector.isInProgress())
    {
      gestureDetector.onTouchEvent(event);
    }

    if (event.getAction() == MotionEvent.ACTION_UP)
    {
      // Snaps back only after a plain drag, because pinches adjust in onScaleEnd and flings adjust
      // when their animation ends.
      if (!scaleDetector.isInProgress() && !flinging && scrolled)
      {
        adjustBounds();
      }

      scrolled = false;
    }

    return true;
  }

  @SuppressLint("NewApi")
  @Override
  protected void dispatchDraw(@NonNull Canvas canvas)
  {
    // Advances the zoom one frame and applies it only if the new scale stays in range. An
    // out-of-range frame is skipped, but the animator runs on until its time ends.
    if (zoomAnimator.update() && isScaleInRange(zoomAnimator.getCurrentScale()))
    {
      scaleAt(zoomAnimator.getCurrentScale(), zoomAnimator.getFocusX(), zoomAnimator.getFocusY());
    }

    // Applies the current fling or bounds-scroll position as the new screen position of the
    // content origin.
    if (scroller.computeScrollOffset())
    {
      translateTo(scroller.getCurrX(), scroller.getCurrY());
    }

    float absoluteScale = getTotalScaled();
    int childCount = getChildCount();

    for (int i = 0; i < childCount; i++)
    {
      View child = getChildAt(i);

      // Pivots at the top-left so setScale grows the child from the corner that the translation
      // positions.
      child.setPivotX(0);
      child.setPivotY(0);

      boolean transformable = child instanceof TransformableView;

      if (transformable)
      {
        TransformableView transformableView = (TransformableView) child;
        // The content width and height are mapped as a point through the matrix and used as the
        // child's translation, less the view's own offset.
        float[] points = {transformableView.getContentWidth(), transformableView.getContentHeight()};

        matrix.mapPoints(points);
        child.setTranslationX(points[0] - transformableView.getOffsetX());
        child.setTranslationY(points[1] - transformableView.getOffsetY());
      }

      if (child instanceof ScalingChild)
      {
        ScalingChild scalingChild = (ScalingChild) child;
        // A ScalingChild that returns false from acceptsScale gets the layout's total scale; one
        // that returns true handles the scale itself.
        if (!scalingChild.acceptsScale(absoluteScale))
        {
          child.setScaleX(absoluteScale);
          child.setScaleY(absoluteScale);
        }
      }
      else if (transformable)
      {
        // Other TransformableViews are scaled only when isScaleEnabled is true; plain children
        // keep their own scale.
        if (((TransformableView) child).isScaleEnabled())
        {
          child.setScaleX(absoluteScale);
          child.setScaleY(absoluteScale);
        }
      }

      if (child.getVisibility() == VISIBLE)
      {
        drawChild(canvas, child, 0);
      }
    }
  }

  public void setCenterView(View centerView)
  {
    this.centerView = centerView;

    if (centerView != null)
    {
      updateMinScale(centerView);
    }
  }

  private void updateMinScale(View targetView)
  {
    // Casts without checking, so the view passed to setCenterView must implement CenterableView.
    if (((CenterableView) targetView).isCenterable())
    {
      float calculatedScale = calculateFitScale(targetView);

      // With a fit scale of 0.8, minScale becomes 0.75 and minScaleThreshold 0.55. If the current
      // total is below 0.55, the matrix is multiplied by 0.75.
      minScale = calculatedScale - 0.05f;
      minScaleThreshold = calculatedScale - 0.25f;

      if (getTotalScaled() < minScaleThreshold)
      {
        matrix.postScale(minScale, minScale);
      }
    }
  }

  private float calculateFitScale(View view)
  {
    // requestLayout only schedules a new pass, so the measured sizes read below come from the last
    // completed layout.
    view.requestLayout();

    float contentWidth;
    float contentHeight;

    if (view instanceof CenterableView)
    {
      CenterableView centerableView = (CenterableView) view;

      contentWidth = centerableView.getContentWidth();
      contentHeight = centerableView.getContentHeight();
    }
    else
    {
      contentWidth = view.getMeasuredWidth();
      contentHeight = view.getMeasuredHeight();
    }

    // Largest scale at which all the content fits: 1000x500 content in a 500x500 layout gives
    // min(0.5, 1.0) = 0.5.
    return Math.min(getMeasuredWidth() / contentWidth, getMeasuredHeight() / contentHeight);
  }

  public void zoomToView(View target, boolean center)
  {
    if (target != null)
    {
      float currentScale = getTotalScaled();
      // Rebuilds the matrix from identity, keeping the current scale unless a centered,
      // scale-enabled target asks for its fit scale.
      matrix.reset();

      float[] result = new float[4];

      // The returned flag is the CenterableView's isScaleEnabled, and it is false for any other
      // view.
      boolean transformable = measureView(target, result);

      float width = result[0];
      float height = result[1];
      float contentX = result[2];
      float contentY = result[3];

      if (transformable && center)
      {
        float optimalScale = Math.min(getMeasuredWidth() / width, getMeasuredHeight() / height);
        matrix.postScale(optimalScale, optimalScale);
      }
      else
      {
        matrix.postScale(currentScale, currentScale);
      }

      // A TransformableView with scaling off counts as zero size, so its offset point is centered
      // rather than its middle.
      float contentWidth = (target instanceof TransformableView &&
        !((TransformableView) target).isScaleEnabled()) ? 0 : matrix.mapRadius(width);
      float contentHeight = (target instanceof TransformableView &&
        !((TransformableView) target).isScaleEnabled()) ? 0 : matrix.mapRadius(height);
      float scaledOffsetX = matrix.mapRadius(contentX);
      float scaledOffsetY = matrix.mapRadius(contentY);

      float parentWidth = getWidth();
      float parentHeight = getHeight();

      // Example: scale 2, offset (100,50), size 200x100, layout 800x600. The translation is
      // (-200-200+400, -100-100+300) = (0,100), so the content spans (200,200) to (600,400),
      // centered at (400,300).
      matrix.postTranslate(-scaledOffsetX, -scaledOffsetY);
      matrix.postTranslate(-contentWidth / 2, -contentHeight / 2);
      matrix.postTranslate(parentWidth / 2, parentHeight / 2);
      invalidate();
    }
  }

  /**
   * Fills out with width, height, offsetX and offsetY. A non-centerable view gives its measured
   * size with zero offsets.
   */
  private boolean measureView(View view, float[] out)
  {
    view.requestLayout();

    float width;
    float height;
    float offsetX = 0;
    float offsetY = 0;
    boolean scaleEnabled = false;

    boolean centerable = view instanceof CenterableView;

    if (centerable)
    {
      CenterableView centerableView = (CenterableView) view;
      width = centerableView.getContentWidth();
      height = centerableView.getContentHeight();
      offsetX = centerableView.getOffsetX();
      offsetY = centerableView.getOffsetY();
      scaleEnabled = centerableView.isScaleEnabled();
    }
    else
    {
      width = view.getMeasuredWidth();
      height = view.getMeasuredHeight();
    }

    out[0] = width;
    out[1] = height;
    out[2] = offsetX;
    out[3] = offsetY;

    return scaleEnabled;
  }

  private void adjustBounds()
  {
    if (centerView != null && autoAdjustEnabled)
    {
      final float[] rect = new float[]{0, 0, centerView.getMeasuredWidth(), centerView.getMeasuredHeight()};

      matrix.mapPoints(rect);

      // Half the center view's on-screen size, used to find the position that would center it.
      float contentWidth = (rect[2] - rect[0]) / 2;
      float contentHeight = (rect[3] - rect[1]) / 2;
      float centerX = getWidth() / 2f;
      float centerY = getHeight() / 2f;
      float dstX = 0;
      float dstY = 0;

      // A left edge inside the padding is pulled back toward the larger of leftBound and the
      // centered position. Smaller content ends up centered, and larger content stops at the
      // padding. The right edge and the vertical axis work the same way.
      if (rect[0] > leftBound && rect[0] > centerX - contentWidth)
      {
        dstX = Math.max(leftBound, centerX - contentWidth) - rect[0];
      }
      else if (rect[2] < rightBound && rect[2] < centerX + contentWidth)
      {
        // Example: a 1000-wide layout and 400-wide content at 50..450. The left test fails since
        // 50 < 300, but 450 < 700, so dstX = min(990,700) - 450 = 250 and the content ends up at
        // 300..700.
        dstX = Math.min(rightBound, centerX + contentWidth) - rect[2];
      }

      if (rect[1] > topBound && rect[1] > centerY - contentHeight)
      {
        dstY = Math.max(topBound, centerY - contentHeight) - rect[1];
      }
      else if (rect[3] < bottomBound && rect[3] < centerY + contentHeight)
      {
        dstY = Math.min(bottomBound, centerY + contentHeight) - rect[3];
      }

      if (dstX != 0 || dstY != 0)
      {
        // rect[0..1] is where content (0,0) sits on screen, the same point translateTo sets each
        // frame, so the scroll moves the content origin directly.
        scroller.startScroll((int) rect[0], (int) rect[1], Math.round(dstX), Math.round(dstY));
        animationRunnable.scheduleDelay(scroller.getDuration());
      }
    }
  }

  private void updateBounds()
  {
    // Recomputed on every layout so the bounds follow the measured size, inset by PADDING.
    leftBound = PADDING;
    topBound = PADDING;
    rightBound = getMeasuredWidth() - PADDING;
    bottomBound = getMeasuredHeight() - PADDING;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    super.onLayout(changed, left, top, right, bottom);

    updateBounds();
  }

  @Override
  public void scaleAt(float scale, float centerX, float centerY)
  {
    // Turns an absolute target into a factor relative to the current scale: going from 1.5 to 1.8
    // post-scales by 1.2 about the focus point.
    float currentScale = scale / getTotalScaled();

    scaleMatrix(currentScale, currentScale, centerX, centerY);
  }

  /**
   * @return the current total scale factor. If scale is not applied, the returned value is 1.0
   */
  @Override
  public float getTotalScaled()
  {
    float origin = 1000;
    // Shows how the matrix scales a length of 1000. With a uniform scale of 2, mapRadius gives
    // 2000 and this returns 2.0.
    return matrix.mapRadius(origin) / origin;
  }

  private boolean isScaleInRange(float scale)
  {
    // Strict on both ends; until setCenterView sets minScaleThreshold, any positive scale passes
    // the lower check.
    return scale > minScaleThreshold && MAX_SCALE_LIMIT > scale;
  }

  public void clampScale()
  {
    // Animates from the current scale toward MAX_SCALE or minScale around the last pinch focus,
    // leaving a scale between them alone. For example, a total of 0.6 with minScale 0.75 starts a
    // change of +0.15.
    if (autoAdjustEnabled)
    {
      float c = getTotalScaled();

      if (c > MAX_SCALE)
      {
        zoomAnimator.start(MAX_SCALE - c, focusX, focusY);
        animationRunnable.scheduleDelay(zoomAnimator.getDuration());
      }
      else if (c < minScale)
      {
        zoomAnimator.start(minScale - c, focusX, focusY);
        animationRunnable.scheduleDelay(zoomAnimator.getDuration());
      }
    }
  }

  public boolean scaleMatrix(float scaleX, float scaleY, float centerX, float centerY)
  {
    // Post-multiplies so the new scale stacks on the current transform about the center point;
    // this runs on each zoom animation frame, and adjustBounds then starts any corrective scroll.
    boolean changed = matrix.postScale(scaleX, scaleY, centerX, centerY);

    adjustBounds();
    return changed;
  }

  /**
   * Translates to given scroll X and Y.
   *
   * @param x
   *         the x offset
   * @param y
   *         the y offset
   */
  public void translateTo(float x, float y)
  {
    // Finds where content (0,0) is on screen and shifts by the difference, so that origin lands
    // exactly at (x, y) whatever the scale.
    float[] currentXY = new float[]{0, 0};

    matrix.mapPoints(currentXY);

    float transX = x - currentXY[0];
    float transY = y - currentXY[1];

    matrix.postTranslate(transX, transY);
  }

  /**
   * Called when a tap is recognized.
   *
   * @param coords
   *         the coordinates of the tap.
   */
  public abstract void onTap(PointF coords);

  /**
   * Called when a long press is recognized.
   *
   * @param coords
   *         the coordinates of the tap.
   */
  public abstract void onLongPress2(PointF coords);

  /**
   * Called when scroll function is used.
   *
   * @param dX
   *         left-right.
   * @param dY
   *         top-bottom.
   */
  public abstract void onContentScrolled(float dX, float dY);

  public void zoomInAt(float x, float y)
  {
    float currentScale = getTotalScaled();

    // Adds 0.5 to the total scale, or only the room left below MAX_SCALE_LIMIT, as an animated
    // change centered on the tapped point.
    if (currentScale + .5f < MAX_SCALE_LIMIT)
    {
      zoomAnimator.start(.5f, x, y);
    }
    else
    {
      zoomAnimator.start(MAX_SCALE_LIMIT - currentScale, x, y);
    }

    animationRunnable.scheduleDelay(zoomAnimator.getDuration());
  }

  private void invalidateThrottled()
  {
    final long start = SystemClock.elapsedRealtime();

    // Redraws only when TimeUtils.hasElapsed reports 17 ms since the last redraw, so rapid gesture
    // events share frames.
    if (TimeUtils.hasElapsed(lastInvalidateTime, SystemClock.elapsedRealtime(), 17))
    {
      invalidate();
      lastInvalidateTime = start;
    }
  }

  private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
  {
    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
      // Rejects a step whose result would leave the allowed range. It still returns true, so the
      // detector measures its next factor from this event.
      if (scaleEnabled && isScaleInRange(getTotalScaled() * detector.getScaleFactor()))
      {
        // Stored so clampScale can animate around the point the pinch ended on.
        focusX = detector.getFocusX();
        focusY = detector.getFocusY();

        matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
          detector.getFocusY());
        invalidateThrottled();
      }
      return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
      super.onScaleEnd(detector);

      // Clamping starts any corrective zoom first; adjustBounds then scrolls the center view back
      // for the scale the pinch reached.
      clampScale();
      adjustBounds();
    }
  }

  private class GestureListener extends GestureDetector.SimpleOnGestureListener
  {
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
      // Scroll distances run from the previous position to the current one, so they are negated to
      // move content with the finger; subclasses get the raw values.
      matrix.postTranslate(-distanceX, -distanceY);
      invalidateThrottled();
      onContentScrolled(distanceX, distanceY);

      scrolled = true;
      return true;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
      // A new touch stops any running zoom and fling so the finger takes over at once.
      zoomAnimator.setFinished(true);
      scroller.forceFinished(true);
      flinging = false;
      return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
      if (flingEnabled && centerView != null)
      {
        // The limits keep the view's top-left between the padded bounds and its centered position.
        // For 1500-wide content in a 1000 layout, x stays within -510..10, so neither edge shows a
        // gap past the padding.
        final float[] result = new float[]{0, 0, centerView.getMeasuredWidth(), centerView.getMeasuredHeight()};

        matrix.mapPoints(result);

        float contentWidth = result[2] - result[0];
        float contentHeight = result[3] - result[1];
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        int minX = (int) Math.min(rightBound - contentWidth, centerX - contentWidth / 2);
        int maxX = (int) Math.max(leftBound, centerX - contentWidth / 2);
        int minY = (int) Math.min(bottomBound - contentHeight, centerY - contentHeight / 2);
        int maxY = (int) Math.max(topBound, centerY - contentHeight / 2);

        scroller.fling((int) result[0], (int) result[1], (int) velocityX, (int) velocityY, minX, maxX,
          minY, maxY);
        animationRunnable.scheduleDelay(scroller.getDuration());
        // Set so that ACTION_UP skips adjustBounds; run() adjusts bounds when the fling's redraw
        // time runs out.
        flinging = true;
      }
      return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e)
    {
      final float[] xy = new float[]{e.getX(), e.getY()};

      toContentCoordinates(xy);
      onTap(new PointF(xy[0], xy[1]));
      return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e)
    {
      // onDoubleTapEvent fires for the second tap's down, move and up events, so acting only on
      // ACTION_UP zooms once per double tap.
      if (e.getActionMasked() == MotionEvent.ACTION_UP)
      {
        zoomInAt(e.getX(), e.getY());
      }
      return true;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
      super.onLongPress(e);

      final float[] xy = new float[]{e.getX(), e.getY()};

      toContentCoordinates(xy);
      onLongPress2(new PointF(xy[0], xy[1]));
    }
  }

  /**
   * Keeps the layout redrawing every 17 ms for a pending number of milliseconds, so dispatchDraw
   * can advance the zoom animator and the scroller.
   */
  class AnimationRunnable implements Runnable
  {
    static final int FRAME_DELAY_MS = 17;
    private final AtomicLong pendingDelay = new AtomicLong();

    @Override
    public void run()
    {
      // Counts the remaining time down by one frame, redraws and reposts itself. Once nothing
      // remains, it draws a last frame and, if a fling just ended, snaps the content back inside
      // the bounds.
      if (pendingDelay.get() > 0)
      {
        pendingDelay.set(Math.max(pendingDelay.get() - FRAME_DELAY_MS, 0));
        scheduleDelay(Math.max(pendingDelay.get() - FRAME_DELAY_MS, 0));
        invalidate();
        postDelayed(this, FRAME_DELAY_MS);
      }
      else
      {
        invalidate();

        if (flinging)
        {
          flinging = false;
          adjustBounds();
        }
      }
    }

    void scheduleDelay(long ms)
    {
      // Posts only when idle, with pending at 0. While running, a new request extends the
      // remaining time to the longer of the two, so overlapping animations share one loop.
      if (pendingDelay.compareAndSet(0, ms))
      {
        post(this);
      }
      else
      {
        synchronized (this)
        {
          pendingDelay.set(Math.max(ms, pendingDelay.get()));
        }
      }
    }
  }
}
