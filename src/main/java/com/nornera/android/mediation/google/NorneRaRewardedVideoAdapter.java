/*
 * Bridges a NorneRa rewarded ad into the Google mediation rewarded-video interface, translating
 * each NorneRa callback into the matching Google listener calls. initialize stores the context and
 * the Google listener, sets up NorneRa with the app id from the server parameters, and reports
 * success at once. loadAd relies on that stored state: it creates a fresh RewardedAd, attaches a
 * forwarding listener and starts the load. showVideo then displays the most recently loaded ad.
 */
package com.nornera.android.mediation.google;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.rewarded.Reward;
import com.nornera.android.ads.rewarded.RewardedAd;
import com.nornera.android.ads.rewarded.RewardedAdListener;

/**
 * A rewarded video mediation adapter for NorneRa Ads
 */
public class NorneRaRewardedVideoAdapter implements MediationRewardedVideoAdAdapter {

    /**
     * Set only by initialize and never cleared, so it stays true once initialization has run.
     */
    private boolean isInitialized;
    private String mediationAgent;
    private RewardedAd rewardedAd;
    /**
     * Both this field and the Google listener are filled only by initialize, so loadAd must come
     * after it; otherwise the callbacks would hit a null listener and throw NullPointerException.
     */
    private Context context;
    private MediationRewardedVideoAdListener mediationRewardedVideoAdListener;

    public NorneRaRewardedVideoAdapter(String mediationAgent) {
        this.mediationAgent = mediationAgent;
    }

    @Override
    public void initialize(Context context,
                           MediationAdRequest mediationAdRequest,
                           String id,
                           MediationRewardedVideoAdListener mediationRewardedVideoAdListener,
                           Bundle serverParameters,
                           Bundle mediationExtras) {

        this.context = context;
        this.mediationRewardedVideoAdListener = mediationRewardedVideoAdListener;

        // The same "parameter" server value is read again in loadAd, where Utils turns it into the
        // ad unit id.
        String appId = serverParameters.getString("parameter");
        Utils.setupNorneRa(context, appId);

        isInitialized = true;
        mediationRewardedVideoAdListener.onInitializationSucceeded(NorneRaRewardedVideoAdapter.this);
    }

    @Override
    public void loadAd(MediationAdRequest mediationAdRequest,
                       Bundle serverParameters,
                       Bundle mediationExtras) {

        // Each load replaces the previous ad object, so showVideo always acts on the latest one.
        rewardedAd = new RewardedAd(context);

        final String adUnitId = Utils.getAdUnitId(serverParameters.getString("parameter"));
        RewardedAdListener rewardedAdListener = new RewardedAdListener() {
            @Override
            public void onAdReady(RewardedAd rewardedAd) {
                mediationRewardedVideoAdListener.onAdLoaded(NorneRaRewardedVideoAdapter.this);
            }

            @Override
            public void onAdOpened(RewardedAd rewardedAd) {
                // NorneRa's single open event is reported to Google as both an opened ad and a
                // started video.
                mediationRewardedVideoAdListener.onAdOpened(NorneRaRewardedVideoAdapter.this);
                mediationRewardedVideoAdListener.onVideoStarted(NorneRaRewardedVideoAdapter.this);
            }

            @Override
            public void onRewarded(RewardedAd rewardedAd, final Reward reward) {
                // The RewardItem reads type and amount from the NorneRa Reward on each call
                // instead of copying them.
                mediationRewardedVideoAdListener.onRewarded(NorneRaRewardedVideoAdapter.this, new RewardItem() {
                    @Override
                    public String getType() {
                        return reward.getItem();
                    }

                    @Override
                    public int getAmount() {
                        return reward.getAmount();
                    }
                });
            }

            @Override
            public void onAdLeftApplication(RewardedAd rewardedAd) {
                // Leaving the application is reported as a click first, then as leaving the
                // application.
                mediationRewardedVideoAdListener.onAdClicked(NorneRaRewardedVideoAdapter.this);
                mediationRewardedVideoAdListener.onAdLeftApplication(NorneRaRewardedVideoAdapter.this);
            }

            @Override
            public void onAdClosed(RewardedAd rewardedAd) {
                mediationRewardedVideoAdListener.onAdClosed(NorneRaRewardedVideoAdapter.this);
            }

            @Override
            public void onAdError(RewardedAd rewardedAd, AdError adError) {
                // Every NorneRa error is reported as a load failure, even one raised after
                // loading.
                mediationRewardedVideoAdListener.onAdFailedToLoad(NorneRaRewardedVideoAdapter.this,
                        Utils.adErrorToAdMobError(adError));
            }
        };

        // The listener is attached before loadAd, so events from this load reach Google.
        rewardedAd.setRewardedAdListener(rewardedAdListener);

        rewardedAd.loadAd(adUnitId,
                Utils.createAdRequest(mediationAdRequest, adUnitId, mediationAgent));
    }

    @Override
    public void showVideo() {
        // If there is no ad or it has not finished loading, the call does nothing and no event is
        // sent.
        if (rewardedAd != null && rewardedAd.isLoaded()) {
            rewardedAd.show();
        }
    }

    @Override
    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Lifecycle events are not passed on to the NorneRa ad.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }
}
