/*
 * An empty broadcast receiver that the test alarms name as their target; the tests only check the
 * delivered intent.
 */
package com.nornera.android.core.schedulers.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The receiver that the alarms of AlarmSchedulerTest name. */
public class AlarmTestReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
  }
}
