/*
 * Base fragment for ad screens that logs errors through the ads logger and then finishes itself.
 * It also remembers its own finish call for when it has no activity.
 */
package com.nornera.android.ads.private_;

import android.app.Activity;

import com.nornera.android.ads.core.AdErrorReporter;
import com.nornera.android.core.BaseFragment;

public class AdBaseFragment extends BaseFragment {

    private boolean finished = false;

    @Override
    protected void finish() {
        finished = true;
        super.finish();
    }

    @Override
    public void handleError(String tag, Throwable throwable) {
        AdsServiceLocator.getLogger().logError(tag, throwable, AdErrorReporter.INSTANCE);
        finish();
    }

    @Override
    protected boolean isFinishing() {
        // An attached activity's own finishing state wins. The local flag is only consulted when
        // the fragment has no activity, such as after detaching.
        Activity activity = getActivity();
        if (activity != null) {
            return activity.isFinishing();
        }

        return finished;
    }

}
