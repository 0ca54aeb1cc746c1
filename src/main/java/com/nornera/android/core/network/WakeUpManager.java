/*
 * Limits how often background wake-ups may happen by counting them in a persisted queue of
 * elapsed-realtime stamps. start attaches a ForegroundDetector and a worker thread. The first
 * foreground or background signal after that stops the manager, and a background signal also
 * records one wake-up. getNextAllowedTime allows a wake-up now while fewer than six fall within
 * the last hour. Otherwise it gives the time one hour and one minute after the oldest of them.
 */
package com.nornera.android.core.network;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.TaskExecutor;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class WakeUpManager {

    @VisibleForTesting
    static final int maxWakeUps = 6;

    private static final String logTag = LogTags.getTag(WakeUpManager.class);

    /**
     * Delay before re-checking the foreground state when the app was not in the foreground at
     * start.
     */
    private static final long checkDelayMillis = TimeUnit.SECONDS.toMillis(5);
    @VisibleForTesting
    static final long cooldownMillis = TimeUnit.MINUTES.toMillis(1);
    @VisibleForTesting
    static final long windowMillis = TimeUnit.HOURS.toMillis(1);

    private WakeUpQueueStore storage;

    /**
     * This is the util TaskExecutor with start, stop and schedule, not the network TaskExecutor
     * interface.
     */
    private TaskExecutor workerThread;

    /**
     * Held in insertion order, so the head is normally the oldest stamp.
     */
    @VisibleForTesting
    Queue<Long> wakeUps;
    @VisibleForTesting
    ForegroundDetector foregroundDetector;
    @VisibleForTesting
    AtomicBoolean started;

    /**
     * Forwards detector callbacks to the worker thread so that all state changes run there.
     */
    @VisibleForTesting
    final ForegroundDetector.ForegroundListener foregroundListener =
            new ForegroundDetector.ForegroundListener() {
                @Override
                public void onForeground() {
                    workerThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            WakeUpManager.this.onForeground();
                        }
                    });
                }

                @Override
                public void onBackground() {
                    workerThread.execute(new Runnable() {
                        @Override
                        public void run() {
                            WakeUpManager.this.onBackground();
                        }
                    });
                }
            };

    public WakeUpManager(Context context) {
        CoreContext.setContext(context);
        this.started = new AtomicBoolean(false);
        this.storage = new WakeUpQueueStore(context);
        this.wakeUps = storage.load();
    }

    @VisibleForTesting
    WakeUpManager(Context context, WakeUpQueueStore storage) {
        this(context);
        this.storage = storage;
        this.wakeUps = this.storage.load();
    }

    public void start(@NonNull Thread.UncaughtExceptionHandler handler) {
        // Only the first call after construction or after stop() proceeds, and later calls return
        // at once.
        if (started.getAndSet(true)) {
            return;
        }

        // Collaborators injected by tests are kept, and missing ones are created on first start.
        if (foregroundDetector == null) {
            foregroundDetector = new ForegroundDetector(CoreContext.getContext(), handler);
        }

        if (workerThread == null) {
            workerThread = new TaskExecutor("WakeUpManager", handler);
        }

        workerThread.start();
        workerThread.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the worker thread, and being in the foreground already stops the manager
                // without recording.
                if (foregroundDetector.isForeground()) {
                    WakeUpManager.this.onForeground();
                } else {
                    foregroundDetector.setListener(foregroundListener);
                    // Check the foreground state again after a delay.
                    workerThread.schedule(new Runnable() {
                        @Override
                        public void run() {
                            if (foregroundDetector.isForeground()) {
                                WakeUpManager.this.onForeground();
                            } else {
                                WakeUpManager.this.onBackground();
                            }
                        }
                    }, checkDelayMillis, TimeUnit.MILLISECONDS);
                }
            }
        });

    }

    /**
     * Pass a time on the elapsed-realtime clock, the clock the stamps use. Example: six stamps
     * within the hour, the oldest at T, give T + 3600000 + 60000.
     */
    public long getNextAllowedTime(long currentTime) {
        Queue<Long> activeWakeUps = filterWakeUps(currentTime);

        return activeWakeUps.size() < maxWakeUps ? currentTime : activeWakeUps.peek() + windowMillis + cooldownMillis;
    }

    /**
     * Clearing `started` lets a later start() attach the listener and worker again.
     */
    private void stop() {
        this.started.set(false);
        foregroundDetector.clearListener();
        workerThread.stop();
    }

    private void onForeground() {
        stop();
    }

    /**
     * Stops before recording, so each start records at most one wake-up.
     */
    private void onBackground() {
        stop();
        recordWakeUp();
    }

    private void recordWakeUp() {
        long currentTimeMillis = SystemClock.elapsedRealtime();

        Long lastTime = wakeUps.peek();

        // Make sure times are consistent.
        if (lastTime != null && currentTimeMillis < lastTime.longValue()) {
            wakeUps.clear();
        } else {
            pruneWakeUps();
        }

        wakeUps.add(currentTimeMillis);
        storage.save(wakeUps);
    }

    private void pruneWakeUps() {
        // Removes stale stamps from the head only, and re-reads the clock on each pass.
        while (!wakeUps.isEmpty() && isOutsideWindow(wakeUps.peek(), SystemClock.elapsedRealtime())) {
            wakeUps.poll(); // Remove old wake ups.
        }
    }

    private boolean isOutsideWindow(long wakeUpTime, long currentTime) {
        // Strict comparison: a stamp exactly one hour old still counts.
        return wakeUpTime < currentTime - windowMillis;
    }

    /**
     * Builds a copy and leaves the stored queue unchanged.
     */
    private Queue<Long> filterWakeUps(long currentTime) {
        final Queue<Long> activeWakeUps = new ConcurrentLinkedQueue<Long>();
        for (Long wakeUp : wakeUps) {
            if (!isOutsideWindow(wakeUp, currentTime)) {
                activeWakeUps.add(wakeUp);
            }
        }
        return activeWakeUps;
    }
}
