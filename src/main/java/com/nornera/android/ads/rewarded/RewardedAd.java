/*
 * Wraps a fullscreen ad of kind "rewarded" and turns its lifecycle callbacks into
 * RewardedAdListener events. Loading goes through FullscreenAd with a RewardedAdParser, whose
 * response hands over the RewardInfo kept in rewardInfo. When the ad completes, the reward is
 * reported to the ad event listener and its reward URL is requested with the item and amount
 * filled in, then onRewarded is posted. Every listener call is posted to the step scheduler and
 * skipped while the listener is null, so setRewardedAdListener(null) silences events.
 */
package com.nornera.android.ads.rewarded;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.core.AdErrorReporter;
import com.nornera.android.ads.core.AdsRequester;
import com.nornera.android.ads.fullscreen.FullscreenAd;
import com.nornera.android.ads.models.BaseAd;
import com.nornera.android.ads.private_.AdsServiceLocator;
import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.network.ThreadPools;
import com.nornera.android.core.util.QueryParser;

import java.util.HashMap;

@ApiAccess
public class RewardedAd
{
    @VisibleForTesting public RewardedAdListener rewardedAdListener;
    @VisibleForTesting public RewardInfo rewardInfo;
    @VisibleForTesting FullscreenAd fullscreenAdManager;
    private AdsRequester adsRequestApi;

    public RewardedAd(Context context)
    {
        // A default listener whose methods are empty, so events are dropped until the app sets its
        // own.
        rewardedAdListener = new RewardedAdListener();
        // The SDK starts with the first ad an app makes, before its requester is read.
        AdErrorReporter.INSTANCE.init(context);
        adsRequestApi = AdsServiceLocator.getRequester();

        // Each override below is a hook that FullscreenAd calls; the anonymous subclass reaches
        // this RewardedAd's rewardInfo and current listener.
        fullscreenAdManager = new FullscreenAd<RewardedAdResponse>(context, "rewarded", new RewardedAdParser())
        {
            @Override
            public void onAdLoaded(RewardedAdResponse response)
            {
                // Stored so onCompleted can build the Reward; a later load replaces it with the
                // newer response's info.
                rewardInfo = response.getRewardInfo();
            }

            @Override
            public void onViewCreated()
            {
                // The listener field is read when the posted step runs, not when the callback
                // fires, so a listener swapped in between is the one called.
                ThreadPools.getStepScheduler().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (rewardedAdListener != null)
                        {
                            rewardedAdListener.onAdOpened(RewardedAd.this);
                        }
                    }
                });
            }

            @Override
            public void onLoaded()
            {
                ThreadPools.getStepScheduler().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (rewardedAdListener != null)
                        {
                            rewardedAdListener.onAdReady(RewardedAd.this);
                        }
                    }
                });
            }

            @Override
            public void onError(final AdError error)
            {
                ThreadPools.getStepScheduler().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (rewardedAdListener != null)
                        {
                            rewardedAdListener.onAdError(RewardedAd.this, error);
                        }
                    }
                });
            }

            @Override
            public void onLeftApplication()
            {
                ThreadPools.getStepScheduler().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (rewardedAdListener != null)
                        {
                            rewardedAdListener.onAdLeftApplication(RewardedAd.this);
                        }
                    }
                });
            }

            @Override
            public void onAdClosed()
            {
                ThreadPools.getStepScheduler().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (rewardedAdListener != null)
                        {
                            rewardedAdListener.onAdClosed(RewardedAd.this);
                        }
                    }
                });
            }

            @Override
            public void onCompleted()
            {
                // Needs rewardInfo to have been set by onAdLoaded for this ad before completion.
                final Reward reward = new Reward(rewardInfo.getItem(), rewardInfo.getAmount());
                // The grant is reported and the reward URL requested on the calling thread, before
                // the listener's onRewarded is posted.
                registerRewardEvent(reward, rewardInfo.getRewardUrl());

                ThreadPools.getStepScheduler().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (rewardedAdListener != null)
                        {
                            rewardedAdListener.onRewarded(RewardedAd.this, reward);
                        }
                    }
                });
            }

        };
    }

    public void setRewardedAdListener(RewardedAdListener rewardedAdListener)
    {
        this.rewardedAdListener = rewardedAdListener;
    }

    public void loadAd(String adUnitId)
    {
        fullscreenAdManager.load(adUnitId);
    }

    public void loadAd(String adUnitId, AdRequest adRequest)
    {
        fullscreenAdManager.load(adUnitId, adRequest);
    }

    public void show()
    {
        fullscreenAdManager.show();
    }

    /**
     * The value is in milliseconds; FullscreenAd.setTimeout takes seconds.
     */
    public void setRequestTimeout(int requestTimeoutMillis)
    {
        // Integer division truncates: 2500 ms becomes 2 seconds, and any value under 1000 becomes
        // 0.
        fullscreenAdManager.setTimeout(requestTimeoutMillis / 1000);
    }

    public boolean isLoaded()
    {
        return fullscreenAdManager.isLoaded();
    }

    public BaseAd getAd()
    {
        return fullscreenAdManager.getAd();
    }

    public void setScreenOrientation(int orientation)
    {
        fullscreenAdManager.setOrientation(orientation);
    }

    public int getScreenOrientation()
    {
        return fullscreenAdManager.getOrientation();
    }

    /**
     * The second parameter holds the reward URL template from RewardInfo.getRewardUrl, not a
     * RewardInfo.
     */
    private void registerRewardEvent(Reward reward, String rewardInfo)
    {
        AdsServiceLocator.getAdEventListener()
                .onRewardGranted(fullscreenAdManager.getAd(), reward);

        HashMap<String, Object> params = new HashMap<>();
        params.put("item", reward.getItem());
        params.put("amount", reward.getAmount());

        // The placeholders are filled from the keys "item" and "amount", so the template must use
        // those names to receive the reward values.
        String url = QueryParser.replacePlaceholders(rewardInfo, params);

        adsRequestApi.request(url, null);
    }
}
