package com.nornera.android.core.network;

import android.support.annotation.NonNull;

import com.nornera.android.core.util.NamedThreadFactory;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Class used to store defined thread pools and executors.
 */
public class ThreadPools
{

    private static String POOL_PREFIX = "NorneRaThreadPools";

    private static List<ThreadPoolTaskExecutor> allPools;
    private static ThreadPoolTaskExecutor backgroundPool;
    private static ThreadPoolTaskExecutor limitedBackgroundPool;
    private static ThreadPoolTaskExecutor timeoutPool;
    private static TaskExecutor stepScheduler;

    private static final long AWAIT_TIMEOUT_MS = 1000;

    // static initializer
    static
    {
        initPools();
    }

    private ThreadPools()
    {
    }

    private static void initPools()
    {
        // step scheduler
        stepScheduler = new MainThreadTaskExecutor();

        // create background pool
        backgroundPool = createPool(
                "_Background",
                Integer.MAX_VALUE,
                new SynchronousQueue<Runnable>(),
                true);

        // create limited background pool
        limitedBackgroundPool = createPool(
                "_LimitedBackground",
                6,
                new LimitedQueue(),
                true);

        // create timeout pool
        timeoutPool = createPool(
                "_Timeout",
                Integer.MAX_VALUE,
                new SynchronousQueue<Runnable>(),
                false);

        // append all pools to list
        allPools = Arrays.asList(backgroundPool, limitedBackgroundPool, timeoutPool);
    }

    private static ThreadPoolTaskExecutor createPool(String poolName, int maxPoolSize, BlockingQueue<Runnable> queue, boolean inlineOffMainThread)
    {
        final ThreadPool executor = new ThreadPool(
                0,
                maxPoolSize,
                queue,
                new NamedThreadFactory(POOL_PREFIX + poolName),
                new QueueingRejectionHandler());

        // A separate single-thread scheduler per pool handles delayed and periodic work.
        final ScheduledExecutor scheduled = new ScheduledExecutor(
                1,
                new NamedThreadFactory(POOL_PREFIX + poolName + "_Scheduled"),
                new QueueingRejectionHandler());

        return new ThreadPoolTaskExecutor(poolName, executor, scheduled, inlineOffMainThread);
    }

    /**
     * Restarts the pools. Each pool is shut down and awaited for up to a second before all pools
     * are created again.
     *
     * @throws InterruptedException
     */
    public static void reset() throws InterruptedException
    {
        for (ThreadPoolTaskExecutor pool : allPools)
        {
            ExecutorService service = pool.getExecutor();
            service.shutdownNow();
            service.awaitTermination(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);

            ScheduledExecutorService scheduledService = pool.getScheduledExecutor();
            scheduledService.shutdownNow();
            scheduledService.awaitTermination(AWAIT_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        }
        // restart all pools
        initPools();
    }

    /**
     * Returns the pool with unlimited max thread number.
     *
     * @return The pool.
     */
    public static ThreadPoolTaskExecutor getBackgroundPool()
    {
        return backgroundPool;
    }

    /**
     * Returns the timeout pool, with unlimited max thread number.
     *
     * @return The pool.
     */
    public static ThreadPoolTaskExecutor getTimeoutPool()
    {
        return timeoutPool;
    }

    /**
     * Returns the pool with a limited thread number.
     *
     * @return The pool.
     */
    public static ThreadPoolTaskExecutor getLimitedBackgroundPool()
    {
        return limitedBackgroundPool;
    }

    /**
     * Get step scheduler.
     *
     * @return The step scheduler.
     */
    public static TaskExecutor getStepScheduler()
    {
        return stepScheduler;
    }

    private static class LimitedQueue<T> extends LinkedBlockingQueue<T>
    {

        private static final long SERIAL_VERSION_UID = -6903933921423432194L;

        @Override
        public boolean offer(@NonNull T e)
        {
            // Accept only while the queue holds at most one task, so the pool grows new threads first
            if (size() <= 1 && super.offer(e))
            {
                return true;
            }
            else
            {
                return false;
            }
        }

    }

    private static class QueueingRejectionHandler implements RejectedExecutionHandler
    {

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            if (executor.isShutdown()) {
                throw new RejectedExecutionException("Executor has been shut down");
            }
            try {
                executor.getQueue().put(r);
            } catch (InterruptedException e) {
                // Restore interruption state of the calling thread
                Thread.currentThread().interrupt();
            }
        }
    }

}
