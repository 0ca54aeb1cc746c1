/*
 * Hosts a loaded FullscreenAd inside the ad activity. create returns a launcher whose
 * createLaunchParams parks the ad in AdsCore and picks a theme by content type. Once the fragment
 * attaches, it takes the ad back from AdsCore, sets the requested orientation and points the ad
 * view's context at the activity. onCreateView then returns the ad's own view and rewires its
 * listener to forward events to the ad's hooks. The lifecycle methods pause, resume and destroy
 * that view, and onDestroy clears the AdsCore slot.
 */
package com.nornera.android.ads.fullscreen;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.VideoAdActivity;
import com.nornera.android.ads.core.AdErrorReporter;
import com.nornera.android.ads.models.BaseAd;
import com.nornera.android.ads.private_.AdBaseFragment;
import com.nornera.android.ads.private_.AdLaunchParams;
import com.nornera.android.ads.private_.AdLauncher;
import com.nornera.android.ads.private_.AdsServiceLocator;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.FragmentFactory;

public class FullscreenAdFragment extends AdBaseFragment
{
    public static final String TAG = LogTags.getTag(FullscreenAdFragment.class);

    private FullscreenAd fullscreenAd;

    private FullscreenAdView fullscreenAdView;

    /**
     * Creates an AdLauncher for launching an ad using the supplied {@code fullscreenAd}.
     *
     * @param fullscreenAd the ad that is going to be launched
     * @return a new AdLauncher instance
     */
    public static AdLauncher create(FullscreenAd fullscreenAd)
    {
        return new AdActivityFactory(fullscreenAd);
    }

    /**
     * Creates a {@link FragmentFactory} for retrieving a {@link FullscreenAdFragment}.
     *
     * @return a new {@link FragmentFactory} instance
     */
    private static FragmentFactory createFragmentFactory()
    {
        // The factory ignores the activity and hands the launch extras to a new fragment as its
        // arguments.
        return new FragmentFactory()
        {
            @Override
            public Fragment create(Activity activity, Bundle extras)
            {
                return createAdFragment(activity, extras);
            }

            public AdBaseFragment createAdFragment(Activity activity, Bundle extras)
            {
                FullscreenAdFragment fragment = new FullscreenAdFragment();
                fragment.setArguments(extras);
                return fragment;
            }
        };
    }

    /**
     * An implementation of the {@link AdLauncher} class, used for launching {@link FullscreenAdFragment}
     */
    private static class AdActivityFactory extends AdLauncher
    {
        private FullscreenAd fullscreenAd;

        AdActivityFactory(FullscreenAd fullscreenAd)
        {
            this.fullscreenAd = fullscreenAd;
        }

        @Override
        public boolean canLaunch(Context context)
        {
            // Only an ad in the loaded state can be launched.
            return fullscreenAd != null && fullscreenAd.isLoaded();
        }

