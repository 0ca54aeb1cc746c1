/*
 * showVideoAd registers the components, loads a FullscreenAd of type "rewarded" through
 * AdResponseParser, shows it and launches the activity that show started. It keeps that activity's
 * NorneRaVideoView and VideoViewOverlay in fields for the tests to drive. playTo seeks the shadow
 * player and steps the main looper 300 ms so the 250 ms poll sees the new position. awaitTracked
 * waits for the GET on a stage's tracking path. The banner test instead renders a VideoAd from
 * JSON in an AdContentView inside a plain activity.
 */
package com.nornera.android.ads.video;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdsTestSupport;
import com.nornera.android.ads.FullscreenTestSupport;
import com.nornera.android.ads.FullscreenTestSupport.Calls;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdContentLoader;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdResponse;
import com.nornera.android.ads.core.AdResponseParser;
import com.nornera.android.ads.fullscreen.FullscreenAd;
import com.nornera.android.ads.models.BaseAd;
import com.nornera.android.ads.models.VideoAd;
import com.nornera.android.ads.views.AdWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import stubs.Received;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A video ad from the stand-in plays in VideoAdActivity; each stage GETs its tracking URL,
 * the mute button toggles the sound, the skip button counts down the ad's skip time, and skipping
 * shows the post roll with a close button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FullscreenTestSupport.PageLoadingWebView.class)
public class VideoAdTest
{
    private final Calls calls = new Calls();
    /**
     * Set by showVideoAd and null before it runs; the banner test never sets it.
     */
    private NorneRaVideoView video;
    private VideoViewOverlay overlay;

    private Activity showVideoAd() throws Exception
    {
        AdsTestSupport.register(RuntimeEnvironment.getApplication());
        FullscreenAd<AdResponse> ad = new FullscreenAd<AdResponse>(RuntimeEnvironment.getApplication(), "rewarded", new AdResponseParser())
        {
            @Override public void onLoaded() { calls.add("loaded"); }
            @Override public void onCompleted() { calls.add("completed"); }
            @Override public void onAdClosed() { calls.add("closed"); }
            @Override public void onError(AdError error) { calls.add("error " + error); }
        };
        ad.load();
        // show() is called only after loading ends, so it has an ad to show.
        calls.await("loaded");
        ad.show();
        Activity activity = FullscreenTestSupport.launch(FullscreenTestSupport.nextStartedIntent());
        video = FullscreenTestSupport.find(activity.getWindow().getDecorView(), NorneRaVideoView.class).get(0);
        overlay = FullscreenTestSupport.find(activity.getWindow().getDecorView(), VideoViewOverlay.class).get(0);
        return activity;
    }

    /** The player reaches the position; the tracker polls it every 250 ms. */
    private void playTo(int millis)
    {
        video.videoView.seekTo(millis);
        // 300 ms is more than one 250 ms polling period, so at least one poll runs after the seek.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static void awaitTracked(String event, long since) throws Exception
    {
        // The path is built from the stage name; for example "first_quartile" gives
        // "/ads/video_first_quartile".
        Received.await("track.example", "/ads/video_" + event, since);
    }

    @Test
    public void playingMutingAndSkippingSendTheirTrackingUrls() throws Exception
    {
        long since = Received.mark();
        Activity activity = showVideoAd();
        assertTrue(video.videoView.isPlaying());
        awaitTracked("impression", since);
        awaitTracked("started", since);

        // 15 s long, skippable after 5 s.
        playTo(4000);
        // 4000 ms is past a quarter of the 15 s ad, which is 3750 ms.
        awaitTracked("first_quartile", since);
        TextView seconds = (TextView) overlay.countdownButton.findViewById(R.id.ilm_countdown_button_progressbar_textview);
        // With skipping allowed at 5 s, 4 s of play leaves 1 second on the countdown.
        assertEquals("1", seconds.getText().toString());
        // The skip button stays disabled until the skip time is reached.
        assertFalse(overlay.countdownButton.isEnabled());

        // The ad starts muted; the button turns the sound on.
        assertTrue(overlay.muted);
        overlay.muteButton.performClick();
        assertFalse(overlay.muted);
        awaitTracked("unmute", since);

        // At 5000 ms the skip time is reached: a progress URL goes out and the button becomes
        // enabled.
        playTo(5000);
        awaitTracked("progress", since);
        assertTrue(overlay.countdownButton.isEnabled());

        // Skipping sends both the skip URL and the time-spent-viewing URL, then shows the post
        // roll.
        overlay.countdownButton.performClick();
        awaitTracked("skip", since);
        awaitTracked("time_spent_viewing", since);
        // The post roll is a single AdWebView.
        assertEquals(1, FullscreenTestSupport.find(activity.getWindow().getDecorView(), AdWebView.class).size());
        // Index 1: the second VideoCountdownButton found in the tree is the post roll's close
        // button; the first is the skip button.
        VideoCountdownButton close = FullscreenTestSupport.find(activity.getWindow().getDecorView(), VideoCountdownButton.class).get(1);
        assertTrue(close.isEnabled());
        close.performClick();
        calls.await("closed");
        // The ad was skipped, so onCompleted must never have been called before closed.
        assertFalse(calls.list.contains("completed"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPlayerErrorSendsTheErrorUrlAndEndsTheAd() throws Exception
    {
        long since = Received.mark();
        Activity activity = showVideoAd();
        // The player's error listener is called directly with the given error codes.
        shadowOf(video.videoView).getOnErrorListener().onError(null, 1, -1004);
        awaitTracked("error", since);
        // A player error both sends the error URL and ends the ad with INTERNAL_ERROR, finishing
        // the activity.
        calls.await("error " + AdError.INTERNAL_ERROR);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBannerShowsAfterItsIconAndItsCallToActionIsAClick() throws Exception
    {
        // Needs the components without any fullscreen ad, so showVideoAd is not used.
        AdsTestSupport.register(RuntimeEnvironment.getApplication());
        long since = Received.mark();
        // The ad carries a banner with icon, title, description and call to action, and a single
        // click-through tracking URL.
        JSONObject json = new JSONObject("{\"campaign_id\":\"c\",\"creative_id\":\"cr-3\",\"size\":{\"width\":320,\"height\":480},"
                + "\"click_destination_urls\":{\"main\":\"https://track.example/ads/landing\"},\"video_duration\":15,\"time_to_skip\":5,"
                + "\"video_url\":\"https://images.example/v.mp4\",\"video_banner\":{\"title\":\"Shoes\",\"description\":\"New\","
                + "\"icon_url\":\"https://images.example/icon.png?width=8&height=8\",\"call_to_action\":\"Buy\"},"
                + "\"video_tracking_urls\":{\"video_click_thru_urls\":[\"https://track.example/ads/video_click_thru?b=1\"]}}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdContentView view = new AdContentView(activity);
        activity.setContentView(view);
        // The callbacks only record loading and clicking.
        view.loadFrom(new VideoAd(json, "rewarded"), new AdContentLoader.AdContentCallbacks()
        {
            @Override public void onAdLoaded(BaseAd ad) { calls.add("loaded"); }
            @Override public void onAdClicked() { calls.add("clicked"); }
        });
        calls.await("loaded");
        // The call to action is looked up inside the portrait banner layout.
        TextView callToAction = (TextView) activity.findViewById(R.id.ilm_video_banner_portrait).findViewById(R.id.ilm_video_banner_call_to_action);
        assertEquals("Buy", callToAction.getText().toString());
        // Clicking the call to action must both report an ad click and GET the click-through URL.
        callToAction.performClick();
        calls.await("clicked");
        awaitTracked("click_thru", since);
    }
}
