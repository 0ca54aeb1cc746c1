/*
 * The outcome of one trigger: a type label and an integer code, where 1 makes isTriggered true.
 * buildMetadata turns the outcome into metadata entries. extras is always empty here, because only
 * the constructor assigns it and no member adds to it.
 */
package com.nornera.android.location.private_;

import android.support.annotation.VisibleForTesting;

import java.util.HashSet;
import java.util.Set;

public class TriggerResult
{
    private String triggerType;
    private int triggered;
    private Set<MetadataEntry> extras;

    public TriggerResult( String triggerType, int triggered )
    {
        this.triggerType = triggerType;
        this.triggered = triggered;
        this.extras = new HashSet<MetadataEntry>();
    }

    public boolean isTriggered()
    {
        return triggered == 1;
    }

    public Set<MetadataEntry> buildMetadata()
    {
        // Builds a new set on each call. For example, type t with code 1 yields trigger_type=t and
        // triggered=triggered_in_transit, while code 0 gives not_triggered.
        Set<MetadataEntry> metadata = new HashSet<MetadataEntry>();
        metadata.add( new MetadataEntry( "trigger_type", this.triggerType ) );
        metadata.add( new MetadataEntry( "triggered", toTriggeredName( this.triggered ) ) );
        metadata.addAll( this.extras );
        return metadata;
    }

    //region >> HELPERS
    // 1 means triggered while in transit, anything else not triggered
    @VisibleForTesting
    static String toTriggeredName( int type )
    {
        switch ( type )
        {
            case 1:
                return "triggered_in_transit";
            default:
                return "not_triggered";
        }
    }
    //endregion
}
