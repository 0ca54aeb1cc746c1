/*
 * A value message with a distance, a movement duration, an average velocity and a geofence radius,
 * built through the nested builder. Events have no setters. To derive a changed event, pass an
 * existing event to the builder's copy constructor, change some fields, and build again. Any field
 * left unset is 0. equals and hashCode cover all four fields.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.location.LocationMessage;

public class PredictedGeofenceEvent implements LocationMessage
{
    private double distance;
    private long movementDuration;
    private double averageVelocity;
    private double geofenceRadius;


    private PredictedGeofenceEvent( PredictedGeofenceEventBuilder builder )
    {
        distance = builder.distance;
        movementDuration = builder.movementDuration;
        averageVelocity = builder.averageVelocity;
        geofenceRadius = builder.geofenceRadius;
    }

    public double getDistance()
    {
        return distance;
    }

    public long getMovementDuration()
    {
        return movementDuration;
    }

    public double getAverageVelocity()
    {
        return averageVelocity;
    }

    public double getGeofenceRadius()
    {
        return geofenceRadius;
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

        PredictedGeofenceEvent that = (PredictedGeofenceEvent) o;

        // Double.compare is used rather than ==, so that NaN equals NaN and 0.0 differs from -0.0.
        // This matches hashCode's use of doubleToLongBits. With ==, an event holding NaN would be
        // unequal to itself and could not be found in hash-based collections.
        if ( Double.compare( that.distance, distance ) != 0 )
        {
            return false;
        }
        if ( movementDuration != that.movementDuration )
        {
            return false;
        }
        if ( Double.compare( that.averageVelocity, averageVelocity ) != 0 )
        {
            return false;
        }
        return Double.compare( that.geofenceRadius, geofenceRadius ) == 0;
    }

    @Override
    public int hashCode()
    {
        int result;
        long temp;
        // Each double is turned into its IEEE 754 bit pattern, and the high and low halves are
        // XORed. For example, 0.0 has bits 0 and adds nothing, while -0.0 sets the top bit and
        // produces a different hash.
        temp = Double.doubleToLongBits( distance );
        result = (int) ( temp ^ ( temp >>> 32 ) );
        result = 31 * result + (int) ( movementDuration ^ ( movementDuration >>> 32 ) );
        temp = Double.doubleToLongBits( averageVelocity );
        result = 31 * result + (int) ( temp ^ ( temp >>> 32 ) );
        temp = Double.doubleToLongBits( geofenceRadius );
        result = 31 * result + (int) ( temp ^ ( temp >>> 32 ) );
        return result;
    }

    @Override
    public String toString()
    {
        return "PredictedGeofenceEvent{" +
                "distance=" + distance +
                ", movementDuration=" + movementDuration +
                ", averageVelocity=" + averageVelocity +
                ", geofenceRadius=" + geofenceRadius +
                '}';
    }

    public static class PredictedGeofenceEventBuilder
    {
        private double distance;
        private long movementDuration;
        private double averageVelocity;
        private double geofenceRadius;

        /**
         * All four fields start at 0.
         */
        public PredictedGeofenceEventBuilder()
        {
        }

        /**
         * Copies an event's four values. For example, passing an event to this constructor,
         * calling setGeofenceRadius(r) and then build() gives the same event with only the radius
         * changed.
         */
        public PredictedGeofenceEventBuilder( @NonNull PredictedGeofenceEvent event )
        {
            distance = event.getDistance();
            movementDuration = event.getMovementDuration();
            averageVelocity = event.getAverageVelocity();
            geofenceRadius = event.getGeofenceRadius();
        }

        public PredictedGeofenceEventBuilder setDistance( double distance )
        {
            this.distance = distance;
            return this;
        }

        public PredictedGeofenceEventBuilder setMovementDuration( long movementDuration )
        {
            this.movementDuration = movementDuration;
            return this;
        }

        public PredictedGeofenceEventBuilder setAverageVelocity( double averageVelocity )
        {
            this.averageVelocity = averageVelocity;
            return this;
        }

        public PredictedGeofenceEventBuilder setGeofenceRadius( double geofenceRadius )
        {
            this.geofenceRadius = geofenceRadius;
            return this;
        }

        /**
         * The builder keeps its values after build, so it can produce further events.
         */
        public PredictedGeofenceEvent build()
        {
            return new PredictedGeofenceEvent( this );
        }
    }
}
