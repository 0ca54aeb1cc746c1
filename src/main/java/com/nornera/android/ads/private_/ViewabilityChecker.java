/*
 * Decides a view's visibility state for the monitor: a view whose ad playback is inactive gets
 * state 1 with no further checks, and every other view is judged by AdViewValidator against the
 * required ratio.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.View;

import com.nornera.android.ads.core.AdContentView;

class ViewabilityChecker
{
    int getVisibilityState(@Nullable View view, int requiredViewRatio)
    {
        if (isPlaybackActive(view))
        {
            return AdViewValidator.getVisibilityState(view, requiredViewRatio);

        }
        else
        {
            return 1;
        }
    }

    @VisibleForTesting
    protected boolean isPlaybackActive(View view)
    {
        if (view instanceof AdContentView)
        {
            AdContentView adView = (AdContentView) view;
            return adView.isAdPlaying();
        }
        else
        {
            return true; // if it's not an AdContentView view, consider the playback active by default.
        }
    }

    boolean meetsThreshold(long time, int requiredViewTimeMillis)
    {
        // Inclusive: an ad seen exactly the required time, such as 1000 of 1000 ms, passes.
        return time >= requiredViewTimeMillis;
    }
}
