package com.nornera.android.location.geofencing;

/**
 * Readable descriptions of the alarm actions the location SDK schedules, for the alarm records.
 */
public final class AlarmActions
{

  private AlarmActions()
  {
  }

  public static String getDescription(String action)
  {
    if (action == null)
    {
      return null;
    }
    switch (action)
    {
      case "com.nornera.android.TZFJN0TP8SSVZ739B3I5":
        return "visits monitor alarm";
      case "com.nornera.android.YX7U1M9MF8KLAKRJMY7A":
        return "visits prediction alarm";
      case "com.nornera.android.location.MSY0AJP77I4S62CTELCR":
        return "daily location alarm";
      default:
        return action;
    }
  }
}
