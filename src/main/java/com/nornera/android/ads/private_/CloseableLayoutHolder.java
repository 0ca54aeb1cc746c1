/*
 * Pairs a CloseableLayout with an optional listener and forwards show, dismiss and dismissability
 * questions to it. Every call does nothing when the listener is null, and canDismiss then answers
 * false.
 */
package com.nornera.android.ads.private_;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.views.CloseableLayout;

public class CloseableLayoutHolder {

    private CloseableLayout closeableLayout;
    @VisibleForTesting
    CloseableLayoutListener listener;

    public CloseableLayoutHolder(@NonNull CloseableLayout closeableLayout, @Nullable CloseableLayoutListener listener) {
        this.closeableLayout = closeableLayout;
        this.listener = listener;
    }

    public CloseableLayout getCloseableLayout() {
        return closeableLayout;
    }

    /**
     * The layout itself is not touched; showing only notifies the listener with the activity.
     */
    public void show(Activity activity) {
        if (listener != null) {
            listener.onShow(activity);
        }
    }

    public void dismiss() {
        if (listener != null) {
            listener.onDismiss();
        }
    }

    public boolean canDismiss() {
        return (listener != null && listener.isDismissable());
    }

    public interface CloseableLayoutListener {

        void onShow(Activity activity);

        void onDismiss();

        boolean isDismissable();
    }
}
