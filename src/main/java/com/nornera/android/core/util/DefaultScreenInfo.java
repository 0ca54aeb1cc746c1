/*
 * Answers display questions (size in pixels and dp, orientation, density) from the context's
 * resources and tracks whether the screen is on. Screen state comes from a broadcast receiver that
 * is registered when the first listener is added and unregistered when the last is removed. While
 * it is registered, the last broadcast seen is cached in screenOn and served by isScreenOn;
 * otherwise the PowerManager is asked. Density is read once and reused for all dp/px conversions.
 */
package com.nornera.android.core.util;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.VisibleForTesting;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.Size;

import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public class DefaultScreenInfo implements ScreenInfo {

  private static final String TAG = LogTags.getTag(DefaultScreenInfo.class);

  private Context appContext;

  /**
   * Read once on the first getDensity call and reused afterwards.
   */
  private Float density;

  @VisibleForTesting protected CopyOnWriteArraySet<ScreenStateListener> listeners;
  /**
   * Null until the receiver sees a broadcast, and reset to null when it is unregistered, so
   * isScreenOn falls back to the PowerManager.
   */
  @VisibleForTesting Boolean screenOn;
  @VisibleForTesting BroadcastReceiver screenReceiver;
  @VisibleForTesting AtomicBoolean receiverRegistered;

  public DefaultScreenInfo(Context context) {
    appContext = context.getApplicationContext();
    this.screenOn = null;
    this.density = null;
    this.receiverRegistered = new AtomicBoolean(false);
  }

  @Override public Size getScreenSizeDp(Context context) {
    DisplayMetrics dm = getDisplayMetrics(context);
    Size size = getScreenSizePx(context);
    // Divides the pixel size by the display density and rounds, e.g. 1080 px at density 2.625
    // gives 411 dp.
    return new Size(Math.round(size.width / dm.density),
        Math.round(size.height / dm.density));
  }

  @Override @SuppressLint("NewApi") public Size getScreenSizePx(Context context) {
    int width = 0, height = 0;
    // From API 17 the resources' display metrics are used; older versions read the raw size
    // through reflection and report 0 x 0 if that fails.
    if (Build.VERSION.SDK_INT >= 17) {
      DisplayMetrics displayMetrics = getDisplayMetrics(context);
      width = displayMetrics.widthPixels;
      height = displayMetrics.heightPixels;
    } else {
      try {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay();
        Method m1 = Display.class.getMethod("getRawHeight");

        Method m2 = Display.class.getMethod("getRawWidth");
        height = (Integer) m1.invoke(display);
        width = (Integer) m2.invoke(display);
      } catch (Exception e) { }
    }
    return new Size(width, height);
  }

  @Override public int getOrientation(Context context) {
    return context.getResources().getConfiguration().orientation;
  }

  @Override public float getDensity() {
    if (density == null) {
      DisplayMetrics dm = getDisplayMetrics(appContext);
      density = dm.density;
    }
    return density;
  }

  @Override public boolean isScreenOn() {
    if (screenOn != null) {
      return screenOn;
    }
    PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
    // isInteractive replaces isScreenOn from API 20.
    if (Build.VERSION.SDK_INT < 20) {
      return powerManager.isScreenOn();
    } else {
      return powerManager.isInteractive();
    }
  }

  private DisplayMetrics getDisplayMetrics(Context context) {
    Resources resources = context.getResources();
    DisplayMetrics dm = resources.getDisplayMetrics();
    return dm;
  }

  @Override public boolean addListener(ScreenStateListener listener) {

    // The receiver is only registered when no listener set exists yet; if registration fails the
    // listener is not added.
    boolean success = listeners != null || registerScreenReceiver();

    if (success) {
      if (listeners == null) {
        listeners = new CopyOnWriteArraySet<>();
      }
      return listeners.add(listener);
    }
    return false;
  }

  @VisibleForTesting
  protected boolean registerScreenReceiver() {

    try {
      if (screenReceiver == null) {
        screenReceiver = new BroadcastReceiver() {
          @Override public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            String action = intent.getAction();
            // Only USER_PRESENT counts as on, so the screen reports on after unlock rather than
            // when it lights; SCREEN_OFF, the other filtered action, counts as off.
            boolean screenOn = Intent.ACTION_USER_PRESENT.equals(action);
            // send notifications for on and off events, only if there's a change

            if (DefaultScreenInfo.this.screenOn == null
                || DefaultScreenInfo.this.screenOn != screenOn) {

              DefaultScreenInfo.this.screenOn = screenOn;
              notifyListeners(screenOn);
            }
          }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // compareAndSet keeps the receiver from being registered twice.
        if (receiverRegistered.compareAndSet(false, true)) {
          appContext.registerReceiver(screenReceiver, filter);
        }
      }
      return true;
    } catch (Exception e) {
      // A failed registration clears the flag so a later addListener can try again.
      receiverRegistered.set(false);
      return false;
    }
  }

  private void notifyListeners(boolean mode) {
    if (listeners != null) {
      for (ScreenStateListener listener : listeners) {
        listener.onScreenStateChanged(mode);
      }
    }
  }

  @Override public boolean removeListener(ScreenStateListener listener) {

    if (listeners == null) {
      return false;
    }
    boolean removed = listeners.remove(listener);
    // When the last listener goes, the set is dropped and the receiver unregistered; the result
    // then comes from unregistering, not from the removal.
    if (listeners.isEmpty()) {
      listeners = null;
      return unregisterScreenReceiver();
    }
    return removed;
  }

  private boolean unregisterScreenReceiver() {

    try {
      if (receiverRegistered.compareAndSet(true, false)) {
        appContext.unregisterReceiver(screenReceiver);
      }
      // Clearing the receiver and cached state lets the next addListener build a fresh receiver.
      screenReceiver = null;
      screenOn = null;
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  @Override public float dpToPx(float dp) {
    return dp * getDensity();
  }

  @Override public float pxToDp(float px) {
    return px / getDensity();
  }

  @Override
  public void convertRectPxToDp(Rect pxRect, Rect dpRect) {
    // Each converted edge is truncated toward zero by the int cast, e.g. 5 px at density 2 becomes
    // 2 dp.
    dpRect.set((int) pxToDp(pxRect.left),
        (int) pxToDp(pxRect.top),
        (int) pxToDp(pxRect.right),
        (int) pxToDp(pxRect.bottom));
  }

  @Override
  public void convertRectDpToPx(Rect dpRect, Rect pxRect) {
    pxRect.set((int) dpToPx(dpRect.left),
        (int) dpToPx(dpRect.top),
        (int) dpToPx(dpRect.right),
        (int) dpToPx(dpRect.bottom));
  }

  @Override
  public void convertSizePxToDp(Size pxSize, Size dpSize) {
    dpSize.set(pxToDp(pxSize.width), pxToDp(pxSize.height));
  }

  @Override
  public void convertSizeDpToPx(Size dpSize, Size pxSize) {
    pxSize.set(dpToPx(dpSize.width), dpToPx(dpSize.height));
  }

}
