/*
 * Builds analytics events for the engagement SDK as maps of serializable values and hands them to
 * a DataController, which stores them in a SQLite-backed queue and either sends or uploads them.
 * The builder passes collaborators to the private constructor, which calls initComponents to wire
 * the storage, requestor and RecordSerializer sink, then registers a consent listener. start has
 * to run before the periodic task exists: it cancels any earlier RetryableTask, applies forced
 * events, emits general data and schedules a task that enables the dispatcher. Each track method
 * fills its own fields, adds common fields from a freshly built profile and goes through
 * dispatchEvent, which filters by stage and disabled topics and chooses real-time or batched
 * delivery on a background pool. Reportable communication failures and uncaught controller
 * exceptions both call stop.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.annotations.RuntimeAccess;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.network.CommunicationException;
import com.nornera.android.core.network.ConfigProvider;
import com.nornera.android.core.network.ConsentListener;
import com.nornera.android.core.network.ConfigSnapshot;
import com.nornera.android.core.network.DatabaseManager;
import com.nornera.android.core.network.DateUtils;
import com.nornera.android.core.network.ErrorHandler;
import com.nornera.android.core.network.DataController;
import com.nornera.android.core.network.DataRequestor;
import com.nornera.android.core.network.EventEntry;
import com.nornera.android.core.network.RecordProcessor;
import com.nornera.android.core.network.RecordSerializer;
import com.nornera.android.core.network.RequestConfig;
import com.nornera.android.core.network.RequestMetricsMapper;
import com.nornera.android.core.network.RequestRecord;
import com.nornera.android.core.network.SignErrorListener;
import com.nornera.android.core.network.Signer;
import com.nornera.android.core.network.SqliteEventQueue;
import com.nornera.android.core.network.StorageEventMapper;
import com.nornera.android.core.network.StorageStats;
import com.nornera.android.core.network.Task;
import com.nornera.android.core.network.ThreadPools;
import com.nornera.android.core.network.ThrowingRunnable;
import com.nornera.android.core.profile.Profile;
import com.nornera.android.core.profile.ProfileRequest;
import com.nornera.android.core.util.RetryableTask;
import com.nornera.android.engagement.InLocoEngagementOptions;
import com.nornera.android.engagement.request.PushProvider;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Tracks and persists applicable SDK events for usage insights
 */
public class EngageAnalyticsTracker implements EngagementApi, Thread.UncaughtExceptionHandler
{

  private static final String logTag = LogTags.getTag(EngageAnalyticsTracker.class);
  /**
   * Shared by every instance; the static block below registers the engage error rule once at class
   * load, so each DataRequestor built in initComponents parses errors with it.
   */
  private static final RequestConfig responseParser = new RequestConfig();

  static {
    responseParser.addErrorHandler(EngageTagRules.engageRule);
  }

  private Logger logger;
  private ProfileRequest profileProvider;
  private EngageConfigSource configProvider;
  private Signer signer;
  private ConfigProvider privacyManager;
  private SignErrorListener signErrorListener;
  /**
   * Created in initComponents; the periodic task turns it on with setEnabled(true) and stop turns
   * it off.
   */
  @RuntimeAccess
  @VisibleForTesting
  DataController eventDispatcher;
  @VisibleForTesting
  RecordProcessor eventSink;
  @VisibleForTesting
  public RetryableTask periodicTask;

