/*
 * An immutable message that records a change from a previous activity type to a current one, with
 * a timestamp. It can only be created through the nested builder, because the constructor is
 * private. equals and hashCode compare all three fields, so two events built from the same values
 * are interchangeable in sets and maps. DetectionModule listens for these events and turns each
 * one into a wake-up trigger.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationMessage;

public class ActivityTransitionEvent2 implements LocationMessage
{
    private int previousType;
    private int currentType;
    private long timestamp;

    /**
     * The event copies the builder's three primitive values, so the builder can be changed and
     * reused after build without affecting events already built.
     */
    private ActivityTransitionEvent2( ActivityTransitionEventBuilder builder )
    {
        this.previousType = builder.previousType;
        this.currentType = builder.currentType;
        this.timestamp = builder.timestamp;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true;
        }
        if ( o == null || getClass() != o.getClass() )
        {
            return false;
        }

        ActivityTransitionEvent2 that = (ActivityTransitionEvent2) o;

        if ( previousType != that.previousType )
        {
            return false;
        }
        if ( currentType != that.currentType )
        {
            return false;
        }
        return timestamp == that.timestamp;
    }

    @Override
    public int hashCode()
    {
        int result = previousType;
        result = 31 * result + currentType;
        // Folds the 64-bit timestamp into 32 bits by XORing its high and low halves, which gives
        // the same result as Long.hashCode.
        result = 31 * result + (int) ( timestamp ^ ( timestamp >>> 32 ) );
        return result;
    }

    @Override
    public String toString()
    {
        return "ActivityTransitionEvent{" +
                "previousType=" + previousType +
                ", currentType=" + currentType +
                ", timestamp=" + timestamp +
                '}';
    }

    public static class ActivityTransitionEventBuilder
    {
        /**
         * Types left unset stay at 4. A timestamp left unset stays at 0.
         */
        private int previousType = 4;
        private int currentType = 4;
        private long timestamp;

        public ActivityTransitionEventBuilder setPreviousType( int previousType )
        {
            this.previousType = previousType;
            return this;
        }

        public ActivityTransitionEventBuilder setCurrentType( int currentType )
        {
            this.currentType = currentType;
            return this;
        }

        public ActivityTransitionEventBuilder setTimestamp( long timestamp )
        {
            this.timestamp = timestamp;
            return this;
        }

        public ActivityTransitionEvent2 build()
        {
            return new ActivityTransitionEvent2( this );
        }
    }
}
