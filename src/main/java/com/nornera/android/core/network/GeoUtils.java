package com.nornera.android.core.network;

/**
 * An inclusive integer range: contains(5) is true for 5..5. min is not checked against max, so if
 * min > max the range is empty.
 */
public class GeoUtils {

    private int min;
    private int max;

    GeoUtils(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public boolean contains(int value) {
        return value >= min && value <= max;
    }

    public static GeoUtils create(int min, int max) {
        return new GeoUtils(min, max);
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GeoUtils that = (GeoUtils) o;

        if (min != that.min) return false;
        return max == that.max;

    }

    @Override
    public int hashCode() {
        int result = min;
        result = 31 * result + max;
        return result;
    }

    @Override
    public String toString() {
        // The printed name differs from the class name, so logs show IntegerRange.
        return "IntegerRange{" +
                "min=" + min +
                ", max=" + max +
                '}';
    }
}