        @Override
        public AdLaunchParams createLaunchParams()
        {
            // AdsCore holds the single hand-off slot; onAttach reads it and onDestroy clears it.
            AdsServiceLocator.getAdsCore().setFullscreenAd(fullscreenAd);
            AdLaunchParams adLaunchParams = null;

            String adContentType = fullscreenAd.getAd().getAdContentType();
            // Only "display" and "video" produce params; video also names VideoAdActivity as the
            // activity class, and any other type returns null.
            switch(adContentType)
            {
                case "display":
                {
                    adLaunchParams = new AdLaunchParams(createFragmentFactory(), R.style.Theme_NorneRa_NoActionBar_Fullscreen);
                    break;
                }
                case "video":
                {
                    adLaunchParams = new AdLaunchParams(createFragmentFactory(), R.style.Theme_NorneRa_Video_Fullscreen, null,
                            VideoAdActivity.class);
                    break;
                }
                default:
                    break;
            }

            return adLaunchParams;
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        try
        {
            // Initialises the reporter from the activity's application context before anything
            // else in attach uses the SDK.
            AdErrorReporter.INSTANCE.init(activity.getApplicationContext());

            fullscreenAd = AdsServiceLocator.getAdsCore().getFullscreenAd();

            // Orientation and context are applied only when the ad's view exists and has no parent
            // yet.
            if(isAdViewDetached())
            {
                applyOrientation(activity);

                fullscreenAd.attachToActivity(activity);
            }
        }
        catch(Throwable e)
        {
            handleError(TAG, e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            // An ad view that is missing or already has a parent cannot be shown here, so the
            // fragment finishes.
            if(!isAdViewDetached())
            {
                finish();
            }
        }
        catch(Throwable e)
        {
            handleError(TAG, e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            if(isAdViewDetached())
            {
                // The view built during load is reused, not recreated.
                fullscreenAdView = fullscreenAd.getAdView();

                fullscreenAdView.setActivity(getActivity());
                // Replaces the listener set during load, so from now on view events go to the ad's
                // hooks; a close or an error also finishes the fragment.
                fullscreenAdView.setAdListener(new FullscreenAdListener()
                {
                    @Override
                    public void onAdViewClosed(FullscreenAdView fullscreenAdView)
                    {
                        fullscreenAd.onAdClosed();
                        finish();
                    }

                    @Override
                    public void onAdViewLeftApplication()
                    {
                        fullscreenAd.onLeftApplication();
                    }

                    @Override
                    public void onAdViewError(FullscreenAdView fullscreenAdView, AdError error)
                    {
                        fullscreenAd.onError(error);
                        finish();
                    }

                    @Override
                    public void onAdViewClicked(FullscreenAdView fullscreenAdView)
                    {
                        fullscreenAd.onAdClicked();
                    }

                    @Override
                    public void onAdViewCompleted(FullscreenAdView fullscreenAdView)
                    {
                        fullscreenAd.onCompleted();
                    }
                });

                return fullscreenAdView;
            }
        }
        catch(Throwable e)
        {
            handleError(TAG, e);
        }

        // Reached when the view is not detached or an error was handled.
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // fullscreenAd is null when attach found no ad in AdsCore.
        if(fullscreenAd != null)
        {
            fullscreenAd.onViewCreated();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        try
        {
            if(fullscreenAdView != null)
            {
                fullscreenAdView.resume();
            }
        }
        catch(Throwable e)
        {
            handleError(TAG, e);
        }
    }

    @Override
    public void onPause()
    {
        try
        {
            if(fullscreenAdView != null)
            {
                fullscreenAdView.pause(isFinishing());
            }
        }
        catch(Throwable e)
        {
            handleError(TAG, e);
        }
        finally
        {
            // super.onPause runs in finally, so the lifecycle call happens even when pausing the
            // view throws.
            super.onPause();
        }
    }

    @Override
    public void onDestroy()
    {
        // Clears the hand-off slot so a later launch cannot pick up this finished ad.
        AdsServiceLocator.getAdsCore().setFullscreenAd((FullscreenAd) null);
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        try
        {
            if(fullscreenAdView != null)
            {
                fullscreenAdView.destroy();
            }

            // References are dropped so the destroyed view and ad are not reused.
            fullscreenAdView = null;
            fullscreenAd = null;
        }
        catch(Throwable e)
        {
            handleError(TAG, e);
        }
        finally
        {
            super.onDestroyView();
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // The view gets the first chance at the back press; if it consumes it, the fragment stays
        // and no close is reported.
        if(fullscreenAdView != null && fullscreenAdView.onBackPressed())
        {
            return true;
        }

        if(fullscreenAd != null)
        {
            // Otherwise the ad is told it closed before the default back handling runs.
            fullscreenAd.onAdClosed();
        }

        return super.onBackPressed();
    }

    private void applyOrientation(Activity activity)
    {
        // Called from onAttach only after isAdViewDetached passed, so fullscreenAd is set here.
        BaseAd ad = fullscreenAd.getAd();

        // Responsive ads leave the activity's orientation unchanged.
        if(ad.isResponsive())
        {
            return;
        }

        // 0: follows the orientation the ad was loaded in, 1: portrait, 2: landscape
        switch(ad.getScreenOrientation())
        {
            case 0:
            {
                // Compares with the value captured at load: Configuration.ORIENTATION_LANDSCAPE
                // gives sensor landscape, while portrait or an uncaptured -1 falls through to
                // sensor portrait.
                if(fullscreenAd.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
                {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
                }
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            }
            case 1:
            {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                break;
            }
            case 2:
            {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            }
            // Any other value leaves the orientation unchanged.
            default:
                break;
        }
    }

    private boolean isAdViewDetached()
    {
        // A null parent means the view has not been added to a layout yet.
        return fullscreenAd != null && fullscreenAd.getAdView() != null && fullscreenAd.getAdView().getParent() == null;
    }
}
