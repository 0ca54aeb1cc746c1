/*
 * The helpers go through getActivity(), so they work only while attached. A detached fragment
 * counts as finishing, and finish() then does nothing. handleError logs the throwable and closes
 * the host.
 */
package com.nornera.android.core;

import android.app.Activity;
import android.app.Fragment;
import android.util.Log;

/**
 * Base of the SDK's fragments. Each is hosted by an SDK activity, so closing the fragment finishes
 * its host.
 */
public class BaseFragment extends Fragment
{

  protected void finish()
  {
    Activity activity = getActivity();
    if (activity != null)
    {
      activity.finish();
    }
  }

  protected boolean isFinishing()
  {
    Activity activity = getActivity();
    // A null activity means the fragment is detached, which callers should treat like a closing
    // screen.
    return activity == null || activity.isFinishing();
  }

  public void handleError(String tag, Throwable throwable)
  {
    Log.e(tag, "Error in fragment", throwable);
    finish();
  }

  /**
   * @return true when the fragment handled the back press itself
   */
  public boolean onBackPressed()
  {
    // The default leaves the back press to the host activity.
    return false;
  }
}
