/*
 * A message reporting an integer moving state together with the current and previous fingerprints,
 * all fixed in the constructor and exposed through getters only. DetectionModule switches on the
 * state: 1 and 3 take one branch, 2 takes the other, and any other value does nothing. equals and
 * hashCode cover all three fields and accept null fingerprints.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationMessage;

public class MovingStateUpdateEvent implements LocationMessage
{
    private int state;
    private Fingerprint currentFingerprint;
    /**
     * Either fingerprint may be null. equals and hashCode treat null as a value of its own, so two
     * events with null previous fingerprints can still be equal.
     */
    private Fingerprint previousFingerprint;

    public MovingStateUpdateEvent( int state, Fingerprint currentFingerprint, Fingerprint previousFingerprint )
    {
        this.state = state;
        this.currentFingerprint = currentFingerprint;
        this.previousFingerprint = previousFingerprint;
    }

    public int getState()
    {
        return state;
    }

    public Fingerprint getCurrentFingerprint()
    {
        return currentFingerprint;
    }

    public Fingerprint getPreviousFingerprint()
    {
        return previousFingerprint;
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

        MovingStateUpdateEvent that = (MovingStateUpdateEvent) o;

        if ( state != that.state )
        {
            return false;
        }
        if ( currentFingerprint != null ? !currentFingerprint.equals( that.currentFingerprint ) : that.currentFingerprint != null )
        {
            return false;
        }
        return previousFingerprint != null ? previousFingerprint.equals( that.previousFingerprint ) : that.previousFingerprint == null;
    }

    @Override
    public int hashCode()
    {
        // The hash starts from the state and mixes in each fingerprint, using 0 for null.
        int result = state;
        result = 31 * result + ( currentFingerprint != null ? currentFingerprint.hashCode() : 0 );
        result = 31 * result + ( previousFingerprint != null ? previousFingerprint.hashCode() : 0 );
        return result;
    }

    @Override
    public String toString()
    {
        return "MovingStateUpdateEvent{" +
                "state=" + state +
                ", currentFingerprint=" + currentFingerprint +
                ", previousFingerprint=" + previousFingerprint +
                '}';
    }
}
