/*
 * Wraps one VisitDetectionConfig in a VisitsModeEvent subtype; the config may be null.
 */
package com.nornera.android.location.private_;

/**
 * The visit detection config in force, posted when it changes or asked for.
 */
public class DetectionConfigEvent
    extends VisitsModeEvent
{

  private final VisitDetectionConfig config;

  public DetectionConfigEvent(VisitDetectionConfig config)
  {
    this.config = config;
  }

  public VisitDetectionConfig getConfig()
  {
    return config;
  }
}
