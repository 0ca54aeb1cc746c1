/*
 * Gathers the SDK's checks on inputs, thread, Android version, manifest and registration. The
 * value checks build their message from the given name: notNull(null, "key") throws "key must not
 * be null". The combined checks run notNull before the emptiness test, so a null value is reported
 * as null. The environment checks read the manifest through PackageManager, probe required classes
 * with Class.forName, and compare Build.VERSION.SDK_INT with fixed version codes.
 */
package com.nornera.android.core.util;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Looper;
import android.webkit.URLUtil;

import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.network.AppState;
import com.nornera.android.core.network.InvalidResponseException;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Argument, environment and manifest checks. The void checks throw a RuntimeException
 * (IllegalArgumentException for values, IllegalStateException for the environment); the others
 * answer with a boolean.
 */
public final class Validator
{

  /**
   * The lowest Android version the SDK runs on.
   */
  static final int MIN_SDK_VERSION = Build.VERSION_CODES.LOLLIPOP;

  /**
   * Classes the location SDK needs from Play services.
   */
  private static final String[] REQUIRED_LIBRARY_CLASSES = {
      "com.google.android.gms.common.GoogleApiAvailability",
      "com.google.android.gms.location.LocationServices"
  };

  private Validator()
  {
  }

  // ---- value checks

  public static void notNull(Object value, String name)
  {
    if (value == null)
    {
      throw new IllegalArgumentException(name + " must not be null");
    }
  }

  public static void notEmpty(String value, String name)
  {
    // Dereferences value, so a caller that may hold null uses notNullNorEmpty instead, which
    // rejects null with IllegalArgumentException first.
    if (value.isEmpty())
    {
      throw new IllegalArgumentException(name + " must not be empty");
    }
  }

  public static void notNullNorEmpty(String value, String name)
  {
    notNull(value, name);
    notEmpty(value, name);
  }

  public static void notNullNorEmpty(Collection<?> value, String name)
  {
    notNull(value, name);
    if (value.isEmpty())
    {
      throw new IllegalArgumentException(name + " must not be empty");
    }
  }

  public static void isNotNegative(long value, String name)
  {
    // Zero passes here but fails isPositive below.
    if (value < 0)
    {
      throw new IllegalArgumentException(name + " must not be negative");
    }
  }

  public static void isPositive(long value, String name)
  {
    if (value <= 0)
    {
      throw new IllegalArgumentException(name + " must be positive");
    }
  }

  public static void isValidUrl(String url, String name)
  {
    if (!isValidUrl(url))
    {
      throw new IllegalArgumentException(name + " is not a valid url: " + url);
    }
  }

  public static boolean isValidUrl(String url)
  {
    // isNullOrEmpty runs first, so a null or empty url returns false before it reaches URLUtil.
    return !isNullOrEmpty(url) && URLUtil.isValidUrl(url);
  }

