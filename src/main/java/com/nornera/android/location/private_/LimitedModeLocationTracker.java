/*
 * Decides limited mode from the country of the device location. Between onStart and onStop it
 * listens for location updates, keeps only the first one, reverse-geocodes it on a background
 * pool, and compares the country code with the disabled-country set from the service config. A
 * change of mode is persisted, posted as a LimitedModeEvent and passed to the config provider; on
 * leaving limited mode the resolved location is also reported. pendingLookups counts running
 * lookups so reportState runs from onStop when none is running, otherwise when the last one ends
 * after onStop.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.ConfigProvider;
import com.nornera.android.core.network.ErrorHandler;
import com.nornera.android.core.network.Task;
import com.nornera.android.core.network.ThreadPools;
import com.nornera.android.core.network.ThrowingCallable;
import com.nornera.android.core.network.ThrowingConsumer;
import com.nornera.android.location.BaseLocationComponent;
import com.nornera.android.location.LocationApi;
import com.nornera.android.location.LocationComponentConfig;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.models.SerializableAddress;

import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class LimitedModeLocationTracker extends BaseLocationComponent
{

    private static final String logTag = LogTags.getTag(LimitedModeLocationTracker.class);

    @VisibleForTesting
    LimitedModeStorage limitedModeStorage;

    private LocationEventListener2 locationReporter;

    private ConfigProvider privacyStore;

    private LocationSettings settingsProvider;

    private LocationApi geocoder;

    /**
     * Incremented before each lookup starts and decremented once when it succeeds or fails, so
     * zero means no geocoding is in flight.
     */
    private AtomicInteger pendingLookups;

    @VisibleForTesting
    LocationEventListener locationEventListener;

    @VisibleForTesting
    Location lastLocation;

    /**
     * Current mode; restored from storage on each onStart so that a change is detected against the
     * persisted value, not a default.
     */
    @VisibleForTesting
    boolean limitedMode;

    public LimitedModeLocationTracker(Context context, LocationComponentConfig config)
    {
        super(config);
        CoreContext.setContext(context);
        pendingLookups = new AtomicInteger();
        limitedModeStorage = new LimitedModeStorage(context);
        geocoder = SdkComponents.getLocationApiInstance();
        locationReporter = SdkComponents.getTrackerInstance();
        settingsProvider = SdkComponents.getLocationSettingsInstance();
        privacyStore = SdkComponents.getConfigProvider();

        // Errors are ignored; each update's location goes to onLocationReceived.
        this.locationEventListener = new LocationEventListener(this) {
            @Override
            public void onLocationError(LocationError error)
            {
                //nothing to do here
            }

            @Override
            public void onLocationChanged(LocationUpdateEvent data)
            {
                onLocationReceived(data.getLocation());
            }
        };
    }

    @Override
    public void onStart()
    {
        super.onStart();

        eventBus.subscribe(LocationUpdateEvent.class, locationEventListener);
        limitedMode = limitedModeStorage.isLimitedMode();
    }

    @Override
    public void onResume()
    {
        // A continuous GPS scan is requested only while no location has been taken in this
        // session.
        if (lastLocation == null)
        {
            eventBus.post(GpsScanRequest.continuous(locationEventListener));
        }
    }

    @Override
    public void onPause()
    {

    }

    @Override
    public void onStop()
    {
        // Clearing lastLocation first makes hasPendingChanges true and makes any lookup result
        // still arriving skip the work in updateLimitedMode.
        lastLocation = null;
        eventBus.unsubscribe(LocationUpdateEvent.class, locationEventListener);
        // With a lookup still running, reporting is left to onLookupFinished, which reports once
        // the count drops to zero.
        if (pendingLookups.get() == 0)
        {
            reportState();
        }
    }

    @Override
    public void onRefresh()
    {

    }

    /**
     * True once onStop has cleared lastLocation while a lookup was running.
     */
    @Override
    public boolean hasPendingChanges()
    {
        return lastLocation == null;
    }

    private void onLookupFinished()
    {
        // decrementAndGet makes the zero test atomic; the runnable posted when it reaches zero
        // reports only if onStop has already cleared lastLocation.
        if (pendingLookups.decrementAndGet() == 0)
        {
            eventBus.post(this, new Runnable() {
                @Override
                public void run()
                {
                    if (hasPendingChanges())
                    {
                        reportState();
                    }
                }
            });
        }

    }

    private void onLocationReceived(final Location location)
    {
        // Only the first location of a session is used; later ones are dropped until onStop
        // clears lastLocation.
        if (location != null && lastLocation == null)
        {
            lastLocation = location;
            resolveAddress(location);
        }
    }

    private void resolveAddress(@NonNull final Location location)
    {
        // The count goes up before the task starts, so onStop sees a nonzero count once this
        // lookup has been set up.
        pendingLookups.incrementAndGet();
        Task.<SerializableAddress>builder()
                .setScheduler(ThreadPools.getBackgroundPool())
                .addStep(new ThrowingCallable<SerializableAddress>()
                {
                    @Override
                    public SerializableAddress call() throws Throwable
                    {
                        return geocoder.resolve(location.getLatitude(), location.getLongitude());
                    }
                })
                .setOnSuccess(new ThrowingConsumer<SerializableAddress>()
                {
                    @Override
                    public void accept(SerializableAddress address)
                    {
                        onLookupFinished();
                        updateLimitedMode(address);
                    }
                })
                .setOnFailure(new ErrorHandler() {
                    @Override
                    public void handle(Throwable throwable) {
                        onLookupFinished();
                        // Failures are passed to the component's uncaughtException; limited mode
                        // stays as it was.
                        uncaughtException(Thread.currentThread(), throwable);
                    }
                })
                .buildAndStart();
    }

    private void updateLimitedMode(final SerializableAddress address)
    {
        eventBus.post(this, new Runnable()
        {
            @Override
            public void run()
            {
                // A null address, or a lastLocation cleared by onStop before this runs, leaves the
                // mode untouched.
                if (lastLocation != null && address != null)
                {
                    // Example: if the address country code is in the disabled set and limitedMode
                    // is false, lmMode is true, so storage and the config provider get true, a
                    // LimitedModeEvent(true) is posted and no location is reported.
                    boolean lmMode = getCountryCodes().contains(address.getCountryCode());
                    if (lmMode != limitedMode)
                    {
                        limitedMode = lmMode;
                        limitedModeStorage.setLimitedMode(limitedMode);
                        LimitedModeEvent event = new LimitedModeEvent(limitedMode);
                        eventBus.post(event);
                        privacyStore.setLimitedMode(limitedMode);
                        // The resolved location is reported only when the mode just switched off;
                        // a repeat result with an unchanged mode reports nothing.
                        if (!lmMode)
                        {
                            locationReporter.onLocationResolved(lastLocation, address);
                        }
                    }
                }
            }
        });
    }

    private Set<String> getCountryCodes()
    {
        ServiceConfig serviceConfig = settingsProvider.getServiceConfig();
        // Without a service config the default set held on ServiceConfig is used.
        return serviceConfig != null ? serviceConfig.getDisabledCountryIsos() : ServiceConfig.defaultDisabledCountryIsos;
    }
}
