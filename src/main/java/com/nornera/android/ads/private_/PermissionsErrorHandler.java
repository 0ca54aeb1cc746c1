/*
 * A PermissionsFragment that sends its errors, uncaught exceptions included, to the SDK logger at
 * ERROR level and forwards permission results to the SDK's PermissionChecker. Both are looked up
 * through AdsServiceLocator on each call, so its fallback objects are used when the SDK is not
 * initiated.
 */
package com.nornera.android.ads.private_;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.nornera.android.core.BaseFragment;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.permissions.PermissionsFragment;
import com.nornera.android.core.SdkConfig;
import com.nornera.android.core.util.FragmentFactory;

public class PermissionsErrorHandler extends PermissionsFragment
{

    private static final String LOG_TAG = LogTags.getTag(PermissionsErrorHandler.class);

    @Override
    public void uncaughtException(Thread thread, Throwable e)
    {
        AdsServiceLocator.getLogger()
                .logError(LOG_TAG, e, SdkConfig.LogLevels.ERROR);
    }

    @Override
    public void onError(String message, Throwable e)
    {
        AdsServiceLocator.getLogger()
                .logError(LOG_TAG, e, SdkConfig.LogLevels.ERROR);
    }

    @Override
    public void onPermissionsResult(String[] permissions, boolean[] granted, boolean[] needRationale)
    {
        AdsServiceLocator.getPermissionManager()
                .onPermissionsResult(permissions, granted, needRationale);
    }

    /**
     * Each create call on this factory makes a new PermissionsErrorHandler and sets the given
     * bundle as its arguments.
     */
    public static FragmentFactory createFragmentFactory()
    {
        return new FragmentFactory()
        {
            @Override
            public Fragment create(Activity activity, Bundle fragmentArgs)
            {
                // Delegates to newFragment, whose BaseFragment result is returned as a platform
                // Fragment.
                return newFragment(activity, fragmentArgs);
            }

            public BaseFragment newFragment(Activity activity, Bundle fragmentArgs)
            {
                PermissionsFragment fragment = new PermissionsErrorHandler();
                fragment.setArguments(fragmentArgs);
                return fragment;
            }
        };
    }
}
