/*
 * Static entry points for other SDK modules. The initialising methods first run the log stage
 * their work needs, then delegate to SdkComponents or LocationComponentConfig. Geocoding, the
 * receiver and permission checks, and geofencing availability delegate straight to their helpers.
 */
package com.nornera.android.location;

import android.content.Context;
import android.location.Address;

import com.nornera.android.location.geofencing.GeofencingSupport;
import com.nornera.android.location.private_.AddressResolver;
import com.nornera.android.location.private_.LogCategory;
import com.nornera.android.location.private_.PermissionChecker;
import com.nornera.android.location.private_.SdkComponents;

import java.util.Locale;

/**
 * The calls the engagement and ads SDKs make into the location SDK.
 */
public final class InLocoPrivate
{

  private InLocoPrivate()
  {
  }

  /**
   * Loads the location config (the configurable models stage).
   */
  public static void initConfigurableModels(Context context)
  {
    LogCategory.configStage.initialize(context);
  }

  /**
   * Runs the location stages and starts the location components.
   */
  public static void initLocation(Context context)
  {
    LogCategory.sdkStage.initialize(context);
    // Runs the same two steps as InLoco.init but without its catch, so a throw from either step
    // reaches the caller.
    LocationComponentConfig.startComponents(context);
  }

  /**
   * Asks for a location refresh (at most one per interval).
   */
  public static void requestLocalizationRefresh(Context context)
  {
    LogCategory.locationStage.initialize(context);
    // The location stage is initialised first, on the caller's thread.
    SdkComponents.getRequesterInstance().refreshLocation();
  }

  public static Address requestGeocodingAddress(Context context, Locale locale, String address)
  {
    return AddressResolver.getAddressFromName(context, locale, address);
  }

  public static boolean hasLocationReceiver(Context context)
  {
    return PermissionChecker.isBootReceiverRegistered(context);
  }

  public static boolean hasBootCompletedPermission(Context context)
  {
    return PermissionChecker.hasBootPermission(context);
  }

  /**
   * Groups the geofencing queries; the private constructor keeps the class static-only.
   */
  public static final class Geofencing
  {
    private Geofencing()
    {
    }

    public static boolean isAvailable(Context context)
    {
      return GeofencingSupport.isAvailable(context);
    }
  }
}
