/*
 * Runs tasks on the main looper. A task runs on the spot only when inline is requested and the
 * caller is already on the main thread; every other task is posted with the requested delay.
 */
package com.nornera.android.core.network;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.nornera.android.core.util.Validator;

public class MainThreadTaskExecutor implements TaskExecutor {

    private Handler mainHandler;

    public MainThreadTaskExecutor() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void execute(@NonNull Runnable runnable) {
        execute(runnable, new TaskOptions());
    }

    @Override
    public void execute(@NonNull Runnable runnable, @NonNull TaskOptions options) {
        // An inline request from a worker thread is still posted, and that post ignores no delay:
        // it uses getDelay(), which is 0 by default.
        if (options.isRunInline() && Validator.isMainThread()) {
            runnable.run();
        } else {
            mainHandler.postDelayed(runnable, options.getDelay());
        }
    }

}
