/*
 * Gives access to the current analytics ConfigSnapshot and the opt-out flag, in addition to the
 * RequestCallback methods.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.network.RequestCallback;
import com.nornera.android.core.network.ConfigSnapshot;

public interface EngageConfigSource extends RequestCallback {

  ConfigSnapshot getConfig();
  
  boolean isOptOut();
}
