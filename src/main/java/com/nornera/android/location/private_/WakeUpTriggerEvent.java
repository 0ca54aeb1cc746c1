/*
 * A message recording a wake-up trigger: a type, a timestamp and an optional alarm origin.
 * DetectionModule posts one with the type "activity_transition" for each activity transition it
 * receives. buildMetadata turns the message into metadata entries, and equals and hashCode compare
 * all three fields null-safely.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.location.LocationMessage;

import java.util.HashSet;
import java.util.Set;

public class WakeUpTriggerEvent implements LocationMessage
{
    private String triggerType;
    private long timestamp;
    private String alarmOrigin;

    /**
     * The alarm origin stays null with this constructor, so buildMetadata then adds only two
     * entries.
     */
    public WakeUpTriggerEvent( String triggerType, long timestamp )
    {
        this.triggerType = triggerType;
        this.timestamp = timestamp;
    }

    public WakeUpTriggerEvent( String triggerType, long timestamp, String alarmOrigin )
    {
        // Delegates to the two-argument constructor, then sets the origin.
        this( triggerType, timestamp );
        this.alarmOrigin = alarmOrigin;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public
    @NonNull
    Set<MetadataEntry> buildMetadata()
    {
        // Builds a new set on each call. The timestamp is written as a decimal string, so 1500
        // becomes "1500". The origin entry is added only when an origin is set, which gives two or
        // three entries.
        Set<MetadataEntry> metadata = new HashSet<MetadataEntry>();
        metadata.add( new MetadataEntry( "wake_up_trigger", this.triggerType ) );
        metadata.add( new MetadataEntry( "wake_up_timestamp", String.valueOf( this.timestamp ) ) );
        if ( alarmOrigin != null )
        {
            metadata.add( new MetadataEntry( "wake_up_alarm_origin", this.alarmOrigin ) );
        }

        return metadata;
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

        WakeUpTriggerEvent that = (WakeUpTriggerEvent) o;

        if ( timestamp != that.timestamp )
        {
            return false;
        }
        if ( triggerType != null ? !triggerType.equals( that.triggerType ) : that.triggerType != null )
        {
            return false;
        }
        // A null alarm origin equals only another null origin, so the same trigger type and
        // timestamp built with and without an origin are unequal.
        return alarmOrigin != null ? alarmOrigin.equals( that.alarmOrigin ) : that.alarmOrigin == null;
    }

    @Override
    public int hashCode()
    {
        int result = triggerType != null ? triggerType.hashCode() : 0;
        result = 31 * result + (int) ( timestamp ^ ( timestamp >>> 32 ) );
        result = 31 * result + ( alarmOrigin != null ? alarmOrigin.hashCode() : 0 );
        return result;
    }

    @Override
    public String toString()
    {
        return "WakeUpTriggerEvent{" +
                "triggerType='" + triggerType + '\'' +
                ", timestamp=" + timestamp +
                ", alarmOrigin='" + alarmOrigin + '\'' +
                '}';
    }


}
