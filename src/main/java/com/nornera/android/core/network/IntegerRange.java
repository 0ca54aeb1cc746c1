/*
 * A value object holding two int bounds, used for containment checks and compared by value.
 */
package com.nornera.android.core.network;

/**
 * An inclusive integer range: contains(5) is true for 5..5. min is not checked against max, so if
 * min > max the range is empty.
 */
public class IntegerRange {

    private int min;
    private int max;

    IntegerRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public boolean contains(int value) {
        // Example: the range 3..7 contains 3 and 7 but not 2 or 8. With min 7 and max 3, no value
        // passes both tests.
        return value >= min && value <= max;
    }

    public static IntegerRange create(int min, int max) {
        return new IntegerRange(min, max);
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
        // Because getClass is compared, a subclass instance never equals a plain IntegerRange.
        if (o == null || getClass() != o.getClass()) return false;

        IntegerRange that = (IntegerRange) o;

        if (min != that.min) return false;
        return max == that.max;

    }

    @Override
    public int hashCode() {
        // Example: min 2 and max 5 give 31 * 2 + 5 = 67; equal ranges always give equal hashes.
        int result = min;
        result = 31 * result + max;
        return result;
    }

    @Override
    public String toString() {
        return "IntegerRange{" +
                "min=" + min +
                ", max=" + max +
                '}';
    }
}