  private EngageAnalyticsTracker(EngageAnalyticsTrackerBuilder builder)
  {
    // Must be set before initComponents, which reads it back through CoreContext.getContext for
    // the database, requestor and controller.
    CoreContext.setContext(builder.context);
    logger = builder.logger;
    profileProvider = builder.profileProvider;
    configProvider = builder.configProvider;
    signer = builder.signer;
    signErrorListener = new ErrorLogHandler(logger, EngageStages.analyticsStage, logTag);
    privacyManager = builder.privacyManager;
    // Has to run before the listener is added, because the listener's task dereferences
    // eventDispatcher and eventSink.
    initComponents();
    privacyManager.addListener(new ConsentListener() {
      @Override
      public void onConsentChanged(final boolean enabled)
      {
        // Runs on the background pool because it reads config and builds a profile; failures go to
        // the analytics stage handler.
        Task.builder()
            .setScheduler(ThreadPools.getBackgroundPool())
            .addStep(new ThrowingRunnable() {
              @Override
              public void run()
              {
                // Only a grant of consent reapplies the forced events; a revoke leaves the allowed
                // set as it was here.
                if (enabled) {
                  eventDispatcher.setAllowedEvents(configProvider.getConfig().getForcedEvents());
                }
                // With V2 on, every consent change, grant or revoke, pushes a freshly built
                // general data map to the sink.
                if (configProvider.getConfig().isV2Enabled()) {
                  sendGeneralDataTo(eventSink);
                }
              }
            }).setExceptionHandler(EngageStages.analyticsStage).buildAndStart();
      }
    });
  }

  private void initComponents()
  {

    // Read once, so the row and byte limits, priority groups, database name and connectivity check
    // are fixed for this tracker; nothing in this class rebuilds them after a config change.
    ConfigSnapshot serverConfig = configProvider.getConfig();
    DatabaseManager databaseManager
        = new DatabaseManager(CoreContext.getContext(), serverConfig.getDatabaseName(), null,
        serverConfig.getDatabaseVersion(), this);
    SqliteEventQueue storage = new SqliteEventQueue.Builder()
        .setMaxEntries(serverConfig.getMaxDatabaseRows())
        .setMaxBytes(serverConfig.getMaxFileSize())
        .setPriorityGroups(serverConfig.isV2Enabled() ? serverConfig.getPriorityList() : null)
        .setDatabaseManager(databaseManager)
        .setListener(createStorageListener())
        .build();

    DataRequestor eventSender = new DataRequestor
        .Builder()
        .setContext(CoreContext.getContext())
        .setErrorParser(responseParser)
        .setSigner(signer)
        .setSignErrorListener(signErrorListener)
        .setResponseInfoListener(this)
        .setConnectivityCheckEnabled(serverConfig.isConnectivityCheckEnabled())
        .build();

    eventSink = new RecordSerializer();
    eventDispatcher = new DataController.Builder()
        .setContext(CoreContext.getContext())
        .setConfig(serverConfig)
        .setStorage(storage)
        .setProcessor(eventSink)
        .setRequestor(eventSender)
        .setExceptionHandler(this)
        .setPrivacy(privacyManager)
        .build();

  }

  @Override
  public synchronized void start()
  {
    if (periodicTask != null) {
      periodicTask.cancel();
    }
    if(!EngageStages.analyticsStage.isEnabled()){
      return;
    }

    if (privacyManager.isEnabled()) {
      eventDispatcher.setAllowedEvents(configProvider.getConfig().getForcedEvents());
    }
    // With V2 the general data bypasses the queue and goes to the sink; without it, it is queued
    // like any other event.
    if (configProvider.getConfig().isV2Enabled()) {
      sendGeneralDataTo(eventSink);
    }
    else {
      trackGeneralData();
    }

    // Each run re-checks the stage, so disabling the stage later stops the task from re-enabling
    // the dispatcher; errors are only logged.
    periodicTask = new RetryableTask() {
      @Override
      protected void runTask()
      {
        if(!EngageStages.analyticsStage.isEnabled()){
          return;
        }
        eventDispatcher.setEnabled(true);
      }

      @Override
      protected void onError(Throwable throwable)
      {
        logger.logError(logTag, throwable, EngageStages.analyticsStage);
      }
    };
    periodicTask.schedule(logTag);
  }

  /**
   * Turns off the dispatcher and cancels the task; a later start creates a new task that turns the
   * dispatcher back on.
   */
  public void stop()
  {
    if (periodicTask != null) {
      eventDispatcher.setEnabled(false);
      periodicTask.cancel();
    }
  }

