/*
 * Each test builds a RewardedAd through newRewardedAd, which sets the test ads key and gives
 * consent, then records every listener callback as a string in the shared Calls. Tests await a
 * given callback string and, at the end, check the order. Received.setting values change what the
 * server does (reward item and amount, reply delay), and tearDown clears them so they cannot leak
 * into later tests. The first test runs load, show, the VideoAdActivity launch, video completion
 * and the back press; the second checks that setRequestTimeout ends a slow load.
 */
package com.nornera.android.ads.rewarded;

import android.app.Activity;
import android.content.Intent;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdsTestSupport;
import com.nornera.android.ads.FullscreenTestSupport;
import com.nornera.android.ads.FullscreenTestSupport.Calls;
import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.ads.VideoAdActivity;
import com.nornera.android.ads.video.NorneRaVideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.Received;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A rewarded ad, as the app's first ads call, loads a video ad from the stand-in, plays it
 * in VideoAdActivity and, at its end, grants the reward and GETs the reward URL with its
 * placeholders filled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FullscreenTestSupport.PageLoadingWebView.class)
public class RewardedAdTest
{
    /**
     * Holds strings such as "ready" or "rewarded gems 7", in the order the callbacks arrive.
     */
    private final Calls calls = new Calls();

    @After
    public void tearDown()
    {
        Received.clearSettings();
    }

    private RewardedAd newRewardedAd()
    {
        // The app's first ads call: nothing else starts the SDK in this JVM (one per test class).
        NorneRaOptions.getInstance(RuntimeEnvironment.getApplication()).setAdsKey(AdsTestSupport.ADS_KEY).givePrivacyConsent(true);
        RewardedAd rewardedAd = new RewardedAd(RuntimeEnvironment.getApplication());
        rewardedAd.setRewardedAdListener(new RewardedAdListener()
        {
            @Override public void onAdReady(RewardedAd ad) { calls.add("ready"); }
            @Override public void onAdOpened(RewardedAd ad) { calls.add("opened"); }
            // The string matches what the test awaits, for example item gems and amount 7 give
            // "rewarded gems 7".
            @Override public void onRewarded(RewardedAd ad, Reward reward) { calls.add("rewarded " + reward.getItem() + " " + reward.getAmount()); }
            @Override public void onAdClosed(RewardedAd ad) { calls.add("closed"); }
            @Override public void onAdError(RewardedAd ad, AdError error) { calls.add("error " + error); }
        });
        return rewardedAd;
    }

    @Test
    public void loadShowAndPlayToTheEndGrantTheReward() throws Exception
    {
        // Item and amount the server puts into the ad; they must come back both in onRewarded and
        // in the reward URL.
        Received.setting("ads.reward.item", "gems");
        Received.setting("ads.reward.amount", "7");
        // Taken before the load so that both the ad request and the reward GET fall after it.
        long since = Received.mark();
        RewardedAd rewardedAd = newRewardedAd();

        rewardedAd.loadAd("rewarded-unit");
        calls.await("ready");
        assertTrue(rewardedAd.isLoaded());
        Received.Request request = Received.await("adserver.example", "/api/v4/ad_for", since);
        // The unit type travels in the JSON body and the unit id in the query string.
        assertTrue(request.body, request.body.contains("\"ad_unit_type\":\"rewarded\""));
        assertTrue(request.query, request.query.contains("ad_unit_id=rewarded-unit"));

        rewardedAd.show();
        // show() only starts an activity; the test has to pick up that intent and launch it
        // itself.
        Intent intent = FullscreenTestSupport.nextStartedIntent();
        assertEquals(VideoAdActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = FullscreenTestSupport.launch(intent);
        calls.await("opened");
        NorneRaVideoView video = FullscreenTestSupport.find(activity.getWindow().getDecorView(), NorneRaVideoView.class).get(0);
        assertTrue(video.videoView.isPlaying());

        // Calling the completion listener directly acts as the end of playback and triggers the
        // reward.
        shadowOf(video.videoView).getOnCompletionListener().onCompletion(null);
        calls.await("rewarded gems 7");
        Received.Request reward = Received.await("track.example", "/ads/reward", since);
        // The reward URL's placeholders were replaced by the item and amount set above.
        assertTrue(reward.query, reward.query.endsWith("&item=gems&amount=7"));

        activity.onBackPressed();
        calls.await("closed");
        // The full callback order, with no error in between.
        assertEquals("[ready, opened, rewarded gems 7, closed]", calls.toString());
    }

    @Test
    public void aRequestTimeoutGivenInMillisEndsTheLoadWithTimeout() throws Exception
    {
        // The server answers after 8000 ms, well after the 5000 ms timeout.
        Received.setting("ads.delay_ms", "8000");
        RewardedAd rewardedAd = newRewardedAd();
        // The value is in milliseconds: 5000 is 5 s.
        rewardedAd.setRequestTimeout(5000);
        long start = System.currentTimeMillis();

        rewardedAd.loadAd("rewarded-unit");
        calls.await("error " + AdError.TIMEOUT);
        // The 7500 ms bound sits between the 5 s timeout and the 8 s reply, so only the timeout
        // can end the load in time.
        assertTrue(System.currentTimeMillis() - start < 7500);
    }
}