  public static boolean isValidHttpUrl(String url)
  {
    // Only the http and https schemes pass; a url that URLUtil accepts with another scheme, such
    // as a file url, returns false.
    return isValidUrl(url) && (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url));
  }

  public static boolean isNullOrEmpty(String value)
  {
    return value == null || value.isEmpty();
  }

  public static boolean isNullOrEmpty(Collection<?> value)
  {
    return value == null || value.isEmpty();
  }

  public static boolean isNullOrEmpty(Map<?, ?> value)
  {
    return value == null || value.isEmpty();
  }

  public static boolean areNotNullNorEmpty(String... values)
  {
    // An empty argument list skips the loop and returns true; a single null or empty value is
    // enough to return false.
    for (String value : values)
    {
      if (isNullOrEmpty(value))
      {
        return false;
      }
    }
    return true;
  }

  public static boolean areEqualAndNonNull(Object first, Object second)
  {
    // A null first value returns false at once; otherwise first's equals decides, including when
    // second is null.
    return first != null && first.equals(second);
  }

  // ---- threads

  public static boolean isMainThread()
  {
    // A thread without a Looper gets null from myLooper, which never equals the main looper, so it
    // counts as a background thread.
    return Looper.myLooper() == Looper.getMainLooper();
  }

  public static void notMainThread(String operation)
  {
    if (isMainThread())
    {
      throw new IllegalStateException(operation + " must not be called on the main thread");
    }
  }

  // ---- Android versions

  public static boolean isValidSDKVersion()
  {
    // SDK_INT is the running device's API level, so level 21 or above passes against LOLLIPOP.
    return Build.VERSION.SDK_INT >= MIN_SDK_VERSION;
  }

  public static void sdkVersion()
  {
    if (!isValidSDKVersion())
    {
      throw new IllegalStateException("Android API " + Build.VERSION.SDK_INT + " is below the supported " + MIN_SDK_VERSION);
    }
  }

  /**
   * Each helper compares the device's SDK_INT with one version code; this one is the exact
   * complement of isAboveOrEqualsAndroid23.
   */
  public static boolean isBelowAndroid23()
  {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
  }

  public static boolean isAboveOrEqualsToAndroid18()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
  }

  public static boolean isAboveOrEqualsToAndroid19()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
  }

  public static boolean isAboveOrEqualsToAndroid22()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
  }

  public static boolean isAboveOrEqualsAndroid23()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  public static boolean isAboveOrEqualsAndroid26()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
  }

  // ---- manifest and permissions

  /**
   * The permissions every SDK needs must be declared.
   */
  public static void manifest(Context context)
  {
    // Checks only that the permission is declared in the manifest, not that it is granted. The
    // first missing permission is logged for the developer and ends the check with an exception.
    for (String permission : new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE})
    {
      if (!isPermissionOnManifest(context, permission))
      {
        DevLogger.e("Missing permission " + permission + " in your AndroidManifest file");
        throw new IllegalStateException("Missing permission " + permission);
      }
    }
  }

  public static void libraryDependencies()
  {
    for (String className : REQUIRED_LIBRARY_CLASSES)
    {
      try
      {
        // Loading the class by name shows whether the library is on the classpath. The first
        // absent class throws, with the ClassNotFoundException kept as the cause.
        Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
        DevLogger.e("Missing library dependency: " + className);
        throw new IllegalStateException("Missing library dependency: " + className, e);
      }
    }
  }

  public static void isActivityRegistered(Context context, Class<?> activityClass)
  {
    try
    {
      // Flags 0 ask for no extra metadata. An undeclared activity makes PackageManager throw
      // NameNotFoundException, which becomes the IllegalStateException below.
      ActivityInfo info = context.getPackageManager().getActivityInfo(new ComponentName(context, activityClass), 0);
      notNull(info, activityClass.getName());
    }
    catch (PackageManager.NameNotFoundException e)
    {
      throw new IllegalStateException("Activity not declared in the manifest: " + activityClass.getName(), e);
    }
  }

  /**
   * @param action an action the receiver must accept, or null to only look for its declaration
   */
  public static boolean isReceiverRegistered(Context context, Class<?> receiverClass, String action)
  {
    PackageManager packageManager = context.getPackageManager();
    if (action == null)
    {
      try
      {
        return packageManager.getReceiverInfo(new ComponentName(context, receiverClass), 0) != null;
      }
      catch (PackageManager.NameNotFoundException e)
      {
        return false;
      }
    }
    // The intent names the receiver class, so the query can return only that receiver; a null or
    // empty list reads as not registered.
    Intent intent = new Intent(action).setClassName(context, receiverClass.getName());
    List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, 0);
    return receivers != null && !receivers.isEmpty();
  }

  public static boolean isPermissionEnabled(Context context, String permission)
  {
    // Reports whether the permission is granted at runtime to this process or to the IPC caller,
    // unlike isPermissionOnManifest, which reads the declared list.
    return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
  }

  public static boolean writeExternalStoragePermission(Context context)
  {
    return isPermissionEnabled(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  public static boolean hasStoragePermissionOnManifest(Context context)
  {
    return isPermissionOnManifest(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  private static boolean isPermissionOnManifest(Context context, String permission)
  {
    try
    {
      // GET_PERMISSIONS fills requestedPermissions, which stays null when the manifest requests no
      // permissions; hence the null check.
      PackageInfo info = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
      if (info.requestedPermissions != null)
      {
        for (String requested : info.requestedPermissions)
        {
          if (permission.equals(requested))
          {
            return true;
          }
        }
      }
    }
    catch (PackageManager.NameNotFoundException ignored)
    {
    }
    // A NameNotFoundException for the app's own package is swallowed, and the permission counts as
    // not declared.
    return false;
  }

  // ---- registration

  public static boolean clientId(AppState clientId)
  {
    // Registration counts only when the AppState exists and carries a non-empty app id.
    return clientId != null && !isNullOrEmpty(clientId.getAppId());
  }

  public static void authenticationIdAccess(AppState authenticationId) throws InvalidResponseException
  {
    // Unlike the other checks, this throws the checked InvalidResponseException, so callers must
    // declare or handle it.
    if (!clientId(authenticationId))
    {
      throw new InvalidResponseException("You must register your application before using this service");
    }
  }

  /**
   * @return the DeviceEnvironment type: emulator, rooted or a regular device
   */
  public static String checkDeviceIrregularity()
  {
    return DeviceEnvironment.getDeviceType();
  }
}
