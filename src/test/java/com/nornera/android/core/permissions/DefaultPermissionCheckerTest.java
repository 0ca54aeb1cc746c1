package com.nornera.android.core.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.nornera.android.core.util.FragmentFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DefaultPermissionCheckerTest
{

  static final String LOCATION = "android.permission-group.LOCATION";

  /** An SDK's fragment: results go back to its checker. */
  public static class SdkPermissionsFragment extends PermissionsFragment
  {
    static PermissionChecker checker;

    @Override
    public void uncaughtException(Thread thread, Throwable e)
    {
      throw new AssertionError(e);
    }

    @Override
    public void onError(String message, Throwable e)
    {
      throw new AssertionError(e);
    }

    @Override
    public void onPermissionsResult(String[] permissions, boolean[] granted, boolean[] showRationale)
    {
      checker.onPermissionsResult(permissions, granted, showRationale);
    }
  }

  private final AtomicReference<HashMap<String, PermissionResult>> results = new AtomicReference<>();
  private final PermissionsListener listener = new PermissionsListener()
  {
    @Override
    public void onPermissionRequestCompleted(HashMap<String, PermissionResult> completed)
    {
      results.set(completed);
    }
  };

  private static PermissionChecker newChecker()
  {
    PermissionChecker checker = new DefaultPermissionChecker(null, new FragmentFactory()
    {
      @Override
      public Fragment create(Activity activity, Bundle arguments)
      {
        Fragment fragment = new SdkPermissionsFragment();
        fragment.setArguments(arguments);
        return fragment;
      }
    });
    SdkPermissionsFragment.checker = checker;
    return checker;
  }

  @Test
  public void grantFromTheUserIsReportedAsChangedForTheGroup()
  {
    PermissionChecker checker = newChecker();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    checker.requestPermissions(activity, new String[]{LOCATION}, true, listener);
    shadowOf(Looper.getMainLooper()).idle();
    assertNull("waits for the user", results.get());
    Fragment fragment = activity.getFragmentManager().findFragmentByTag(DefaultPermissionChecker.TAG);
    assertNotNull(fragment);

    // The user grants fine location only.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    fragment.onRequestPermissionsResult(PermissionsFragment.REQUEST_CODE,
        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

    PermissionResult location = results.get().get(LOCATION);
    assertTrue(location.isAuthorized());
    assertTrue(location.hasChanged());
    assertTrue(checker.isPermissionDenied(activity, Manifest.permission.ACCESS_COARSE_LOCATION));
  }

  @Test
  public void withoutAnActivityTheCurrentGrantsAreReportedAtOnce()
  {
    PermissionChecker checker = newChecker();
    checker.requestPermissions(RuntimeEnvironment.getApplication(),
        new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, true, listener);

    PermissionResult fine = results.get().get(Manifest.permission.ACCESS_FINE_LOCATION);
    assertFalse(fine.isAuthorized());
    assertFalse(fine.hasChanged());
    assertEquals(1, results.get().size());
  }
}
