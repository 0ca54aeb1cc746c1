/*
 * The CoreListener form that DefaultPermissionChecker needs to add its fragment.
 */
package com.nornera.android.core.util;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

/**
 * Creates the fragment an SDK activity shows.
 */
public abstract class FragmentFactory implements CoreListener
{

  /**
   * Called on the UI thread with the permissions to ask in arguments.
   */
  public abstract Fragment create(Activity activity, Bundle arguments);
}