  private SqliteEventQueue.StatsListener createStorageListener()
  {
    return new SqliteEventQueue.StatsListener() {
      @Override
      public void onStatsCollected(StorageStats stats)
      {
        trackStorageOperation(stats);
      }
    };
  }

  // region Analytics events

  @VisibleForTesting
  void trackStorageOperation(StorageStats stats)
  {
    // event_type is put first, so a mapper key with that name would overwrite it; addCommonFields
    // runs last and wins any key clash.
    Map<String, Serializable> data = new HashMap<>();
    data.put("event_type", "storage_operation_event");
    data.putAll(StorageEventMapper.toMap(stats));
    addCommonFields(data);
    dispatchEvent(data, "storage_operation_event");
  }

  @VisibleForTesting
  void trackRequestPerformed(RequestRecord record)
  {
    Map<String, Serializable> data = new HashMap<>();
    data.put("event_type", "request_performed_event");
    data.putAll(RequestMetricsMapper.toMap(record));
    addCommonFields(data);
    dispatchEvent(data, "request_performed_event");
  }

  @VisibleForTesting
  void trackGeneralData()
  {
    // Shares buildGeneralData with sendGeneralDataTo; only the destination differs: the event
    // queue here, the sink there.
    HashMap<String, Serializable> data = buildGeneralData();
    addCommonFields(data);
    dispatchEvent(data, "general_data_event");
  }

  @VisibleForTesting
  void sendGeneralDataTo(RecordProcessor sink)
  {
    HashMap<String, Serializable> data = buildGeneralData();
    addCommonFields(data);
    sink.addGeneralData(data);
  }

  private HashMap<String, Serializable> buildGeneralData()
  {
    // Profile fields are merged after event_type and type, so profile keys with those names would
    // replace them.
    Profile profile = profileProvider.buildProfile();
    HashMap<String, Serializable> data = new HashMap<>();
    data.put("event_type", "general_data_event");
    data.put("type", "sdk_engage_analytics");
    data.putAll(DeviceInfoPayload.toMap(profile));

    // Drop the profile's timestamp, time zone and consent fields
    data.remove("ts");
    data.remove("tz");
    data.remove("privacy_consent");
    return data;
  }

  @Override
  public void trackDeviceRegistered(String providerName, String errorMessage)
  {
    Map<String, Serializable> data = new HashMap<>();
    data.put("event_type", "device_registered_event");
    data.put("push_provider", providerName);
    // A null error leaves error_message out entirely, so a successful registration is the event
    // without that key.
    if (errorMessage != null) {
      data.put("error_message", errorMessage);
    }
    addCommonFields(data);
    dispatchEvent(data, "device_registered_event");
  }

  @Override
  public void trackOptIn(String errorMessage)
  {
    Map<String, Serializable> data = new HashMap<>();
    data.put("event_type", "device_opt_in_event");
    // A null errorMessage leaves error_message out rather than storing a null value.
    if (errorMessage != null) {
      data.put("error_message", errorMessage);
    }
    addCommonFields(data);
    dispatchEvent(data, "device_opt_in_event");
  }

  @Override
  public void trackOptOut(String errorMessage)
  {
    Map<String, Serializable> data = new HashMap<>();
    data.put("event_type", "device_opt_out_event");
    if (errorMessage != null) {
      data.put("error_message", errorMessage);
    }
    addCommonFields(data);
    dispatchEvent(data, "device_opt_out_event");
  }

  @Override
  public void trackResourceRequest(long loadDuration)
  {
    Map<String, Serializable> data = new HashMap<>();
    data.put("event_type", "resource_request_event");
    // Stored as a boxed Long in whatever unit the caller used; NotificationImageLoader passes an
    // elapsedRealtime difference in milliseconds.
    data.put("load_duration", loadDuration);
    addCommonFields(data);
    dispatchEvent(data, "resource_request_event");
  }

