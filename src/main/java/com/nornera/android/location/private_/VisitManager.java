/*
 * Runs visit detection as a BaseLocationComponent on the event bus. A WakeUpTriggerEvent starts
 * one detection: requestScans posts Wi-Fi, cell and GPS scan requests and arms a timeout,
 * onScanFinished records each answer in scanRequests, and the last answer calls detect. detect
 * builds a Fingerprint and lets a fresh MatchResolver compare it with the stored history. It then
 * persists the moving mode and visit id in SensorStore, informs the tracker, posts
 * MovingStateUpdateEvent and LocationEvent objects, and sends the events. The scan fields, trigger
 * and scanRequests are shared across these steps, so only one detection runs at a time.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.SdkConfig;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.Callback;
import com.nornera.android.core.network.CommunicationException;
import com.nornera.android.core.network.TimeProvider;
import com.nornera.android.location.BaseLocationComponent;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.LocationComponentConfig;
import com.nornera.android.location.LocationError;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Visit detection. Each wake-up trigger asks for a Wi-Fi, a mobile network and a GPS scan; the
 * answers form a Fingerprint, which MatchResolver compares with the history to decide stay or
 * exit. A new moving state is posted as a MovingStateUpdateEvent; a visit or an exit is posted as
 * a LocationEvent and sent to the visits notify endpoint, whose answer comes back as VisitResults.
 */
