/*
 * Gives each message a map form. The default builds a new empty HashMap on each call, so callers
 * can fill it freely.
 */
package com.nornera.android.location;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A message carried by the LocationComponentConfig bus between location components.
 */
public interface LocationMessage
{

  /**
   * The message's fields as the analytics send them; a message that sends none has none.
   */
  default Map<String, Serializable> toMap()
  {
    return new HashMap<String, Serializable>();
  }
}
