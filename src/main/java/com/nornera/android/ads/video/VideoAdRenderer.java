/*
 * renderAd stores the ad, adds the player and starts the load. The player's callbacks arrive in
 * VideoEvents. onPrepared adds the overlay, and the overlay's onReady sets loaded and reports the
 * ad as loaded. The host's onResume and onPause control playback only while loaded is true and
 * finished is false. Completion or the skip countdown calls finish(), which stops the video once
 * and moves on to the post roll or closes the ad. Every stage goes through track(): it requests
 * the stage's URLs through the requester and then reports the event to the AdEventListener.
 * Progress URLs are kept in a set so each is sent once.
 */
package com.nornera.android.ads.video;

import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.core.AdClickUrl;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdErrorReporter;
import com.nornera.android.ads.core.AdViewController;
import com.nornera.android.ads.core.AdWebViewClient;
import com.nornera.android.ads.core.AdsRequester;
import com.nornera.android.ads.models.VideoAd;
import com.nornera.android.ads.private_.AdEventListener;
import com.nornera.android.ads.private_.AdsServiceLocator;
import com.nornera.android.ads.private_.VideoTrackingUrls;
import com.nornera.android.ads.views.AdWebView;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.Callback;
import com.nornera.android.core.network.CommunicationException;
import com.nornera.android.core.util.Pair;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plays a VideoAd in a NorneRaVideoView under a VideoViewOverlay. The ad counts as loaded once the
 * video file is ready and the overlay is set up; it plays while the hosting screen is resumed. Each
 * stage sends the ad's tracking URLs for it and a video event. At the end the post roll, if any, is
 * shown with a close button.
 */
public class VideoAdRenderer extends AdViewController<VideoAd>
{
    private static final String TAG = LogTags.getTag(VideoAdRenderer.class);

    /**
     * Obtained from the service locator when the renderer is built; used only for the tracking
     * GETs.
     */
    private final AdsRequester requester;
    private final AdEventListener eventListener;
    /**
     * Set in renderAd; the listeners and finish() read it, so renderAd must run before any
     * callback.
     */
    private VideoAd ad;
    private NorneRaVideoView videoView;
    private AdWebView postRollView;
    /**
     * Becomes true only in OverlayEvents.onReady; until then the host's onResume and onPause leave
     * the player alone.
     */
    private boolean loaded;
    /**
     * Set by finish() or onDestroy; after that, resume, pause, skip and a second destroy do
     * nothing to the player.
     */
    private boolean finished;
    /**
     * Progress URLs already sent; Set.add returning false for a known URL keeps each one from
     * firing twice.
     */
    private final Set<String> sentProgressUrls = new HashSet<>();

    public VideoAdRenderer(AdContentView adContentView)
    {
        super(adContentView);
        requester = AdsServiceLocator.getRequester();
        eventListener = AdsServiceLocator.getAdEventListener();
    }

    @Override
    protected void renderAd(@NonNull AdContentView adContentView, @NonNull VideoAd videoAd)
    {
        ad = videoAd;
        // The player fills the whole content view; its listener is attached before loadVideo so
        // the load's callbacks reach VideoEvents.
        videoView = new NorneRaVideoView(adContentView.getContext());
        videoView.setAutoplaySoundEnabled(ad.isAutoplaySoundEnabled());
        videoView.setVideoListener(new VideoEvents());
        adContentView.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // The ad gives its duration and skip time in seconds; a streamed video is not downloaded.
        videoView.loadVideo(ad.getVideoUrl(), ad.getVideoDuration() * 1000, ad.isStream());
    }

    @Override
    public void onResume()
    {
        // Resuming before the overlay is ready, or after the ad has finished, does nothing.
        if (loaded && !finished)
        {
            videoView.play();
        }
    }

