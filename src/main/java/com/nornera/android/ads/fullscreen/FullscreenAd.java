/*
 * Loads and shows one fullscreen ad per object, moving through the states noted on the state
 * field. load schedules a step task that checks the SDK version and the state, then runs an
 * AdRequestTask through AdsCore. A response that carries an ad is rendered into a
 * FullscreenAdView, and the state becomes 2 only when that view reports it has loaded. show
 * launches AdActivity with params from FullscreenAdFragment, which later takes this object back
 * from AdsCore and attaches its view to the activity. The empty on* methods are hooks that
 * subclasses override to receive these events.
 */
package com.nornera.android.ads.fullscreen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.core.AdErrorReporter;
import com.nornera.android.ads.core.AdRequestTask;
import com.nornera.android.ads.core.AdResponse;
import com.nornera.android.ads.core.AdResponseParser;
import com.nornera.android.ads.core.AdsCore;
import com.nornera.android.ads.models.AdRequestParam;
import com.nornera.android.ads.models.BaseAd;
import com.nornera.android.ads.private_.AdsServiceLocator;
import com.nornera.android.core.profile.UserProfile;
import com.nornera.android.ads.util.ElapsedTimer;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.network.ErrorHandler;
import com.nornera.android.core.network.Task;
import com.nornera.android.core.network.ThreadPools;
import com.nornera.android.core.network.ThrowingRunnable;
import com.nornera.android.core.util.ScreenInfo;
import com.nornera.android.core.util.Validator;

public class FullscreenAd<T extends AdResponse>
{
    /**
     * Value passed into each AdRequestParam; it starts at 7, and setTimeout keeps it at 5 or
     * above.
     */
    @VisibleForTesting
    int requestTimeout;
    /**
     * -1 means not yet captured; the first load that sees -1 reads the current screen orientation,
     * and FullscreenAdFragment uses it for ads that follow the load orientation.
     */
    @VisibleForTesting
    int orientation;
    // 0: idle, 1: loading, 2: loaded, 3: finished
    @VisibleForTesting
    int state;
    private AdResponseParser parser;
    private ScreenInfo screenInfo;
    private AdsCore adsCore;
    @VisibleForTesting
    public String adUnitType;
    @VisibleForTesting
    public BaseAd currentAd;
    /**
     * Requests, the saved profile and the ad view all use this wrapper, so attachToActivity can
     * later point its base context at the hosting activity without rebuilding the view.
     */
    @VisibleForTesting
    private final MutableContextWrapper contextWrapper;
    private FullscreenAdView adView;
    private ElapsedTimer timer;

    public FullscreenAd(Context context, String adUnitType, AdResponseParser parser)
    {
        Validator.notNull(context, "Context");
        // The SDK starts with the first ad an app makes, so its state and helpers are read below.
        AdErrorReporter.INSTANCE.init(context);

        contextWrapper = new MutableContextWrapper(context);
        requestTimeout = 7;
        orientation = -1;
        // When the reporter is disabled the object starts finished, so every later load and show
        // call ends in an error.
        state = AdErrorReporter.INSTANCE.isEnabled() ? 0 : 3;
        this.adUnitType = adUnitType;
        this.parser = parser;
        screenInfo = AdsServiceLocator.getScreenInfo();
        adsCore = AdsServiceLocator.getAdsCore();
        timer = new ElapsedTimer();
    }

    public void load()
    {
        // The cast selects the String overload, which builds a default request.
        load((String) null);
    }

    public void load(String adUnitId)
    {
        AdRequest request = null;

        // With the reporter disabled no request is built, and null is passed on.
        if(AdErrorReporter.INSTANCE.isEnabled())
        {
            request = new AdRequest();
            request.setUserProfile(UserProfile.getSavedProfile(contextWrapper));
            if(adUnitId != null)
            {
                request.setAdUnitId(adUnitId);
            }
        }
        load(request);
    }

    public void load(String adUnitId, AdRequest request)
    {
        // request is dereferenced whenever adUnitId is non-null, so it must be supplied in that
        // case.
        if(adUnitId != null)
        {
            request.setAdUnitId(adUnitId);
        }
        load(request);
    }

