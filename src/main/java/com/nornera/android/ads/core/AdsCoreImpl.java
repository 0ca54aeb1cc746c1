/*
 * Executes ad requests through the service locator's requester and races three outcomes against
 * each other: a parsed answer, a request or parse error, and a timer. One AtomicBoolean per call
 * decides which outcome wins, and only the winner is posted to the main thread as onResponse or
 * onFailure. The class also keeps the fullscreen ad and layout holder that one side stores and the
 * other reads back.
 */
package com.nornera.android.ads.core;

import android.os.Handler;
import android.os.Looper;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.fullscreen.FullscreenAd;
import com.nornera.android.ads.models.AdRequestParam;
import com.nornera.android.ads.private_.AdsServiceLocator;
import com.nornera.android.ads.private_.CloseableLayoutHolder;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.network.Callback;
import com.nornera.android.core.network.CommunicationException;
import com.nornera.android.core.network.RequestHandle;
import com.nornera.android.core.network.Task;
import com.nornera.android.core.network.ThreadPools;

import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdsCoreImpl implements AdsCore
{
    /**
     * Bound to the main looper, so every task callback runs on the UI thread whichever thread
     * finished the request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FullscreenAd fullscreenAd;
    private CloseableLayoutHolder layoutHolder;

    /**
     * Sends the request to ad_for and parses the answer. The first of answer, error and timeout
     * wins; the task hears of it on the main thread.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void execute(final AdRequestTask<?> task)
    {
        // The cast is unchecked: the parser's result is passed to onResponse as an AdResponse, so
        // the task's parser must produce one.
        final AdRequestTask<AdResponse> requestTask = (AdRequestTask<AdResponse>) task;
        final AdRequestParam requestParam = requestTask.getRequestParam();
        // One flag per execute call, shared by the answer, the error and the timer; whichever sets
        // it first is delivered.
        final AtomicBoolean done = new AtomicBoolean(false);

        final RequestHandle handle = AdsServiceLocator.getRequester().requestAd(requestParam, new Callback<JSONObject>()
        {
            @Override
            public void onSuccess(JSONObject json)
            {
                try
                {
                    // Parsing runs inside the callback, so a response that fails to parse is
                    // reported as a failure through the catch below.
                    deliver(requestTask, done, requestTask.getParser().parse(requestTask.getContext(), json), null);
                }
                catch (Throwable throwable)
                {
                    DevLogger.w("Invalid ad response: " + throwable);
                    deliver(requestTask, done, null, AdError.fromThrowable(throwable));
                }
            }

            @Override
            public void onError(CommunicationException error)
            {
                DevLogger.w("Ad request failed: " + error.getMessage());
                deliver(requestTask, done, null, AdError.fromThrowable(error));
            }
        });

        // The timer always starts, even when the answer comes first; it then finds the flag set
        // and does nothing. A timeout of 10 with TimeUnit.SECONDS waits 10000 ms.
        Task.builder()
                .setScheduler(ThreadPools.getTimeoutPool())
                .addRunnableStep(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!done.get())
                        {
                            // The handle is cancelled only when the requester returned one; the
                            // timeout is delivered either way.
                            if (handle != null)
                            {
                                handle.cancel();
                            }
                            DevLogger.w("Ad request timed out");
                            deliver(requestTask, done, null, AdError.TIMEOUT);
                        }
                    }
                })
                .setDelay(requestParam.getTimeUnit().toMillis(requestParam.getTimeout()))
                .buildAndStart();
    }

    private void deliver(final AdRequestTask<AdResponse> task, AtomicBoolean done, final AdResponse response, final AdError error)
    {
        // Losers of the race return here before posting, so the task hears exactly one outcome per
        // execute call.
        if (!done.compareAndSet(false, true))
        {
            return;
        }
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (error != null)
                {
                    task.onFailure(error);
                }
                else
                {
                    task.onResponse(response);
                }
            }
        });
    }

    @Override
    public void setFullscreenAd(FullscreenAd fullscreenAd)
    {
        this.fullscreenAd = fullscreenAd;
    }

    @Override
    public FullscreenAd getFullscreenAd()
    {
        return fullscreenAd;
    }

    @Override
    public void setLayoutHolder(CloseableLayoutHolder layoutHolder)
    {
        this.layoutHolder = layoutHolder;
    }

    @Override
    public CloseableLayoutHolder getLayoutHolder()
    {
        return layoutHolder;
    }
}
