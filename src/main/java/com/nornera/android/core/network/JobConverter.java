/*
 * Maps a TaskInfo onto JobParams. The task's periodic flag chooses between periodic and one-off
 * timing, and the job-specific fields are then copied over.
 */
package com.nornera.android.core.network;

import android.app.job.JobInfo;
import android.content.Context;

import com.nornera.android.core.log.LogTags;

public final class JobConverter {

    public static final String JOB_ACTION_EXTRA = "com.nornera.android.core.schedulers.job_scheduler.EXTRA_JOB_ACTION";
    public static final String JOB_BUNDLE_EXTRA = "com.nornera.android.core.schedulers.job_scheduler.EXTRA_JOB_BUNDLE";
    private static final String LOG_TAG = LogTags.getTag(JobConverter.class);

    public static JobParams fromJobInfo(JobInfo info) {
        return null;
    }



    public static JobParams toJobParams(TaskInfo taskInfo) {

        JobParams.JobParamsBuilder builder = new JobParams.JobParamsBuilder();

        // Branches on TaskInfo's periodic flag, not on its interval. A periodic task copies only
        // the interval, so latency and maxExecutionDelay stay 0. Otherwise the interval stays 0
        // and JobParams.isPeriodic is false. A task flagged periodic with interval 0 therefore
        // yields JobParams whose isPeriodic is false.
        if(taskInfo.isPeriodic()) {
            builder.setInterval(taskInfo.getInterval());
        } else {
            builder.setLatency(taskInfo.getLatency()).setMaxExecutionDelay(
                    taskInfo.getMaxExecutionDelay());
        }

        // jobServiceClass becomes the receiver class. The alarm fields (alarm code, type,
        // description and alarm receiving class) are not carried over.
        builder.setJobId(taskInfo.getJobId())
                .setAction(taskInfo.getAction())
                .setBackoffPolicy(taskInfo.getBackoffPolicy())
                .setNetworkType(taskInfo.getNetworkType())
                .setRequiresCharging(taskInfo.isRequiresCharging())
                .setReceiverClass(taskInfo.getJobServiceClass())
                .setExtras(taskInfo.getExtras());

        return builder.build();
    }



    public static JobInfo toJobInfo(Context context, JobParams job) {

        return null;
    }
}
