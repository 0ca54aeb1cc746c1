/*
 * Whichever of onSuccess or onError arrives stores its argument and releases the latch; await
 * asserts that an answer came within 20 s and returns the callback so the test can read value or
 * error.
 */
package com.nornera.android.core.network;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/** A Callback a test waits on: the SDK answers on its own pool threads. */
final class BlockingCallback<T> implements Callback<T>
{
    private final CountDownLatch done = new CountDownLatch(1);
    /**
     * Volatile because a pool thread writes these fields and the test thread reads them.
     */
    volatile T value;
    volatile CommunicationException error;

    @Override
    public void onSuccess(T value)
    {
        this.value = value;
        done.countDown();
    }

    @Override
    public void onError(CommunicationException error)
    {
        this.error = error;
        done.countDown();
    }

    BlockingCallback<T> await() throws InterruptedException
    {
        assertTrue("no answer within 20 s", done.await(20, TimeUnit.SECONDS));
        return this;
    }
}
