/*
 * Carries a VisitPredictionConfig on the event bus as a VisitsModeEvent; the config is set once
 * and never replaced.
 */
package com.nornera.android.location.private_;

/**
 * The visit prediction config in force, posted when it changes or asked for.
 */
public class SettingsChangedEvent
    extends VisitsModeEvent
{

  private final VisitPredictionConfig settings;

  public SettingsChangedEvent(VisitPredictionConfig settings)
  {
    this.settings = settings;
  }

  public VisitPredictionConfig getSettings()
  {
    return settings;
  }
}
