package com.nornera.android.core.network;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ScheduledExecutor extends ScheduledThreadPoolExecutor
{

    public ScheduledExecutor(int threadNum, ThreadFactory threadFactory, RejectedExecutionHandler handler)
    {
        super(threadNum, threadFactory, handler);
        // Lets the single scheduler thread time out after 60 seconds without work.
        setKeepAliveTime(60L, TimeUnit.SECONDS);
    }

    /**
     * Method invoked upon completion of execution of the given Runnable.
     * This method is invoked by the thread that executed the task. If
     * non-null, the Throwable is the uncaught <tt>RuntimeException</tt>
     * or <tt>Error</tt> that caused execution to terminate abruptly.
     *
     * @param r the runnable that has completed
     * @param t the exception that caused termination, or null if
     *          execution completed normally
     */
    @Override
    protected void afterExecute(Runnable r, Throwable t)
    {
        super.afterExecute(r, t);

        // Errors from submitted tasks are kept inside their Future, so they are pulled out here. A
        // zero wait avoids blocking on periodic tasks, which do not finish after each run.
        if (t == null && r instanceof Future<?>)
        {
            try
            {
                Future<?> future = (Future<?>) r;
                future.get(0, TimeUnit.MILLISECONDS);
            }
            catch (ExecutionException ee)
            {
                t = ee.getCause();
            }
            catch (InterruptedException ie)
            {
                Thread.currentThread().interrupt(); // ignore/reset
            }
            catch (TimeoutException | CancellationException te) {
                //  If we reach this point without completing or cancelling the task, the execution simply timed out
            }
        }

        // Rethrows the error so the worker thread dies and the error reaches the thread's uncaught
        // handler.
        if (t != null)
        {
            if (t instanceof RuntimeException)
            {
                throw (RuntimeException) t;
            }
            else if (t instanceof Error)
            {
                throw (Error) t;
            }
            else
            {
                // wrap checked throwables
                throw new RuntimeException(t);
            }
        }
    }

}
