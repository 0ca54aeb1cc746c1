/*
 * Holds the engagement SDK config: the constructor loads the stored config, and fetchConfig starts
 * a single PeriodicTimer that fetches fresh bytes from the remote source on each tick. A
 * successful response is parsed into EngageSdkConfigStore, rebuilt into an EngageSdkConfig, saved,
 * passed to the time provider and privacy manager, and switches the timer to the success interval;
 * a network error switches it to the backoff interval. The last tick time and the last failure
 * flag live in shared preferences, so after a restart the first interval follows the previous
 * outcome. reset stops the timer and clears the store, which lets fetchConfig start again.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.network.Callback;
import com.nornera.android.core.network.CommunicationException;
import com.nornera.android.core.network.ConfigProvider;
import com.nornera.android.core.network.ConfigSnapshot;
import com.nornera.android.core.network.PeriodicTimer;
import com.nornera.android.core.network.SerializationException;
import com.nornera.android.core.network.SharedPrefsManager;
import com.nornera.android.core.network.Signer;
import com.nornera.android.core.network.TimeProvider;
import com.nornera.android.core.network.TimedConfig;
import com.nornera.android.core.network.TimerListener;
import com.nornera.android.core.network.WrappedException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the Engage SDK configuration.
 * <p>
 * This handles the cyclic reload of engage config from other methods calls.
 */
public class EngageConfigManager implements EngageConfigSource {

  private static final String logTag = LogTags.getTag(EngageConfigManager.class);

  private final Logger logger;
  private final ConfigProvider privacyManager;
  private final TimeProvider timeProvider;
  private final Signer signer;
  private final RequestApi remoteSource;

  @VisibleForTesting
  public PeriodicTimer fetcher;
  @VisibleForTesting
  EngageSdkConfig config;

  @VisibleForTesting
  EngageSdkConfigStore configStore;

  private EngageConfigManager(EngageConfigManagerBuilder builder) {
    CoreContext.setContext(builder.context);
    configStore = new EngageSdkConfigStore(builder.context);
    // Read synchronously, so getConfig returns the persisted or default values before any fetch
    // completes.
    config = configStore.buildEngageSdkConfig();
    logger = builder.logger;
    timeProvider = builder.timeProvider;
    signer = builder.signer;
    remoteSource = builder.remoteSource;
    privacyManager = builder.privacyManager;
  }

  /**
   * Starts the reload cycle once; later calls return false until reset() clears fetcher.
   */
  @Override
  public boolean fetchConfig(final Callback<byte[]> callback)
  {
    // Return false if the reload was already started
    if (fetcher != null) {
      return false;
    }
    // The first interval follows the last outcome: if the stored failure flag is true it is the
    // backoff interval, otherwise the success interval.
    fetcher = new PeriodicTimer(readLastUpdateTimestamp(), getUpdateInterval(), new TimerListener() {
      @Override
      public void onTick(long currentTime)
      {
        // Saved before the request, so the tick counts as an attempt even if the fetch never
        // returns.
        saveLastUpdateTimestamp(currentTime);
        remoteSource.fetchEngageConfig(new Callback<byte[]>() {
          @Override
          public void onSuccess(byte[] data)
          {
            saveLastUpdateFailed(false);
            parseConfigResponse(data, callback);
            // The null check covers a reset that cleared fetcher while the request was in flight.
            if (fetcher != null) {
              fetcher.setInterval(getSuccessInterval());
            }
          }

          @Override
          public void onError(CommunicationException e)
          {
            saveLastUpdateFailed(true);
            // After a network error the next attempt uses the stored retry interval.
            if (fetcher != null) {
              fetcher.setInterval(getBackoffInterval());
            }
            if (callback != null) {
              callback.onError(e);
            }
          }
        });
      }

      @Override
      public void onError(Throwable throwable)
      {
        // Errors from the timer itself take the same path as parse failures: they are logged and
        // reported to the callback as a WrappedException.
        onFailure(throwable, callback);
      }
    });
    fetcher.start();
    return true;
  }

  // Parse the bytes to JSON and save the data to preferences.
  //If there is an error trigger callback onError.
  @VisibleForTesting
  void parseConfigResponse(byte[] data, Callback<byte[]> callback)
  {
    JSONObject dataObject;

    try {
      // new String(data) decodes with the platform default charset.
      dataObject = new JSONObject(new String(data));
      // If parsing throws, config is not rebuilt and the callback gets onError instead of
      // onSuccess.
      configStore.parseFromJSON(dataObject);
      configStore.lastUploadTime = System.currentTimeMillis();
      config = configStore.buildEngageSdkConfig();
      // Runs after config is rebuilt, so the server timestamp comes from the new response.
      syncConfigTimeout();
      configStore.save(CoreContext.getContext());
      // The privacy manager is optional; without one the remote opt-out flag is only kept in
      // config.
      if(privacyManager != null){
        privacyManager.setRemoteOptOut(config.isOptOut());
      }

      if (callback != null) {
        callback.onSuccess(data);
      }
    }
    catch (JSONException | SerializationException e) {
      onFailure(e, callback);
    }
  }