    @Override
    public void onPause()
    {
        // The pause also requires the player's started field, so a loaded video that never began
        // playing is not paused.
        if (loaded && !finished && videoView.started)
        {
            videoView.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        // Setting finished first means no later lifecycle call touches the stopped player; when
        // finish() already ran, the player is not stopped again.
        if (videoView != null && !finished)
        {
            finished = true;
            videoView.stop();
        }
        if (postRollView != null)
        {
            postRollView.destroy();
        }
        super.onDestroy();
    }

    /** Ends playback (skipped or completed): the post roll with a close button, or else the ad closes. */
    private void finish()
    {
        // The flag is set before stopping, so a countdown or lifecycle call that comes later sees
        // the ad as over.
        finished = true;
        videoView.stop();
        AdContentView adContentView = getAdContentView();
        // With no content view left, the player still stops, but nothing is shown and no callback
        // is made.
        if (adContentView == null)
        {
            return;
        }
        // Without post-roll markup, the ad closes right after playback ends.
        if (ad.getPostRollMarkup() == null)
        {
            adContentView.getCallbacks().onAdClosed();
            return;
        }
        // The post roll covers the whole content view; its navigations go to PostRollClient.
        postRollView = new AdWebView(adContentView.getContext());
        postRollView.setAdWebViewClient(new PostRollClient());
        postRollView.setContainer(adContentView);
        adContentView.addView(postRollView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        postRollView.loadAd(ad, ad.getPostRollMarkup());

        VideoCountdownButton closeButton = new VideoCountdownButton(adContentView.getContext());
        closeButton.startCountdown(0, videoView.getVideoEventReporter(), 0);
        // The close button closes the ad only while a content view still exists.
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AdContentView view = getAdContentView();
                if (view != null)
                {
                    view.getCallbacks().onAdClosed();
                }
            }
        });
        // The button is added after the post roll, so it sits above it in the top end corner.
        adContentView.addView(closeButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    private void click()
    {
        // The click-through stage is tracked first, then the click opens with no explicit URL, so
        // AdClickUrl builds it from the ad alone.
        track(VideoEvent.CLICK_THRU, null);
        performAdClick(ad, AdClickUrl.create(ad, null));
    }

    /** The ad's tracking URLs of a stage (progress URLs go one by one); null when it has none. */
    private List<String> urlsOf(VideoEvent event)
    {
        // When the ad has no tracking URLs at all, every stage gets null, and track() then reports
        // the event without any requests.
        VideoTrackingUrls urls = ad.getTrackingUrls();
        if (urls == null)
        {
            return null;
        }
        switch (event)
        {
            case IMPRESSION: return urls.getVideoImpressionUrls();
            case STARTED: return urls.getVideoStartedUrls();
            case FIRST_QUARTILE: return urls.getVideoFirstQuartileUrls();
            case MIDPOINT: return urls.getVideoMidpointUrls();
            case THIRD_QUARTILE: return urls.getVideoThirdQuartileUrls();
            case COMPLETED: return urls.getVideoCompletedUrls();
            case PLAYING: return urls.getVideoPlayingUrls();
            case PAUSED: return urls.getVideoPausedUrls();
            case ERROR: return urls.getVideoErrorUrls();
            case MUTE: return urls.getVideoMuteUrls();
            case UNMUTE: return urls.getVideoUnmuteUrls();
            case SKIP: return urls.getVideoSkipUrls();
            case RESTART: return urls.getVideoRestartUrls();
            case CLICK_THRU: return urls.getVideoClickThruUrls();
            case TIME_SPENT_VIEWING: return urls.getVideoTimeSpentViewingUrls();
            default: return null;
        }
    }

    private void track(VideoEvent event, Map<String, Object> details)
    {
        track(event, urlsOf(event), details);
    }

    /** GETs the stage's URLs; the video event follows when all were sent, the error event otherwise. */
    private void track(final VideoEvent event, List<String> urls, final Map<String, Object> details)
    {
        // With nothing to request, the event is reported at once and synchronously.
        if (urls == null || urls.isEmpty())
        {
            eventListener.onVideoEvent(ad, event, details);
            return;
        }
        // Copying into a HashSet sends a URL listed twice only once; on failure only
        // onVideoEventError is called, with the exception's message.
        requester.requestAll(new HashSet<>(urls), new Callback<Void>()
        {
            @Override
            public void onSuccess(Void response)
            {
                eventListener.onVideoEvent(ad, event, details);
            }

            @Override
            public void onError(CommunicationException exception)
            {
                eventListener.onVideoEventError(ad, event, exception.getMessage());
            }
        });
    }

    /**
     * "HH:MM:SS" or "HH:MM:SS.mmm" in milliseconds.
     */
    static long parseProgressTime(String time)
    {
        // Each part multiplies what came before by 60, e.g. "00:01:30.5" gives ((0×60+1)×60+30.5)
        // = 90.5 s, or 90500 ms. Fewer parts also work: "1:05" gives 65000. The argument must not
        // be null, and a non-numeric part throws NumberFormatException.
        String[] parts = time.trim().split(":");
        double seconds = 0;
        for (String part : parts)
        {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return Math.round(seconds * 1000);
    }

    private class VideoEvents extends NorneRaVideoView.VideoListener
    {
        @Override
        public void onPrepared()
        {
            // When the content view is gone, no overlay is made, so loaded stays false and the ad
            // never reports loaded.
            AdContentView adContentView = getAdContentView();
            if (adContentView == null)
            {
                return;
            }
            // The skip time is given in seconds and multiplied by 1000, e.g. 5 gives 5000 ms
            // before skipping is possible.
            VideoViewOverlay overlay = new VideoViewOverlay(adContentView.getContext());
            adContentView.addView(overlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            // 1: the skip button, enabled once the ad's skip time has played.
            overlay.configure(ad.getTimeToSkip() * 1000, ad.isAutoplaySoundEnabled(), 1, ad.getBanner(),
                    videoView.getVideoEventReporter(), new OverlayEvents());
        }

        @Override
        public void onStart()
        {
            // Playback start sends the impression and started stages, each as its own request
            // batch.
            track(VideoEvent.IMPRESSION, null);
            track(VideoEvent.STARTED, null);
        }

        @Override
        public void onProgress(int position)
        {
            // Ads without progress URLs skip the whole check on every tick.
            if (ad.getTrackingUrls() == null || ad.getTrackingUrls().getVideoProgressUrls() == null)
            {
                return;
            }
            for (Pair<String, String> progress : ad.getTrackingUrls().getVideoProgressUrls())
            {
                // The position and the parsed offset are both in milliseconds. For example, an
                // offset of "00:00:05" fires at the first position of 5000 or more, and the set
                // blocks it afterwards. Several offsets passed in one tick all fire in that call.
                if (position >= parseProgressTime(progress.getSecond()) && sentProgressUrls.add(progress.getFirst()))
                {
                    track(VideoEvent.PROGRESS, Collections.singletonList(progress.getFirst()),
                            Collections.<String, Object>singletonMap("position", position));
                }
            }
        }

        @Override
        public void onFirstQuartile()
        {
            track(VideoEvent.FIRST_QUARTILE, null);
        }

        @Override
        public void onMidpoint()
        {
            track(VideoEvent.MIDPOINT, null);
        }

        @Override
        public void onThirdQuartile()
        {
            track(VideoEvent.THIRD_QUARTILE, null);
        }

        @Override
        public void onComplete()
        {
            // Completed is tracked, the host is told, and then finish() shows the post roll or
            // closes.
            track(VideoEvent.COMPLETED, null);
            AdContentView adContentView = getAdContentView();
            if (adContentView != null)
            {
                adContentView.getCallbacks().onAdCompleted();
            }
            finish();
        }

        @Override
        public void onPause()
        {
            // A pause reported by the player maps to the PAUSED stage; its resume maps to PLAYING
            // below.
            track(VideoEvent.PAUSED, null);
        }

        @Override
        public void onResume()
        {
            track(VideoEvent.PLAYING, null);
        }

        @Override
        public void onReplay()
        {
            track(VideoEvent.RESTART, null);
        }

        @Override
        public void onMute()
        {
            track(VideoEvent.MUTE, null);
        }

        @Override
        public void onUnmute()
        {
            track(VideoEvent.UNMUTE, null);
        }

        @Override
        public void onStopped(int furthestPosition)
        {
            // The furthest position reached goes into the event details along with the
            // time-spent-viewing URLs.
            track(VideoEvent.TIME_SPENT_VIEWING,
                    Collections.<String, Object>singletonMap("position", furthestPosition));
        }

        @Override
        public void onError(AdError error, String errorMessage)
        {
            // String.valueOf turns a null message into "null", so the details map always has a
            // value; the host hears of the error after tracking starts.
            track(VideoEvent.ERROR,
                    Collections.<String, Object>singletonMap("error", String.valueOf(errorMessage)));
            notifyAdError(error);
        }
    }

    private class OverlayEvents extends VideoViewOverlay.OverlayListener
    {
        @Override
        void onReady()
        {
            // From here on the host's onResume and onPause control the player.
            loaded = true;
            notifyAdLoaded(ad);
        }

        @Override
        void onCountdownFinished()
        {
            // The skip button: before the end it skips the video.
            if (!finished)
            {
                track(VideoEvent.SKIP, null);
                // The SKIP stage is tracked before finish() stops the video, which then shows the
                // post roll or closes the ad.
                finish();
            }
        }

        @Override
        void onMuteToggled(boolean muted)
        {
            // The overlay's mute button drives the player; the player's own onMute and onUnmute
            // callbacks then track the stages.
            if (muted)
            {
                videoView.mute();
            }
            else
            {
                videoView.unmute();
            }
        }

        @Override
        void onCallToAction(String actionCallerId)
        {
            // Every call to action performs the same click, whatever caller id it carries.
            click();
        }

        @Override
        void onError(AdError error)
        {
            notifyAdError(error);
        }
    }

    private class PostRollClient extends AdWebViewClient
    {
        @Override
        public void onPageLoaded(@NonNull AdWebView adWebView)
        {
        }

        @Override
        public void onPageError(@NonNull AdWebView adWebView, @NonNull AdError error, String failingUrl, String description)
        {
            // A post roll that fails to load is only logged; the close button stays and the ad is
            // not closed.
            AdsServiceLocator.getLogger().logError(TAG, new IllegalStateException("Post roll: " + description),
                    AdErrorReporter.DEFAULT);
        }

        @Override
        public boolean shouldHandleUrl(@NonNull AdWebView adWebView, String url, boolean performedClick)
        {
            // Navigation without a recent touch is not a click. Returning true in either case
            // means the WebView never follows the URL itself.
            if (performedClick)
            {
                track(VideoEvent.CLICK_THRU, null);
                // Here the click URL is built from the navigated URL, unlike the overlay's call to
                // action.
                performAdClick(ad, AdClickUrl.create(ad, url));
            }
            return true;
        }
    }
}
