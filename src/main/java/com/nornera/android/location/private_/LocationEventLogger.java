/*
 * Turns the analytics callbacks into flat key-value maps, adds common fields on a background
 * thread, and hands each event to a DataController either to send at once or to queue for upload.
 * The controller is built once, on first use, from the analytics config, and then reused; start
 * builds it if needed and enables it. Here consent only decides whether the advertising id is
 * attached, and the forced flag travels with each record to the controller. Most tracker callbacks
 * do nothing.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.network.ConfigProvider;
import com.nornera.android.core.network.ConfigSnapshot;
import com.nornera.android.core.network.DataController;
import com.nornera.android.core.network.DataRequestor;
import com.nornera.android.core.network.DatabaseManager;
import com.nornera.android.core.network.EventEntry;
import com.nornera.android.core.network.RecordSerializer;
import com.nornera.android.core.network.RequestConfig;
import com.nornera.android.core.network.RequestRecord;
import com.nornera.android.core.network.ResponseInfoListener;
import com.nornera.android.core.network.SignErrorListener;
import com.nornera.android.core.network.Signer;
import com.nornera.android.core.network.SqliteEventQueue;
import com.nornera.android.core.network.Task;
import com.nornera.android.core.network.ThreadPools;
import com.nornera.android.core.network.ThrowingRunnable;
import com.nornera.android.core.network.TimeProvider;
import com.nornera.android.core.profile.Profile;
import com.nornera.android.location.InLocoOptions;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.models.SerializableAddress;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The location analytics tracker: the events of LocationSdkConfig's lists (data collection status,
 * privacy, health, custom events, user and screen sessions) go to the analytics endpoint through a
 * DataController. The "minimal" events (ForcedEvents) are sent whatever the consent state, as they
 * report it; the rest follow the consent of the ConfigProvider.
 */
