/*
 * Wakes on the broadcast sent through the scheduler's pending intent and hands the due-alarm check
 * to a Task, so alarm processing runs as a task step instead of directly inside onReceive.
 */
package com.nornera.android.core.schedulers.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.Task;

public class AlarmHelperReceiver
  extends BroadcastReceiver {

  private static final String TAG = LogTags.getTag(AlarmHelperReceiver.class);

  @Override public void onReceive(Context context, Intent intent) {
    final Context appContext = context.getApplicationContext();
    String action = intent.getAction();
    if (action != null) {
      try {
        switch (action) {
          case AlarmScheduler.ALARM_ACTION:
            Task.builder()
                .addRunnableStep(new Runnable() {
                  @Override public void run() {
                    AlarmScheduler.getInstance(appContext).triggerDueAlarms();
                  }
                })
                .buildAndStart();
            break;
        }
      } catch (Throwable ignored) {

      }
    }
  }
}
