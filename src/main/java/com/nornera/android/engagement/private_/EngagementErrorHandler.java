/*
 * A permissions fragment that sends uncaught exceptions and reported errors to the ServiceLocator
 * logger at ERROR level and passes permission results on to the permissions manager; a static
 * factory creates new instances carrying given arguments.
 */
package com.nornera.android.engagement.private_;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.nornera.android.core.BaseFragment;
import com.nornera.android.core.SdkConfig;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.permissions.PermissionsFragment;
import com.nornera.android.core.util.FragmentFactory;

/**
 * Adapts the components by providing central handlers for exceptions and log errors.
 * Also handles the callbacks from permission requests.
 */
public class EngagementErrorHandler extends PermissionsFragment {

  private static final String logTag = LogTags.getTag(EngagementErrorHandler.class);

  /**
   * Logs under this class's tag; the thread argument is not recorded.
   */
  @Override
  public void uncaughtException( Thread t, Throwable e )
  {
    ServiceLocator.getLogger().logError(logTag, e, SdkConfig.LogLevels.ERROR);
  }

  @Override
  public void onError( String message, Throwable error )
  {
    ServiceLocator.getLogger().logError(logTag, error, SdkConfig.LogLevels.ERROR);
  }

  @Override
  public void onPermissionsResult( String[] permissions, boolean[] allowed,
      boolean[] declined )
  {
    // The three arrays are passed through unchanged to the permissions manager.
    ServiceLocator.getPermissionsManager().onPermissionsResult(permissions, allowed, declined);
  }

  /**
   * Each create call builds a new handler fragment and attaches the given arguments before
   * returning it; create delegates to createFragment, which returns the BaseFragment type.
   */
  public static FragmentFactory createFragmentFactory()
  {
    return new FragmentFactory() {
      @Override
      public Fragment create( Activity activity, Bundle arguments )
      {
        return createFragment(activity, arguments);
      }

      public BaseFragment createFragment( Activity activity, Bundle arguments )
      {
        PermissionsFragment fragment = new EngagementErrorHandler();
        fragment.setArguments(arguments);
        return fragment;
      }
    };
  }

}
