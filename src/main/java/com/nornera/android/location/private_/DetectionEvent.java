/*
 * A message that records a move from one integer state to another, together with a set of metadata
 * entries, and is built through the nested builder. equals and hashCode cover both states and the
 * contents of the metadata set. The set is handed over by reference and is not copied, so every
 * event built from the same builder shares one set. Changing that set after build changes those
 * events' equality and hash codes.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

public class DetectionEvent
{
    private int previousState;
    private int currentState;
    private
    @NonNull
    Set<MetadataEntry> metadata;

    private DetectionEvent( DetectionEventBuilder builder )
    {
        this.previousState = builder.previousState;
        this.currentState = builder.currentState;
        // Keeps the builder's set reference. A later setMetadata on the builder does not reach
        // this event, but changing the set itself does.
        this.metadata = builder.metadata;

    }

    public int getPreviousState()
    {
        return previousState;
    }

    public int getCurrentState()
    {
        return currentState;
    }

    public
    @NonNull
    Set<MetadataEntry> getMetadata()
    {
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

        DetectionEvent that = (DetectionEvent) o;

        if ( previousState != that.previousState )
        {
            return false;
        }
        if ( currentState != that.currentState )
        {
            return false;
        }
        return this.metadata.equals( that.metadata );
    }

    @Override
    public int hashCode()
    {
        int result = previousState;
        result = 31 * result + currentState;
        // The hash depends on the set's contents. An event whose metadata changes while it sits in
        // a HashSet can no longer be found under its new hash.
        result = 31 * result + metadata.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        return "DetectionEvent{" +
                "previousState=" + previousState +
                ", currentState=" + currentState +
                ", metadata=" + metadata +
                '}';
    }

    public static class DetectionEventBuilder
    {
        /**
         * Both states default to 3 when not set.
         */
        private int previousState = 3;
        private int currentState = 3;
        /**
         * This starts as an empty HashSet, so a builder that never calls setMetadata still
         * produces an event with non-null metadata. setMetadata replaces this set outright.
         */
        Set<MetadataEntry> metadata = new HashSet<MetadataEntry>();

        public DetectionEventBuilder setPreviousState( int previousState )
        {
            this.previousState = previousState;
            return this;
        }

        public DetectionEventBuilder setCurrentState( int currentState )
        {
            this.currentState = currentState;
            return this;
        }

        public DetectionEventBuilder setMetadata( Set<MetadataEntry> metadata )
        {
            this.metadata = metadata;
            return this;
        }

        public DetectionEvent build()
        {
            return new DetectionEvent( this );
        }
    }
}