public class VisitManager
        extends BaseLocationComponent
{

    private static final String TAG = LogTags.getTag(VisitManager.class);

    private final VisitsStorage2 visitsStorage;
    private final SensorStore sensorStore;
    private final TimeProvider timeProvider;
    /**
     * Not final: configListener replaces it whenever a DetectionConfigEvent arrives. It is read
     * when requestScans builds the matchers and again when detect builds the resolver.
     */
    private VisitDetectionConfig config;

    private EventListener<WakeUpTriggerEvent> wakeUpListener;
    private EventListener<VisitsModeEvent> configListener;

    /**
     * The scans of the detection in progress, with the matcher of each; null between detections.
     */
    private List<ScanRequestInfo> scanRequests;
    /**
     * The trigger of the detection in progress; detect adds its metadata to every event and
     * detection report it produces.
     */
    private WakeUpTriggerEvent trigger;
    /**
     * The scan listeners fill these fields and detect reads them. Each detection resets them to
     * null at its start, so a failed scan leaves its slot empty instead of keeping an older
     * answer.
     */
    private WifiScan wifiScan;
    private MobileNetworkScan mobileNetworkScan;
    private GpsScan gpsScan;
    /**
     * The previous detection's fingerprint, held only in memory. It is null until the first
     * detection after construction and is sent with MovingStateUpdateEvent as the earlier sample.
     */
    private Fingerprint lastFingerprint;

    public VisitManager(Context context, LocationComponentConfig config)
    {
        super(config);
        CoreContext.setContext(context);
        this.visitsStorage = new VisitsStorage2(context);
        this.sensorStore = new SensorStore(context);
        this.timeProvider = SdkComponents.getTimeProvider();
        VisitManagerConfig visitManagerConfig = SdkComponents.getLocationSettingsInstance().getVisitManagerConfig();
        // Falls back to a default VisitDetectionConfig when the settings hold no visit manager
        // config.
        this.config = visitManagerConfig != null ? visitManagerConfig.getVisitDetectionConfig() : new VisitDetectionConfig();

        wakeUpListener = new EventListener<WakeUpTriggerEvent>(this)
        {
            @Override
            public void onEvent(WakeUpTriggerEvent event)
            {
                requestScans(event);
            }
        };
        configListener = new EventListener<VisitsModeEvent>(this)
        {
            @Override
            public void onEvent(VisitsModeEvent event)
            {
                // The cast holds because onStart subscribes this listener only to
                // DetectionConfigEvent.
                VisitManager.this.config = ((DetectionConfigEvent) event).getConfig();
            }
        };
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The config listener stays subscribed from start to stop, so config updates still arrive
        // while paused.
        eventBus.subscribe(DetectionConfigEvent.class, configListener);
    }

    /**
     * Visits are detected only while data collection is allowed.
     */
    @Override
    public void onResume()
    {
        eventBus.subscribe(WakeUpTriggerEvent.class, wakeUpListener);
    }

    @Override
    public void onPause()
    {
        eventBus.unsubscribe(WakeUpTriggerEvent.class, wakeUpListener);
        // Dropping the list makes late scan answers and the pending timeout do nothing, because
        // both check scanRequests first.
        scanRequests = null;
    }

    @Override
    public void onStop()
    {
        eventBus.unsubscribe(DetectionConfigEvent.class, configListener);
        // Reuses onPause to unsubscribe wake-ups and drop any detection in progress before
        // release.
        onPause();
        release();
    }

    /**
     * Asks for the three scans, unless a detection is already waiting for its scans. Scans still
     * unanswered after the GPS scan timeout count as failed.
     */
    private void requestScans(WakeUpTriggerEvent event)
    {
        // A wake-up that arrives while scans are outstanding is ignored, not queued.
        if (scanRequests != null)
        {
            return;
        }
        trigger = event;
        wifiScan = null;
        mobileNetworkScan = null;
        gpsScan = null;

        // Each listener is its own anonymous instance, and onScanFinished finds the matching
        // request by comparing against this reference.
        ActivityListener wifiListener = new ActivityListener(this)
        {
            @Override
            public void onWifiScan(WifiScanEvent scan)
            {
                wifiScan = toWifiScan(scan);
                onScanFinished(this, true);
            }

            @Override
            public void onWifiScanError(LocationError error)
            {
                onScanFinished(this, false);
            }
        };
        SensorState cellListener = new SensorState(this)
        {
            @Override
            public void onResult(MobileNetworkScanEvent scan)
            {
                mobileNetworkScan = new MobileNetworkScan(scan.getMobileNetworkInfo(), scan.getTimestamp());
                onScanFinished(this, true);
            }

            @Override
            public void onError(LocationError error)
            {
                onScanFinished(this, false);
            }
        };
        LocationEventListener gpsListener = new LocationEventListener(this)
        {
            @Override
            public void onLocationChanged(LocationUpdateEvent update)
            {
                gpsScan = GpsScan.fromLocation(update.getLocation());
                onScanFinished(this, true);
            }

            @Override
            public void onLocationError(LocationError error)
            {
                onScanFinished(this, false);
            }
        };
        // The matcher priorities follow the reliability of each scan: Wi-Fi, then cells, then GPS.
        final List<ScanRequestInfo> requests = Arrays.asList(
                new ScanRequestInfo(wifiListener, new WifiScanMatcher(
                        Collections.<Matcher<WifiScan>>singletonList(new WifiMatcher(config)), 3)),
                new ScanRequestInfo(cellListener, new MobileNetworkMatcher(
                        Collections.<Matcher<MobileNetworkScan>>singletonList(
                                new MobileNetworkMatcher2(config.getMobileNetworkMinimumCommonRatio())), 2)),
                new ScanRequestInfo(gpsListener, new GpsScanMatcher(
                        Collections.<Matcher<GpsScan>>singletonList(
                                new GpsDistanceMatcher(config.getGpsDistanceThreshold())), 1)));
        // Marks every request as in progress before any request is posted.
        for (ScanRequestInfo request : requests)
        {
            request.setRequestingScan(true);
        }
        // Assigned before posting, so an answer the bus delivers while post is still running
        // already finds this list in onScanFinished.
        scanRequests = requests;

        eventBus.post(ResultEvent.ofListener(wifiListener));
        eventBus.post(StateChangeEvent.ofListener(cellListener));
        eventBus.post(GpsScanRequest.singleShot(gpsListener));

        ScanConfig scanConfig = SdkComponents.getLocationSettingsInstance().getScanConfig();
        // The GPS scan timeout bounds all three scans; ScanConfig.DEFAULT_GPS_SCAN_TIMEOUT applies
        // when no scan config is set.
        long timeout = scanConfig != null ? scanConfig.getGpsScanTimeout() : ScanConfig.DEFAULT_GPS_SCAN_TIMEOUT;
        eventBus.getWorker(this).schedule(new Runnable()
        {
            @Override
            public void run()
            {
                // Identity check: a timeout armed for an earlier detection, or for one that
                // already finished or was paused, finds a different list or null and does nothing.
                if (scanRequests == requests)
                {
                    for (ScanRequestInfo request : requests)
                    {
                        if (request.getSuccess() == null)
                        {
                            // Each call marks one unanswered scan as failed. The last such call
                            // completes the detection, and any remaining requests already have a
                            // result, so they are skipped.
                            onScanFinished(request.getListener(), false);
                        }
                    }
                }
            }
        }, timeout, TimeUnit.MILLISECONDS);
    }

    /**
     * Records the outcome of one scan of the detection in progress; the last one runs the
     * detection. Answers to an earlier detection are dropped.
     */
    private void onScanFinished(Object listener, boolean success)
    {
        if (scanRequests == null)
        {
            return;
        }
        boolean complete = true;
        for (ScanRequestInfo request : scanRequests)
        {
            // Only the first answer per scan counts. A second callback from the same listener, or
            // one after the timeout marked the scan failed, leaves the recorded result unchanged.
            if (request.getListener() == listener && request.getSuccess() == null)
            {
                request.setSuccess(success);
                request.setRequestingScan(false);
            }
            // Every request is checked, not only the matched one, so complete is true only when
            // all three have a result.
            complete &= request.getSuccess() != null;
        }
        if (complete)
        {
            // Only scans that succeeded add their matcher. For example, if Wi-Fi succeeds, the
            // cell scan fails and GPS times out, the set holds only the Wi-Fi matcher.
            Set<ScanMatcher> rules = new HashSet<ScanMatcher>();
            for (ScanRequestInfo request : scanRequests)
            {
                if (request.getSuccess())
                {
                    rules.add(request.getClassifier());
                }
            }
            // Cleared before detect, so a wake-up handled after this point can start a new
            // detection.
            scanRequests = null;
            detect(rules);
        }
    }

    private void detect(Set<ScanMatcher> rules)
    {
        Fingerprint fingerprint = new Fingerprint.FingerprintBuilder()
                .setWifiScan(wifiScan)
                .setMobileNetworkScan(mobileNetworkScan)
                .setGpsScan(gpsScan)
                .setElapsedTimestamp(SystemClock.elapsedRealtime())
                .setCurrentTimestamp(timeProvider.getCurrentTime())
                .build();
        // The resolver restores the history from the store, so the matchers can follow the scans
        // each detection got.
        MatchResolver matchResolver = new MatchResolver.Builder()
                .setContext(CoreContext.getContext())
                .setStore(visitsStorage)
                .setRules(rules)
                .setConfig(config)
                .build();
        // The mode stored by the previous detection, or 0 when none exists, is the state the
        // resolver compares against.
        int previousState = sensorStore.getMode();
        StateUpdateResult result = matchResolver.process(fingerprint, previousState);
        // Copies the resolver's entries and adds the trigger's; equal MetadataEntry pairs collapse
        // in the set, and all events of this detection share it.
        Set<MetadataEntry> metadata = new HashSet<MetadataEntry>(result.getMetadata());
        metadata.addAll(trigger.buildMetadata());

        List<LocationEvent> events = new ArrayList<LocationEvent>();
        // The exit is built before the visit so it carries the stored id of the visit being left;
        // the visit branch then replaces that id.
        if (result.getCanGenerateExit())
        {
            Long exitTimestamp = result.getExitDetectionTimestamp();
            // Uses the resolver's exit time when it gives one, otherwise the fingerprint's current
            // time.
            events.add(buildEvent("exit", fingerprint, sensorStore.getCurrentEventId(),
                    exitTimestamp != null ? exitTimestamp : fingerprint.getCurrentTimestamp(), metadata));
        }
        if (result.getCanGenerateVisit())
        {
            // A random UUID names the new visit and is stored, so a later exit refers to the same
            // id.
            String visitId = UUID.randomUUID().toString();
            sensorStore.setCurrentEventId(visitId);
            events.add(buildEvent("visit", fingerprint, visitId, fingerprint.getCurrentTimestamp(), metadata));
        }
        // Only a change of state is persisted, reported to the tracker and posted; an unchanged
        // state does none of these.
        if (result.getState() != previousState)
        {
            sensorStore.setMode(result.getState());
            SdkComponents.getTrackerInstance().onDetectionEvent(new DetectionEvent.DetectionEventBuilder()
                    .setPreviousState(previousState)
                    .setCurrentState(result.getState())
                    .setMetadata(metadata)
                    .build());
            // Carries the new state with the current and previous fingerprints; the previous one
            // is null on the first detection of this instance.
            eventBus.post(new MovingStateUpdateEvent(result.getState(), fingerprint, lastFingerprint));
        }
        // Updated on every detection, whether or not the state changed.
        lastFingerprint = fingerprint;

        if (!events.isEmpty())
        {
            for (LocationEvent event : events)
            {
                eventBus.post(event);
            }
            // All events of one detection go out in a single request, after each has been posted
            // on the bus.
            sendEvents(events);
        }
    }

    /**
     * Builds one visit or exit event. eventTimestamp is when the visit or exit happened, while the
     * detection timestamp is always the fingerprint's current time.
     */
    private LocationEvent buildEvent(String eventType, Fingerprint fingerprint, String visitId, long eventTimestamp,
                                     Set<MetadataEntry> metadata)
    {
        LocationEvent.VisitEventBuilder builder = new LocationEvent.VisitEventBuilder()
                .setEventType(eventType)
                .setVisitId(visitId)
                .setEventTimestamp(eventTimestamp)
                .setDetectionTimestamp(fingerprint.getCurrentTimestamp())
                .setCurrentGps(fingerprint.getGpsScan() != null)
                .setMetadataEntrySet(metadata);
        // Each scan list holds at most this fingerprint's single scan; a missing scan leaves its
        // list unset.
        if (fingerprint.getWifiScan() != null)
        {
            builder.setWifiScanList(new ArrayList<WifiScan>(Collections.singletonList(fingerprint.getWifiScan())));
        }
        if (fingerprint.getGpsScan() != null)
        {
            builder.setGpsScanList(new ArrayList<GpsScan>(Collections.singletonList(fingerprint.getGpsScan())));
        }
        if (fingerprint.getMobileNetworkScan() != null)
        {
            builder.setMobileNetworkScanList(
                    new ArrayList<MobileNetworkScan>(Collections.singletonList(fingerprint.getMobileNetworkScan())));
        }
        return builder.build();
    }

    /**
     * Sends the events to the visits notify endpoint and posts the answer's results, with their
     * places, on the bus.
     */
    private void sendEvents(List<LocationEvent> events)
    {
        // When the API answers, the response bytes are decoded as UTF-8 JSON and parsed into
        // VisitResult objects, and each result is posted on the bus.
        SdkComponents.getLocationApiInstance().sendVisits(events, new Callback<byte[]>()
        {
            @Override
            public void onSuccess(byte[] value)
            {
                try
                {
                    Set<VisitResult> results = new EventsResponse().parseEvents(new JSONObject(new String(value, "UTF-8")));
                    // A null result set posts nothing.
                    if (results != null)
                    {
                        for (VisitResult visitResult : results)
                        {
                            eventBus.post(visitResult);
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any exception from decoding, parsing or posting is logged and ends handling
                    // of this answer; nothing is retried.
                    SdkComponents.getLogger().logError(TAG, e, SdkConfig.LogLevels.ERROR);
                }
            }

            @Override
            public void onError(CommunicationException error)
            {
                // A failed request is only logged; the events are not resent here.
                SdkComponents.getLogger().logError(TAG, error, SdkConfig.LogLevels.ERROR, false);
            }
        });
    }

    /**
     * Copies each NetworkScanResult field by field into an AccessPointMeasure, keeping a null
     * timestamp as null. It then wraps the measures with the event's connected info, time and 5
     * GHz support flag.
     */
    @NonNull
    private static WifiScan toWifiScan(WifiScanEvent scan)
    {
        List<AccessPointMeasure> measures = new ArrayList<AccessPointMeasure>();
        for (NetworkScanResult result : scan.getScanResults())
        {
            measures.add(new AccessPointMeasure.AccessPointMeasureBuilder()
                    .setBssid(result.getBssid())
                    .setSsid(result.getSsid())
                    .setLevel(result.getLevel())
                    .setFrequency(result.getFrequency())
                    .setTimestamp(result.getTimestamp())
                    .setConnected(result.isConnected())
                    .setAuthenticated(result.isAuthenticationEnabled())
                    .setVenueName(result.getVenueName())
                    .setChannelWidth(result.getChannelWidth())
                    .build());
        }
        return new WifiScan.WifiScanBuilder()
                .setAccessPointMeasures(measures)
                .setConnectedInfo(scan.getConnectedInfo())
                .setTimestamp(scan.getTimestamp())
                .setFiveGHzBandSupported(scan.getFiveGHzBandSupported())
                .build();
    }
}
