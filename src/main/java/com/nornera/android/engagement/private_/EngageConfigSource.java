package com.nornera.android.engagement.private_;

import com.nornera.android.core.network.ConfigHandler;
import com.nornera.android.core.network.ConfigSnapshot;

public interface EngageConfigSource extends ConfigHandler {

  /**
   * Snapshot used for analytics behaviour.
   */
  ConfigSnapshot getConfig();
  
  boolean isOptOut();
}
