/*
 * Declares job operations keyed by a Context and an integer job id: look up a job's JobParams,
 * which may be null, submit a JobParams with a boolean result, and cancel a job.
 */
package com.nornera.android.core.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class JobSchedulerDelegate {


    @Nullable
    public JobParams findJob(@NonNull Context context, int jobId) {
        return null;
    }

    public boolean scheduleJob(@NonNull Context context, JobParams taskInfo) {
        return false;
    }

    public void cancelJob(@NonNull Context context, int jobId) {
    }
}
