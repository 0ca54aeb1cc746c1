/*
 * Holds viewability thresholds: minimum visible time in milliseconds for ads and for video ads,
 * and the visible fraction of the ad. Both the no-argument constructor and the builder give 1000
 * ms, 2000 ms and 0.5 for anything not set, and equals and hashCode use all three values.
 */
package com.nornera.android.ads.private_;

public class ViewabilityConfig {

    private int adViewTimeMillis;

    private int videoTimeMillis;

    /**
     * A fraction, not a percent; getViewRatioPercent converts it.
     */
    private float viewRatio;


    /**
     * Starts with the default values.
     */
    public ViewabilityConfig()
    {

        resetToDefaults();
    }

    public ViewabilityConfig(ViewabilityConfigBuilder builder)
    {
        // A null builder value falls back to the same default that resetToDefaults writes.
        this.adViewTimeMillis = builder.adViewTimeMillis != null ? builder.adViewTimeMillis : 1000;
        this.videoTimeMillis = builder.videoTimeMillis != null ? builder.videoTimeMillis : 2000;
        this.viewRatio = builder.viewRatio != null ? builder.viewRatio : 0.5f;
    }

    /**
     * Writes default values to the config.
     */
    public void resetToDefaults()
    {
        adViewTimeMillis = 1000;
        videoTimeMillis = 2000;
        viewRatio = 0.50f;
    }


    /**
     * Minimum time for the ad to be considered viewable.
     *
     */
    public int getAdViewTimeMillis() {
        return adViewTimeMillis;
    }

    /**
     * Minimum time for the ad with video to be considered viewable.
     *
     */
    public int getVideoTimeMillis()
    {
        return videoTimeMillis;
    }


    /**
     * A percentage of the ad visible to consider it viewable.
     */
    public int getViewRatioPercent()
    {
        // Multiplies by 100 and truncates: 0.5 gives 50, and 0.999 gives 99, not 100.
        return (int) (viewRatio * 100);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        ViewabilityConfig that = (ViewabilityConfig) o;

        if (adViewTimeMillis != that.adViewTimeMillis)
        {
            return false;
        }
        if (videoTimeMillis != that.videoTimeMillis)
        {
            return false;
        }
        // Float.compare makes NaN equal to NaN and 0.0 differ from -0.0, unlike the == operator.
        return Float.compare(that.viewRatio, viewRatio) == 0;
    }

    @Override
    public int hashCode()
    {
        int result = adViewTimeMillis;
        result = 31 * result + videoTimeMillis;
        // Both signed zeros compare equal to +0.0f here, so either one contributes 0.
        result = 31 * result + (viewRatio != +0.0f ? Float.floatToIntBits(viewRatio) : 0);
        return result;
    }

    /**
     * Fields are boxed so an unset value stays null and the config picks its default.
     */
    public static class ViewabilityConfigBuilder
    {
        private Integer adViewTimeMillis;
        private Integer videoTimeMillis;
        private Float viewRatio;


        public ViewabilityConfigBuilder withAdViewTimeMillis(Integer adViewTimeMillis)
        {
            this.adViewTimeMillis = adViewTimeMillis;
            return this;
        }

        public ViewabilityConfigBuilder withVideoTimeMillis(Integer videoTimeMillis)
        {
            this.videoTimeMillis = videoTimeMillis;
            return this;
        }

        public ViewabilityConfigBuilder withViewRatio(Float viewRatio)
        {
            this.viewRatio = viewRatio;
            return this;
        }

        public ViewabilityConfig build()
        {
            return new ViewabilityConfig(this);
        }
    }
}
