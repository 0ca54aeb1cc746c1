/*
 * Runs tasks on a thread pool or a scheduled pool and turns every failure into a
 * CommunicationException passed to the options' error callback. Delayed tasks go to the scheduled
 * pool. Undelayed tasks either run inline or are submitted to the executor. A task with a timeout
 * is watched by a separate thread that waits on its Future. Exceptions are never thrown to the
 * caller; without a callback they are dropped.
 */
package com.nornera.android.core.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.util.Validator;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ThreadPoolTaskExecutor implements TaskExecutor {

    /**
     * Threads whose names start with this prefix count as pool threads for inline runs.
     */
    private String threadNamePrefix;
    private ExecutorService executor;
    private ScheduledExecutorService scheduledExecutor;
    /**
     * When true, an inline request runs directly on any thread that is not the main thread.
     */
    private boolean inlineOffMainThread;

    public ThreadPoolTaskExecutor(String threadNamePrefix,
                                  ExecutorService executor,
                                  ScheduledExecutorService scheduledExecutor,
                                  boolean inlineOffMainThread) {
        this.executor = executor;
        this.threadNamePrefix = threadNamePrefix;
        this.scheduledExecutor = scheduledExecutor;
        this.inlineOffMainThread= inlineOffMainThread;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public ScheduledExecutorService getScheduledExecutor() {
        return scheduledExecutor;
    }

    @Override
    public void execute(@NonNull Runnable runnable) {
        execute(runnable, new TaskOptions());
    }

    @Override
    public void execute(@NonNull Runnable runnable, @NonNull TaskOptions options) {
        final TaskOptions.ErrorCallback errorCallback = options.getErrorCallback();

        // A negative timeout is reported and the task is never run.
        if (options.getTimeout() < 0) {
            notifyError(errorCallback,
                    new FailedRequestException("Negative timeout."));
            return;
        }

        // Reached only when the timeout is exactly 0. With no watchdog, a wrapper must catch the
        // task's own exceptions. With a timeout, they arrive through the Future as
        // ExecutionException instead.
        if (options.getTimeout() <= 0) {
            runnable = reportingErrors(runnable, errorCallback);
        }

        try {
            Future future;

            // The delayed path ignores the inline flag.
            if (options.getDelay() > 0l) {
                future = scheduledExecutor.schedule(runnable,
                        options.getDelay(),
                        TimeUnit.MILLISECONDS);
            } else {
                boolean inPoolThread = Thread.currentThread().getName()
                        .startsWith(threadNamePrefix);
                boolean invertedThreadPool = inlineOffMainThread && !Validator.isMainThread();
                // An inline run returns before the timeout block, so no timeout is applied to it.
                // Its exceptions reach the callback only through the wrapper, which is present
                // when the timeout is 0.
                if (options.isRunInline() && (inPoolThread || invertedThreadPool)) {
                    runnable.run();
                    return;
                }
                future = executor.submit(runnable);
            }

            if (options.getTimeout() > 0) {
                final Future taskFuture = future;

                // The watchdog thread blocks for up to the timeout. A timeout, interrupt or task
                // failure reaches the callback, and a normal finish reports nothing. Future.get
                // with a time limit does not cancel the task.
                ThreadPools.getTimeoutPool().execute(new Runnable() {
                    @Override
                    public void run() {

                            try {
                                taskFuture.get(options.getTimeout(), TimeUnit.MILLISECONDS);
                            } catch (Throwable t) {
                                notifyError(errorCallback, t);
                            }

                    }
                });

            }
        } catch (Throwable t) {
            // Catches failures from scheduling, such as a RejectedExecutionException from a
            // saturated or shut-down pool.
            notifyError(errorCallback, t);
        }
    }

    public ScheduledFuture<?> schedulePeriodic(@NonNull Runnable runnable) {
        return schedulePeriodic(runnable, new TaskOptions());
    }

    public @Nullable
    ScheduledFuture<?> schedulePeriodic(@NonNull Runnable runnable, @NonNull TaskOptions options) {

        // Stays null when scheduling fails. The failure then goes only to the error callback.
        ScheduledFuture future = null;

        try {
            future = scheduledExecutor.scheduleAtFixedRate(runnable,
                    options.getDelay(), options.getPeriod(),
                    TimeUnit.MILLISECONDS);
        } catch (Throwable t) {
            notifyError(options.getErrorCallback(), t);
        }

        return future;
    }

    private static Runnable reportingErrors(final Runnable runnable,
                                            final TaskOptions.ErrorCallback errorCallback) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable t) {
                    notifyError(errorCallback, t);
                }
            }
        };
    }

    private static void notifyError(TaskOptions.ErrorCallback errorCallback, Throwable t) {
        if (errorCallback != null) {
            errorCallback.onError(toLibraryException(t));
        }
    }

    /**
     * Example: an ExecutionException whose cause is a CommunicationException returns that cause.
     * Any other cause is wrapped in WrappedException, and the ExecutionException itself is wrapped
     * if it has no cause.
     */
    private static CommunicationException toLibraryException(Throwable t) {
        if (t instanceof RejectedExecutionException) {
            return new CommunicationException("ThreadPool rejected request", t);
        } else if (t instanceof TimeoutException | t instanceof InterruptedException) {
            return new FailedRequestException("Request reached timeout");
        } else if (t instanceof CommunicationException) {
            return (CommunicationException)t;
        } else if (t instanceof ExecutionException) {
            Throwable cause = t.getCause() == null ? t : t.getCause();

            return cause instanceof CommunicationException ?
                    (CommunicationException)cause : new WrappedException(cause);

        } else {
            return new WrappedException(t);
        }
    }
}
