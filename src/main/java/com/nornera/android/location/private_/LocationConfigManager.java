/*
 * Keeps the location SDK's remote configuration. It loads the stored LocationSdkConfig2 at
 * construction, serves typed views of it through the LocationSettings getters, and refreshes it
 * from the server on a timer. fetchConfig starts one PeriodicTimer whose ticks request the config
 * through LocationApi; a success parses and persists the config, rebuilds currentConfig and
 * notifies listeners. The timer interval then follows the outcome, normal after a success and
 * backoff after an error. The last tick time and the last failure flag live in shared preferences,
 * so the schedule survives a restart, and reset stops the timer and clears the stored config.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.network.AppsSettings;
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
import com.nornera.android.location.LocationApi;
import com.nornera.android.location.LocationComponentConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationConfigManager
	implements LocationSettings
{
	
	private static final String logTag = LogTags.getTag(LocationSettings.class);
	
	@VisibleForTesting
	LocationSdkConfig2 sdkConfig;
	
	@VisibleForTesting
	PeriodicTimer configUpdater;
	private Logger logger;
	private TimeProvider timeProvider;
	private Signer signer;
	private LocationApi locationApi;
	private ConfigProvider configProvider;
	/**
	 * Snapshot built by sdkConfig.toConfig; every getter reads it, and handleConfigResponse
	 * replaces it after each successful parse.
	 */
	private LocationSdkConfig currentConfig;
	/**
	 * Process-wide cache for isEnabled; null means the value is not yet computed.
	 */
	private static Boolean enabled;
	
	private LocationConfigManager(LocationConfigManagerBuilder locationConfigManagerBuilder)
	{
		CoreContext.setContext(locationConfigManagerBuilder.context);
		
		sdkConfig = new LocationSdkConfig2(locationConfigManagerBuilder.context);
		currentConfig = sdkConfig.toConfig();
		logger = locationConfigManagerBuilder.logger;
		timeProvider = locationConfigManagerBuilder.timeProvider;
		signer = locationConfigManagerBuilder.signer;
		locationApi = locationConfigManagerBuilder.locationApi;
		configProvider = locationConfigManagerBuilder.configProvider;
	}
	
	@Override
	public boolean fetchConfig(@Nullable final Callback<byte[]> callback)
	{
		// Only one timer runs at a time. A repeat call returns false until reset cancels and
		// clears the timer.
		if (configUpdater != null) {
			return false;
		}
		
		// The timer starts from the last persisted tick time, with the backoff interval if the
		// previous request failed and the normal interval otherwise.
		configUpdater = new PeriodicTimer(getLastUpdateTimestamp(), getNextUpdateDelay(), new TimerListener()
		{
			@Override
			public void onTick(long schedulePointMillis)
			{
				// The tick time is stored before the request, so a failed request still counts as
				// the last update.
				saveLastUpdateTimestamp(schedulePointMillis);
				// Captures this tick's timer so the callbacks can tell whether it is still the
				// current one.
				final PeriodicTimer timer = configUpdater;
				locationApi.requestConfig(new Callback<byte[]>()
				{
					@Override
					public void onSuccess(byte[] data)
					{
						// Drops late responses: after reset the field is null, and after a new
						// fetchConfig it holds another timer, so a stale response cannot overwrite
						// the config or reschedule.
						if (configUpdater == null || configUpdater != timer) {
							return;
						}
						saveLastUpdateFailed(false);
						handleConfigResponse(data, callback);
						// Later ticks use the normal interval after a success and the backoff
						// interval after an error.
						configUpdater.setInterval(getDefaultCacheTime());
					}
					
					@Override
					public void onError(CommunicationException error)
					{
						if (configUpdater == null || configUpdater != timer) {
							return;
						}
						saveLastUpdateFailed(true);
						configUpdater.setInterval(getFailureCacheTime());
						if(callback != null) {
							callback.onError(error);
						}
					}
				});
			}
			
			@Override
			public void onError(Throwable error)
			{
				onFailure(error, callback);
			}
		});
		configUpdater.start();
		return true;
	}
	
	@VisibleForTesting
	void handleConfigResponse(byte[] data, Callback<byte[]> callback)
	{
		try {
			// The body is decoded with the platform default charset and must be a JSON object;
			// anything else throws JSONException and goes to onFailure.
			final JSONObject rawConfig = new JSONObject(new String(data));
			sdkConfig.parseFromJSON(rawConfig);
			sdkConfig.lastUploadTime = System.currentTimeMillis();
			// currentConfig is rebuilt before updateServerTime and setRemoteOptOut, because both
			// of them read it.
			currentConfig = sdkConfig.toConfig();
			updateServerTime();
			// An exception thrown by any of these steps skips the remaining ones, including the
			// success callback.
			sdkConfig.save(CoreContext.getContext());
			if(configProvider != null) {
				configProvider.setRemoteOptOut(currentConfig.getOptOut());
			}
			LocationComponentConfig.notifyConfigUpdated();
			if (callback != null) {
				callback.onSuccess(data);
			}
		} catch (JSONException | SerializationException e) {
			onFailure(e, callback);
		}
	}
	
	private void updateServerTime()
	{
		ConfigSnapshot analyticsConfig = currentConfig.getLocationAnalyticsConfig();
		// The time provider gets the server time only when the response carried an analytics section.
		if (analyticsConfig != null) {
			long serverTimestamp = analyticsConfig.getServerTimestamp();
			timeProvider.setServerTime(serverTimestamp);
		}
	}
	
	@Override
	public void onFailure(Throwable error, Callback<byte[]> callback)
	{
		logger.logError(logTag, error, LogCategory.configStage, false);
		if (callback != null) {
			callback.onError(new WrappedException(error));
		}
	}
	
	@Override
	public ConfigSnapshot getLocationAnalyticsConfig()
	{
		return currentConfig.getLocationAnalyticsConfig();
	}
	
	@Override
	public ScanConfig getScanConfig()
	{
		return currentConfig.getScanConfig();
	}
	
	@Override
	public ServiceConfig getServiceConfig()
	{
		return currentConfig.getServiceConfig();
	}
	
	@Override
	public AppsSettings getUserApplicationsConfig()
	{
		return currentConfig.getUserApplicationsConfig();
	}
	
	@Override
	public VisitManagerConfig getVisitManagerConfig()
	{
		return currentConfig.getVisitManagerConfig();
	}
	
	@Override
	public EnvironmentDetectorConfig getEnvironmentDetectorConfig()
	{
		return currentConfig.getEnvironmentDetectorConfig();
	}
  
  @Override
  public long getSessionUpdateInterval()
  {
    return currentConfig.getSessionUpdateInterval();
  }
	
	@Override
	public boolean isOptedOut()
	{
		return currentConfig.getOptOut();
	}
	
	@VisibleForTesting
	SharedPrefsManager.PreferenceStore getPreferences()
	{
		// The store name and the keys below together locate the saved schedule; changing either
		// loses it.
		return SharedPrefsManager.getInstance(CoreContext.getContext()).getPreferences("com.nornera.android.core.config.CyclicReloader");
	}
	
	@VisibleForTesting
	long getNextUpdateDelay()
	{
		boolean lastUpdateFailed = getPreferences().getBooleanOrDefault("LocationConfigHandlerLAST_UPDATE_FAILED", false);
		// If the previous request failed, the next delay is sdkConfig.backoffInterval instead of
		// successUploadInterval.
		return lastUpdateFailed ? getFailureCacheTime() : getDefaultCacheTime();
	}
	
	private long getDefaultCacheTime()
	{
		// The fallbacks apply only while sdkConfig is null: one day normally, two hours after a
		// failure.
		return (sdkConfig != null) ? sdkConfig.successUploadInterval : TimedConfig.ONE_DAY_MS;
	}
	
	private long getFailureCacheTime()
	{
		return (sdkConfig != null) ? sdkConfig.backoffInterval : TimedConfig.TWO_HOURS_MS;
	}
	
	private long getLastUpdateTimestamp()
	{
		return getPreferences().getLongOrDefault("LocationConfigHandlerLAST_UPDATE_TIMESTAMP", 0L);
	}
	
	private void saveLastUpdateTimestamp(long timestamp)
	{
		getPreferences().putLong("LocationConfigHandlerLAST_UPDATE_TIMESTAMP", timestamp).commit();
	}
	
	@VisibleForTesting
	void saveLastUpdateFailed(boolean failed)
	{
		getPreferences().putBoolean("LocationConfigHandlerLAST_UPDATE_FAILED", failed).commit();
	}
	
	@Override
	@VisibleForTesting
	public void reset()
	{
		if (configUpdater != null) {
			configUpdater.stop();
			configUpdater = null;
		}
		
		// Clearing sdkConfig does not rebuild currentConfig, so the getters keep returning the
		// previous snapshot until the next successful fetch.
		sdkConfig.clear(CoreContext.getContext());
	}
	
	public static boolean isEnabled(Context context)
	{
		// Computed once per process from the stored config; later calls return the cached value
		// even if the config changes.
		if (enabled == null) {
			LocationSdkConfig2 config = new LocationSdkConfig2(context);
			try {
				enabled = config.toConfig().getServiceConfig().isForegroundServiceEnabled();
			} catch (Throwable t) {
				enabled = false;
				config.resetDefaults();
			}
		}
		return enabled;
	}
	
	public static class LocationConfigManagerBuilder
	{
		private Context context;
		private Logger logger;
		private TimeProvider timeProvider;
		private Signer signer;
		private LocationApi locationApi;
		private ConfigProvider configProvider;
		
		public LocationConfigManagerBuilder setContext(Context context)
		{
			this.context = context;
			return this;
		}
		
		public LocationConfigManagerBuilder setLogger(Logger logger)
		{
			this.logger = logger;
			return this;
		}
		
		public LocationConfigManagerBuilder setTimeProvider(TimeProvider timeProvider)
		{
			this.timeProvider = timeProvider;
			return this;
		}

		public LocationConfigManagerBuilder setSigner(Signer signer)
		{
			this.signer = signer;
			return this;
		}
		
		public LocationConfigManagerBuilder setLocationApi(LocationApi locationApi)
		{
			this.locationApi = locationApi;
			return this;
		}
		
		public LocationConfigManagerBuilder setConfigProvider(ConfigProvider configProvider)
		{
			this.configProvider = configProvider;
			return this;
		}
		
		public LocationConfigManager build()
		{
			return new LocationConfigManager(this);
		}
	}
}
