/*
 * Callback that gets one PermissionResult per requested name when a permission request is
 * answered.
 */
package com.nornera.android.core.permissions;

import java.util.HashMap;

public interface PermissionsListener
{

  /**
   * @param results by requested name: a permission or a permission group
   */
  void onPermissionRequestCompleted(HashMap<String, PermissionResult> results);
}
