/*
 * Carries one flag on the location message channel telling whether limited mode is on; it has
 * value equality, so two events with the same flag are equal.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationMessage;

public class LimitedModeEvent implements LocationMessage
{

    private boolean limited;

    public LimitedModeEvent(boolean limited)
    {
        this.limited = limited;
    }

    public boolean isLimited()
    {
        return limited;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LimitedModeEvent that = (LimitedModeEvent) o;

        return limited == that.limited;

    }

    @Override
    public int hashCode()
    {
        // Maps true to 1 and false to 0, matching equals.
        return limited ? 1 : 0;
    }

    @Override
    public String toString()
    {
        return "LimitedModeEvent{" +
                "limited=" + limited +
                '}';
    }

}