public class LocationEventLogger
    implements LocationTracker, Thread.UncaughtExceptionHandler
{

  /**
   * Log tag for the errors logged from signing, storage and the background tasks.
   */
  private static final String TAG = LogTags.getTag(LocationEventLogger.class);

  private final Context context;
  private final LocationSettings locationSettings;
  private final Logger logger;
  private final TimeProvider timeProvider;
  private final Signer signer;
  private final Profile profile;
  private final ConfigProvider configProvider;

  /**
   * Null until first use. Once built it is never rebuilt, so later analytics config changes reach
   * only the per-event lookups in track.
   */
  private DataController dataController;

  /**
   * Copies the builder's fields. Context and location settings are later read without null checks,
   * so the builder must have both set.
   */
  private LocationEventLogger(Builder builder)
  {
    CoreContext.setContext(builder.context);
    this.context = builder.context;
    this.locationSettings = builder.locationSettings;
    this.logger = builder.logger;
    this.timeProvider = builder.timeProvider;
    this.signer = builder.signer;
    this.profile = builder.profileManager;
    this.configProvider = builder.configProvider;
  }

  // Upload -------------------------------------------------------------------------------------

  /**
   * Builds the upload pipeline from the analytics config and starts its periodic upload.
   */
  @Override
  public synchronized void start()
  {
    // Calling start again only re-enables the same controller.
    getDataController().setEnabled(true);
  }

  /**
   * Synchronized on the same monitor as start, so start and several background track tasks cannot
   * build two controllers.
   */
  private synchronized DataController getDataController()
  {
    if (dataController == null)
    {
      // The config is read once here for the database, size limits and connectivity check. track
      // reads it again for each event for the forced and real-time lists.
      ConfigSnapshot config = locationSettings.getLocationAnalyticsConfig();
      // Passing this as the handler sends failures reported here to uncaughtException, which logs
      // them.
      DatabaseManager databaseManager = new DatabaseManager(context, config.getDatabaseName(), null,
          config.getDatabaseVersion(), this);
      // The queue is bounded both by row count and by byte size, both taken from the config.
      SqliteEventQueue storage = new SqliteEventQueue.Builder()
          .setMaxEntries(config.getMaxDatabaseRows())
          .setMaxBytes(config.getMaxFileSize())
          .setDatabaseManager(databaseManager)
          .build();
      DataRequestor requestor = new DataRequestor.Builder()
          .setContext(context)
          .setErrorParser(new RequestConfig())
          .setSigner(signer)
          .setSignErrorListener(new SignErrorListener()
          {
            @Override
            public void onError(Throwable throwable)
            {
              logger.logError(TAG, throwable, LogCategory.analyticsStage, false);
            }
          })
          .setResponseInfoListener(new ResponseInfoListener()
          {
            @Override
            public void onResponseInfo(Context context, RequestRecord record)
            {
            }
          })
          .setConnectivityCheckEnabled(config.isConnectivityCheckEnabled())
          .build();
      // The same ConfigProvider that decides on the advertising id in track is also the
      // controller's privacy source.
      dataController = new DataController.Builder()
          .setContext(context)
          .setConfig(config)
          .setStorage(storage)
          .setProcessor(new RecordSerializer())
          .setRequestor(requestor)
          .setExceptionHandler(this)
          .setPrivacy(configProvider)
          .build();
    }
    return dataController;
  }

  /**
   * Adds the common fields and stores or sends the event, on a background thread (the profile
   * reads the advertising id, which must not happen on the main thread).
   */
  private void track(final String eventType, final Map<String, Serializable> values)
  {
    // Checked on the caller's thread, so when the analytics stage is disabled no background task
    // is started at all.
    if (!LogCategory.analyticsStage.isEnabled())
    {
      return;
    }
    Task.builder()
        .setScheduler(ThreadPools.getBackgroundPool())
        .addStep(new ThrowingRunnable()
        {
          @Override
          public void run()
          {
            // Read inside the task, so each event uses the config current when the task runs
            // rather than when it was tracked.
            ConfigSnapshot config = locationSettings.getLocationAnalyticsConfig();
            // A copy, so the common fields are added without changing the caller's map. Common
            // keys overwrite keys of the same name in values.
            Map<String, Serializable> data = new HashMap<String, Serializable>(values);
            // One timestamp serves both event_timestamp and the EventEntry, so the two always
            // agree.
            long timestamp = timeProvider.getCurrentTime();
            data.put("event_type", eventType);
            data.put("event_timestamp", timestamp);
            data.put("event_time_zone", timeProvider.getTimeZoneId());
            // A fresh random id per event, so the same event tracked twice gives two distinct
            // records.
            data.put("event_id", UUID.randomUUID().toString());
            data.put("sdk_code_version", profile.getSdkCodeVersion());
            data.put("os_version", String.valueOf(profile.getOsVersion()));
            // Events forced past the privacy check go without the advertising id while data
            // collection is not allowed.
            if (configProvider == null || configProvider.isEnabled())
            {
              data.put("mad_id", profile.getAdvertisingId());
            }
            EventEntry entry = new EventEntry(timestamp, data, eventType);
            // Example: with forced events [privacy_event] and real-time events [health_event], a
            // privacy_event is forced and queued, a health_event is sent at once and not forced,
            // and a custom_event is queued and not forced. A null list counts as empty.
            boolean forced = config.getForcedEvents() != null && config.getForcedEvents().contains(eventType);
            // In the development environment every event is sent at once, whatever the real-time
            // list says.
            boolean realTime = InLocoOptions.getInstance(context).isDevelopmentEnvironment()
                || (config.getRealTimeEvents() != null && config.getRealTimeEvents().contains(eventType));
            if (realTime)
            {
              // sendRecord delivers at once and uploadRecord queues for the periodic upload; both
              // get the forced flag.
              getDataController().sendRecord(entry, forced);
            }
            else
            {
              getDataController().uploadRecord(entry, forced);
            }
          }
        })
        .setExceptionHandler(LogCategory.analyticsStage)
        .buildAndStart();
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex)
  {
    // Also receives failures from the controller and the database, since both are given this
    // handler.
    logger.logError(TAG, ex, LogCategory.analyticsStage);
  }

  // Analytics events ---------------------------------------------------------------------------

  @Override
  public void onEventTracked(String name, Map<String, String> eventMap)
  {
    Map<String, Serializable> data = new HashMap<String, Serializable>();
    data.put("event_name", name);
    // With a null eventMap the properties key is left out rather than set to null; otherwise it
    // holds a copy of the map.
    if (eventMap != null)
    {
      data.put("properties", new HashMap<String, String>(eventMap));
    }
    track("custom_event", data);
  }

  @Override
  public void onDataCollectionDisabledEvent(DataCollectionDisabledEvent event)
  {
    // Each of these converts its event with its own mapper and tracks it under a fixed event type
    // string.
    track("data_collection_disabled_event", new PersistedCollectionEvent(event).toMap());
  }

  @Override
  public void onPrivacyEvent(PrivacyEvent event)
  {
    track("privacy_event", new PrivacyEventJson(event).toMap());
  }

  @Override
  public void onHealthEvent(HealthEvent event)
  {
    track("health_event", new HealthEventJson(event).toMap());
  }

  /**
   * A finished user session.
   */
  @Override
  public void onUserSessionEnded(UserSession session)
  {
    Map<String, Serializable> data = new HashMap<String, Serializable>();
    data.put("session_id", session.getId());
    // Start and end times are copied as the session holds them; no duration is computed here.
    data.put("session_start_time", session.getStartTime());
    data.put("session_end_time", session.getEndTime());
    track("user_session_event", data);
  }

  /**
   * A finished screen view within a user session.
   */
  @Override
  public void onScreenSessionEnded(UserSession screenSession, UserSession session)
  {
    Map<String, Serializable> data = new HashMap<String, Serializable>();
    // The screen session's id is used as the screen name, and session_id links the view to the
    // enclosing user session.
    data.put("screen_name", screenSession.getId());
    data.put("screen_start_time", screenSession.getStartTime());
    data.put("screen_end_time", screenSession.getEndTime());
    data.put("session_id", session.getId());
    track("screen_view_event", data);
  }

  // Reports that are not analytics events of the location SDK ---------------------------------

  @Override
  public void onStarted()
  {
  }

  @Override
  public void onFirstOpening()
  {
  }

  @Override
  public void onCancelled()
  {
  }

  @Override
  public void onStopped()
  {
  }

  @Override
  public void onStatusChanged(int status)
  {
  }

  @Override
  public void onLocationResolved(Location location, SerializableAddress currentAddress)
  {
  }

  @Override
  public void onWifiScanEvent(WifiScanEvent event)
  {
  }

  @Override
  public void onLocationError(LocationError error)
  {
  }

  @Override
  public void onMobileNetworkScanEvent(MobileNetworkScanEvent event)
  {
  }

  @Override
  public void onDetectionEvent(@NonNull DetectionEvent event)
  {
  }

  @Override
  public void onBatteryEvent(BatteryEvent event)
  {
  }

  @Override
  public void onEventReceived(RequestRecord data)
  {
  }

  @Override
  public void onIrregularPowerMode(String powerMode)
  {
  }

  @Override
  public void onDelayedEvent(String type, long delay)
  {
  }

  @Override
  public void onSettingsChanged(SettingsChangedEvent settingsChangedEvent)
  {
  }

  @Override
  public void onLocationUpdateEvent(LocationUpdateEvent event)
  {
  }

  @Override
  public void onWifiScanResultsEvent(WifiScanResultsEvent event)
  {
  }

  @Override
  public void recordHistorySize(int size)
  {
  }

  /**
   * These typed track overloads are empty; only the private track(String, Map) records anything.
   */
  @Override
  public void track(NetworkConnectionEvent event)
  {
  }

  @Override
  public void track(MobileNetworkScanEvent event)
  {
  }

  @Override
  public void trackError(LocationError error)
  {
  }

  /**
   * Setters with no validation. build does not check for missing fields, so a missing context or
   * settings only shows up when the logger first uses it.
   */
  public static class Builder
  {
    private Context context;
    private LocationSettings locationSettings;
    private Logger logger;
    private TimeProvider timeProvider;
    private Signer signer;
    private Profile profileManager;
    private ProfileProvider profileProvider;
    private PrefsStateProvider prefsStateProvider;
    private UserSessionDatabase userSessionDatabase;
    private ConfigProvider configProvider;

    public Builder setContext(Context context)
    {
      this.context = context;
      return this;
    }

    public Builder setLocationSettings(LocationSettings locationSettings)
    {
      this.locationSettings = locationSettings;
      return this;
    }

    public Builder setLogger(Logger logger)
    {
      this.logger = logger;
      return this;
    }

    public Builder setTimeProvider(TimeProvider timeProvider)
    {
      this.timeProvider = timeProvider;
      return this;
    }

    public Builder setSigner(Signer signer)
    {
      this.signer = signer;
      return this;
    }

    public Builder setProfileManager(Profile profileManager)
    {
      this.profileManager = profileManager;
      return this;
    }

    public Builder setProfileProvider(ProfileProvider profileProvider)
    {
      this.profileProvider = profileProvider;
      return this;
    }

    public Builder setPrefsStateProvider(PrefsStateProvider prefsStateProvider)
    {
      this.prefsStateProvider = prefsStateProvider;
      return this;
    }

    public Builder setUserSessionDatabase(UserSessionDatabase userSessionDatabase)
    {
      this.userSessionDatabase = userSessionDatabase;
      return this;
    }

    public Builder setConfigProvider(ConfigProvider configProvider)
    {
      this.configProvider = configProvider;
      return this;
    }

    /**
     * Each call creates a new logger with its own lazily built controller. The logger is returned
     * as a LocationTracker, so callers see only the tracker methods.
     */
    public LocationTracker build()
    {
      return new LocationEventLogger(this);
    }
  }
}
