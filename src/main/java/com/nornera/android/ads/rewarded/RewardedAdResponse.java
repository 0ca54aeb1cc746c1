/*
 * Pairs a parsed ad with its RewardInfo, which RewardedAd reads in onAdLoaded; the base's second
 * value is always null here.
 */
package com.nornera.android.ads.rewarded;

import com.nornera.android.ads.core.AdResponse;
import com.nornera.android.ads.models.BaseAd;

public class RewardedAdResponse extends AdResponse
{
    private RewardInfo rewardInfo;

    public RewardedAdResponse(BaseAd ad, RewardInfo info)
    {
        super(ad, null);
        rewardInfo = info;
    }

    public RewardInfo getRewardInfo()
    {
        return rewardInfo;
    }
}
