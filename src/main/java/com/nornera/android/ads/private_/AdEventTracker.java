/*
 * Turns ad lifecycle callbacks (requests, loads, touches, impressions, video, rewards, page views)
 * and storage and network metrics into flat key-value events, and hands them to a DataController
 * on the background pool. The constructor builds the delivery chain: a SQLite-backed queue, a
 * signed requestor, a RecordSerializer processor, and the controller that joins them. start()
 * sends session headers, then schedules a RetryableTask that re-enables the controller; stop()
 * disables the controller and cancels the task. Every event gets common fields through
 * fillEventFields. Event types named in the config's real-time list go out through sendRecord, and
 * all others through uploadRecord. The tracker is also the exception handler for its own tasks,
 * and any uncaught failure logs and stops tracking.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.core.ClientIdProvider;
import com.nornera.android.ads.core.AppSession;
import com.nornera.android.ads.core.Modules;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.models.BaseAd;
import com.nornera.android.ads.rewarded.Reward;
import com.nornera.android.ads.video.VideoEvent;
import com.nornera.android.core.CoreContext;
import com.nornera.android.core.annotations.RuntimeAccess;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.network.CommunicationException;
import com.nornera.android.core.network.ConsentListener;
import com.nornera.android.core.network.ConfigProvider;
import com.nornera.android.core.network.ConfigSnapshot;
import com.nornera.android.core.network.DataController;
import com.nornera.android.core.network.DataRequestor;
import com.nornera.android.core.network.DatabaseManager;
import com.nornera.android.core.network.DateUtils;
import com.nornera.android.core.network.ErrorHandler;
import com.nornera.android.core.network.EventEntry;
import com.nornera.android.core.network.RequestConfig;
import com.nornera.android.core.network.RecordProcessor;
import com.nornera.android.core.network.RecordSerializer;
import com.nornera.android.core.network.RequestMetricsMapper;
import com.nornera.android.core.network.RequestRecord;
import com.nornera.android.core.network.ResponseInfoListener;
import com.nornera.android.core.network.SignErrorListener;
import com.nornera.android.core.network.Signer;
import com.nornera.android.core.network.Size;
import com.nornera.android.core.network.SqliteEventQueue;
import com.nornera.android.core.network.StorageEventMapper;
import com.nornera.android.core.network.StorageStats;
import com.nornera.android.core.network.Task;
import com.nornera.android.core.network.ThreadPools;
import com.nornera.android.core.network.ThrowingRunnable;
import com.nornera.android.core.network.TimeProvider;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.profile.Profile;
import com.nornera.android.core.profile.ProfileRequest;
import com.nornera.android.core.util.RetryableTask;
import com.nornera.android.core.util.MiscUtils;
import com.nornera.android.core.util.Validator;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class AdEventTracker implements AdEventListener, ResponseInfoListener, Thread.UncaughtExceptionHandler
{
    @NonNull
    private static final String LOG_TAG = LogTags.getTag(AdEventListener.class);
    @NonNull
    private static final DateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
    @NonNull
    private static final DateFormat utcDateFormatBackup = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
    /**
     * Shared error parser for every requestor built here; the static block registers the
     * advertisement error handler on it once, when the class loads.
     */
    @RuntimeAccess
    private static final RequestConfig errorHandler;

    static {
        utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        utcDateFormatBackup.setTimeZone(TimeZone.getTimeZone("UTC"));
        errorHandler = new RequestConfig();
        errorHandler.addErrorHandler(AdvertisementException.ERROR_HANDLER);
    }

    /**
     * Reports signing errors for the requestor; it has to exist before initializeComponents runs,
     * because the requestor builder takes it.
     */
    @NonNull
    private final SignErrorListener eventPipeline;
    @NonNull
    private Logger logger;
    @VisibleForTesting
    @NonNull
    protected RecordProcessor eventSender;
    @NonNull
    private TimeProvider clock;
    @NonNull
    private AdContentProvider adConfigProvider;
    @Nullable
    private Signer signer;
    @NonNull
    private ProfileRequest deviceProfileProvider;
    @NonNull
    private ConfigProvider adIdProvider;
    /**
     * Stays null until the first start(); stop() uses its presence to decide whether to disable
     * the controller.
     */
    @VisibleForTesting
    @Nullable
    public RetryableTask periodicTask;
    /**
     * Receives every event built here; it is created in initializeComponents and so is never null
     * once the constructor returns.
     */
    @VisibleForTesting
    @NonNull
    protected DataController eventManager;

    /**
     * The app context must be set before initializeComponents, because the header builders later
     * read CoreContext.getContext().
     */
    AdEventTracker(Builder builder)
    {
        CoreContext.setContext(builder.context);
        logger = builder.logger;
        clock = builder.clock;
        adConfigProvider = builder.adConfigProvider;
        signer = builder.signer;
        deviceProfileProvider = builder.deviceProfileProvider;
        adIdProvider = builder.adIdProvider;

        // Created before initializeComponents because the requestor built there needs this
        // listener.
        eventPipeline = new AdsErrorReporter(logger, Modules.ADS, LOG_TAG);
        initializeComponents(builder.context);

        // When consent is revoked, restricted keys are purged from storage. In v2 the headers are
        // also rebuilt, so the general data gains or drops mad_id to match the new consent state.
        // This work runs on the background pool, and its failures reach uncaughtException.
        adIdProvider.addListener(new ConsentListener()
        {
            @Override
            public void onConsentChanged(final boolean enabled)
            {
                Task.builder()
                        .setScheduler(ThreadPools.getBackgroundPool())
                        .addStep(new ThrowingRunnable()
                        {
                            @Override
                            public void run() throws Throwable
                            {
                                if (!enabled)
                                {
                                    eventManager.removeKeys(adConfigProvider.getAnalyticsConfig().getRestrictedKeys());
                                }
                                if (adConfigProvider.getAnalyticsConfig().isV2Enabled())
                                {
                                    sendHeaders(eventSender, MiscUtils.randomUuid());
                                }
                            }
                        })
                        .setExceptionHandler(AdEventTracker.this).buildAndStart();
            }
        });
    }

    /**
     * The order of construction matters: the queue and the requestor must exist before the
     * controller that combines them. The processor is stored in eventSender so that v2 headers can
     * be attached to it later.
     */
    private void initializeComponents(Context context)
    {
        ConfigSnapshot configSnapshot = adConfigProvider.getAnalyticsConfig();

        DatabaseManager databaseOpenHelper = new DatabaseManager(
                context,
                configSnapshot.getDatabaseName(),
                null,
                configSnapshot.getDatabaseVersion(), this);
        // Priority groups are set only when v2 is enabled; otherwise null is passed.
        SqliteEventQueue eventQueue = new SqliteEventQueue.Builder()
                .setMaxEntries(configSnapshot.getMaxDatabaseRows())
                .setMaxBytes(configSnapshot.getMaxFileSize())
                .setPriorityGroups(configSnapshot.isV2Enabled() ? configSnapshot.getPriorityList() : null)
                .setDatabaseManager(databaseOpenHelper)
                .setListener(createStorageListener())
                .build();

        // Passing this as the response info listener means every completed request comes back
        // through onResponseInfo and becomes a request_performed_event of its own.
        DataRequestor eventManagerConfiguration = new DataRequestor.Builder()
                .setContext(context)
                .setErrorParser(errorHandler)
                .setSigner(signer)
                .setSignErrorListener(eventPipeline)
                .setResponseInfoListener(this)
                .setConnectivityCheckEnabled(configSnapshot.isConnectivityCheckEnabled()).build();

        eventSender = new RecordSerializer();

        eventManager = new DataController.Builder()
                .setContext(context)
                .setConfig(configSnapshot)
                .setStorage(eventQueue)
                .setProcessor(eventSender)
                .setRequestor(eventManagerConfiguration)
                .setExceptionHandler(this)
                .setPrivacy(adIdProvider).build();
    }

    /**
     * Feeds storage statistics back into the tracker, so each stats report becomes a
     * storage_operation_event dispatched through the same controller.
     */
    @NonNull
    private SqliteEventQueue.StatsListener createStorageListener()
    {
        return new SqliteEventQueue.StatsListener()
        {
            @Override
            public void onStatsCollected(StorageStats storageStats)
            {
                trackStorageOperation(storageStats);
            }
        };
    }

    /**
     * Synchronized so that concurrent starts cannot leave two periodic tasks scheduled. The
     * previous task is cancelled first, so a restart replaces it. If the ads module is disabled,
     * the method returns after that cancel and leaves the controller's enabled state untouched.
     * Each call makes a fresh session id, used only for the headers.
     */
    @Override
    public synchronized void start()
    {
        if (periodicTask != null)
        {
            periodicTask.cancel();
        }

        if (!Modules.ADS.isEnabled())
        {
            return;
        }

        // Without ad-id consent, restricted keys already in storage are removed before any new
        // headers go out.
        if (!adIdProvider.isEnabled())
        {
            eventManager.removeKeys(adConfigProvider.getAnalyticsConfig().getRestrictedKeys());
        }

        String sessionId = MiscUtils.randomUuid();

        // In v2 the headers are attached to the processor as general data; otherwise they are
        // queued as an ordinary analytics_headers event.
        if (adConfigProvider.getAnalyticsConfig().isV2Enabled())
        {
            sendHeaders(eventSender, sessionId);
        }
        else
        {
            sendAnalyticsHeaders(sessionId);
        }

        // Each run re-enables the controller, but only while the ads module is on; errors are only
        // logged.
        periodicTask = new RetryableTask()
        {
            @Override
            protected void runTask()
            {
                if (Modules.ADS.isEnabled())
                {
                    eventManager.setEnabled(true);
                }
            }

            @Override
            protected void onError(Throwable throwable)
            {
                logger.logError(LOG_TAG, throwable, Modules.ADS);
            }
        };

        periodicTask.schedule(LOG_TAG);
    }

    /**
     * This does nothing if start has never scheduled a periodic task. In that case the event
     * manager is left in whatever state it is in.
     */
    public void stop()
    {
        // periodicTask is not cleared, so every later stop() disables the controller again until
        // start() replaces the task.
        if (periodicTask != null)
        {
            eventManager.setEnabled(false);
            periodicTask.cancel();
        }
    }

    /**
     * Non-v2 path: the headers go through dispatchEvent, so they are subject to the module check
     * and the real-time list like any other event, and get their timestamp on the background
     * thread.
     */
    public void sendAnalyticsHeaders(@NonNull String sessionId)
    {
        dispatchEvent(
                buildCommonHeaders(),
                sessionId,
                "analytics_headers");
    }

    /**
     * v2 path: the common fields are filled at once on the calling thread with the current clock
     * time, and the map is handed to the processor rather than queued. Both callers pass the
     * eventSender field.
     */
    private void sendHeaders(@NonNull RecordProcessor eventSender, @NonNull String sessionId)
    {
        HashMap<String, Serializable> eventContent = buildCommonHeaders();
        fillEventFields(eventContent, sessionId, clock.getCurrentTime());

        eventSender.addGeneralData(eventContent);
    }

    /**
     * Reads CoreContext, so it depends on the constructor having set the context. mad_id is
     * included only while the ad-id provider reports consent.
     */
    @NonNull
    private HashMap<String, Serializable> buildCommonHeaders()
    {
        Context context = CoreContext.getContext();
        HashMap<String, Serializable> headers = new HashMap<>();

        headers.put("event_type", "analytics_headers");
        putDeviceInfo(headers);
        headers.put("type", "sdk_analytics");
        headers.put("app_session_id", AppSession.id);
        headers.put("app_id", String.valueOf(ClientIdProvider.getClientId(context).getAppId()));
        headers.put("ilm_id", Device.getDeviceId(context));
        headers.put("os", "android");
        headers.put("app_package_name", context.getPackageName());

        if (adIdProvider.isEnabled())
        {
            String adId = Device.getAdOrDeviceId(context);
            headers.put("mad_id", adId);
        }

        return headers;
    }

    /**
     * Builds a fresh profile on every call. Each list is copied into an ArrayList so it can be
     * stored as a Serializable map value, and a null or empty list leaves its key out entirely.
     */
    private void putDeviceInfo(Map<String, Serializable> headers)
    {
        Profile profile = deviceProfileProvider.buildProfile();

        // General device and OS info
        headers.put("os_version", String.valueOf(profile.getOsVersion()));
        headers.put("manufacturer", profile.getManufacturer());
        headers.put("model", profile.getModel());
        headers.put("density_ratio", profile.getDensityRatio());

        // SIM and Network details
        if (!Validator.isNullOrEmpty(profile.getSimCountryIsoList()))
        {
            headers.put("sim_country_iso_list", new ArrayList<>(profile.getSimCountryIsoList()));
        }

        if (!Validator.isNullOrEmpty(profile.getNetworkCountryIsoList()))
        {
            headers.put("net_country_iso_list", new ArrayList<>(profile.getNetworkCountryIsoList()));
        }

        if (!Validator.isNullOrEmpty(profile.getSimOperatorList()))
        {
            headers.put("sim_operator_list", new ArrayList<>(profile.getSimOperatorList()));
        }

        if (!Validator.isNullOrEmpty(profile.getNetworkOperatorList()))
        {
            headers.put("net_operator_list", new ArrayList<>(profile.getNetworkOperatorList()));
        }

        headers.put("con", profile.getConnection());
        headers.put("mob_con_type", profile.getMobileConnectionType());
    }

    /**
     * Keyed by requestId rather than by the ad's own request id. load_duration holds
     * beginLoadTimestamp exactly as passed. advertisement is dereferenced, so it must not be null.
     */
    @Override
    public void onLoadStarted(
            @NonNull String requestId,
            long beginLoadTimestamp,
            String userSelectedClid,
            BaseAd advertisement)
    {
        Map<String, Serializable> eventContent = new HashMap<>();

        eventContent.put("event_type", "ad_request");
        eventContent.put("load_duration", beginLoadTimestamp);
        eventContent.put("cr_id", advertisement.getCreativeId());
        eventContent.put("ad_id", advertisement.getAdId());
        eventContent.put("req_target_id", userSelectedClid);
        eventContent.put("ad_unit_type", advertisement.getAdUnitType());
        eventContent.put("ad_content_type", advertisement.getAdContentType());

        dispatchEvent(
                eventContent,
                requestId,
                "ad_request");
    }

    /**
     * There is no ad here, so the event is filed directly under the caller's requestId.
     */
    @Override
    public void onAdRequestFailure(@NonNull String requestId,
                                   long beginLoadTimestamp,
                                   String reason,
                                   String selectedClid)
    {
        Map<String, Serializable> eventContent = new HashMap<>();

        eventContent.put("event_type", "ad_request_failure");
        eventContent.put("error_msg", reason);
        eventContent.put("load_duration", beginLoadTimestamp);
        eventContent.put("req_target_id", selectedClid);

        dispatchEvent(eventContent, requestId, "ad_request_failure");
    }

    @Override
    public void onWebViewLoading(@NonNull BaseAd ad,
                                 long beginShowTimestamp,
                                 long timestamp)
    {
        Map<String, Serializable> eventContent = new HashMap<>();

        eventContent.put("event_type", "webview_loading");
        eventContent.put("load_duration", beginShowTimestamp);
        eventContent.put("load_ts", timestamp);

        sendAdEvent(eventContent, ad, "webview_loading");
    }

    @Override
    public void onWebViewLoadingError(@NonNull BaseAd advertisement,
                                      long creationTime,
                                      String errorMessage)
    {
        Map<String, Serializable> eventContent = new HashMap<>();

        eventContent.put("event_type", "webview_loading_error");
        eventContent.put("load_duration", creationTime);
        eventContent.put("error_msg", errorMessage);

        sendAdEvent(eventContent, advertisement, "webview_loading_error");
    }

    /**
     * Coordinates, origin and destination are added only when present, so a null clickPoint gives
     * an event without click_x and click_y.
     */
    @Override
    public void onAdTouched(@NonNull BaseAd ad,
                            PointF clickPoint,
                            boolean success,
                            String viewType,
                            String action,
                            long touchTimestamp)
    {
        Map<String, Serializable> eventContent = new HashMap<>();

        eventContent.put("event_type", "click_coord");
        if (clickPoint != null)
        {
            eventContent.put("click_x", clickPoint.x);
            eventContent.put("click_y", clickPoint.y);
        }
        eventContent.put("accepted", success);
        if (viewType != null)
        {
            eventContent.put("origin", viewType);
        }
        if (action != null)
        {
            eventContent.put("destination", action);
        }
        eventContent.put("click_ts", touchTimestamp);

        sendAdEvent(eventContent, ad, "click_coord");
    }

    /**
     * Build click event contents
     */
    @Override
    public void onClick(BaseAd ad,
                        long clickTimestamp)
    {
        Map<String, Serializable> eventContent = new HashMap<>();

        eventContent.put("event_type", "click");
        eventContent.put("click_ts", clickTimestamp);

        sendAdEvent(eventContent, ad, "click");
    }

    /**
     * If the error has no message, error_msg is stored as a null value.
     */
    @Override
    public void onClickError(BaseAd advertisement,
                             Throwable error)
    {
        Map<String, Serializable> eventContent = new HashMap<>();

        eventContent.put("event_type", "click_error");
        eventContent.put("error_msg", error.getMessage());

        sendAdEvent(eventContent, advertisement, "click_error");
    }

    @Override
    public void onAdShown(BaseAd advertisement,
                          long impressionTimestamp)
    {
        Map<String, Serializable> eventContent = new HashMap<>();

        eventContent.put("event_type", "impression");
        eventContent.put("impression_ts", impressionTimestamp);
        sendAdEvent(eventContent, advertisement, "impression");
    }

    @Override
    public void onAdFailed(
            BaseAd advertisement,
            Throwable error)
    {
        Map<String, Serializable> eventContent = new HashMap<>();

        eventContent.put("event_type", "impression_error");
        eventContent.put("error_msg", error.getMessage());

        sendAdEvent(eventContent, advertisement,
                "impression_error");
    }

    /**
     * Maps the viewability tracker's readings: visible-since to viewability_ts, first view time to
     * impression_ts, accumulated view time to viewability_duration, and last view span to
     * total_duration. Width and height are added only when the ad reports a size.
     */
    @Override
    public void onAdPresented(
            @NonNull BaseAd advertisement,
            AdViewabilityTracker viewability)
    {
        Map<String, Serializable> eventContent = new HashMap<>();

        eventContent.put("event_type", "screen_impression_info");
        eventContent.put("viewability_ts", viewability.getVisibleSinceMillis());
        eventContent.put("impression_ts", viewability.getFirstViewWallMillis());
        eventContent.put("viewability_duration", viewability.getAccumulatedViewMillis());
        eventContent.put("total_duration", viewability.getLastViewDurationMillis());
        eventContent.put("ad_unit_type", advertisement.getAdUnitType());
        eventContent.put("ad_content_type", advertisement.getAdContentType());

        Size adSize = advertisement.getSize();

        if (adSize != null)
        {
            eventContent.put("ad_width", adSize.width);
            eventContent.put("ad_height", adSize.height);
        }

        sendAdEvent(eventContent, advertisement, "screen_impression_info");
    }

    /**
     * Each detail value is stored through its toString(). The type used for real-time lookup is
     * "video_" plus the event's string form, so the real-time list can single out individual video
     * events.
     */
    @Override
    public void onVideoEvent(BaseAd ad,
                             VideoEvent videoEvent,
                             Map<String, Object> details)
    {
        Map<String, Serializable> eventContent = new HashMap<>();

        eventContent.put("event_type", "video");
        eventContent.put("video_event", videoEvent.toString());
        if (details != null)
        {
            for (String key : details.keySet())
            {
                eventContent.put(key, details.get(key).toString());
            }
        }

        sendAdEvent(eventContent, ad, "video_" + videoEvent.toString());
    }

    /**
     * Uses the same video_ type as the success callback, so an error and its matching event share
     * the same real-time treatment.
     */
    @Override
    public void onVideoEventError(BaseAd ad,
                                  VideoEvent videoEvent,
                                  String errorMessage)
    {
        Map<String, Serializable> eventContent = new HashMap<>();
        eventContent.put("event_type", "video_event_error");
        eventContent.put("video_event", videoEvent.toString());
        eventContent.put("error", errorMessage);

        sendAdEvent(eventContent, ad, "video_" + videoEvent.toString());
    }

    @Override
    public void onBackToApp(BaseAd advertisement,
                            long backToAppTimestamp)
    {
        Map<String, Serializable> eventContent = new HashMap<>();

        eventContent.put("event_type", "back_to_app");
        eventContent.put("load_duration", backToAppTimestamp);

        sendAdEvent(eventContent, advertisement,
                "back_to_app");
    }

    @Override
    public void onPageView(BaseAd advertisement,
                           long viewDuration)
    {
        Map<String, Serializable> eventContent = new HashMap<>();
        eventContent.put("event_type", "page_view");
        eventContent.put("delay", viewDuration);

        sendAdEvent(eventContent, advertisement, "page_view");
    }

    @Override
    public void onPageLoad(BaseAd advertisement,
                           long viewDuration)
    {
        Map<String, Serializable> eventContent = new HashMap<>();

        eventContent.put("event_type", "page_load");
        eventContent.put("load_duration", viewDuration);

        sendAdEvent(eventContent, advertisement, "page_load");
    }

    @Override
    public void onBackToAppError(BaseAd advertisement,
                                 Throwable error)
    {
        Map<String, Serializable> eventContent = new HashMap<>();

        eventContent.put("event_type", "back_to_app_error");
        eventContent.put("error_msg", error.getMessage());

        sendAdEvent(eventContent, advertisement,
                "back_to_app_error");
    }

    @Override
    public void onPageViewError(BaseAd advertisement,
                                Throwable error)
    {
        Map<String, Serializable> eventContent = new HashMap<>();

        eventContent.put("event_type", "page_view_error");
        eventContent.put("error_msg", error.getMessage());

        sendAdEvent(eventContent, advertisement,
                "page_view_error");
    }

    /**
     * Not tied to an ad, so each event gets a new random session id. Called by the storage
     * listener set up in initializeComponents.
     */
    public void trackStorageOperation(final StorageStats stats)
    {
        Map<String, Serializable> eventContent = new HashMap<>();
        eventContent.put("event_type", "storage_operation_event");
        eventContent.putAll(StorageEventMapper.toMap(stats));

        dispatchEvent(eventContent, MiscUtils.randomUuid(), "storage_operation_event");
    }

    /**
     * Each call produces a separate event with a new random session id, and its fields come from
     * RequestMetricsMapper.
     */
    @Override
    public void onRequestResult(RequestRecord requestRecord)
    {
        Map<String, Serializable> eventContent = new HashMap<>();
        eventContent.put("event_type", "request_performed_event");
        eventContent.putAll(RequestMetricsMapper.toMap(requestRecord));

        dispatchEvent(eventContent, MiscUtils.randomUuid(), "request_performed_event");
    }

    @Override
    public void onRewardGranted(BaseAd advertisement,
                                Reward reward)
    {
        Map<String, Serializable> eventContent = new HashMap<>();

        eventContent.put("event_type", "reward");
        eventContent.put("item", reward.getItem());
        eventContent.put("amount", reward.getAmount());

        sendAdEvent(eventContent, advertisement, "reward");
    }

    /**
     * Each detail value is cast to Serializable, so a value of any other type throws
     * ClassCastException on the calling thread before anything is dispatched. event_type holds the
     * caller's name, while real-time routing uses the type ad_load.
     */
    @Override
    public void onCustomEvent(BaseAd advertisement,
                              String name,
                              Map<String, Object> details)
    {
        Map<String, Serializable> eventContent = new HashMap<>();
        eventContent.put("event_type", name);

        if (details != null)
        {
            for (String key : details.keySet())
            {
                eventContent.put(key, (Serializable) details.get(key));
            }
        }

        sendAdEvent(eventContent, advertisement, "ad_load");
    }

    /**
     * With an ad, the event shares that ad's request id (assigned if missing) and carries its unit
     * and content types. Without an ad, it gets a one-off random id.
     */
    @Override
    public void onAdLoad(@Nullable BaseAd advertisement,
                         long duration,
                         boolean success)
    {
        Map<String, Serializable> eventContent = new HashMap<>();
        eventContent.put("event_type", "ad_load");
        eventContent.put("load_duration", duration);
        eventContent.put("success", success);

        if (advertisement != null)
        {
            eventContent.put("ad_unit_type", advertisement.getAdUnitType());
            eventContent.put("ad_content_type", advertisement.getAdContentType());

            sendAdEvent(
                    eventContent,
                    advertisement,
                    "ad_load");
        }
        else
        {
            dispatchEvent(
                    eventContent,
                    MiscUtils.randomUuid(),
                    "ad_load");
        }
    }

    /**
     * Gives the ad a request id the first time it is seen, so later events for the same ad share
     * one session_id. For example, a click followed by an impression on an ad with no id both
     * carry the UUID created at the click.
     */
    private void sendAdEvent(@NonNull Map<String, Serializable> eventContent,
                             @NonNull BaseAd advertisement,
                             @NonNull String eventType)
    {
        String requestId = advertisement.getAdRequestId();

        if (requestId == null)
        {
            requestId = MiscUtils.randomUuid();
            advertisement.setAdRequestId(requestId);
        }

        dispatchEvent(eventContent, requestId, eventType);
    }

    /**
     * The module check runs on the calling thread. Real-time routing is also decided there, from
     * the current config; a null snapshot or a missing list means the event is queued. The
     * caller's map is filled in later on the background thread, so callers must not reuse it.
     */
    private void dispatchEvent(@NonNull final Map<String, Serializable> eventContent,
                               @NonNull final String sessionId,
                               @NonNull final String eventType)
    {
        if (!Modules.ADS.isEnabled())
        {
            return;
        }

        final ConfigSnapshot snapshot = adConfigProvider.getAnalyticsConfig();
        final boolean isImmediate = snapshot != null ?
                snapshot.getRealTimeEvents() != null && snapshot.getRealTimeEvents().contains(eventType) : false;
        Task.builder()
                .setScheduler(ThreadPools.getBackgroundPool())
                .addStep(new ThrowingRunnable()
                {
                    @Override
                    public void run()
                    {
                        // The timestamp is taken when the task runs, not when the callback fired,
                        // so queueing delay on the pool shifts event_timestamp and sdt.
                        long timestamp = clock.getCurrentTime();
                        fillEventFields(eventContent, sessionId, timestamp);

                        EventEntry eventEntry = new EventEntry(timestamp, eventContent, eventType);

                        if (isImmediate)
                        {
                            eventManager.sendRecord(eventEntry);
                        }
                        else
                        {
                            eventManager.uploadRecord(eventEntry);
                        }
                    }
                }).setOnFailure(new ErrorHandler()
        {
            @Override
            public void handle(Throwable throwable)
            {
                // Only failures that CommunicationException marks as reportable stop tracking;
                // other failures are ignored here.
                if (CommunicationException.isReportable(throwable))
                {
                    stop();
                }
            }
        })
                .setExceptionHandler(this).buildAndStart();
    }

    /**
     * Overwrites any keys it shares with the map, so os_version from the headers is replaced by a
     * freshly built profile's value. event_id is a new UUID on each call. The sdt pattern renders
     * timestamp 0 as 1970-01-01T00:00:00.000Z in UTC.
     */
    public void fillEventFields(@NonNull Map<String, Serializable> eventContent,
                                String sessionId,
                                long timestamp)
    {
        Profile profile = deviceProfileProvider.buildProfile();

        eventContent.put("sdk_code_version", 40316);
        eventContent.put("os_version", String.valueOf(profile.getOsVersion()));
        eventContent.put("sdt", DateUtils.formatDate(new Date(timestamp), utcDateFormat, utcDateFormatBackup));
        eventContent.put("event_timestamp", timestamp);
        eventContent.put("event_time_zone", clock.getTimeZoneId());
        eventContent.put("session_id", sessionId);

        // mad_id is added only while consent is on.
        if (adIdProvider.isEnabled())
        {
            String adId = Device.getAdOrDeviceId(CoreContext.getContext());
            eventContent.put("mad_id", adId);
        }

        String uuid = UUID.randomUUID().toString();
        eventContent.put("event_id", uuid);
    }

    /**
     * Handles uncaught failures from every task and component that received this as its exception
     * handler; after logging, tracking stops until start() runs again.
     */
    @Override
    public void uncaughtException(Thread t, Throwable throwable)
    {
        logger.logError(LOG_TAG, throwable, Modules.ADS);
        stop();
    }

    /**
     * The context is ignored; the record is turned into an event through onRequestResult.
     */
    @Override
    public void onResponseInfo(Context context, RequestRecord requestRecord)
    {
        onRequestResult(requestRecord);
    }

    /**
     * build() does not check the fields. The constructor calls methods on the config provider,
     * ad-id provider and profile provider, so those must be set; only the signer may stay null.
     */
    public static class Builder
    {
        private Context context;
        private AdContentProvider adConfigProvider;
        private Logger logger;
        private TimeProvider clock;
        private Signer signer = null;
        private ProfileRequest deviceProfileProvider;
        private ConfigProvider adIdProvider;

        public Builder setContext(@NonNull Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setAdConfigProvider(@NonNull AdContentProvider adConfigProvider)
        {
            this.adConfigProvider = adConfigProvider;
            return this;
        }

        public Builder setLogger(@NonNull Logger logger)
        {
            this.logger = logger;
            return this;
        }

        public Builder setClock(@NonNull TimeProvider clock)
        {
            this.clock = clock;
            return this;
        }

        public Builder setSigner(Signer signer)
        {
            this.signer = signer;
            return this;
        }

        public Builder setDeviceProfileProvider(@NonNull ProfileRequest deviceProfileProvider)
        {
            this.deviceProfileProvider = deviceProfileProvider;
            return this;
        }

        public Builder setAdIdProvider(ConfigProvider adIdProvider)
        {
            this.adIdProvider = adIdProvider;
            return this;
        }

        public AdEventTracker build()
        {
            return new AdEventTracker(this);
        }
    }

}
