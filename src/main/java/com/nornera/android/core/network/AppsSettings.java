/*
 * Holds four settings for uploading installed applications: whether uploads are on, whether system
 * apps are filtered out, whether a fallback method is on, and the interval between uploads in
 * milliseconds. An instance gets its values in one of two ways. The no-argument constructor calls
 * resetDefaults. The other constructor reads an AppsSettingsBuilder, whose nullable fields mark
 * which settings were given, and any field left null takes its default. There are no setters, so
 * only resetDefaults changes values later, and equals and hashCode compare all four fields.
 */
package com.nornera.android.core.network;

import java.util.concurrent.TimeUnit;

/**
 * Holds the configuration parameters related to the UserApplications module.
 */
@SuppressWarnings("unused")
public class AppsSettings
{
    /**
     * These defaults serve both resetDefaults and the builder constructor for any setting left
     * null, so changing one here changes both paths.
     */
    private static final boolean DEFAULT_INSTALLED_APPS_UPLOAD_ENABLED = false;

    private static final boolean DEFAULT_SYSTEM_APPS_FILTER_ENABLED = true;

    private static final boolean DEFAULT_FALLBACK_METHOD_ENABLED = false;

    /** Default interval between each upload is 7 days. */
    public static final long DEFAULT_UPLOAD_INTERVAL = TimeUnit.DAYS.toMillis(7);

    private boolean installedAppsUploadEnabled;

    private boolean systemAppsFilterEnabled;

    /**
     * In milliseconds; the default is 7 × 24 × 3,600,000 = 604,800,000 ms.
     */
    private long intervalBetweenEachUpload;

    private boolean fallbackMethodEnabled;

    /** Fill default values*/
    public AppsSettings()
    {
        // Goes through resetDefaults, so a new object and a reset object hold the same values.
        resetDefaults();
    }

    public AppsSettings(AppsSettingsBuilder appsSettingsBuilder)
    {
        // A builder value is unboxed only when it is non-null; null falls back to the matching
        // default. For example, a builder given only systemAppsFilterEnabled(false) yields
        // interval 604,800,000 with upload, filter and fallback all off.
        this.intervalBetweenEachUpload = appsSettingsBuilder.intervalBetweenEachUpload != null ? appsSettingsBuilder.intervalBetweenEachUpload :
                DEFAULT_UPLOAD_INTERVAL;

        this.installedAppsUploadEnabled = appsSettingsBuilder.installedAppsUploadEnabled != null ? appsSettingsBuilder.installedAppsUploadEnabled :
                DEFAULT_INSTALLED_APPS_UPLOAD_ENABLED;

        this.systemAppsFilterEnabled = appsSettingsBuilder.systemAppsFilterEnabled != null ? appsSettingsBuilder.systemAppsFilterEnabled :
                DEFAULT_SYSTEM_APPS_FILTER_ENABLED;

        this.fallbackMethodEnabled = appsSettingsBuilder.fallbackMethodEnabled != null ? appsSettingsBuilder.fallbackMethodEnabled :
                DEFAULT_FALLBACK_METHOD_ENABLED;
    }

    /** @return the interval between each upload. */
    public long getIntervalBetweenEachUpload()
    {
        return intervalBetweenEachUpload;
    }

    /**
     * @return If installed app upload is allowed.
     */
    public boolean isInstalledAppsUploadEnabled() { return installedAppsUploadEnabled; }

    /**
     * @return If system apps should be filtered out.
     */
    public boolean isSystemAppsFilterEnabled()
    {
        return systemAppsFilterEnabled;
    }

    public boolean isFallbackMethodEnabled()
    {
        return fallbackMethodEnabled;
    }

    /**
     * Loads the default parameters for the module.
     */
    public void resetDefaults()
    {
        // Overwrites all four fields, so values taken from a builder are lost and the object then
        // equals a new AppsSettings().
        intervalBetweenEachUpload = DEFAULT_UPLOAD_INTERVAL;
        installedAppsUploadEnabled = DEFAULT_INSTALLED_APPS_UPLOAD_ENABLED;
        systemAppsFilterEnabled = DEFAULT_SYSTEM_APPS_FILTER_ENABLED;
        fallbackMethodEnabled = DEFAULT_FALLBACK_METHOD_ENABLED;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppsSettings that = (AppsSettings) o;

        if (intervalBetweenEachUpload != that.intervalBetweenEachUpload) return false;
        if (installedAppsUploadEnabled != that.installedAppsUploadEnabled) return false;
        if (systemAppsFilterEnabled != that.systemAppsFilterEnabled) return false;
        return fallbackMethodEnabled == that.fallbackMethodEnabled;

    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit interval into an int by XORing its upper and lower halves, then mixes
        // in each flag as 1 or 0 with multiplier 31; for the default interval the upper half is
        // zero, so the fold leaves 604,800,000 unchanged.
        int result = (int) (intervalBetweenEachUpload ^ (intervalBetweenEachUpload >>> 32));
        result = 31 * result + (installedAppsUploadEnabled ? 1 : 0);
        result = 31 * result + (systemAppsFilterEnabled ? 1 : 0);
        result = 31 * result + (fallbackMethodEnabled ? 1 : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "UserApplicationsConfig{" +
                "intervalBetweenEachUpload=" + intervalBetweenEachUpload +
                ", installedAppsUploadEnabled=" + installedAppsUploadEnabled +
                ", systemAppsFilterEnabled=" + systemAppsFilterEnabled +
                ", fallbackMethodEnabled=" + fallbackMethodEnabled +
                '}';
    }

    /**
     * Keeps settings as wrapper types so an unset value stays null; one builder can be built
     * several times, each build reading its fields at that moment.
     */
    public static class AppsSettingsBuilder
    {

        private Long intervalBetweenEachUpload;

        private Boolean installedAppsUploadEnabled;

        private Boolean systemAppsFilterEnabled;

        private Boolean fallbackMethodEnabled;

        /**
         * Like the other setters, passing null clears an earlier value so the built object gets
         * the default again.
         */
        public AppsSettingsBuilder intervalBetweenEachUpload(Long intervalBetweenEachUpload)
        {
            this.intervalBetweenEachUpload = intervalBetweenEachUpload;
            return this;
        }

        public AppsSettingsBuilder installedAppsUploadEnabled(Boolean installedAppsUploadEnabled)
        {
            this.installedAppsUploadEnabled = installedAppsUploadEnabled;
            return this;
        }

        public AppsSettingsBuilder systemAppsFilterEnabled(Boolean systemAppsFilterEnabled)
        {
            this.systemAppsFilterEnabled = systemAppsFilterEnabled;
            return this;
        }

        public AppsSettingsBuilder fallbackMethodEnabled(Boolean fallbackMethodEnabled)
        {
            this.fallbackMethodEnabled = fallbackMethodEnabled;
            return this;
        }

        public AppsSettings build()
        {
            return new AppsSettings(this);
        }

    }

}
