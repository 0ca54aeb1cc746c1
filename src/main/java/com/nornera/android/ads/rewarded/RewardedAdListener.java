/*
 * Base listener with empty methods, so an app overrides only the RewardedAd events it needs;
 * RewardedAd posts each call on the step scheduler and passes itself first.
 */
package com.nornera.android.ads.rewarded;

import com.nornera.android.ads.AdError;
import com.nornera.android.core.annotations.ApiAccess;

@ApiAccess
public class RewardedAdListener
{
    public void onAdReady(RewardedAd rewardedAd){}

    public void onAdOpened(RewardedAd rewardedAd){}

    public void onRewarded(RewardedAd rewardedAd, Reward reward){}

    public void onAdClosed(RewardedAd rewardedAd){}

    public void onAdError(RewardedAd rewardedAd, AdError error){}

    public void onAdLeftApplication(RewardedAd rewardedAd){}
}
