/*
 * Compares timestamps taken from one monotonic clock, and builds a Calendar for a time of day on
 * the current date in the default time zone.
 */
package com.nornera.android.core.util;

import java.util.Calendar;

/**
 * Comparisons of timestamps taken from one clock (usually elapsedRealtime).
 */
public final class TimeUtils
{

  private TimeUtils()
  {
  }

  /**
   * @return true once at least interval has passed from since to now
   */
  public static boolean hasElapsed(long since, long now, long interval)
  {
    // Works on the difference. For example, since 1000, now 4000 and interval 3000 give 3000 >=
    // 3000, which is true.
    return now - since >= interval;
  }

  /**
   * @return true when the stored time lies after now: the clock was reset, as after a reboot
   */
  public static boolean isInconsistent(long time, long now)
  {
    return time > now;
  }

  /**
   * @return today at hour:minute:00.000
   */
  public static Calendar toCalendar(int hour, int minute)
  {
    Calendar calendar = Calendar.getInstance();
    // Calendar is lenient by default, so an hour of 24 rolls over to 00:00 of the next day when
    // the fields are read back.
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, minute);
    calendar.set(Calendar.SECOND, 0);
    calendar.set(Calendar.MILLISECOND, 0);
    return calendar;
  }
}
