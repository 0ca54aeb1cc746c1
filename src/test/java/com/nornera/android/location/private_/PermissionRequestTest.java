/*
 * Starts the SDK without location permissions and asks the requester to request them from a real
 * Robolectric activity. The test then plays the system's part: it grants the permissions that the
 * SDK's fragment asked for and calls the fragment's result method. It passes once a
 * network-provider update request appears, showing that the grant led to a refresh.
 */
package com.nornera.android.location.private_;

import static org.junit.Assert.assertEquals;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.location.LocationManager;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.permissions.DefaultPermissionChecker;
import com.nornera.android.core.permissions.PermissionsFragment;
import com.nornera.android.location.InLoco;
import com.nornera.android.location.InLocoOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * The location permission request: the SDK's fragment asks the user, and a newly granted location
 * permission starts a location refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionRequestTest
{
  @Test
  public void grantedLocationPermissionStartsARefresh() throws Exception
  {
    Context context = RuntimeEnvironment.getApplication();
    ShadowLocationManager locationManager =
        Shadows.shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    InLocoOptions.getInstance(context).setLocationKey("location-app-key");
    InLoco.init(context, InLocoOptions.getInstance(context));
    // Two hours of uptime, so no stamp saved at start-up counts as a refresh within the last hour.
    ShadowSystemClock.advanceBy(Duration.ofHours(2));
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    SdkComponents.getRequesterInstance().requestPermission(activity, true);
    // Idling the main looper commits the fragment transaction, so the lookup by tag below can find
    // the fragment.
    ShadowLooper.idleMainLooper();
    // The tag must match exactly; otherwise the lookup returns null and the next line throws
    // NullPointerException.
    Fragment fragment = activity.getFragmentManager().findFragmentByTag(
        LogTags.getTag(DefaultPermissionChecker.class));
    String[] asked = fragment.getArguments().getStringArray(PermissionsFragment.ARG_PERMISSIONS);
    // Only the first entry is checked: fine location comes first.
    assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);

    // The user grants it; the system hands the result to the fragment.
    Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
    // A new int array is all zeros, which equals PackageManager.PERMISSION_GRANTED, so every
    // permission reads as granted.
    int[] results = new int[asked.length];
    fragment.onRequestPermissionsResult(4221 /* PermissionsFragment.REQUEST_CODE */, asked, results);
    // Polls for up to 5 s, because the request can appear after the result call returns.
    for (int i = 0; i < 50 && locationManager.getLocationUpdatePendingIntents(LocationManager.NETWORK_PROVIDER).isEmpty(); i++)
    {
      Thread.sleep(100);
    }
    assertEquals(1, locationManager.getLocationUpdatePendingIntents(LocationManager.NETWORK_PROVIDER).size());
  }
}
