/*
 * Writes the SDK's messages for app developers to the Android log under one fixed tag. Only i
 * consults SdkConfig.isLoggingEnabled, and it does so on every call, so switching logging takes
 * effect at once.
 */
package com.nornera.android.core.log;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.SdkConfig;

/**
 * Console lines meant for the developers of the host app. Information lines appear only with
 * logging enabled; warnings and errors always appear.
 */
public final class DevLogger
{

  static final String TAG = "NorneRa";

  private DevLogger()
  {
  }

  public static void i(String message)
  {
    if (SdkConfig.isLoggingEnabled())
    {
      Log.i(TAG, message);
    }
  }

  /**
   * The context is not used; this overload logs exactly as i(message) does.
   */
  public static void i(Context context, String message)
  {
    i(message);
  }

  public static void w(String message)
  {
    Log.w(TAG, message);
  }

  public static void w(String message, Throwable throwable)
  {
    Log.w(TAG, message, throwable);
  }

  public static void e(String message)
  {
    Log.e(TAG, message);
  }
}
