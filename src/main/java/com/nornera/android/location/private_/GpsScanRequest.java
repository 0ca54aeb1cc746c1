/*
 * Message naming a listener and a scan mode, built only through the two factories: continuous
 * gives mode 1 and singleShot gives mode 0. Equality and hash cover both fields, so two requests
 * from the same listener in different modes are distinct.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationMessage;

/**
 * Request for GPS scan callbacks.
 */
public class GpsScanRequest
    implements LocationMessage
{

  // Members ------------------------------------------------------------------------------------------------------------------------

  private LocationEventListener listener;
  private int scanMode;

  // Constructors and Initializers --------------------------------------------------------------------------------------------------

  private GpsScanRequest(LocationEventListener listener, int scanMode)
  {
    this.listener = listener;
    this.scanMode = scanMode;
  }

  /**
   * Prepares a GpsScanRequest with scan mode 1.
   *
   * @param listener the listener of this request
   * @return GpsScanRequest the prepared message
   */
  public static GpsScanRequest continuous(LocationEventListener listener)
  {
    return new GpsScanRequest(listener, 1);
  }

  /**
   * Same as continuous but with scan mode 0.
   */
  public static GpsScanRequest singleShot(LocationEventListener listener)
  {
    return new GpsScanRequest(listener, 0);
  }

  // Getters ------------------------------------------------------------------------------------------------------------------------

  public LocationEventListener getListener()
  {
    return listener;
  }

  public int getScanMode()
  {
    return scanMode;
  }

  // Helpers  -----------------------------------------------------------------------------------------------------------------------

  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {return true;}
    if (o == null || getClass() != o.getClass())
    {return false;}

    GpsScanRequest that = (GpsScanRequest)o;

    if (scanMode != that.scanMode)
    {return false;}
    // The listener may be null; two requests with null listeners and equal modes are equal.
    return listener != null ? listener.equals(that.listener) : that.listener == null;
  }

  @Override
  public int hashCode()
  {
    int result = listener != null ? listener.hashCode() : 0;
    // Example: a null listener in continuous mode hashes to 31 * 0 + 1 = 1, using the same fields
    // that equals compares.
    result = 31 * result + scanMode;
    return result;
  }

  @Override
  public String toString()
  {
    // The listener part of the text comes from the listener's own toString.
    return "GpsScanRequest{" + "listener=" + listener + ", scanMode=" + scanMode + '}';
  }

}