  // Logs the throwable and reports it to the callback
  @Override
  public void onFailure(Throwable throwable, Callback<byte[]> callback)
  {
    logger.logError(logTag, throwable, EngageStages.sdkStage, false);
    if (callback != null) {
      callback.onError(new WrappedException(throwable));
    }
  }

  @Override
  @VisibleForTesting
  public void reset()
  {
    if (fetcher != null) {
      fetcher.stop();
      fetcher = null;
    }
    // Clears the persisted config but not the in-memory config or the preference keys, so the next
    // fetchConfig still reads the old timestamp and failure flag.
    configStore.clear(CoreContext.getContext());
  }

  @Override
  public ConfigSnapshot getConfig()
  {
    return config.getEngageAnalyticsConfig();
  }

  @Override
  public boolean isOptOut()
  {
    return config.isOptOut();
  }

  @VisibleForTesting
  SharedPrefsManager.PreferenceStore createConfigStorage()
  {
    // This preference store holds only the last-update timestamp and the failure flag.
    return SharedPrefsManager.getInstance(CoreContext.getContext())
        .getPreferences("com.nornera.android.core.config.CyclicReloader");
  }

  @VisibleForTesting
  long getUpdateInterval()
  {
    if (createConfigStorage().getBooleanOrDefault(LAST_UPDATE_FAILED, false)) {
      return getBackoffInterval();
    }
    return getSuccessInterval();
  }

  private long getSuccessInterval()
  {
    // The constant fallbacks apply only when configStore is null; otherwise the store's interval
    // is used.
    return configStore != null ? configStore.successUploadInterval : TimedConfig.ONE_DAY_MS;
  }

  private long getBackoffInterval()
  {
    return configStore != null ? configStore.backoffInterval : TimedConfig.TWO_HOURS_MS;
  }

  private long readLastUpdateTimestamp()
  {
    return createConfigStorage().getLongOrDefault(LAST_UPDATE_TIMESTAMP, 0L);
  }

  private void saveLastUpdateTimestamp(long lastUpdateTimestamp)
  {
    createConfigStorage().putLong(LAST_UPDATE_TIMESTAMP, lastUpdateTimestamp).commit();
  }

  @VisibleForTesting
  void saveLastUpdateFailed(boolean failed)
  {
    createConfigStorage().putBoolean(LAST_UPDATE_FAILED, failed).commit();
  }

  private static final String LAST_UPDATE_TIMESTAMP
      = "EngagementConfigHandlerLAST_UPDATE_TIMESTAMP";
  private static final String LAST_UPDATE_FAILED
      = "EngagementConfigHandlerLAST_UPDATE_FAILED";

  private void syncConfigTimeout()
  {
    // Pushes the server timestamp from the freshly built analytics config to the time provider.
    ConfigSnapshot engageConfig = config.getEngageAnalyticsConfig();
    if (engageConfig != null) {
      long time = engageConfig.getServerTimestamp();
      timeProvider.setServerTime(time);
    }
  }

  /**
   * Nothing is validated at build. The constructor uses context at once; logger, timeProvider and
   * remoteSource are first used when a fetch runs or fails.
   */
  public static class EngageConfigManagerBuilder {

    private Context context;
    private Logger logger;
    private ConfigProvider privacyManager;
    private TimeProvider timeProvider;
    private RequestApi remoteSource;
    private Signer signer;

    public EngageConfigManagerBuilder setContext(Context context)
    {
      this.context = context;
      return this;
    }

    public EngageConfigManagerBuilder setLogger(Logger logger)
    {
      this.logger = logger;
      return this;
    }

    public EngageConfigManagerBuilder setPrivacyManager(ConfigProvider privacyManager)
    {
      this.privacyManager = privacyManager;
      return this;
    }

    public EngageConfigManagerBuilder setSigner(Signer signer)
    {
      this.signer = signer;
      return this;
    }

    public EngageConfigManagerBuilder setTimeProvider(TimeProvider timeProvider)
    {
      this.timeProvider = timeProvider;
      return this;
    }

    public EngageConfigManagerBuilder setRemoteSource(RequestApi remoteSource)
    {
      this.remoteSource = remoteSource;
      return this;
    }

    /**
     * Creates a new instance of {@link EngageConfigManager}
     *
     * @return the new instance of {@link EngageConfigManager}
     */
    public EngageConfigManager build()
    {
      return new EngageConfigManager(this);
    }
  }
}
