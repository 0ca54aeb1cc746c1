/*
 * Holds two access-point count thresholds, two minimum access-point counts, two average thresholds
 * and an indoor and an outdoor IntegerRange. A config comes either from the public no-arg
 * constructor, which runs resetToDefaults, or from the nested Builder, whose private constructor
 * replaces each null value with the same default. There are getters but no setters, so after
 * construction only resetToDefaults changes a field; equals, hashCode and toString cover all eight
 * fields.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.network.IntegerRange;

public class EnvironmentDetectorConfig
{

    /**
     * Both constructors assign these same instances, so every config left at its default ranges
     * shares these two IntegerRange objects.
     */
    private static final IntegerRange DEFAULT_INDOOR_RANGE = IntegerRange.create(-110, -90);
    private static final IntegerRange DEFAULT_OUTDOOR_RANGE = IntegerRange.create(-70, -50);

    /**
     * Stored as primitives, so counts and averages are never null once built.
     */
    private int firstAccessPointsNumberThreshold;
    private int secondAccessPointsNumberThreshold;
    private int minimumFirstOrderAccessPoints;
    private int minimumSecondOrderAccessPoints;

    private double firstAccessPointsAverageThreshold;
    private double secondAccessPointsAverageThreshold;

    private IntegerRange outdoorRange;
    private IntegerRange indoorRange;

    /**
     * An empty Builder yields 15, 8, 1, 3, -80.0, -85.0 and the two default ranges, the same
     * values resetToDefaults sets, so new Builder().build() equals new
     * EnvironmentDetectorConfig(); a default changed in one place must be changed in the other.
     */
    private EnvironmentDetectorConfig(Builder builder)
    {
        this.firstAccessPointsNumberThreshold = builder.firstAccessPointsNumberThreshold != null ?
                builder.firstAccessPointsNumberThreshold:
                15;
        this.secondAccessPointsNumberThreshold = builder.secondAccessPointsNumberThreshold != null ?
                builder.secondAccessPointsNumberThreshold:
                8;
        this.minimumFirstOrderAccessPoints = builder.minimumFirstOrderAccessPoints != null ?
                builder.minimumFirstOrderAccessPoints:
                1;
        this.minimumSecondOrderAccessPoints = builder.minimumSecondOrderAccessPoints != null ?
                builder.minimumSecondOrderAccessPoints:
                3;
        
        // The ternary mixes Double with an int literal, so its type is double; the builder value
        // is unboxed only after the null check passes, and -80 widens to -80.0.
        this.firstAccessPointsAverageThreshold = builder.firstAccessPointsAverageThreshold != null ?
                builder.firstAccessPointsAverageThreshold:
                -80;
        this.secondAccessPointsAverageThreshold = builder.secondAccessPointsAverageThreshold != null ?
                builder.secondAccessPointsAverageThreshold:
                -85;

        // A null range from the builder falls back to the shared default, so neither range field
        // is null after this constructor.
        this.outdoorRange = builder.outdoorRange != null ?
                builder.outdoorRange:
                DEFAULT_OUTDOOR_RANGE;
        this.indoorRange = builder.indoorRange != null ?
                builder.indoorRange:
                DEFAULT_INDOOR_RANGE;
    }

    /**
     * resetToDefaults is protected, so a subclass override runs from here during construction,
     * before that subclass's own field initialisers.
     */
    public EnvironmentDetectorConfig()
    {
        resetToDefaults();
    }

    public int getFirstAccessPointsNumberThreshold()
    {
        return firstAccessPointsNumberThreshold;
    }

    public int getSecondAccessPointsNumberThreshold()
    {
        return secondAccessPointsNumberThreshold;
    }

    public int getMinimumFirstOrderAccessPoints()
    {
        return minimumFirstOrderAccessPoints;
    }

    public int getMinimumSecondOrderAccessPoints()
    {
        return minimumSecondOrderAccessPoints;
    }

    public double getFirstAccessPointsAverageThreshold()
    {
        return firstAccessPointsAverageThreshold;
    }

    public double getSecondAccessPointsAverageThreshold()
    {
        return secondAccessPointsAverageThreshold;
    }

    /**
     * Returns the stored range itself, which for a default config is the shared static instance.
     */
    public IntegerRange getOutdoorRange()
    {
        return outdoorRange;
    }

    public IntegerRange getIndoorRange()
    {
        return indoorRange;
    }

    /**
     * Calling this on an existing config changes its fields in place, and with them the results of
     * its equals and hashCode.
     */
    protected void resetToDefaults()
    {
        firstAccessPointsNumberThreshold = 15;
        secondAccessPointsNumberThreshold = 8;
        firstAccessPointsAverageThreshold = -80;
        secondAccessPointsAverageThreshold = -85;
        minimumFirstOrderAccessPoints = 1;
        minimumSecondOrderAccessPoints = 3;
        outdoorRange = DEFAULT_OUTDOOR_RANGE;
        indoorRange = DEFAULT_INDOOR_RANGE;
    }

    /**
     * Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==; the
     * getClass check means a subclass instance never equals a base instance.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EnvironmentDetectorConfig that = (EnvironmentDetectorConfig) o;

        if (firstAccessPointsNumberThreshold != that.firstAccessPointsNumberThreshold) return false;
        if (secondAccessPointsNumberThreshold != that.secondAccessPointsNumberThreshold) return false;
        if (minimumFirstOrderAccessPoints != that.minimumFirstOrderAccessPoints) return false;
        if (minimumSecondOrderAccessPoints != that.minimumSecondOrderAccessPoints) return false;
        if (Double.compare(that.firstAccessPointsAverageThreshold, firstAccessPointsAverageThreshold) != 0)
            return false;
        if (Double.compare(that.secondAccessPointsAverageThreshold, secondAccessPointsAverageThreshold) != 0)
            return false;
        if (outdoorRange != null ? !outdoorRange.equals(that.outdoorRange) : that.outdoorRange != null)
            return false;
        return indoorRange != null ? indoorRange.equals(that.indoorRange) : that.indoorRange == null;

    }

    /**
     * Combines the same eight fields as equals with multiplier 31, folding each double's 64-bit
     * pattern by XOR of its halves so it agrees with Double.compare. For the defaults the first
     * four steps give 15, then 31 × 15 + 8 = 473, then 14,664, then 454,587.
     */
    @Override
    public int hashCode()
    {
        int result;
        long temp;
        result = firstAccessPointsNumberThreshold;
        result = 31 * result + secondAccessPointsNumberThreshold;
        result = 31 * result + minimumFirstOrderAccessPoints;
        result = 31 * result + minimumSecondOrderAccessPoints;
        temp = Double.doubleToLongBits(firstAccessPointsAverageThreshold);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(secondAccessPointsAverageThreshold);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (outdoorRange != null ? outdoorRange.hashCode() : 0);
        result = 31 * result + (indoorRange != null ? indoorRange.hashCode() : 0);
        return result;
    }

    /**
     * Doubles print with a fractional part, e.g. -80.0, and the ranges print through
     * IntegerRange.toString.
     */
    @Override
    public String toString()
    {
        return "EnvironmentDetectorConfig{" +
                "firstAccessPointsNumberThreshold=" + firstAccessPointsNumberThreshold +
                ", secondAccessPointsNumberThreshold=" + secondAccessPointsNumberThreshold +
                ", minimumFirstOrderAccessPoints=" + minimumFirstOrderAccessPoints +
                ", minimumSecondOrderAccessPoints=" + minimumSecondOrderAccessPoints +
                ", firstAccessPointsAverageThreshold=" + firstAccessPointsAverageThreshold +
                ", secondAccessPointsAverageThreshold=" + secondAccessPointsAverageThreshold +
                ", outdoorRange=" + outdoorRange +
                ", indoorRange=" + indoorRange +
                '}';
    }

    /**
     * Boxed fields let null mean "use the default", so passing null to a setter restores that
     * default at build time.
     */
    public static class Builder
    {

        private Integer firstAccessPointsNumberThreshold;
        private Integer secondAccessPointsNumberThreshold;
        private Integer minimumFirstOrderAccessPoints;
        private Integer minimumSecondOrderAccessPoints;
        private Double firstAccessPointsAverageThreshold;
        private Double secondAccessPointsAverageThreshold;
        private IntegerRange outdoorRange;
        private IntegerRange indoorRange;

        public Builder setFirstAccessPointsNumberThreshold(Integer firstAccessPointsNumberThreshold)
        {
            this.firstAccessPointsNumberThreshold = firstAccessPointsNumberThreshold;
            return this;
        }

        public Builder setSecondAccessPointsNumberThreshold(Integer secondAccessPointsNumberThreshold)
        {
            this.secondAccessPointsNumberThreshold = secondAccessPointsNumberThreshold;
            return this;
        }

        public Builder setMinimumFirstOrderAccessPoints(Integer minimumFirstOrderAccessPoints)
        {
            this.minimumFirstOrderAccessPoints = minimumFirstOrderAccessPoints;
            return this;
        }

        public Builder setMinimumSecondOrderAccessPoints(Integer minimumSecondOrderAccessPoints)
        {
            this.minimumSecondOrderAccessPoints = minimumSecondOrderAccessPoints;
            return this;
        }

        public Builder setFirstAccessPointsAverageThreshold(Double firstAccessPointsAverageThreshold)
        {
            this.firstAccessPointsAverageThreshold = firstAccessPointsAverageThreshold;
            return this;
        }

        public Builder setSecondAccessPointsAverageThreshold(Double secondAccessPointsAverageThreshold)
        {
            this.secondAccessPointsAverageThreshold = secondAccessPointsAverageThreshold;
            return this;
        }

        public Builder setOutdoorRange(IntegerRange outdoorRange)
        {
            this.outdoorRange = outdoorRange;
            return this;
        }

        public Builder setIndoorRange(IntegerRange indoorRange)
        {
            this.indoorRange = indoorRange;
            return this;
        }

        /**
         * Each call makes a new config from the current values, so one Builder can produce several
         * configs.
         */
        public EnvironmentDetectorConfig build()
        {
            return new EnvironmentDetectorConfig(this);
        }
    }
}
