/*
 * Contract for starting and stopping a recurring background task.
 */
package com.nornera.android.location.private_;

public interface TaskScheduler {

    void schedule();

    void cancel();

}
