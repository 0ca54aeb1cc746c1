/*
 * Shares one DatabaseHelper among callers using a use count and an idle timer, so the connection
 * is closed only after it has gone unused. Callers pair each successful open with close, but close
 * only lowers the count. The connection is actually closed by the timer task or by closeIfIdle,
 * once the count is zero. Any failure goes to handleError, which closes the connection, deletes
 * the whole database file and hands the error to the optional uncaught-exception handler. Open,
 * close and both close checks synchronize on this manager.
 */
package com.nornera.android.core.network;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.DelayedRunnable;
import com.nornera.android.core.util.Validator;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DatabaseManager {

    private static final String LOG_TAG = LogTags.getTag(DatabaseManager.class);

    /**
     * Idle delay in seconds, returned by getIdleTimeout and used with TimeUnit.SECONDS.
     */
    private static final int DEFAULT_IDLE_TIMEOUT = 60;

    /**
     * Number of opens not yet matched by close; the connection may only be closed while it is
     * zero.
     */
    private final AtomicInteger openCount = new AtomicInteger();
    private String databaseName;
    /**
     * Held weakly so the manager does not keep the handler alive; once it is collected, errors are
     * no longer reported.
     */
    private WeakReference<Thread.UncaughtExceptionHandler> exceptionHandler;

    private DelayedRunnable timer;
    private DatabaseHelper database;

    public DatabaseManager(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int storageVersion, Thread.UncaughtExceptionHandler exceptionHandler) {
        // Registers the context that handleError later uses to delete the database file.
        CoreContext.setContext(context);
        this.databaseName = databaseName;
        this.database = new DatabaseHelper(context, databaseName, factory, storageVersion);

        if (exceptionHandler != null) {
            this.exceptionHandler = new WeakReference<>(exceptionHandler);
        }
    }

    public void setCallbacks(DatabaseCallbacks callbacks) {
        database.setCallbacks(callbacks);
    }

    /**
     * Nested opens share one connection, opened by any caller that finds it closed. Each open
     * restarts the idle timer, and the connection is closed by that timer, or by closeIfIdle, once
     * the use count is zero. Returns null on any failure, including a call on the main thread.
     */
    @Nullable
    public synchronized DatabaseHelper open() {
        try {
            Validator.notMainThread("Database methods should not be called on the main thread");

            openCount.incrementAndGet();
            if (!database.isOpen()) {
                try {
                    database.openWritable();
                } catch (Throwable error) {
                    // Undoes the increment so that a failed open leaves the count balanced.
                    openCount.decrementAndGet();
                    throw error;
                }
            }

            // Only the newest timer stays scheduled, so the idle period is measured from the most
            // recent open.
            if (timer != null) {
                timer.cancel();
            }

            // Close the database once it stays unused for the idle timeout
            timer = new DelayedRunnable();
            timer.schedule(closeTask, getIdleTimeout(), TimeUnit.SECONDS);
            return database;
        } catch (Throwable error) {
            handleError(error);
            return null;
        }
    }

    public synchronized void close() {
        try {
            Validator.notMainThread("Database methods should not be called on the main thread");

            // Does not close the connection, so cursors obtained under the matching open stay
            // readable until the idle close.
            openCount.decrementAndGet();

        } catch (Throwable e) {
            handleError(e);
        }
    }

    public void closeIfIdle() {
        synchronized (this) {
            try {
                Validator.notMainThread("Database methods should not be called on the main thread");
                // Closes only when no open is outstanding; the pending timer is then cancelled,
                // since there is nothing left for it to close.
                if (openCount.intValue() == 0 && database != null && database.isOpen()) {
                    database.closeDatabase();

                    synchronized (this) {
                        if (timer != null) {
                            timer.cancel();
                        }
                    }
                }
            } catch (Throwable e) {
                handleError(e);
            }
        }
    }

    /**
     * Recovery path: closes the connection and cancels the timer, deletes the database file by
     * name (discarding every stored row), then reports the error. A failure during these steps is
     * reported in its place.
     */
    public final void handleError(Throwable error) {
        try {
            if (database != null && database.isOpen()) {
                database.closeDatabase();
                if (timer != null) {
                    timer.cancel();
                }
            }

            CoreContext.getContext().deleteDatabase(databaseName);
            notifyUncaught(error);

        } catch (Throwable ue) {
            notifyUncaught(ue);
        }
    }

    private void notifyUncaught(Throwable error)
    {
        if (exceptionHandler != null) {
            Thread.UncaughtExceptionHandler handler = exceptionHandler.get();

            if (handler != null) {
                handler.uncaughtException(Thread.currentThread(), error);
            }
        }
    }

    /**
     * Subclasses may override this to change the idle delay, in seconds.
     */
    protected int getIdleTimeout() {
        return DEFAULT_IDLE_TIMEOUT;
    }

    /**
     * Closes the connection only if no open is outstanding when the timer fires; otherwise the
     * connection stays open.
     */
    private Runnable closeTask = new Runnable() {
        @Override
        public void run() {
            try {
                synchronized (DatabaseManager.this) {
                    Validator.notMainThread("Database methods should not be called on the main thread");

                    if (openCount.intValue() == 0 && database != null && database.isOpen()) {
                        database.closeDatabase();
                    }
                }
            } catch (Throwable e) {
                handleError(e);
            }
        }
    };
}
