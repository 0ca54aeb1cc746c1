package com.nornera.android.mediation.google;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdManager;
import com.nornera.android.ads.AdManagerListener;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.AdViewManagerBuilder;

/**
 * A banner mediation adapter for NorneRa Ads
 */
public class NorneRaBannerAdapter implements MediationBannerAdapter {

    private String mediationAgent;
    private AdManager adManager;
    private View bannerView;
    private MediationBannerListener mediationBannerListener;

    public NorneRaBannerAdapter(String mediationAgent) {
        this.mediationAgent = mediationAgent;
    }

    @Override
    public void requestBannerAd(Context context,
                                MediationBannerListener mediationBannerListener,
                                Bundle serverParameters,
                                AdSize adSize,
                                MediationAdRequest mediationAdRequest,
                                Bundle mediationExtras) {

        this.mediationBannerListener = mediationBannerListener;

        // The server bundle's "parameter" holds the app id and the ad unit id.
        String parameter = serverParameters.getString("parameter");
        Utils.setupNorneRa(context, parameter);
        final String adUnitId = Utils.getAdUnitId(parameter);

        AdType adType = toAdType(adSize);
        AdManagerListener adManagerListener = new AdManagerListener() {
            @Override
            public void onAdViewReady(AdManager adManager) {
                bannerView = adManager.getAdView();
                mediationBannerListener.onAdLoaded(NorneRaBannerAdapter.this);
            }

            @Override
            public void onAdError(AdManager adManager, AdError adError) {
                mediationBannerListener.onAdFailedToLoad(NorneRaBannerAdapter.this,
                        Utils.adErrorToAdMobError(adError));
            }

            @Override
            public void onAdLeftApplication(AdManager adManager) {
                // Leaving the application is the only click signal here, so it is reported as a
                // click first and then as leaving the application.
                mediationBannerListener.onAdClicked(NorneRaBannerAdapter.this);
                mediationBannerListener.onAdLeftApplication(NorneRaBannerAdapter.this);
            }
        };

        // Each request replaces the previous manager. The host refreshes mediated banners by
        // requesting again, so the manager's own refresh is turned off.
        adManager = new AdManager(new AdViewManagerBuilder(new AdView(context, adType)), adType, null,
                adManagerListener);
        adManager.setRefreshEnabled(false);
        adManager.loadAd(context, Utils.createAdRequest(mediationAdRequest, adUnitId, mediationAgent));
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }

    @Override
    public void onPause() {
        if (adManager != null) {
            adManager.pause();
        }
    }

    @Override
    public void onResume() {
        if (adManager != null) {
            adManager.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (adManager != null) {
            adManager.destroy();
        }
    }

    /**
     * The host's banner sizes with a NorneRa counterpart; any other size asks for a plain banner.
     */
    private static AdType toAdType(AdSize adSize) {
        if (adSize == null) {
            return AdType.BANNER;
        }
        if (adSize.isFullWidth()) {
            return AdType.SMART_BANNER;
        }
        if (isSameSize(adSize, AdSize.LARGE_BANNER)) {
            return AdType.LARGE_BANNER;
        }
        if (isSameSize(adSize, AdSize.MEDIUM_RECTANGLE)) {
            return AdType.MEDIUM_RECTANGLE;
        }
        return AdType.BANNER;
    }

    private static boolean isSameSize(AdSize adSize, AdSize other) {
        return adSize.getWidth() == other.getWidth() && adSize.getHeight() == other.getHeight();
    }
}
