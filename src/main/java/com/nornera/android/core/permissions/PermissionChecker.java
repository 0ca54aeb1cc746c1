/*
 * Contract of the permission flow: requestPermissions starts it, the fragment reports back through
 * onPermissionsResult, and the listener receives results keyed by the requested names.
 */
package com.nornera.android.core.permissions;

import android.content.Context;

/**
 * Asks the user for run-time permissions and reports the outcome.
 */
public interface PermissionChecker
{

  /**
   * @param permissions permissions or permission groups (android.permission-group.*)
   * @param showRationale false does not ask again for what the user already refused
   */
  void requestPermissions(Context context, String[] permissions, boolean showRationale, PermissionsListener listener);

  /**
   * True when neither the caller nor this app holds the permission.
   */
  boolean isPermissionDenied(Context context, String permission);

  /**
   * Called by the permissions fragment with the user's answers.
   */
  void onPermissionsResult(String[] permissions, boolean[] granted, boolean[] showRationale);
}
