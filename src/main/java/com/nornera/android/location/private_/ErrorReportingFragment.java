/*
 * Routes a permissions fragment's callbacks into shared SDK components: uncaught exceptions and
 * reported errors go to the SDK logger at ERROR level, and permission results are forwarded
 * unchanged to the SDK permission manager. A static factory lets other code create these fragments
 * without naming the class.
 */
package com.nornera.android.location.private_;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.nornera.android.core.BaseFragment;
import com.nornera.android.core.SdkConfig;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.permissions.PermissionsFragment;
import com.nornera.android.core.util.FragmentFactory;

public class ErrorReportingFragment extends PermissionsFragment
{
    private static final String logTag = LogTags.getTag(ErrorReportingFragment.class);

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        SdkComponents.getLogger().logError(logTag, ex, SdkConfig.LogLevels.ERROR);
    }

    @Override
    public void onError(String message, Throwable exception)
    {
        // Only the throwable reaches the logger; the message argument is not passed on.
        SdkComponents.getLogger().logError(logTag, exception, SdkConfig.LogLevels.ERROR);
    }

    @Override
    public void onPermissionsResult(String[] permissions, boolean[] granted, boolean[] nonGrantedPermissionsRationale)
    {
        SdkComponents.getPermissionManager().onPermissionsResult(permissions, granted, nonGrantedPermissionsRationale);
    }

    public static FragmentFactory createFragmentFactory()
    {
        // Each create call builds a fresh fragment and attaches the supplied arguments bundle
        // before returning it.
        return new FragmentFactory()
        {
            @Override
            public Fragment create(Activity activity, Bundle arguments)
            {
                return createPermissionsFragment(activity, arguments);
            }

            public BaseFragment createPermissionsFragment(Activity activity, Bundle arguments)
            {
                PermissionsFragment fragment = new ErrorReportingFragment();
                fragment.setArguments(arguments);
                return fragment;
            }
        };
    }
}
