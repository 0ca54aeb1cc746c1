package com.nornera.android.mediation.google;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.core.AdResponse;
import com.nornera.android.ads.core.AdResponseParser;
import com.nornera.android.ads.fullscreen.FullscreenAd;

/**
 * An interstitial mediation adapter for NorneRa Ads
 */
public class NorneRaInterstitialAdapter implements MediationInterstitialAdapter {

    private static final String AD_UNIT_TYPE = "interstitial";

    private String mediationAgent;
    private FullscreenAd<AdResponse> fullscreenAd;
    private MediationInterstitialListener mediationInterstitialListener;

    public NorneRaInterstitialAdapter(String mediationAgent) {
        this.mediationAgent = mediationAgent;
    }

    @Override
    public void requestInterstitialAd(Context context,
                                      MediationInterstitialListener mediationInterstitialListener,
                                      Bundle serverParameters,
                                      MediationAdRequest mediationAdRequest,
                                      Bundle mediationExtras) {

        this.mediationInterstitialListener = mediationInterstitialListener;

        // The server bundle's "parameter" holds the app id and the ad unit id.
        String parameter = serverParameters.getString("parameter");
        Utils.setupNorneRa(context, parameter);
        final String adUnitId = Utils.getAdUnitId(parameter);

        // A FullscreenAd is single-use, so each request creates a fresh one and replaces the
        // previous one.
        fullscreenAd = new FullscreenAd<AdResponse>(context, AD_UNIT_TYPE, new AdResponseParser()) {
            @Override
            public void onLoaded() {
                mediationInterstitialListener.onAdLoaded(NorneRaInterstitialAdapter.this);
            }

            @Override
            public void onViewCreated() {
                mediationInterstitialListener.onAdOpened(NorneRaInterstitialAdapter.this);
            }

            @Override
            public void onAdClicked() {
                mediationInterstitialListener.onAdClicked(NorneRaInterstitialAdapter.this);
            }

            @Override
            public void onLeftApplication() {
                mediationInterstitialListener.onAdLeftApplication(NorneRaInterstitialAdapter.this);
            }

            @Override
            public void onAdClosed() {
                mediationInterstitialListener.onAdClosed(NorneRaInterstitialAdapter.this);
            }

            @Override
            public void onError(AdError adError) {
                // Every SDK error is reported as a load failure, including any that arrive after
                // the ad was shown.
                mediationInterstitialListener.onAdFailedToLoad(NorneRaInterstitialAdapter.this,
                        Utils.adErrorToAdMobError(adError));
            }
        };

        fullscreenAd.load(adUnitId, Utils.createAdRequest(mediationAdRequest, adUnitId, mediationAgent));
    }

    @Override
    public void showInterstitial() {
        // If no ad is loaded, showInterstitial does nothing and no listener callback fires.
        if (fullscreenAd != null && fullscreenAd.isLoaded()) {
            fullscreenAd.show();
        }
    }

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