    public void load(final AdRequest request)
    {
        // All work runs as one step on the step scheduler; an exception thrown by the step goes to
        // the failure handler, which marks the object finished and reports INTERNAL_ERROR.
        Task.builder().setScheduler(ThreadPools.getStepScheduler()).addStep(new ThrowingRunnable()
        {
            @Override
            public void run()
            {
                // Timing starts here; stopAndReport is called with true only once the ad view has
                // loaded, and with false on no fill or any failure.
                timer.start();

                DevLogger.i("Loading FullscreenAd" + (request != null ? ". " + request : ""));

                if(!Validator.isValidSDKVersion())
                {
                    DevLogger.w("FullscreenAd.loadAd() failed. Invalid SDK Version");
                    state = 3;
                    onError(AdError.INVALID_SDK_VERSION);
                    return;
                }

                // Entry needs either a load already in flight or an enabled reporter; otherwise
                // the object is moved to finished. The inner branches then act on the state: 0
                // starts a request, 1 only warns, 2 replays onLoaded and 3 reports
                // INVALID_REQUEST.
                if(state == 1 || AdErrorReporter.INSTANCE.isEnabled())
                {
                    if(state == 0)
                    {
                        // Set before the request is sent, so a second load during the request hits
                        // the already-loading warning.
                        state = 1;

                        if(orientation == -1)
                        {
                            orientation = screenInfo.getOrientation(contextWrapper);
                        }

                        AdRequestParam requestParam = new AdRequestParam(adUnitType, request, requestTimeout);

                        AdRequestTask<T> contentRequest = new AdRequestTask<T>(contextWrapper, requestParam, parser)
                        {
                            @Override
                            public void onResponse(T result)
                            {
                                // Stored even when null, so getAd reflects the latest response.
                                currentAd = result.getAd();

                                // A response with no ad returns the state to idle and fires
                                // onError.
                                if(currentAd != null)
                                {
                                    // onAdLoaded receives the raw response before the view is
                                    // built; the state stays 1 until the view reports loaded.
                                    onAdLoaded(result);
                                    // process ad content
                                    showLoadedAd();
                                }
                                else
                                {
                                    state = 0;
                                    timer.stopAndReport(currentAd, false);
                                    onError(AdError.NO_FILL);
                                }
                            }

                            @Override
                            public void onFailure(AdError error)
                            {
                                timer.stopAndReport(currentAd, false);
                                onError(error);
                            }
                        };

                        adsCore.execute(contentRequest);
                    }
                    else if(state == 1)
                    {
                        DevLogger.w("FullscreenAd load error: The FullscreenAd is already loading");
                    }
                    else if(state == 2)
                    {
                        DevLogger.w("FullscreenAd load error: The FullscreenAd is loaded. Call the show method if you want to open it");
                        onLoaded();
                    }
                    else if(state == 3)
                    {
                        DevLogger.w("FullscreenAd load error: The FullscreenAd is finished. Create another FullscreenAd object if you wish to show fullscreen ads");
                        onError(AdError.INVALID_REQUEST);
                    }
                }
                else
                {
                    DevLogger.w("FullscreenAd.loadAd() failed. Invalid sdk state");
                    state = 3;
                    onError(AdError.INTERNAL_ERROR);
                }
            }
        }).setOnFailure(new ErrorHandler()
        {
            @Override
            public void handle(Throwable error)
            {
                DevLogger.w("FullscreenAd show error: " + error.getMessage());
                state = 3;
                onError(AdError.INTERNAL_ERROR);
            }
        }).setExceptionHandler(AdErrorReporter.INSTANCE).buildAndStart();
    }

