package example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdManager;
import com.nornera.android.ads.AdManagerFactory;
import com.nornera.android.ads.AdManagerListener;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.AdViewManagerBuilder;
import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.ads.nativeads.NativeViewBinder;

import digital.tail.sdk.tail_mobile_sdk.PrivacyStatus;
import digital.tail.sdk.tail_mobile_sdk.TailDMP;
import digital.tail.sdk.tail_mobile_sdk.exception.TailDMPException;

import java.util.Collections;

/**
 * Example app: calls each SDK's public entry the way an app would, one method per SDK
 * (ExampleApp starts it under Robolectric and prints what the stand-in server received).
 */
public class ExampleActivity extends Activity {
    static final String TAG = "Example";
    static final String TAIL_ACCOUNT_ID = "example-account";
    static final String TAIL_TAG = "example-tag";
    static final String ADS_KEY = "example-ads-key";
    TextView adsNativeTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTail();
        startAds();
    }

    /** Ads SDK: its options (it starts with the first load), then a banner and a native ad through AdManager. */
    void startAds() {
        NorneRaOptions.getInstance(this).setAdsKey(ADS_KEY).givePrivacyConsent(true);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        AdView banner = new AdView(this, AdType.BANNER);
        LinearLayout nativeAd = new LinearLayout(this);
        adsNativeTitle = new TextView(this);
        ImageView nativeIcon = new ImageView(this);
        nativeAd.addView(adsNativeTitle);
        nativeAd.addView(nativeIcon);
        layout.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
        layout.addView(nativeAd);
        addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        AdManagerListener listener = new AdManagerListener() {
            @Override
            public void onAdViewReady(AdManager adManager) {
                Log.i(TAG, "Ads: " + adManager.getType() + " ad ready");
            }

            @Override
            public void onAdError(AdManager adManager, AdError error) {
                Log.w(TAG, "Ads: " + adManager.getType() + " ad error " + error);
            }
        };
        AdManager bannerAds = new AdManager(new AdViewManagerBuilder(banner), AdType.BANNER, null, listener);
        bannerAds.setAdUnitId("example-banner");
        bannerAds.loadAd(this);
        AdManager nativeAds = AdManagerFactory.createNativeAdManager(new NativeViewBinder.Builder()
                .setContainer(nativeAd).setTitle(adsNativeTitle).setIcon(nativeIcon).build(), AdType.NATIVE, listener);
        nativeAds.setAdUnitId("example-native");
        nativeAds.loadAd(this);
    }

    /** Tail SDK: start it, set the account id, opt the user in and tag them. */
    void startTail() {
        TailDMP.initialize(this);
        try {
            TailDMP tail = TailDMP.getInstance();
            tail.setAccountID(TAIL_ACCOUNT_ID);
            tail.setPrivacyStatus(PrivacyStatus.OPT_IN);
            tail.setTags(Collections.singletonList(TAIL_TAG));
        } catch (TailDMPException e) {
            Log.e(TAG, "Tail SDK not started", e);
        }
    }
}
