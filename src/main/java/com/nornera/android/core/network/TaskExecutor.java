/*
 * Accepts runnables for execution, either with default options or with a delay, timeout, error
 * callback and inline flag carried in TaskOptions.
 */
package com.nornera.android.core.network;

import android.support.annotation.NonNull;

public interface TaskExecutor {

    void execute(@NonNull Runnable runnable);

    void execute(@NonNull Runnable runnable, @NonNull TaskOptions options);
}
