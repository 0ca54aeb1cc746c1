/*
 * Wraps one action with its scheduler and timeout and runs it at most once. execute submits a
 * LockedTask that applies the action and passes the result or error to a callback. The finished
 * flag lets only the first of result, scheduler error or cancel through, so a callback fires at
 * most once. Setters write through to the StepBuilder, which copy reuses to make a fresh,
 * unfinished step with the same settings.
 */
package com.nornera.android.core.network;

import android.support.annotation.NonNull;

import com.nornera.android.core.util.LockedTask;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

public class TaskStep
{
    private StepBuilder builder;
    private TaskExecutor scheduler;
    private long timeout;
    private ThrowingFunction action;
    private LockedTask pendingTask;
    /**
     * Once true, execute does nothing, so a finished step never runs again and delivers no further
     * callbacks.
     */
    private AtomicBoolean finished;

    private TaskStep(StepBuilder builder)
    {
        this.builder = builder;
        this.action = builder.action;
        this.scheduler = builder.scheduler;
        this.timeout = builder.timeout;
        this.pendingTask = null;
        this.finished = new AtomicBoolean(false);
    }

    public void execute(final Object input, boolean runInline, long remainingTimeout, final StepCallback callback)
    {
        if (!finished.get())
        {
            LockedTask task = new LockedTask()
            {
                @Override
                public void execute()
                {
                    try
                    {
                        // The input is whatever the previous step produced, and null for the first
                        // step of a Task.
                        Object result = action.apply(input);
                        complete(result, callback);
                    }
                    catch (Throwable throwable)
                    {
                        fail(throwable, callback);
                    }
                }
            };
            // Remembered so that cancel can reach the task; each execute call replaces it.
            this.pendingTask = task;

            TaskOptions options = new TaskOptions();
            options.setTimeout(resolveTimeout(remainingTimeout));
            options.setRunInline(runInline);
            // Errors the scheduler reports through the options go through the same fail path as
            // errors thrown by the action, and only the first outcome reaches the callback.
            options.setErrorCallback(new TaskOptions.ErrorCallback()
            {
                @Override
                public void onError(Throwable throwable)
                {
                    fail(throwable, callback);
                }
            });
            scheduler.execute(
                    task,
                    options);
        }

    }

    public void execute(final Object input, boolean runInline, final StepCallback callback)
    {
        execute(input, runInline, 0, callback);
    }

    /**
     * 0 counts as unset on either side. Remaining 0 gives the step timeout, step timeout 0 gives
     * the remaining time, and otherwise the smaller wins; for example, step 2000 with 3800
     * remaining gives 2000.
     */
    private long resolveTimeout(long remainingTimeout)
    {
        if (remainingTimeout == 0)
        {
            return timeout;
        }
        if (timeout == 0)
        {
            return remainingTimeout;
        }
        return Math.min(timeout, remainingTimeout);
    }

    private void complete(Object result, StepCallback callback)
    {
        if (finished.compareAndSet(false, true))
        {
            if (callback != null)
            {
                callback.onSuccess(result);
            }
        }
    }

    private void fail(Throwable throwable, StepCallback callback)
    {
        if (finished.compareAndSet(false, true))
        {
            if (callback != null)
            {
                callback.onError(throwable);
            }
        }
    }

    public void cancel()
    {
        // Before any execute there is no task and finished stays false, so a later execute still
        // runs.
        LockedTask task = pendingTask;
        // A task that is running or still waiting can be cancelled; either way the step is then
        // finished and delivers no callback.
        if (task != null)
        {
            task.cancel();
            finished.set(true);
        }
    }

    public ThrowingFunction getAction()
    {
        return action;
    }

    /**
     * Writing through to the builder keeps copy in line with the current action. The same holds
     * for setScheduler and setTimeout, which is how schedulers applied by TaskBuilder survive into
     * interval copies.
     */
    public void setAction(@NonNull ThrowingFunction action)
    {
        this.action = action;
        builder.setAction(action);
    }

    public TaskExecutor getScheduler()
    {
        return scheduler;
    }

    public void setScheduler(@NonNull TaskExecutor scheduler)
    {
        this.scheduler = scheduler;
        builder.setScheduler(scheduler);
    }

    public long getTimeout()
    {
        return timeout;
    }

    public void setTimeout(long timeout)
    {
        this.timeout = timeout;
        builder.setTimeout(timeout);
    }

    public boolean isFinished()
    {
        return finished.get();
    }

    /**
     * Builds from the shared builder, so later setter calls on either step also change what future
     * copies get.
     */
    public TaskStep copy()
    {
        return new TaskStep(builder);
    }

    public static StepBuilder builder()
    {
        return new StepBuilder();
    }

    public static class StepBuilder
    {
        private ThrowingFunction action;
        private TaskExecutor scheduler;
        private long timeout;

        public StepBuilder()
        {
            this.action = null;
            this.scheduler = null;
            this.timeout = 0;
        }

        public StepBuilder setAction(ThrowingFunction action)
        {
            this.action = action;
            return this;
        }

        /**
         * A null runnable leaves the action null, which TaskBuilder validation rejects.
         */
        public StepBuilder setRunnable(final Runnable runnable)
        {
            if (runnable != null)
            {
                this.action = new ThrowingRunnable()
                        {
                            @Override
                            public void run() throws Throwable
                            {
                                runnable.run();
                            }
                        };
            }
            else
            {
                this.action = null;
            }
            return this;
        }

        public StepBuilder setCallable(final Callable callable)
        {
            if (callable != null)
            {
                // The callable is wrapped as a ThrowingRunnable, so its return value is dropped
                // and the step outputs null.
                this.action = new ThrowingRunnable()
                    {
                        @Override
                        public void run() throws Throwable
                        {
                            callable.call();
                        }
                    };
            }
            else
            {
                this.action = null;
            }
            return this;
        }

        public StepBuilder setTimeout(long ms)
        {
            this.timeout = ms;
            return this;
        }

        public StepBuilder setScheduler(TaskExecutor scheduler)
        {
            this.scheduler = scheduler;
            return this;
        }

        public ThrowingFunction getAction()
        {
            return action;
        }

        public long getTimeout()
        {
            return timeout;
        }

        public TaskStep build()
        {
            return new TaskStep(this);
        }

    }

    /**
     * Receives a step's outcome; TaskStep calls at most one of these methods, once.
     */
    interface StepCallback<T>
    {

        void onSuccess(T output);

        void onError(Throwable throwable);

    }

}
