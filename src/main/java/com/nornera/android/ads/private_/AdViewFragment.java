/*
 * Shows a CloseableLayout full screen inside an ad activity. The holder travels through one shared
 * slot on the ads core: AdViewLauncher stores it when the launch parameters are created, onAttach
 * reads it back and calls show, and onDestroy calls dismiss and empties the slot. Launch
 * parameters must therefore be created before the fragment attaches. Only one holder can be
 * pending at a time, because a second launch overwrites the slot. Without a holder, the fragment
 * finishes in onCreate.
 */
package com.nornera.android.ads.private_;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdErrorReporter;
import com.nornera.android.ads.views.CloseableLayout;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.FragmentFactory;

public class AdViewFragment extends AdBaseFragment {

    public static final String LOG_TAG = LogTags.getTag(AdViewFragment.class);

    private static class AdViewLauncher extends AdLauncher {

        private CloseableLayoutHolder layoutHolder;

        AdViewLauncher(CloseableLayoutHolder layoutHolder) {
            this.layoutHolder = layoutHolder;
        }

        @Override
        public boolean canLaunch(Context context) {
            // The context is not used; any non-null holder is enough to launch.
            return layoutHolder != null;
        }

        @Override
        public AdLaunchParams createLaunchParams() {
            // The fragment picks the holder up again in onAttach
            AdsServiceLocator.getAdsCore().setLayoutHolder(layoutHolder);
            return new AdLaunchParams(createFragmentFactory(),
                    R.style.Theme_NorneRa_NoActionBar_Fullscreen);
        }
    }

    public static AdLauncher createLauncher(CloseableLayoutHolder layoutHolder) {
        return new AdViewLauncher(layoutHolder);
    }

    /**
     * Each call returns a new factory that makes a fresh AdViewFragment with the given arguments;
     * the activity argument is ignored.
     */
    private static FragmentFactory createFragmentFactory() {
        return new FragmentFactory() {
            @Override
            public Fragment create(Activity activity, Bundle arguments) {
                return createFragment(activity, arguments);
            }

            public AdBaseFragment createFragment(Activity activity, Bundle arguments) {
                AdViewFragment fragment = new AdViewFragment();
                fragment.setArguments(arguments);
                return fragment;
            }
        };
    }

    @VisibleForTesting protected CloseableLayoutHolder layoutHolder;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Any failure here, including one from the listener's onShow, goes to handleError,
            // which logs it and finishes the fragment.
            AdErrorReporter.INSTANCE.init(activity.getApplicationContext());
            layoutHolder = AdsServiceLocator.getAdsCore().getLayoutHolder();
            if (layoutHolder != null) {
                layoutHolder.show(activity);
            }
        } catch (Throwable throwable) {
            handleError(LOG_TAG, throwable);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onAttach runs before onCreate, so a null holder here means the shared slot was empty or
        // reading it failed.
        if (layoutHolder == null) {
            finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        try {
            if (layoutHolder != null) {
                CloseableLayout closeableLayout = layoutHolder.getCloseableLayout();
                if (closeableLayout != null) {
                    // The layout itself becomes the fragment's view, on a translucent black
                    // background; a null layout makes the method return null.
                    closeableLayout.setBackgroundResource(R.color.ilm_black_translucent);
                }
                return closeableLayout;
            }
        } catch (Throwable throwable) {
            handleError(LOG_TAG, throwable);
        }

        return null;
    }

    @Override
    public void onDestroy() {
        try {
            if (layoutHolder != null) {
                // The layout goes away with the fragment, so the listener hears of it once, here.
                layoutHolder.dismiss();
            }
        } catch (Throwable throwable) {
            handleError(LOG_TAG, throwable);
        }
        // The slot is cleared even when dismiss threw, so a later launch never sees this
        // fragment's holder.
        layoutHolder = null;
        AdsServiceLocator.getAdsCore().setLayoutHolder(null);

        super.onDestroy();
    }

    @Override
    public boolean onBackPressed() {
        try {
            if (layoutHolder != null) {
                // While a holder exists, the listener's isDismissable answer replaces the base
                // behaviour, and a holder with no listener returns false.
                return layoutHolder.canDismiss();
            }
        } catch (Throwable throwable) {
            handleError(LOG_TAG, throwable);
        }
        
        return super.onBackPressed();
    }
}