  @Override
  public void trackPushReceived(RemoteMessage message)
  {
    // All three push methods share the same event type and differ only in the state field.
    trackPushNotification("received", message);
  }

  @Override
  public void trackPushPresented(RemoteMessage message)
  {
    trackPushNotification("presented", message);
  }

  @Override
  public void trackPushClicked(RemoteMessage message)
  {
    trackPushNotification("clicked", message);
  }

  /**
   * State is one of "received", "presented" or "clicked", set by the three trackPush methods above.
   * Message must be non-null.
   */
  void trackPushNotification(String state, RemoteMessage message)
  {
    Map<String, Serializable> data = new HashMap<>();
    data.put("event_type", "push_notification_event");
    // A null message fails here on the caller's thread, before anything is queued.
    data.put("push_id", message.getId());
    data.put("state", state);
    addCommonFields(data);
    dispatchEvent(data, "push_notification_event");
  }

  @Override
  public void trackRemoteMessageDecodedMap()
  {
    // Steps without extra data pass null, and trackIntegrationStep then omits extra_info.
    trackIntegrationStep("remote_message_decoded_map", null);
  }

  @Override
  public void trackRemoteMessageDecodedString()
  {
    trackIntegrationStep("remote_message_decoded_string", null);
  }

  @Override
  public void trackRemoteMessagePresented()
  {
    trackIntegrationStep("remote_message_presented", null);
  }

  @Override
  public void trackPushProviderAdded(PushProvider pushProvider)
  {
    Map<String, Serializable> map = new HashMap<>();
    // The provider name and token go inside extra_info as a nested map, not as top-level event
    // fields.
    map.put("push_provider", pushProvider.getName());
    map.put("push_provider_token", pushProvider.getToken());
    trackIntegrationStep("push_provider_added", map);
  }

  @Override
  public void trackUserAdded()
  {
    trackIntegrationStep("user_added", null);
  }

  @Override
  public void trackUserAddressAdded()
  {
    trackIntegrationStep("user_address_added", null);
  }

  @VisibleForTesting
  void trackIntegrationStep(String integrationStep, Map<String, Serializable> extraInfo)
  {
    Map<String, Serializable> data = new HashMap<>();
    data.put("event_type", "engage_integration_event");
    data.put("integration_step", integrationStep);
    // A null map and an empty map both skip extra_info. Copying into a HashMap makes the stored
    // value Serializable whatever Map type the caller passed.
    if (extraInfo != null && !extraInfo.isEmpty()) {
      data.put("extra_info", new HashMap<>(extraInfo));
    }
    addCommonFields(data);
    dispatchEvent(data, "engage_integration_event");
  }

  @Override
  public void trackSchedulerTriggered(String action, long triggeringHour)
  {
    Map<String, Serializable> data = new HashMap<>();
    data.put("event_type", "scheduler_triggered_event");
    data.put("action_triggered", action);
    // Only the hour string from DateUtils.formatHour is stored, not the raw long.
    data.put("triggering_hour", DateUtils.formatHour(triggeringHour));
    addCommonFields(data);
    dispatchEvent(data, "scheduler_triggered_event");
  }

