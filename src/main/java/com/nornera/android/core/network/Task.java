/*
 * Runs a chain of TaskStep actions one after another, each step's output becoming the next step's
 * input. The last output goes to an optional success step, or the first error to an optional
 * failure step. TaskBuilder collects steps, fills in missing schedulers and validates; instead of
 * throwing, it stores a CommunicationException that start turns into an immediate failure. start
 * runs the chain once after an optional delay, or with an interval schedules a periodic job that
 * runs a fresh copy on each tick. The overall timeout is shared, each step getting what remains of
 * it, and completed is the single stop flag that completion, failure and cancel all set.
 */
package com.nornera.android.core.network;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.Validator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Class that represents a Task, composed of multiple steps run in sequence, with optional
 * timeout, delay and interval.
 */
public class Task
{
    public static final String LOG_TAG = LogTags.getTag(Task.class);

    /**
     * Consumed by pop as the chain advances, so a Task instance runs its steps once; getSteps
     * exposes this shrinking list.
     */
    private final LinkedList<TaskStep> steps;
    private final TaskStep successStep;
    private final TaskStep failureStep;
    private final long timeout;
    private final long delay;
    private final long interval;
    /**
     * Kept so that interval ticks can build copies with fresh steps.
     */
    private final TaskBuilder builder;
    private final CommunicationException error;
    private final Thread.UncaughtExceptionHandler exceptionHandler;
    /**
     * Set by completion, failure or cancel; runStep checks it before each step, so nothing runs
     * after any of these.
     */
    private AtomicBoolean completed;
    /**
     * 0 means not started; the compareAndSet in start turns repeated start calls into no-ops once
     * a time is recorded.
     */
    private AtomicLong startTime;
    private AtomicBoolean runInline;
    private AtomicReference<ScheduledFuture> scheduledFuture;
    /**
     * Volatile so that cancel on another thread sees the step now running.
     */
    private volatile TaskStep currentStep;

    private Task(TaskBuilder builder)
    {
        this.builder = builder;
        this.error = builder.error;
        this.steps = new LinkedList<>(builder.steps);
        this.successStep = builder.successStep;
        this.failureStep = builder.failureStep;
        this.timeout = builder.timeout;
        this.delay = builder.delay;
        this.interval = builder.interval;
        this.exceptionHandler = builder.exceptionHandler;
        this.completed = new AtomicBoolean(false);
        this.startTime = new AtomicLong(0);
        this.scheduledFuture = new AtomicReference<>(null);
        this.runInline = new AtomicBoolean(false);
    }

    /**
     * The run-inline flag is only ever turned on, so it carries over into later calls to start.
     */
    public void startInline()
    {
        runInline.compareAndSet(false, true);
        start();
    }

    public void start()
    {
        // A builder error skips scheduling entirely and goes straight to the failure step and
        // handler.
        if (error != null)
        {
            failWith(error);
            return;
        }
        if (startTime.compareAndSet(0, SystemClock.elapsedRealtime()))
        {
            // With an interval, the delay becomes the initial delay of the periodic schedule
            // rather than a one-off wait.
            if (interval > 0)
            {
                scheduleInterval();
            }
            else
            {
                scheduleDelayed();
            }

        }
    }

