/*
 * Takes the link speed from a WifiConnectionInfo when constructed and exposes it as a one-entry
 * map under "link_speed" for serialization.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ConnectionInfoSerializer
{

  private int linkSpeed;

  //-------------------------------------------------------------------------------------------
  /* - Constructors ------------------------------------------------------------------------- */
  //-------------------------------------------------------------------------------------------

  public ConnectionInfoSerializer(@NonNull WifiConnectionInfo wifiConnectionInfo)
  {
    // The value is read once here, so toMap reflects the connection at construction time; a null
    // argument throws NullPointerException.
    this.linkSpeed = wifiConnectionInfo.getLinkSpeed();
  }

  //-------------------------------------------------------------------------------------------
  /* - Conversions ---------------------------------------------------------------------------- */
  //-------------------------------------------------------------------------------------------

  public Map<String, Serializable> toMap()
  {
    // A new HashMap is created on each call, and the int is autoboxed to Integer, which is
    // Serializable.
    Map<String, Serializable> params = new HashMap<String, Serializable>();
    params.put("link_speed", linkSpeed);
    return params;
  }

}
