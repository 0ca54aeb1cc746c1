/*
 * A message that asks for a visits mode. It carries an integer mode type and a listener for
 * VisitsModeEvent messages, both fixed at construction. equals and hashCode compare the mode type
 * and the listener, treating a null listener as a value of its own.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.EventListener;
import com.nornera.android.location.LocationMessage;

public class VisitsModeRequest implements LocationMessage
{
    private int modeType;
    private EventListener<VisitsModeEvent> listener;

    public VisitsModeRequest( int modeType, EventListener<VisitsModeEvent> listener )
    {
        this.modeType = modeType;
        this.listener = listener;
    }

    public EventListener<VisitsModeEvent> getListener()
    {
        return listener;
    }

    public int getModeType()
    {
        return modeType;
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

        VisitsModeRequest that = (VisitsModeRequest) o;

        if ( modeType != that.modeType )
        {
            return false;
        }
        // Requests are equal only when their mode types match and their listeners are either equal
        // by the listener's own equals or both null.
        return listener != null ? listener.equals( that.listener ) : that.listener == null;
    }

    @Override
    public int hashCode()
    {
        int result = modeType;
        result = 31 * result + ( listener != null ? listener.hashCode() : 0 );
        return result;
    }

    @Override
    public String toString()
    {
        // toString includes the listener's own toString, so the output depends on what that
        // listener prints.
        return "VisitsModeRequest{" +
                "modeType=" + modeType +
                ", listener=" + listener +
                '}';
    }
}
