/*
 * Requests location work in three ways: it schedules the passive-provider alarm, refreshes
 * location at most once per hour, and asks for the location permission group. Refresh checks run
 * on a dedicated TaskExecutor thread started in the constructor. This object is also handed to
 * that thread as its uncaught exception handler, which logs failures. The last refresh time is
 * kept in a preference store as an elapsed-realtime stamp. The constructor sets the shared
 * CoreContext context, which the other methods read back instead of holding a Context of their
 * own.
 */
package com.nornera.android.location.private_;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.SdkConfig;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.permissions.PermissionChecker;
import com.nornera.android.core.permissions.PermissionResult;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.core.network.SharedPrefsManager;
import com.nornera.android.core.util.TaskExecutor;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.location.InLoco;
import com.nornera.android.location.alarms.LocationAlarms;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class LocationUpdateReceiver implements LocationRequester, Thread.UncaughtExceptionHandler
{

    /**
     * Minimum gap between refreshes, 3,600,000 ms, measured between elapsed-realtime stamps.
     */
    private static final long UPDATE_INTERVAL = TimeUnit.MINUTES.toMillis(60);

    // /////////////////////////////////////////////////////////////////////////
    // Static Fields
    // /////////////////////////////////////////////////////////////////////////

    private static final String TAG = LogTags.getTag(LocationUpdateReceiver.class);


    // /////////////////////////////////////////////////////////////////////////
    // Instance Fields
    // /////////////////////////////////////////////////////////////////////////

    private TaskExecutor worker;
    private Logger logger;
    private PermissionChecker permissions;

    // /////////////////////////////////////////////////////////////////////////
    // Constructors
    // /////////////////////////////////////////////////////////////////////////

    public LocationUpdateReceiver(Context context,
                                  Logger logger,
                                  PermissionChecker permissions)
    {
        CoreContext.setContext(context);
        this.logger = logger;
        this.permissions = permissions;
        // Passes this object, which implements UncaughtExceptionHandler, to the worker along with
        // the thread name.
        this.worker = new TaskExecutor("NorneRa Receiver", this);
        this.worker.start();
    }


    @Override
    public void scheduleLocationAlarm()
    {
        LocationAlarms.scheduleAlarm(CoreContext.getContext(), LocationManager.PASSIVE_PROVIDER);
    }

    @Override
    public void refreshLocation()
    {
        worker.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Compares against elapsedRealtime, which resets on reboot, so a stored stamp from
                // before a reboot that is larger than now also lets the refresh run. A missing stamp
                // reads as 0, so the first call refreshes once an hour of uptime has passed.
                long lastTimestamp = getLastLocalizationTimestamp(CoreContext.getContext());
                long currentTimestamp = SystemClock.elapsedRealtime();
                if (TimeUtils.isInconsistent(lastTimestamp, currentTimestamp)
                        || TimeUtils.hasElapsed(lastTimestamp, currentTimestamp, UPDATE_INTERVAL))
                {
                    // The stamp is saved before the refresh request, so if the request throws, the
                    // next call still waits out the hour.
                    saveLocalizationTimestamp(CoreContext.getContext(), currentTimestamp);

                    LocationAlarms.refreshLocation(CoreContext.getContext());
                }
            }
        });
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        // Only logs the failure; nothing is rethrown or retried.
        logger.logError(TAG, ex, SdkConfig.LogLevels.ERROR);
    }

    @Override
    public void requestPermission(final Activity activity, boolean forceRequest)
    {
        // The same group string is the key used to read the result back, so the two strings must
        // match.
        String[] permissionGroups = new String[]{"android.permission-group.LOCATION"};

        permissions.requestPermissions(activity, permissionGroups, forceRequest, new PermissionsListener()
        {
            @Override
            public void onPermissionRequestCompleted(HashMap<String, PermissionResult> results)
            {
                PermissionResult permissionResult = results.get("android.permission-group.LOCATION");
                // Refreshes only on a newly granted permission (authorized and changed) while
                // tracking is enabled. A missing result, a denial or a grant that was already held
                // does nothing.
                if (permissionResult != null
                        && permissionResult.isAuthorized()
                        && permissionResult.hasChanged()
                        && InLoco.isLocationTrackingEnabled(activity))
                {
                    // Goes straight to the alarm refresh, skipping the hourly limit and the stamp
                    // that refreshLocation keeps.
                    LocationAlarms.refreshLocation(CoreContext.getContext());
                }
            }
        });
    }

    @VisibleForTesting
    public long getLastLocalizationTimestamp(Context context)
    {
        // Public for tests; reads the stamp that saveLocalizationTimestamp writes to the same
        // named store.
        return getPreferences(context).getLongOrDefault("localization_timestamp", 0L);
    }

    private void saveLocalizationTimestamp(Context context, long timestamp)
    {
        getPreferences(context).putLong("localization_timestamp", timestamp).commit();
    }

    private SharedPrefsManager.PreferenceStore getPreferences(Context context)
    {
        // The read and the write both use this one store name; renaming it leaves the old stamp
        // unread, so the next call behaves as if none were saved.
        return SharedPrefsManager.getInstance(context).getPreferences("com.nornera.android.location.receiver.LocationBroadcastReceiver");
    }
}
