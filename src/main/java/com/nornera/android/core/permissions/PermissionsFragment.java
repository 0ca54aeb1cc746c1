/*
 * Headless fragment that makes one runtime permission request and turns the integer grant results
 * into boolean arrays. It adds the rationale state of each permission, passes both to the
 * subclass, and then removes itself. Errors in either step go to uncaughtException, which
 * subclasses implement, and the fragment still closes.
 */
package com.nornera.android.core.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.nornera.android.core.BaseFragment;

/**
 * Asks for the permissions in its arguments, hands the answers to onPermissionsResult and closes.
 * The SDK subclasses route them to their PermissionChecker and log through their Logger.
 */
public abstract class PermissionsFragment extends BaseFragment implements Thread.UncaughtExceptionHandler
{

  public static final String ARG_PERMISSIONS = "permissions";

  /**
   * Matched in onRequestPermissionsResult so results of other requests made by the same host are
   * ignored.
   */
  static final int REQUEST_CODE = 4221;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    try
    {
      // Asked only once: a fragment re-created after a configuration change waits for the answer.
      if (savedInstanceState == null)
      {
        // Missing arguments and an empty array both end the fragment without asking.
        String[] permissions = getArguments() != null ? getArguments().getStringArray(ARG_PERMISSIONS) : null;
        if (permissions == null || permissions.length == 0)
        {
          finish();
          return;
        }
        requestPermissions(permissions, REQUEST_CODE);
      }
    }
    catch (Throwable throwable)
    {
      // Removes the fragment even when the request could not be made, so it does not linger on the
      // Activity.
      uncaughtException(Thread.currentThread(), throwable);
      finish();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    if (requestCode != REQUEST_CODE)
    {
      return;
    }
    try
    {
      Activity activity = getActivity();
      boolean[] granted = new boolean[permissions.length];
      boolean[] showRationale = new boolean[permissions.length];
      for (int i = 0; i < permissions.length; i++)
      {
        // grantResults may be shorter than permissions (it is empty when the request is
        // interrupted); missing entries count as denied.
        granted[i] = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
        // A detached fragment has no Activity; rationale then reads false.
        showRationale[i] = activity != null && activity.shouldShowRequestPermissionRationale(permissions[i]);
      }
      onPermissionsResult(permissions, granted, showRationale);
    }
    catch (Throwable throwable)
    {
      uncaughtException(Thread.currentThread(), throwable);
    }
    // Runs after success or error alike, so the fragment is always removed once an answer arrives.
    finish();
  }

  /**
   * Removes this fragment only: it is added to the app's own activity.
   */
  @Override
  protected void finish()
  {
    // Null once the fragment is detached; there is then nothing to remove.
    if (getFragmentManager() != null)
    {
      getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
  }

  @Override
  public void handleError(String tag, Throwable throwable)
  {
    // Reports first, then removes the fragment, so the error is not lost if removal fails.
    onError(tag, throwable);
    finish();
  }

  public abstract void onError(String message, Throwable throwable);

  public abstract void onPermissionsResult(String[] permissions, boolean[] granted, boolean[] showRationale);
}
