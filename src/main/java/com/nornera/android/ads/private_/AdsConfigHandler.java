/*
 * Keeps the ads SDK configuration: the constructor builds live settings from its preference store,
 * and fetchConfig starts one PeriodicTimer whose ticks request a new config through the
 * AdsRequester. A successful response is parsed into the store, rebuilt into the live settings,
 * pushed to the TimeProvider as server time, saved, and copied to the consent store as the remote
 * opt-out; the timer then returns to the regular interval. A failed request sets a persisted
 * failure flag and switches to the backoff interval. The last tick time and the failure flag
 * persist separately, so a new timer resumes the same schedule.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.core.AdErrorReporter;
import com.nornera.android.ads.core.AdsRequester;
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

public class AdsConfigHandler implements AdContentProvider
{
    private static final String LOG_TAG = LogTags.getTag(AdContentProvider.class);

    /**
     * Non-null only between a successful fetchConfig and reset; its presence is what blocks a
     * second timer.
     */
    @VisibleForTesting
    public PeriodicTimer configFetcher;
    @VisibleForTesting
    AdsSdkPreferences configStore;
    /**
     * Read by the accessors and replaced as a whole on each applied config, never changed in
     * place.
     */
    @VisibleForTesting
    AdsSdkConfig activeSettings;
    private Logger logger;
    private TimeProvider timeProvider;
    private Signer signer;
    private AdsRequester requester;
    private ConfigProvider privacyConsentStore;

    private AdsConfigHandler(Builder builder)
    {
        CoreContext.setContext(builder.context);

        // Stores
        this.configStore = new AdsSdkPreferences(builder.context);
        this.activeSettings = configStore.buildAdsSdkConfig();

        this.logger = builder.logger;
        this.timeProvider = builder.timeProvider;
        this.signer = builder.signer;
        this.requester = builder.requester;
        this.privacyConsentStore = builder.privacyConsentStore;
    }


    @Override
    public boolean fetchConfig(@Nullable final Callback<byte[]> callback)
    {
        // Only one timer runs per instance. A repeated call leaves the running timer and its
        // original callback in place and returns false; call reset first to restart with a new
        // callback.
        if (configFetcher != null)
        {
            return false;
        }

        this.configFetcher = new PeriodicTimer(
                getLastUpdateTimestamp(),
                getFetchInterval(),
                new TimerListener()
                {
                    @Override
                    public void onTick(long time)
                    {
                        // Saved before the request, so the timestamp passed to the next
                        // PeriodicTimer is this attempt's time, whether or not the attempt
                        // succeeds.
                        saveLastUpdateTimestamp(time);

                        requester.request(new Callback<byte[]>()
                        {
                            @Override
                            public void onSuccess(byte[] result)
                            {
                                // Cleared before applyConfig so getFetchInterval uses the regular
                                // interval on the next start, even if parsing then fails.
                                saveLastUpdateFailed(false);
                                applyConfig(result, callback);

                                // Schedule the next reload with the regular interval
                                if (configFetcher != null)
                                {
                                    // reset may have dropped the timer while the request was in
                                    // flight, hence the null check.
                                    configFetcher.setInterval(getRegularInterval());
                                }
                            }

                            @Override
                            public void onError(CommunicationException e)
                            {
                                // Persisted so that a timer created later, for example after a
                                // restart, also starts on the backoff interval through
                                // getFetchInterval.
                                saveLastUpdateFailed(true);

                                if (configFetcher != null)
                                {
                                    configFetcher.setInterval(getFailedUpdateInterval());
                                }
                                if (callback != null)
                                {
                                    callback.onError(e);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable error)
                    {
                        // Errors raised by the timer itself get the same logging and wrapping as
                        // parse failures.
                        onFailure(error, callback);
                    }
                });

        // Returns true as soon as the timer is started; results arrive later through the callback,
        // which may be null.
        configFetcher.start();
        return true;
    }


    @VisibleForTesting
    void applyConfig(byte[] data, Callback<byte[]> callback)
    {
        try
        {
            // new String(data) decodes the bytes with the platform default charset.
            JSONObject configJson = new JSONObject(new String(data));
            configStore.parseFromJSON(configJson);
            // Stamped with the local clock, separate from the server time sent to timeProvider
            // below.
            configStore.lastUploadTime = System.currentTimeMillis();
            // Rebuilt from the store after parsing, so the accessors see the new values only from
            // here on.
            activeSettings = configStore.buildAdsSdkConfig();

            // Must follow the rebuild above, because the server timestamp is read from the fresh
            // analytics config.
            updateStoredTimestamp();

            // Reached only when parsing succeeded, so a malformed response never overwrites the
            // saved config.
            configStore.save(CoreContext.getContext());

            // Propagate the opt-out setting to the privacy consent store, when there is one
            if (privacyConsentStore != null)
            {
                privacyConsentStore.setRemoteOptOut(activeSettings.isOptOut());
            }

            if (callback != null)
            {
                // The callback receives the raw response bytes, not the parsed config.
                callback.onSuccess(data);
            }
        }
        catch (JSONException | SerializationException e)
        {
            // A failure in any step above skips the remaining steps, including the success
            // callback; the callback receives a WrappedException instead.
            onFailure(e, callback);
        }
    }


    @Override
    public void onFailure(Throwable error, Callback<byte[]> callback)
    {
        // Logged under the CONFIG category with a final argument of false, whether or not a
        // callback is present.
        logger.logError(LOG_TAG, error, AdErrorReporter.CONFIG, false);

        if (callback != null)
        {
            callback.onError(new WrappedException(error));
        }
    }

    @Override
    @VisibleForTesting
    public void reset()
    {
        // Nulling the timer lets a later fetchConfig create a new one.
        if (configFetcher != null)
        {
            configFetcher.stop();
            configFetcher = null;
        }

        configStore.clear(CoreContext.getContext());
    }

    // Accessors

    @Override
    public ViewabilityConfig getViewabilityConfig()
    {
        return activeSettings.getViewabilityConfig();
    }

    @Override
    public ConfigSnapshot getAnalyticsConfig()
    {
        return activeSettings.getAnalyticsConfig();
    }

    @Override
    public boolean isOptOut()
    {
        return activeSettings.isOptOut();
    }

    // Getters/Setters for persistence

    @VisibleForTesting
    SharedPrefsManager.PreferenceStore getReloaderPreferences()
    {
        // The last tick time and the failure flag both live in this one named preference file.
        return SharedPrefsManager.getInstance(CoreContext.getContext()).getPreferences("com.nornera.android.core.config.CyclicReloader");
    }

    @VisibleForTesting
    long getFetchInterval()
    {
        // Starts from the regular interval and swaps in the backoff interval only when the
        // persisted failure flag is true; a flag that was never saved counts as false.
        long interval = getRegularInterval();
        if (getReloaderPreferences().getBooleanOrDefault("AdsConfigHandlerLAST_UPDATE_FAILED", false))
        {
            interval = getFailedUpdateInterval();
        }
        return interval;
    }

    private long getRegularInterval()
    {
        // The constructor sets configStore, so the one-day fallback applies only when the
        // package-visible field has been set to null, for example by a test.
        return (configStore != null) ? configStore.successUploadInterval : TimedConfig.ONE_DAY_MS;
    }

    private long getFailedUpdateInterval()
    {
        return (configStore != null) ? configStore.backoffInterval : TimedConfig.TWO_HOURS_MS;
    }

    private long getLastUpdateTimestamp()
    {
        // 0 when no tick has ever been saved.
        return getReloaderPreferences().getLongOrDefault("AdsConfigHandlerLAST_UPDATE_TIMESTAMP", 0L);
    }

    private void saveLastUpdateTimestamp(long lastUpdateTimestamp)
    {
        getReloaderPreferences().putLong("AdsConfigHandlerLAST_UPDATE_TIMESTAMP", lastUpdateTimestamp).commit();
    }

    @VisibleForTesting
    void saveLastUpdateFailed(boolean lastUpdateFailed)
    {
        getReloaderPreferences().putBoolean("AdsConfigHandlerLAST_UPDATE_FAILED", lastUpdateFailed).commit();
    }


    private void updateStoredTimestamp()
    {
        // Skipped when the applied config has no analytics section, which leaves the
        // TimeProvider's server time unchanged.
        ConfigSnapshot analytics = activeSettings.getAnalyticsConfig();
        if (analytics != null)
        {
            long serverTimestamp = analytics.getServerTimestamp();
            timeProvider.setServerTime(serverTimestamp);
        }
    }


    // Builder class

    public static class Builder
    {

        private Context context;
        private Logger logger;
        private TimeProvider timeProvider;
        private Signer signer;
        private AdsRequester requester;
        private ConfigProvider privacyConsentStore;

        public Builder setContext(Context context)
        {
            this.context = context;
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

        public Builder setRequester(AdsRequester requester)
        {
            this.requester = requester;
            return this;
        }

        public Builder setPrivacyConsentStore(ConfigProvider privacyConsentStore)
        {
            this.privacyConsentStore = privacyConsentStore;
            return this;
        }

        /**
         * No setter checks its value and build does no validation. The constructor uses the
         * context at once and stores the other values for later calls.
         */
        public AdsConfigHandler build()
        {
            return new AdsConfigHandler(this);
        }
    }
}
