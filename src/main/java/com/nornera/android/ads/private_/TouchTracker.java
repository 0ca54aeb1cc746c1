/*
 * Records when any tracked view last received a touch-down and reports whether that was within the
 * last 2000 ms. One listener and one timestamp are shared by every view passed to trackView.
 */
package com.nornera.android.ads.private_;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

public class TouchTracker {

    private long lastTouchTime;

    public TouchTracker(View view) {
        trackView(view);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor calls trackView.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                lastTouchTime = SystemClock.elapsedRealtime();

            // Returning false leaves the event unconsumed, so the view's own touch and click
            // handling still runs.
            return false;
        }
    };

    public void trackView(View view) {
        // A view holds one touch listener, so this replaces any listener already set on it.
        view.setOnTouchListener(touchListener);
    }

    public boolean wasTouchedRecently() {
        // Uses the boot-relative clock. A touch at 10000 ms is still recent at 11500 ms but not at
        // 12000 ms, because the test is strict. lastTouchTime starts at 0, so before any touch
        // this returns false once the device has been up for 2000 ms.
        return (SystemClock.elapsedRealtime() - lastTouchTime) < 2000;
    }
}