  private void dispatchEvent(final Map<String, Serializable> data, final String eventType)
  {
    final ConfigSnapshot serverConfig = configProvider.getConfig();
    // Events are dropped silently when the analytics stage is off, or when V2 is on and the type
    // is in the disabled topics; without V2 the topic list is ignored.
    if (!EngageStages.analyticsStage.isEnabled() ||
        (serverConfig.isV2Enabled() && serverConfig.getDisabledTopics().contains(eventType))) {
      return;
    }

    final boolean realTime;

    // In development every event except request_performed_event goes out in real time. Otherwise
    // the server's real-time list decides, which EngageSdkConfig defaults to
    // push_notification_event alone when the server sends none.
    if (InLocoEngagementOptions.getInstance(CoreContext.getContext()).isDevelopmentEnvironment()) {
      realTime = !eventType.equals("request_performed_event");
    }
    else {
      realTime = serverConfig.getRealTimeEvents().contains(eventType);
    }

    // realTime is decided on the caller's thread; building the entry and handing it to the
    // dispatcher happen on the background pool.
    Task.builder()
        .setScheduler(ThreadPools.getBackgroundPool())
        .addStep(new ThrowingRunnable() {
          @Override
          public void run()
          {
            // Every caller runs addCommonFields first, which stores event_timestamp as a long, so
            // this cast always finds a Long.
            EventEntry eventEntry = new EventEntry(
                (Long) data.get("event_timestamp"),
                data, eventType
            );
            if (realTime) {
              eventDispatcher.sendRecord(eventEntry);
            }
            else {
              eventDispatcher.uploadRecord(eventEntry);
            }
          }
        })
        .setOnFailure(new ErrorHandler() {
          @Override
          public void handle(Throwable throwable)
          {
            // Only failures accepted by CommunicationException.isReportable call stop, which
            // disables the dispatcher and cancels the periodic task.
            if (CommunicationException.isReportable(throwable)) {
              stop();
            }
          }
        })
        .setExceptionHandler(EngageStages.analyticsStage)
        .buildAndStart();
  }

  private void addCommonFields(Map<String, Serializable> data)
  {
    // Each call builds a new profile; sdt and event_timestamp are the same instant in two forms,
    // an ISO 8601 string and epoch milliseconds.
    Profile profileData = profileProvider.buildProfile();
    long eventTs = profileData.getTimestamp();
    data.put("sdt", DateUtils.formatIso8601(
        new Date(eventTs)));
    data.put("event_timestamp", eventTs);
    data.put("event_time_zone", profileData.getTimeZone());
    data.put("sdk_code_version", profileData.getSdkCodeVersion());
    // Converted to a string whatever type the profile returns.
    data.put("os_version", String.valueOf(profileData.getOsVersion()));
    // Read from a static field, so all events created during the same session share this value.
    data.put("app_session_id", AppSession.sessionId);
    // A new random UUID per call, so dispatching the same logical event twice yields two distinct
    // ids.
    data.put("event_id", UUID.randomUUID().toString());
    data.put("mad_id", profileData.getAdvertisingId());
  }
  // endregion

  @Override
  public void uncaughtException(Thread thread, Throwable throwable)
  {
    logger.logError(logTag, throwable, EngageStages.analyticsStage);
    stop();
  }

  @Override
  public void onResponseInfo(Context context, RequestRecord record)
  {
    // Called by the DataRequestor registered in initComponents for each request it performs.
    trackRequestPerformed(record);
  }

  /**
   * The setters do no checks; the constructor dereferences configProvider and privacyManager, so
   * both must be set before build.
   */
  public static class EngageAnalyticsTrackerBuilder {

    private Context context;
    private Logger logger;
    private ProfileRequest profileProvider;
    private EngageConfigSource configProvider;
    private Signer signer;
    private ConfigProvider privacyManager;

    public EngageAnalyticsTrackerBuilder setContext(Context context)
    {
      this.context = context;
      return this;
    }

    public EngageAnalyticsTrackerBuilder setLogger(Logger logger)
    {
      this.logger = logger;
      return this;
    }

    public EngageAnalyticsTrackerBuilder setProfileProvider(ProfileRequest profileProvider)
    {
      this.profileProvider = profileProvider;
      return this;
    }

    public EngageAnalyticsTrackerBuilder setConfigProvider(EngageConfigSource configProvider)
    {
      this.configProvider = configProvider;
      return this;
    }

    public EngageAnalyticsTrackerBuilder setSigner(Signer signer)
    {
      this.signer = signer;
      return this;
    }

    public EngageAnalyticsTrackerBuilder setPrivacyManager(ConfigProvider privacyManager)
    {
      this.privacyManager = privacyManager;
      return this;
    }

    public EngageAnalyticsTracker build()
    {
      return new EngageAnalyticsTracker(this);
    }
  }
}
