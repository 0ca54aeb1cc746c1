/*
 * Persists the wake-up queue in shared preferences as a queue of decimal strings under one key and
 * rebuilds it as a concurrent queue of longs. Order is kept both ways, so the oldest stamp stays
 * at the head. An absent key loads as an empty queue.
 */
package com.nornera.android.core.network;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.core.CoreContext;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WakeUpQueueStore {

    private static final String wakeUpQueueKey = "wake_up_queue";

    public WakeUpQueueStore(Context context) {
        CoreContext.setContext(context);
    }

    /**
     * Overwrites the whole stored queue with the current contents on each call.
     */
    public void save(Queue<Long> wakeUpQueue) {
        // Stringify wake ups.
        Queue<String> wakeUpStrings = new LinkedList<String>();

        for (Long wakeUp : wakeUpQueue) {
            wakeUpStrings.add(String.valueOf(wakeUp));
        }

        getStorage().putQueue(wakeUpQueueKey, wakeUpStrings).commit();
    }

    public Queue<Long> load() {
        Queue<Long> wakeUpQueue = new ConcurrentLinkedQueue<Long>();
        // The empty default makes a first load on a fresh install return an empty queue.
        Queue<String> wakeUpStrings = getStorage().getQueueOrDefault(wakeUpQueueKey, new LinkedList<String>());

        for (String wakeUpString : wakeUpStrings) {
            // A stored entry that is not a valid long makes Long.parseLong throw
            // NumberFormatException, which escapes from load().
            wakeUpQueue.add(Long.parseLong(wakeUpString));
        }

        return wakeUpQueue;
    }

    @NonNull
    private SharedPrefsManager.PreferenceStore getStorage() {
        // If the retry also throws, the IllegalArgumentException propagates to the caller.
        try {
            return SharedPrefsManager.getInstance(CoreContext.getContext())
                    .getPreferences("com.nornera.android.core.util.wakeup.WakeUpDb");
        } catch (IllegalArgumentException e) {
            // Retry once with the same store.
            return SharedPrefsManager.getInstance(CoreContext.getContext())
                    .getPreferences("com.nornera.android.core.util.wakeup.WakeUpDb");
        }
    }
}
