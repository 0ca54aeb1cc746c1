package com.nornera.android.core;

import android.app.Application;

import com.nornera.android.core.network.ThreadPools;

/**
 * The tests' application (robolectric.properties). When a test ends, Robolectric terminates the
 * application and then resets the framework's state, such as the queue that a background
 * SharedPreferences commit waits on; stopping the SDK's thread pools first keeps a task of the
 * ended test from waiting on that queue forever while it holds a lock the next test needs.
 */
public class TestApplication extends Application
{
    @Override
    public void onTerminate()
    {
        super.onTerminate();
        try
        {
            ThreadPools.reset();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}
