/*
 * Opens an ad's click target from a full screen fragment and tracks the user's return. The
 * launcher packs the ad and its click URL into the fragment arguments, and onCreate builds an
 * AdClickTracker and an AdClickHandler from them and restores their saved state. The first
 * onResume performs the click, and the next onResume records the return and finishes.
 * isFirstResume is saved along with both helpers' state, so a recreated fragment does not perform
 * the click again.
 */
package com.nornera.android.ads.private_;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdClickUrl;
import com.nornera.android.ads.models.BaseAd;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.FragmentFactory;

public class FullscreenAdFragment extends AdBaseFragment {

    private static final String LOG_TAG = LogTags.getTag(FullscreenAdFragment.class);

    private AdClickHandler adClickPerformer;
    @VisibleForTesting
    protected AdClickTracker adClickManager;
    @VisibleForTesting
    protected boolean isFirstResume;

    public static AdLauncher createLauncher(final BaseAd ad, final AdClickUrl clickUrl) {
        return new AdLauncher() {
            @Override
            public boolean canLaunch(Context context) {
                // Both values must be present, and AdClickHandler must confirm that the click can
                // be performed in this context.
                return ad != null && clickUrl != null && AdClickHandler.canPerformClick(context, ad, clickUrl);
            }

            @Override
            public AdLaunchParams createLaunchParams() {
                Bundle args = new Bundle();
                // These key names must match the ones read in onCreate; the ad and URL are stored
                // as Serializable values.
                args.putSerializable("ad", ad);
                args.putSerializable("ad_click_url", clickUrl);
                return new AdLaunchParams(createFragmentFactory(),
                        R.style.Theme_NorneRa_NoActionBar_Fullscreen,
                        args);
            }
        };
    }

    private static FragmentFactory createFragmentFactory() {
        return new FragmentFactory() {
            @Override
            public Fragment create(Activity activity, Bundle arguments) {
                return createFragment(activity, arguments);
            }

            public AdBaseFragment createFragment(Activity activity, Bundle arguments) {
                FullscreenAdFragment fragment = new FullscreenAdFragment();
                fragment.setArguments(arguments);
                return fragment;
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            BaseAd ad = (BaseAd) getArguments().get("ad");
            AdClickUrl clickUrl = (AdClickUrl) getArguments().get("ad_click_url");
            // Starts true for a fresh fragment and is overwritten below when restoring from saved
            // state.
            this.isFirstResume = true;

            // An existing tracker is kept rather than replaced, so one set before onCreate is used
            // as it is.
            if (this.adClickManager == null) {
                this.adClickManager = new AdClickTracker(ad, clickUrl);
            }
            this.adClickPerformer = AdClickHandler.getFactory().create(ad, clickUrl);
            if (savedInstanceState != null) {
                this.isFirstResume = savedInstanceState.getBoolean("firstResume", this.isFirstResume);
                // The bundle keys match the ones written in onSaveInstanceState.
                this.adClickManager.restoreState(savedInstanceState.getBundle("adClickManager"));
                this.adClickPerformer.restoreState(savedInstanceState.getBundle("adClickPerformer"));
            }
        } catch (Throwable throwable) {
            handleError(LOG_TAG, throwable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A failed onCreate leaves the tracker null, so the fragment ends here instead of
            // trying to click.
            if (this.adClickManager == null || isFinishing()) {
                finish();
            } else if (isFirstResume) {
                isFirstResume = false;
                // The flag is cleared before the click, so the next resume takes the final branch.
                boolean clickPerformed = adClickPerformer.performClick(getActivity());

                boolean isCalendarEvent = false;
                if (clickPerformed) {
                    adClickManager.registerClick(getActivity());
                    isCalendarEvent = isCreateCalendarEvent(adClickPerformer.getLastOpenUrl());
                }

                // For example, a click that opens a calendar-event URL is registered and then
                // finishes at once. A click that could not be performed finishes without being
                // registered. Any other click keeps the fragment open until the next resume.
                if (!clickPerformed || isCalendarEvent) {
                    finish();
                }
            } else {
                // Returning from the opened click target
                adClickManager.registerBackToApplication(getActivity());
                finish();
            }
        } catch (Throwable throwable) {
            handleError(LOG_TAG, throwable);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            // Each helper's state goes into its own nested bundle, and a helper that was never
            // created is left out.
            if (adClickManager != null) {
                Bundle bundle = new Bundle();
                adClickManager.saveState(bundle);
                outState.putBundle("adClickManager", bundle);
            }
            if (adClickPerformer != null) {
                Bundle bundle = new Bundle();
                adClickPerformer.saveState(bundle);
                outState.putBundle("adClickPerformer", bundle);
            }
            outState.putBoolean("firstResume", isFirstResume);
        } catch (Throwable throwable) {
            handleError(LOG_TAG, throwable);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * A null URL counts as not a calendar event; otherwise ActionResolver classifies the URL.
     */
    private boolean isCreateCalendarEvent(@Nullable String lastOpenUrl) {
        if (lastOpenUrl == null) {
            return false;
        }

        if (ActionResolver.getActionType(lastOpenUrl) == ActionType.CREATE_CALENDAR_EVENT) {
            return true;
        }

        return false;
    }
}