    private void scheduleDelayed()
    {
        if (delay > 0)
        {
            TaskOptions options = new TaskOptions();
            options.setDelay(delay);
            // The delayed start runs on the first step's scheduler; peek relies on at least one
            // step, which build validates.
            steps.peek()
                    .getScheduler()
                    .execute(
                            new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        runFirstStep();
                                    }
                                    catch (Throwable throwable)
                                    {
                                        // Anything thrown while starting the first step on the
                                        // scheduler thread is routed to the failure path.
                                        failWith(throwable);
                                    }
                                }
                            },
                            options);
        }
        else
        {
            runFirstStep();
        }

    }

    private void scheduleInterval()
    {
        Runnable scheduledRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                // Each tick works on a copy built from the builder, so this instance's step list
                // is never consumed and ticks don't share finished flags. The copy has run-inline
                // off, its own start time for the timeout, and no exception handler, because
                // TaskBuilder.copy does not carry one.
                Task copy = copy();
                copy.startTime.set(SystemClock.elapsedRealtime());
                copy.runFirstStep();
            }
        };

        TaskOptions options = new TaskOptions();
        options.setDelay(delay);
        options.setPeriod(interval);
        // Periodic ticks always run on the background pool, regardless of the builder's scheduler.
        ScheduledFuture future = ThreadPools.getBackgroundPool().schedulePeriodic(scheduledRunnable, options);
        // Stored only so that cancel can stop later ticks.
        scheduledFuture.compareAndSet(null, future);
    }

    private void runFirstStep()
    {
        runStep(null);
    }

    private void runStep(Object object)
    {
        if (completed.get())
        {
            return;
        }
        // An empty list means every step succeeded, so the last output, or the initial null, goes
        // to completeWith.
        final TaskStep step = steps.peek() != null ? steps.pop() : null;
        currentStep = step;
        if (step == null)
        {
            completeWith(object);
        }
        else
        {
            // The step reports back through this callback on its scheduler's thread, so the chain
            // continues there. Success recurses into runStep with the output; an error cancels the
            // step and fails the task.
            step.execute(
                    object,
                    runInline.get(),
                    getRemainingTimeout(),
                    new TaskStep.StepCallback()
                    {
                        @Override
                        public void onSuccess(Object output)
                        {
                            runStep(output);
                        }

                        @Override
                        public void onError(Throwable throwable)
                        {
                            step.cancel();
                            failWith(throwable);
                        }
                    });
        }
    }

    /**
     * The success step runs through the three-argument execute, which passes no remaining time, so
     * only its own timeout applies. Errors it raises are reported only when
     * CommunicationException.isReportable accepts them.
     */
    private void completeWith(Object object)
    {
        completed.set(true);
        if (successStep != null)
        {
            successStep.execute(
                    object, runInline.get(), new TaskStep.StepCallback()
                    {
                        @Override
                        public void onSuccess(Object output) {}

                        @Override
                        public void onError(Throwable throwable) {
                            if (CommunicationException.isReportable(throwable)) reportUncaught(throwable);
                        }

                    });
        }
    }

    private void failWith(Throwable throwable)
    {
        completed.set(true);
        if (failureStep != null)
        {
            failureStep.execute(throwable, runInline.get(), new TaskStep.StepCallback()
                    {
                        @Override
                        public void onSuccess(Object output) {}

                        @Override
                        public void onError(Throwable throwable) {
                            if (CommunicationException.isReportable(throwable))  reportUncaught(throwable);
                        }

                    });
            }
        // The original error is reported independently of the failure step, so a reportable error
        // reaches both.
        if (CommunicationException.isReportable(throwable)) reportUncaught(throwable);
    }

    private void reportUncaught(Throwable throwable)
    {
        if (exceptionHandler != null)
        {
            exceptionHandler.uncaughtException(Thread.currentThread(), throwable);
        }
    }

    /**
     * A timeout of 0 means no overall limit and is passed through as 0. Otherwise the time since
     * start is subtracted: timeout 5000 started 1200 ms ago gives 3800, and after 6000 ms it gives
     * -1000, which is handed on unchanged.
     */
    private long getRemainingTimeout()
    {
        if (timeout == 0)
        {
            return timeout;
        }
        long spentTime = 0;
        long start = startTime.get();
        if (start != 0)
        {
            spentTime = SystemClock.elapsedRealtime() - start;
        }
        long remainingTime = timeout - spentTime;
        return remainingTime;
    }

    public void cancel()
    {
        // Only the first of cancel, completion or failure wins. If the task already finished, no
        // step is cancelled, but the periodic schedule is still stopped below.
        if (completed.compareAndSet(false, true))
        {
            TaskStep step = currentStep;
            if (step != null)
            {
                step.cancel();
            }
        }
        ScheduledFuture future = scheduledFuture.get();
        if (future != null)
        {
            // Passing false lets a tick that is already running finish; it only prevents later
            // ticks.
            future.cancel(false);
            scheduledFuture.set(null);
        }

    }

    private Task copy()
    {
        return new Task(builder.copy());
    }

    public long getStartTime()
    {
        return startTime.get();
    }

    public List<TaskStep> getSteps()
    {
        return steps;
    }

    public TaskStep getSuccessStep()
    {
        return successStep;
    }

    public TaskStep getFailureStep()
    {
        return failureStep;
    }

    public boolean isCompleted()
    {
        return completed.get();
    }

    public long getTimeout()
    {
        return timeout;
    }

    public long getDelay()
    {
        return delay;
    }

    public long getInterval()
    {
        return interval;
    }

    public Thread.UncaughtExceptionHandler getExceptionHandler()
    {
        return exceptionHandler;
    }

    public static TaskBuilder builder()
    {
        return new TaskBuilder();
    }

    public static class TaskBuilder
    {
        /**
         * Task copies this list, but the TaskStep objects themselves are shared with every Task
         * built from this builder.
         */
        private List<TaskStep> steps;
        private TaskStep successStep;
        private TaskStep failureStep;
        private long timeout;
        private long delay;
        private long interval;
        private CommunicationException error;
        /**
         * scheduler fills in steps that have none of their own; stepScheduler, when set, is
         * preferred for the success and failure steps.
         */
        private TaskExecutor scheduler;
        private TaskExecutor stepScheduler;
        private Thread.UncaughtExceptionHandler exceptionHandler;

        public TaskBuilder()
        {
            steps = new ArrayList<>();
            timeout = 0;
            delay = 0;
            interval = 0;
            exceptionHandler = null;
        }

        public TaskBuilder setStepScheduler(TaskExecutor scheduler)
        {
            this.stepScheduler = scheduler;
            return this;
        }

        public TaskBuilder setScheduler(TaskExecutor scheduler)
        {
            this.scheduler = scheduler;
            return this;
        }

        /**
         * The block receives the output of the last step.
         */
        public TaskBuilder setOnSuccess(ThrowingFunction block)
        {
            successStep = TaskStep.builder().setAction(block).build();
            return this;
        }

        public TaskBuilder setOnFailure(ErrorHandler errorHandler)
        {
            failureStep = TaskStep.builder().setAction(errorHandler).build();
            return this;
        }

        public <ParameterType, ReturnType> TaskBuilder addStep(ThrowingFunction<ParameterType, ReturnType> block)
        {
            TaskStep step = TaskStep.builder().setAction(block).build();
            steps.add(step);
            return this;
        }

        public TaskBuilder addStepBuilder(TaskStep.StepBuilder step)
        {
            steps.add(step.build());
            return this;
        }

        public TaskBuilder addRunnableStep(final Runnable runnable)
        {
            if (runnable == null)
            {
                // A null runnable still adds a step with a null action, which validateStep
                // rejects, so build records an error.
                return addStep((ThrowingFunction) null);
            }
            return addStep(
                    new ThrowingRunnable()
                    {
                        @Override
                        public void run() throws Throwable
                        {
                            runnable.run();
                        }
                    });
        }

        public <ReturnType> TaskBuilder addCallableStep(final Callable<ReturnType> callable)
        {
            if (callable == null)
            {
                return addStep((ThrowingFunction) null);
            }
            return addStep(
                    new ThrowingCallable<ReturnType>()
                    {
                        @Override
                        public ReturnType call() throws Exception
                        {
                            return callable.call();
                        }
                    });
        }

        public <ParameterType, ReturnType> TaskBuilder addStep2(ThrowingFunction<ParameterType, ReturnType> block)
        {
            return addStep(block);
        }

        public TaskBuilder addRunnableStep2(final Runnable runnable)
        {
            return addRunnableStep(runnable);
        }

        public <ReturnType> TaskBuilder addCallableStep2(final Callable<ReturnType> callable)
        {
            return addCallableStep(callable);
        }

        public TaskBuilder addStepBuilder2(TaskStep.StepBuilder step)
        {
            return addStepBuilder(step);
        }

        public TaskBuilder setTimeout(long ms)
        {
            this.timeout = ms;
            return this;
        }

        public TaskBuilder setDelay(long ms)
        {
            this.delay = ms;
            return this;
        }

        public TaskBuilder setInterval(long ms)
        {
            this.interval = ms;
            return this;
        }

        public TaskBuilder setExceptionHandler(Thread.UncaughtExceptionHandler exceptionHandler)
        {
            this.exceptionHandler = exceptionHandler;
            return this;
        }

        /**
         * Never throws: any validation exception becomes the stored error, and the returned Task
         * fails as soon as it is started. It also writes default schedulers into the shared
         * TaskStep objects.
         */
        public Task build()
        {
            try
            {
                if (scheduler == null)
                {
                    scheduler = ThreadPools.getBackgroundPool();
                }
                applyScheduler(scheduler);
                // Steps are validated only after schedulers are applied, so a step without its own
                // scheduler passes the scheduler check.
                Validator.notNullNorEmpty(steps, "TaskSteps");
                for (TaskStep step : steps)
                {
                    validateStep("TaskStep", step);
                }
                validateStep("onSuccess", successStep);
                validateStep("onFailure", failureStep);
                Validator.notNull(timeout, "Task Timeout");
                Validator.notNull(delay, "Task Delay");
                Validator.notNull(interval, "Task Interval");
                Validator.isNotNegative(timeout, "Task Timeout");
                Validator.isNotNegative(delay, "Task Delay");
                Validator.isNotNegative(interval, "Task Interval");
            }
            catch (Exception e)
            {
                error = new CommunicationException("Invalid Task", e);
            }
            return new Task(this);
        }

        /**
         * Steps that already have a scheduler keep it.
         */
        private void applyScheduler(@NonNull TaskExecutor scheduler)
        {
            for (TaskStep step : steps)
            {
                if (step.getScheduler() == null)
                {
                    step.setScheduler(scheduler);
                }
            }

            if (successStep != null && successStep.getScheduler() == null)
            {
                successStep.setScheduler(stepScheduler != null ? stepScheduler : scheduler);
            }

            if (failureStep != null && failureStep.getScheduler() == null)
            {
                failureStep.setScheduler(stepScheduler != null ? stepScheduler : scheduler);
            }
        }

        private void validateStep(String stepName, TaskStep step)
        {
            // Null steps pass, which keeps onSuccess and onFailure optional.
            if (step != null)
            {
                Validator.notNull(step.getScheduler(), stepName + "thread");
                Validator.notNull(step.getAction(), stepName + "block");
                Validator.isNotNegative(step.getTimeout(), stepName + "timeout");
            }
        }

        /**
         * Equivalent to build then start, so an invalid builder yields a Task that has already run
         * its failure step.
         */
        public Task buildAndStart()
        {
            Task task = build();
            task.start();
            return task;
        }

        public Task buildAndStartInline()
        {
            Task task = build();
            task.startInline();
            return task;
        }

        /**
         * Steps are copied so that each copy has unfinished steps. The success and failure steps
         * are shared, and the scheduler, step scheduler, exception handler and error are left at
         * their defaults.
         */
        private TaskBuilder copy()
        {
            TaskBuilder copy = new TaskBuilder();
            List<TaskStep> newSteps = new LinkedList<>();
            for (TaskStep step : steps)
            {
                newSteps.add(step.copy());
            }
            copy.steps = newSteps;
            copy.successStep = successStep;
            copy.failureStep = failureStep;
            copy.timeout = timeout;
            copy.delay = delay;
            copy.interval = interval;
            return copy;
        }
    }

}
