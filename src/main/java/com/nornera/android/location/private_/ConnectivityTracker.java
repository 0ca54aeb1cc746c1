/*
 * Watches network connectivity and nearby cell towers, and reports both on the event bus and to
 * the tracker. onStart subscribes to StateChangeEvent requests and registers a broadcast receiver.
 * onResume re-registers after a pause, then publishes a cell scan and the current connection.
 * onPause publishes cells, unregisters and unsubscribes. Connectivity broadcasts are queued on the
 * bus as runnables, which build a NetworkConnectionEvent and publish it only when it differs from
 * lastEvent.
 */
package com.nornera.android.location.private_;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.annotations.RuntimeAccess;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.TimeProvider;
import com.nornera.android.core.profile.Device;
import com.nornera.android.location.BaseLocationComponent;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.LocationComponentConfig;
import com.nornera.android.location.LocationError;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class ConnectivityTracker extends BaseLocationComponent {

    private static final String LOG_TAG = LogTags.getTag(ConnectivityTracker.class);

    /**
     * Receives every published connection and cell event, and cell-scan errors, for tracking.
     */
    private LocationTracker eventDispatcher;

    private LocationProvider locationProvider;

    /**
     * Supplies the Wi-Fi BSSID and link speed for Wi-Fi connection events.
     */
    private ActivityDetector wifiInfoProvider;
    private TimeProvider timeProvider;

    /**
     * Stays null until onStart, and currentNetworkInfo returns null while it is.
     */
    private ConnectivityManager connectivityManager;

    @VisibleForTesting
    ConnectivityReceiver receiver;

    /**
     * Keeps register and unregister in step, so onStop after onPause does nothing; Android throws
     * IllegalArgumentException when asked to unregister a receiver that is not registered.
     */
    private boolean receiverRegistered;

    private EventListener<StateChangeEvent> eventListener;

    /**
     * Last connection event published; publishEvent compares against it, and fallbackEvent reads
     * it to name the type that went away.
     */
    @RuntimeAccess
    private NetworkConnectionEvent lastEvent;

    public ConnectivityTracker(Context context, LocationComponentConfig config) {

        super(config);

        CoreContext.setContext(context);

        receiver = new ConnectivityReceiver();
        // These lookups run once, here, so the component keeps whichever instances SdkComponents
        // holds when it is constructed.
        eventDispatcher = SdkComponents.getTrackerInstance();
        wifiInfoProvider = SdkComponents.getActivityDetectorInstance();
        locationProvider = SdkComponents.getProviderManagerInstance();
        timeProvider = SdkComponents.getTimeProvider();

        // Answers each StateChangeEvent request by scanning cells and sending the result or error
        // to that request's listener only.
        eventListener = new EventListener<StateChangeEvent>(this) {

            @Override
            public void onEvent(StateChangeEvent request) {
                deliverCells(request.getListener());
            }

        };

    }

    @Override
    public void onStart() {

        super.onStart();

        eventBus.subscribe(StateChangeEvent.class, eventListener);

        connectivityManager = (ConnectivityManager) CoreContext.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        registerConnectivityReceiver();

    }

    @Override
    public void onResume() {

        // A resume after a pause subscribes and registers again what the pause removed.
        if (!receiverRegistered) {
            eventBus.subscribe(StateChangeEvent.class, eventListener);
            registerConnectivityReceiver();
        }

        // publishCells skips null, so a failed scan publishes nothing here.
        publishCells(buildCellResult().getCells());

        // publishEvent compares this event with the previous lastEvent and stores it when they
        // differ.
        NetworkConnectionEvent event = buildEvent(currentNetworkInfo());

        publishEvent(event);

    }

    @Override
    public void onPause() {

        publishCells(buildCellResult().getCells());

        unregisterConnectivityReceiver();

        eventBus.unsubscribe(StateChangeEvent.class, eventListener);

        finish();

    }

    @Override
    public void onStop() {

        unregisterConnectivityReceiver();

    }

    private void registerConnectivityReceiver() {

        IntentFilter filter = new IntentFilter();

        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // The receiver runs on this component's worker handler, not the main thread; registering
        // only through this method keeps the flag accurate.
        CoreContext.getContext().registerReceiver(receiver, filter, "", eventBus.getWorker(this).getHandler());

        receiverRegistered = true;

    }

    private void unregisterConnectivityReceiver() {

        if (receiverRegistered) {
            CoreContext.getContext().unregisterReceiver(receiver);
            receiverRegistered = false;
        }

    }

    @VisibleForTesting
    protected NetworkInfo currentNetworkInfo() {
        // Returns null, which buildEvent turns into NONE with UNKNOWN state, before onStart has
        // run or when no location provider is enabled, even if a network is active.
        return connectivityManager != null && locationProvider.isAnyProviderEnabled() ? connectivityManager.getActiveNetworkInfo() : null;
    }

    private NetworkConnectionEvent buildEvent(NetworkInfo info) {

        int connectionType = NetworkConnectionEvent.typeOf(info);
        int connectionState = NetworkConnectionEvent.stateOf(info);

        Context context = CoreContext.getContext();

        NetworkConnectionEvent event;

        if (connectionType == NetworkConnectionEvent.WIFI) {

            String identifier = null;
            int linkSpeed = 0;

            // Without Wi-Fi details the event still carries the state, with a null identifier and
            // a link speed of 0, which toMap leaves out.
            WifiConnectionInfo wifiInfo = wifiInfoProvider.getConnectionInfo();

            if (wifiInfo != null) {
                identifier = wifiInfo.getBssid();
                linkSpeed = wifiInfo.getLinkSpeed();
            }

            event = NetworkConnectionEvent.ofWifi(connectionState, identifier, linkSpeed);

        } else if (connectionType == NetworkConnectionEvent.MOBILE) {

            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            List<String> networkOperators = Device.getNetworkCarrierName(telephony);

            // typeOf returns MOBILE only for a non-null info, so info cannot be null here.
            event = NetworkConnectionEvent.ofMobile(connectionState, info.getSubtypeName(),
                    networkOperators);

        } else {
            // Covers NONE and BLUETOOTH, including a null info, which gives NONE with UNKNOWN
            // state.
            event = NetworkConnectionEvent.create(connectionType, connectionState);
        }

        return event;

    }

    private void publishEvent(NetworkConnectionEvent event) {

        if (event != null && !event.equals(lastEvent)) {

            // Only events that pass the comparison get a timestamp, and lastEvent keeps it.
            event.setTimestamp(timeProvider.getCurrentTime());
            lastEvent = event;

            eventBus.post(event);
            eventDispatcher.track(event);

        }

    }

    private void publishCells(MobileNetworkScanEvent event) {

        if (event != null) {

            eventBus.post(event);
            eventDispatcher.track(event);

        }

    }

    // Reports the last known connection type as disconnected once no network is active.
    private NetworkConnectionEvent fallbackEvent() {

        // A fresh event always reports NONE, so the outcome depends on lastEvent alone: after a
        // WIFI event this returns WIFI with DISCONNECTED; with no earlier event, or an earlier
        // NONE, it returns NONE with UNKNOWN.
        int connectionType = new NetworkConnectionEvent().getConnectionType();

        int lastConnectionType = lastEvent != null ? lastEvent.getConnectionType() :
                NetworkConnectionEvent.NONE;

        int connectionState = NetworkConnectionEvent.UNKNOWN;

        if (connectionType == NetworkConnectionEvent.NONE &&
                lastConnectionType != NetworkConnectionEvent.NONE) {

            connectionState = NetworkConnectionEvent.DISCONNECTED;

            connectionType = lastConnectionType;

        }

        return NetworkConnectionEvent.create(connectionType, connectionState);

    }

    private void deliverCells(final SensorState listener) {

        CellResult cellResult = buildCellResult();

        if (cellResult.getCells() != null) {

            // Only the requesting listener receives the scan, and the same scan event is also
            // tracked.
            eventBus.dispatchResult(cellResult.getCells(), Collections.singletonList(listener));
            eventDispatcher.track(cellResult.getCells());

        } else {

            // When the scan fails, the error is posted with the listener wrapped in a one-element
            // list.
            eventBus.dispatchError(cellResult.getError(),
                    Collections.singletonList(listener));

            eventDispatcher.trackError(cellResult.getError());

        }

    }

    /**
     * Returns exactly one of a scan event or an error, both errors with code 10: notAvailable when
     * the API level, location permission or an enabled provider is missing, ofFailure when the
     * scan itself yields null. An empty tower set still counts as a successful scan.
     */
    @SuppressLint("ObsoleteSdkInt")
    @NonNull
    private CellResult buildCellResult() {

        LocationError error;

        if (isCellScanAvailable()) {

            Collection<CellTowerInfo> cellSet = getCellInfos();

            if (cellSet != null) {
                return new CellResult(new MobileNetworkScanEvent(cellSet, timeProvider.getCurrentTime()), null);
            } else {
                error = LocationError.ofFailure(10);
            }

        } else {
            error = LocationError.notAvailable(10);
        }

        return new CellResult(null, error);

    }

    /**
     * Pairs a scan event with an error; buildCellResult fills exactly one, so callers test
     * getCells for null to pick a branch.
     */
    class CellResult {

        private MobileNetworkScanEvent cells;
        private LocationError error;

        CellResult(MobileNetworkScanEvent event, LocationError error) {
            this.cells = event;
            this.error = error;
        }

        MobileNetworkScanEvent getCells() {
            return cells;
        }

        LocationError getError() {
            return error;
        }

    }

    /**
     * Returns null when there is no TelephonyManager or the platform returns no cell list,
     * otherwise a possibly empty set.
     */
    @SuppressLint({"NewApi", "MissingPermission"})
    protected Collection<CellTowerInfo> getCellInfos() {

        Context context = CoreContext.getContext();

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephony == null) return null;

        List<CellInfo> cellInfoList = telephony.getAllCellInfo();

        if (cellInfoList != null) {

            // A HashSet keeps towers that are equal under CellTowerInfo.equals only once.
            HashSet<CellTowerInfo> cellSet = new HashSet<>();

            for (CellInfo info : cellInfoList) {

                CellTowerInfo tower = null;

                // Only GSM, LTE and WCDMA entries are converted; any other CellInfo type is
                // skipped, as is any tower that fails isValid.
                if (info instanceof CellInfoGsm) {
                    tower = new CellTowerInfo((CellInfoGsm) info);
                } else if (info instanceof CellInfoLte) {
                    tower = new CellTowerInfo((CellInfoLte) info);
                } else if (info instanceof CellInfoWcdma) {
                    tower = new CellTowerInfo((CellInfoWcdma) info);
                }

                if (tower != null && tower.isValid()) {
                    cellSet.add(tower);
                }

            }

            return cellSet;

        }

        return null;

    }

    /**
     * getAllCellInfo needs API 17 (JELLY_BEAN_MR1), so older devices report the scan as not
     * available before the permission and provider checks run.
     */
    @SuppressLint("ObsoleteSdkInt")
    @VisibleForTesting
    protected boolean isCellScanAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                PermissionChecker.hasLocationPermission(CoreContext.getContext()) &&
                locationProvider.isAnyProviderEnabled();
    }

    class ConnectivityReceiver extends BroadcastReceiver {

        public ConnectivityReceiver() {
        }

        @Override
        public void onReceive(Context context, final Intent intent) {

            // The broadcast is not handled inline; it is queued on the bus as a runnable for this
            // component.
            eventBus.post(ConnectivityTracker.this, new Runnable() {

                @Override
                public void run() {

                    if (intent != null) {

                        NetworkInfo info = currentNetworkInfo();

                        NetworkConnectionEvent event = null;

                        // With no usable network info, an event is published only when the
                        // broadcast reports no connectivity; otherwise the broadcast is ignored.
                        if (info != null) {
                            event = buildEvent(info);
                        } else {
                            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                            if (noConnectivity) {
                                event = fallbackEvent();
                            }
                        }

                        if (event != null) {
                            publishEvent(event);
                        }
                    }

                }

            });

        }

    }

}
