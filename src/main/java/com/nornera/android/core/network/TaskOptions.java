/*
 * Mutable settings that a TaskExecutor reads when it runs one task. Everything starts at zero,
 * with no error callback and no inline run. The executors shown treat a zero delay or zero timeout
 * as "none".
 */
package com.nornera.android.core.network;

public class TaskOptions {

    private long delayMillis;
    /**
     * Milliseconds. ThreadPoolTaskExecutor rejects negative values through the error callback and
     * skips the watchdog when the value is 0.
     */
    private long timeoutMillis;
    /**
     * Read only by ThreadPoolTaskExecutor.schedulePeriodic as the fixed-rate interval.
     */
    private long periodMillis;
    private ErrorCallback errorCallback;
    private boolean runInline;

    public TaskOptions() {
        delayMillis = 0l;
        timeoutMillis = 0l;
        periodMillis = 0l;
        errorCallback = null;
        runInline = false;
    }

    public long getDelay() {
        return delayMillis;
    }

    public long getTimeout() {
        return timeoutMillis;
    }

    public long getPeriod() {
        return periodMillis;
    }

    public ErrorCallback getErrorCallback() {
        return errorCallback;
    }

    public boolean isRunInline() {
        return runInline;
    }

    public void setDelay(long delay) {
        this.delayMillis = delay;
    }

    public void setTimeout(long timeout) {
        this.timeoutMillis = timeout;
    }

    public void setPeriod(long period) {
        this.periodMillis = period;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void setRunInline(boolean runInline) {
        this.runInline = runInline;
    }

    /**
     * Shortcut for options that ask an executor to run the task on the calling thread when its
     * rules allow it.
     */
    public static TaskOptions createInline() {
        final TaskOptions options = new TaskOptions();
        options.setRunInline(true);
        return options;
    }

    public static interface ErrorCallback {

        void onError(Throwable t);
    }

}
