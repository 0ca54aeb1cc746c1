/*
 * Waits, after the normal termination, until none of the three SDK pools has an active task,
 * giving up after 3 s or on interrupt.
 */
package com.nornera.android.core;

import android.app.Application;

import com.nornera.android.core.network.ThreadPoolTaskExecutor;
import com.nornera.android.core.network.ThreadPools;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * The tests' application (robolectric.properties). When a test ends, Robolectric terminates the
 * application and then resets the framework's state, such as the queue that a background
 * SharedPreferences commit waits on; waiting here until no task of the SDK's thread pools runs
 * keeps a task of the ended test from waiting on that queue forever while it holds a lock the
 * next test needs.
 */
public class TestApplication extends Application
{
    @Override
    public void onTerminate()
    {
        super.onTerminate();
        // The 3 s cap keeps a task that never ends from stalling the end of the test.
        long end = System.currentTimeMillis() + 3000;
        while (busy() && System.currentTimeMillis() < end)
        {
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                // Sets the interrupt flag again so the caller still sees the interrupt, and stops
                // waiting.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static boolean busy()
    {
        for (ThreadPoolTaskExecutor pool : new ThreadPoolTaskExecutor[] {ThreadPools.getBackgroundPool(),
                ThreadPools.getLimitedBackgroundPool(), ThreadPools.getTimeoutPool()})
        {
            // The cast expects each pool's executor to be a ThreadPoolExecutor; getActiveCount is
            // an estimate, which is why it is polled in a loop.
            if (((ThreadPoolExecutor) pool.getExecutor()).getActiveCount() > 0)
            {
                return true;
            }
        }
        return false;
    }
}
