/*
 * Message that wraps one ScanResultsListener and is created only through ofListener. Equality and
 * hash depend on the listener alone, so two requests for the same listener count as one in
 * hash-based collections.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationMessage;

/**
 * Request for scan callbacks, identified by its listener.
 */
public class ScanListenerRequest
    implements LocationMessage
{

  private ScanResultsListener listener;

  private ScanListenerRequest(ScanResultsListener listener)
  {
    this.listener = listener;
  }

  public static ScanListenerRequest ofListener(ScanResultsListener listener)
  {
    return new ScanListenerRequest(listener);
  }

  // Getters ---------------------------------------------------------------------------------------------------------------------------

  public ScanResultsListener getListener()
  {
    return listener;
  }

  // Helpers  ------------------------------------------------------------------------------------------------------------------------

  /**
   * Requests are the same if the listeners are the same.
   */
  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {return true;}
    if (o == null || getClass() != o.getClass())
    {return false;}

    ScanListenerRequest that = (ScanListenerRequest)o;

    // A null listener equals only another request whose listener is also null.
    return listener != null ? listener.equals(that.listener) : that.listener == null;
  }

  @Override
  public int hashCode()
  {
    // Returns the listener's hash directly, or 0 when it is null, which keeps it consistent with
    // equals.
    return listener != null ? listener.hashCode() : 0;
  }

}
