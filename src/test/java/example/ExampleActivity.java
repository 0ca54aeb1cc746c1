/*
 * Drives each SDK's public entry points from onCreate, in a fixed order: TailDMP, the location
 * SDK, the engagement SDK, the ads SDK's banner and native ads, its interstitial and rewarded ads,
 * and mediation adapters made by class name. onCreate only starts the work and returns. Loads,
 * uploads and callbacks arrive later, so the caller (ExampleApp) has to poll for them. The fields
 * keep what that caller reads or acts on afterwards: the native title view, the decoded push, the
 * fullscreen ads and adapters it will show, and two synchronized logs that the listeners append
 * one line to per callback.
 */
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
import com.nornera.android.ads.core.AdResponse;
import com.nornera.android.ads.core.AdResponseParser;
import com.nornera.android.ads.fullscreen.FullscreenAd;
import com.nornera.android.ads.nativeads.NativeViewBinder;
import com.nornera.android.ads.rewarded.Reward;
import com.nornera.android.ads.rewarded.RewardedAd;
import com.nornera.android.ads.rewarded.RewardedAdListener;
import com.nornera.android.engagement.InLocoEngagement;
import com.nornera.android.engagement.InLocoEngagementOptions;
import com.nornera.android.engagement.PushMessage;
import com.nornera.android.engagement.request.FirebasePushProvider;
import com.nornera.android.engagement.user.EngageUser;
import com.nornera.android.location.InLoco;
import com.nornera.android.location.InLocoOptions;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import digital.tail.sdk.tail_mobile_sdk.PrivacyStatus;
import digital.tail.sdk.tail_mobile_sdk.TailDMP;
import digital.tail.sdk.tail_mobile_sdk.exception.TailDMPException;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Example app: calls each SDK's public entry the way an app would, one method per SDK
 * (ExampleApp starts it under Robolectric and prints what the stand-in server received).
 */