    private void showLoadedAd()
    {
        // A new view is built for each load, on contextWrapper, so attachToActivity can cast its
        // context back to MutableContextWrapper.
        adView = new FullscreenAdView(contextWrapper);
        adView.setAdListener(new FullscreenAdListener()
        {
            @Override
            public void onAdViewLoaded(FullscreenAdView adView)
            {
                // Only this callback moves the state to loaded, which is the state isLoaded and
                // show check.
                state = 2;
                timer.stopAndReport(currentAd, true);
                onLoaded();
            }

            @Override
            public void onAdViewError(FullscreenAdView adView, AdError error)
            {
                timer.stopAndReport(currentAd, false);
                onError(error);
            }
        });

        adView.loadAd(currentAd);
    }

    /**
     * Re-targets the ad view's context to the given activity. showLoadedAd must have run first,
     * because this reads the view created there and relies on that view's context being
     * contextWrapper.
     */
    protected void attachToActivity(Activity activity)
    {
        ((MutableContextWrapper) getAdView().getContext()).setBaseContext(activity);
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public FullscreenAdView getAdView()
    {
        return adView;
    }

    public void show()
    {
        Task.builder().setScheduler(ThreadPools.getStepScheduler()).addStep(new ThrowingRunnable()
        {
            @Override
            public void run()
            {
                // Only a loaded object launches. The state becomes 3 once the activity starts, so
                // each object shows at most once, while an ActivityNotFoundException leaves it
                // loaded.
                if(state == 2)
                {
                    try
                    {
                        // createLaunchParams also stores this object in AdsCore, where
                        // FullscreenAdFragment fetches it when it attaches.
                        AdActivity.startActivity(contextWrapper, FullscreenAdFragment.create(FullscreenAd.this).createLaunchParams());
                        state = 3;
                    }
                    catch(ActivityNotFoundException ex)
                    {
                        DevLogger.e("FullscreenAd show error: Missing " + AdActivity.class.getName());
                        onError(AdError.INVALID_REQUEST);
                    }
                }
                else if(state == 3)
                {
                    DevLogger.w("FullscreenAd show error: The FullscreenAd is finished. Create another FullscreenAd object if you wish to show fullscreen ads");
                    onError(AdError.INVALID_REQUEST);
                }
                else
                {
                    DevLogger.w("FullscreenAd show error: The FullscreenAd needs to be loaded before trying to show it");
                    onError(AdError.INVALID_REQUEST);
                }
            }
        }).setOnFailure(new ErrorHandler()
        {
            @Override
            public void handle(Throwable error)
            {
                state = 3;
                DevLogger.w("FullscreenAd show error: " + error.getMessage());
                onError(AdError.INTERNAL_ERROR);
            }
        }).setExceptionHandler(AdErrorReporter.INSTANCE).buildAndStart();
    }

    public void setTimeout(int timeout)
    {
        // Clamps to a minimum of 5: setTimeout(3) stores 5, while setTimeout(10) stores 10.
        requestTimeout = (timeout < 5) ? 5 : timeout;
    }

    /**
     * Checks whether this {@code FullscreenAd} has been loaded and is ready to be shown.
     *
     * @return true if the ad is loaded and ready to be shown, otherwise false
     */
    public boolean isLoaded()
    {
        return state == 2;
    }

    /**
     * Retrieves the ad that is currently loaded in this object or null in case there is no ad loaded.
     *
     * @return the loaded ad object, or null
     */
    public BaseAd getAd()
    {
        return currentAd;
    }

    /**
     * Setting a value other than -1 before load stops load from reading the screen orientation.
     */
    public void setOrientation(int orientation)
    {
        this.orientation = orientation;
    }

    public int getOrientation()
    {
        return orientation;
    }

    // Listener methods

    public void onError(AdError error)
    {

    }

    /**
     * These on* hooks are empty. FullscreenAd itself calls onAdLoaded, onLoaded and onError, and
     * FullscreenAdFragment calls the others as the view reports creation, clicks, closes,
     * completion and leaving the app.
     */
    public void onAdLoaded(T adInformation)
    {

    }

    public void onViewCreated()
    {

    }

    public void onLoaded()
    {

    }

    public void onAdClicked()
    {

    }

    public void onAdClosed()
    {

    }

    public void onCompleted()
    {

    }

    public void onLeftApplication()
    {

    }
}