public class ExampleActivity extends Activity {
    static final String TAG = "Example";
    /**
     * ExampleApp searches uploads for this account id and this tag, so changing either value here
     * means changing what the driver looks for.
     */
    static final String TAIL_ACCOUNT_ID = "example-account";
    static final String TAIL_TAG = "example-tag";
    /**
     * Used twice: it is set on NorneRaOptions in startAds, and it is the first half of every
     * mediation server parameter built by server().
     */
    static final String ADS_KEY = "example-ads-key";
    /** A push message as the push service hands it over (images and trackers on the stand-in). */
    static final String PUSH = "{'id':'example-push','content':{'title':'Hello','message':'An example message',"
            + "'icon_url':'https://images.example/icon.png?width={width}&height={height}','image_url':'https://images.example/image.png'},"
            + "'actions':{'main_action':['https://example.example/offer']},'trackers':{'received_urls':['https://track.example/received/example-push'],"
            + "'impression_urls':['https://track.example/impression/example-push'],'engaged_urls':['https://track.example/engaged/example-push']}}";
    /**
     * Kept as a field so the driver can poll its text and tell when the native ad has been bound
     * into it.
     */
    TextView adsNativeTitle;
    /**
     * Null when decodeReceivedMessage does not accept the payload; no notification is presented
     * then.
     */
    PushMessage pushMessage;
    /**
     * These four are held after onCreate returns so the driver can later call show(), showVideo()
     * and showInterstitial() on them.
     */
    FullscreenAd<AdResponse> interstitial;
    RewardedAd rewardedAd;
    MediationRewardedVideoAdAdapter mediationRewarded;
    MediationInterstitialAdapter mediationInterstitial;
    /** The calls the fullscreen ads and the mediation host's listeners got, in order. */
    final List<String> adCalls = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Each entry is one line built by hostListener, such as "rewarded onAdLoaded" or "interstitial
     * onAdClosed".
     */
    final List<String> hostCalls = Collections.synchronizedList(new ArrayList<String>());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTail();
        startLocation();
        startEngagement();
        // loadFullscreenAds comes after startAds because startAds is the only place the ads key
        // and consent are set on NorneRaOptions. Nothing in the fullscreen calls sets them itself.
        startAds();
        loadFullscreenAds();
        startMediation();
    }

    /** Location SDK: start it with the app's key and track a custom event. */
    void startLocation() {
        // The options object comes from a per-context getInstance and is filled before init, which
        // is handed that same object.
        InLocoOptions options = InLocoOptions.getInstance(this);
        options.setLocationKey("example-location-key");
        InLoco.init(this, options);
        // ExampleApp waits for an analytics upload whose body contains this event name.
        InLoco.trackEvent(this, "example_purchase", Collections.singletonMap("item", "book"));
    }

    /** Engagement SDK: start it, register the push token and the user, then decode and present a received push. */
    void startEngagement() {
        InLocoEngagementOptions options = InLocoEngagementOptions.getInstance(this);
        options.setApplicationId("example-engage-app");
        InLocoEngagement.init(this, options);
        // The push token and the user are registered right after init. ExampleApp waits for a
        // registration request whose body contains "example-user".
        InLocoEngagement.setPushProvider(this, new FirebasePushProvider.Builder().setFirebaseToken("example-fcm-token").build());
        InLocoEngagement.setUser(this, new EngageUser("example-user"));
        // The data arrives as a map, the way a push service delivers its data payload, with the
        // JSON under "in_loco_data". PUSH is written with single quotes, and replace turns every
        // one into the double quote JSON needs, including any apostrophe inside the text.
        pushMessage = InLocoEngagement.decodeReceivedMessage(this, Collections.singletonMap("in_loco_data", PUSH.replace('\'', '"')));
        if (pushMessage != null) {
            // Only a decoded message is presented. ExampleApp then checks the NotificationManager
            // for a posted notification.
            InLocoEngagement.presentNotification(this, pushMessage, android.R.drawable.ic_dialog_info, 1, null);
        }
    }

    /** Ads SDK: its options (it starts with the first load), then a banner and a native ad through AdManager. */
    void startAds() {
        // Runs before either loadAd below, since the SDK starts with the first load.
        NorneRaOptions.getInstance(this).setAdsKey(ADS_KEY).givePrivacyConsent(true);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        AdView banner = new AdView(this, AdType.BANNER);
        LinearLayout nativeAd = new LinearLayout(this);
        adsNativeTitle = new TextView(this);
        ImageView nativeIcon = new ImageView(this);
        nativeAd.addView(adsNativeTitle);
        nativeAd.addView(nativeIcon);
        // The banner gets full width and a fixed height of 150; LayoutParams sizes are in pixels.
        layout.addView(banner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
        layout.addView(nativeAd);
        // addContentView adds the layout alongside the activity's existing content instead of
        // replacing it.
        addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // One listener serves both managers; getType() in each log line tells which manager is
        // reporting.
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
        // The unit id is set before loadAd. ExampleApp keeps only ad requests whose query has a
        // value starting "example-", which matches these ids.
        bannerAds.setAdUnitId("example-banner");
        bannerAds.loadAd(this);
        // The binder maps the native ad's title and icon into the views created above. ExampleApp
        // treats non-empty text in adsNativeTitle as "bound".
        AdManager nativeAds = AdManagerFactory.createNativeAdManager(new NativeViewBinder.Builder()
                .setContainer(nativeAd).setTitle(adsNativeTitle).setIcon(nativeIcon).build(), AdType.NATIVE, listener);
        nativeAds.setAdUnitId("example-native");
        nativeAds.loadAd(this);
    }

    /** Ads SDK: an interstitial and a rewarded ad, loaded now, shown when the app gets to them (show()). */
    void loadFullscreenAds() {
        // Each callback only appends a fixed string to adCalls. ExampleApp polls for these
        // strings, for example waiting for "interstitial loaded" before it calls show().
        interstitial = new FullscreenAd<AdResponse>(this, "interstitial", new AdResponseParser()) {
            @Override public void onLoaded() { adCalls.add("interstitial loaded"); }
            @Override public void onViewCreated() { adCalls.add("interstitial shown"); }
            @Override public void onAdClosed() { adCalls.add("interstitial closed"); }
            @Override public void onError(AdError error) { adCalls.add("interstitial error " + error); }
        };
        interstitial.load("example-interstitial");
        rewardedAd = new RewardedAd(this);
        // The listener is set before loadAd, so no callback from the load can arrive before a
        // listener is in place.
        rewardedAd.setRewardedAdListener(new RewardedAdListener() {
            @Override public void onAdReady(RewardedAd ad) { adCalls.add("rewarded ready"); }
            @Override public void onAdOpened(RewardedAd ad) { adCalls.add("rewarded opened"); }
            // Logs the amount and the item, so a reward of 10 coins is recorded as "rewarded 10
            // coins".
            @Override public void onRewarded(RewardedAd ad, Reward reward) { adCalls.add("rewarded " + reward.getAmount() + " " + reward.getItem()); }
            @Override public void onAdClosed(RewardedAd ad) { adCalls.add("rewarded closed"); }
            @Override public void onAdError(RewardedAd ad, AdError error) { adCalls.add("rewarded error " + error); }
        });
        rewardedAd.loadAd("example-rewarded");
    }

    /** Mediation: the host makes each adapter by class name and asks it for an ad ("APP_ID:AD_UNIT_ID"). */
    void startMediation() {
        try {
            // The adapters are looked up reflectively, so a class missing at run time surfaces as
            // a ReflectiveOperationException and is logged below. Adapters created before the
            // failing one stay assigned.
            mediationRewarded = (MediationRewardedVideoAdAdapter) newAdapter("admob.NorneRaRewardedVideoAdapter");
            MediationBannerAdapter banner = (MediationBannerAdapter) newAdapter("dfp.NorneRaBannerAdapter");
            mediationInterstitial = (MediationInterstitialAdapter) newAdapter("dfp.NorneRaInterstitialAdapter");
            // The rewarded adapter gets initialize with its listener and server bundle, then
            // loadAd with the same bundle. The banner and interstitial adapters each take a single
            // request call that includes their listener.
            mediationRewarded.initialize(this, null, null, hostListener("rewarded", MediationRewardedVideoAdListener.class),
                    server("example-mediation-rewarded"), null);
            mediationRewarded.loadAd(null, server("example-mediation-rewarded"), null);
            // AdSize.BANNER is the standard 320x50 size.
            banner.requestBannerAd(this, hostListener("banner", MediationBannerListener.class), server("example-mediation-banner"),
                    AdSize.BANNER, null, null);
            mediationInterstitial.requestInterstitialAd(this, hostListener("interstitial", MediationInterstitialListener.class),
                    server("example-mediation-interstitial"), null, null);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "Mediation adapter not found", e);
        }
    }

    /**
     * "dfp.NorneRaBannerAdapter" becomes com.nornera.android.mediation.dfp.NorneRaBannerAdapter,
     * built through its no-argument constructor. A missing class or constructor throws a
     * ReflectiveOperationException.
     */
    private static Object newAdapter(String name) throws ReflectiveOperationException {
        return Class.forName("com.nornera.android.mediation." + name).getDeclaredConstructor().newInstance();
    }

    /**
     * For "example-mediation-banner", the entry is "parameter" mapped to
     * "example-ads-key:example-mediation-banner", the APP_ID:AD_UNIT_ID form.
     */
    private static Bundle server(String adUnitId) {
        Bundle server = new Bundle();
        server.putString("parameter", ADS_KEY + ":" + adUnitId);
        return server;
    }

    /** The host's listener: records each call as "ad method args" (the adapter argument left out). */
    private <T> T hostListener(String ad, Class<T> type) {
        // A dynamic proxy implements whichever listener interface is passed in. Every listener
        // call is logged as one string and returns null, which fits the void listener methods.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // Object methods such as toString and hashCode are sent to the ad name string, so the
            // proxy prints as "banner", for example.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(ad, args);
            }
            StringBuilder call = new StringBuilder(ad).append(' ').append(method.getName());
            // The loop starts at 1 to skip the adapter argument. A RewardItem is written as amount
            // and type, so onRewarded(adapter, 5 "coins") logs "rewarded onRewarded 5 coins", and
            // onAdLoaded(adapter) logs just "rewarded onAdLoaded".
            for (int i = 1; args != null && i < args.length; i++) {
                call.append(' ').append(args[i] instanceof RewardItem
                        ? ((RewardItem) args[i]).getAmount() + " " + ((RewardItem) args[i]).getType() : args[i]);
            }
            hostCalls.add(call.toString());
            return null;
        }));
    }

    /** Tail SDK: start it, set the account id, opt the user in and tag them. */
    void startTail() {
        // initialize runs before getInstance.
        TailDMP.initialize(this);
        // getInstance and the setters sit inside the try because they can throw the checked
        // TailDMPException. If one throws, the later setters are skipped and only a log line is
        // written.
        try {
            TailDMP tail = TailDMP.getInstance();
            tail.setAccountID(TAIL_ACCOUNT_ID);
            tail.setPrivacyStatus(PrivacyStatus.OPT_IN);
            // ExampleApp looks for an upload to /mobile whose query has the account id and whose
            // body contains this tag.
            tail.setTags(Collections.singletonList(TAIL_TAG));
        } catch (TailDMPException e) {
            Log.e(TAG, "Tail SDK not started", e);
        }
    }
}
