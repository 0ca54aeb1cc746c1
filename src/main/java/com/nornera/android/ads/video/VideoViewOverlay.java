/*
 * Runs the controls laid over a playing video ad: a countdown button, a mute toggle and, when an
 * ad is given, a banner with its call to action, icon, title and description. configure builds
 * everything once and hooks a progress listener onto the shared VideoProgressTracker, whose events
 * show the overlay on play, auto-hide it three seconds of playback after it appears, and keep the
 * mute icon in step with the stream volume. Taps on the overlay toggle it with 500 ms fades, and
 * two completion counters turn the end of each group of animations into a change of visibility
 * state. onReady is sent once configure has finished and, if there is a banner, its icon has
 * loaded.
 */
package com.nornera.android.ads.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.VisibleForTesting;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdErrorReporter;
import com.nornera.android.ads.private_.AdsServiceLocator;
import com.nornera.android.ads.private_.NativeAdContent;
import com.nornera.android.ads.util.ImageViewDownloadManager;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.network.CommunicationException;
import com.nornera.android.core.network.Callback;
import com.nornera.android.core.util.BitmapUtils;
import com.nornera.android.core.util.CompletionCounter;
import com.nornera.android.core.util.Validator;

public class VideoViewOverlay extends FrameLayout
{

    @VisibleForTesting public View bannerView;
    @VisibleForTesting public ImageView muteButton;
    @VisibleForTesting public VideoCountdownButton countdownButton;
    @VisibleForTesting public VideoProgressTracker videoEventReporter;
    @VisibleForTesting public VideoProgressTracker.ProgressListener progressListener;
    @VisibleForTesting public boolean muted;
    /**
     * Holds empty callbacks until configure replaces it with the caller's listener.
     */
    @VisibleForTesting public OverlayListener listener = new OverlayListener();

    /**
     * Latest playback position, in milliseconds, reported by the tracker; it is the base for the
     * auto-hide deadline.
     */
    private int lastProgress;
    /**
     * Position at or after which a visible overlay hides itself; it is set only when a show
     * finishes and reset to zero on restart.
     */
    private int hideThreshold;
    /**
     * Becomes true only after every show animation has started, and false as soon as a hide
     * begins.
     */
    private boolean overlayVisible;
    /**
     * Blocks a second hide while the fade-out animations of the first are still running; it is
     * cleared only when all of them have ended.
     */
    private boolean hideRequested;
    /**
     * Each counter waits for one animation event per animated element before it acts.
     */
    private CompletionCounter showCounter;
    private CompletionCounter hideCounter;
    /**
     * Number of animated elements: the countdown button and mute button always, plus one for the
     * banner when an ad is present, so it is 2 or 3.
     */
    private int pendingOperations = 0;
    private static final String logTag = LogTags.getTag(VideoViewOverlay.class);
    private NativeAdContent ad;
    private Logger logger;
    /**
     * Set under the instance lock at the end of configure; with imageLoaded it decides when
     * onReady may fire.
     */
    private boolean ready;
    /**
     * Set once the banner icon has loaded and its colours have been applied.
     */
    private boolean imageLoaded;

    public VideoViewOverlay(Context context)
    {
        super(context);
    }

    public VideoViewOverlay(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public VideoViewOverlay(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Must run once before the overlay is used, since every other method relies on the views,
     * listener, tracker and counters set here.
     */
    public void configure(int countdown, boolean autoplaySound, int showButtonLayoutResId, NativeAdContent ad, VideoProgressTracker videoEventReporter,
            OverlayListener overlayListener)
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View overlay = inflater.inflate(R.layout.ilm_video_overlay, null);
        addView(overlay);

        if (ad != null)
        {
            this.ad = ad;
            this.bannerView = getCurrentOrientationBanner();
            bindBanner(this.bannerView, this.ad);
            // The banner is one more element to animate, so the counters must wait for it too.
            pendingOperations++;
        }

        this.listener = overlayListener;

        this.videoEventReporter = videoEventReporter;

        this.logger = AdsServiceLocator.getLogger();

        // Must follow the tracker assignment above, because the progress listener is added to that
        // tracker.
        setupProgressListener();

        // Muted starts out as the opposite of autoplay sound, which matches the mute that
        // NorneRaVideoView applies on first play.
        muted = !autoplaySound;

        setupCountdown(countdown, videoEventReporter, showButtonLayoutResId);

        setupMuteButton();

        setOnClickListener(new OnClickListener()
        {
            @Override public void onClick(View v)
            {
                try
                {
                    if (overlayVisible)
                    {
                        hideOverlay();
                        listener.onOverlayHidden();
                    }
                    else
                    {
                        showOverlay();
                        listener.onOverlayShown();
                    }
                }
                catch (Throwable e)
                {
                    logger.logError(logTag, e, AdErrorReporter.ERROR);
                    overlayListener.onError(AdError.INTERNAL_ERROR);
                }
            }
        });

        // Reads the final pendingOperations; created earlier, the counters would wait for too few
        // events.
        createCounters();

        // Shares the lock with the icon callback, so whichever of configure or the icon load
        // finishes second is the one that sends onReady.
        synchronized (this)
        {
            ready = true;
            tryNotifyReady();
        }
    }

    /**
     * Example: with a banner, pendingOperations is 3, so three animation starts complete a show
     * and three animation ends complete a hide. Each onComplete restores the count so the counter
     * can be used again on the next show or hide.
     */
    private void createCounters()
    {
        showCounter = new CompletionCounter()
        {
            @Override protected void onComplete()
            {
                setCount(pendingOperations);
                scheduleHide();
            }
        };
        showCounter.setCount(pendingOperations);
        hideCounter = new CompletionCounter()
        {
            @Override protected void onComplete()
            {
                setCount(pendingOperations);
                clearHideRequest();
            }
        };
        hideCounter.setCount(pendingOperations);
    }

    /**
     * VideoCountdownButton disables itself until its countdown ends, so this click handler only
     * sees taps once the button becomes usable.
     */
    private void setupCountdown(int duration, VideoProgressTracker videoEventReporter, int showButtonLayoutResId)
    {
        countdownButton = (VideoCountdownButton) findViewById(R.id.ilm_video_countdown_button);
        countdownButton.startCountdown(duration, videoEventReporter, showButtonLayoutResId);
        countdownButton.setOnClickListener(new OnClickListener()
        {
            @Override public void onClick(View v)
            {
                try
                {
                    listener.onCountdownFinished();
                }
                catch (Throwable e)
                {
                    logger.logError(logTag, e, AdErrorReporter.ERROR);
                    listener.onError(AdError.INTERNAL_ERROR);
                }
            }
        });
        pendingOperations++;
    }

    /**
     * Tapping flips the local flag and icon, then passes the new state to the listener; the
     * overlay itself does not touch any audio stream.
     */
    private void setupMuteButton()
    {
        muteButton = (ImageView) findViewById(R.id.ilm_video_overlay_mute_button);
        muteButton.setImageResource(getMuteButtonResId());
        muteButton.setOnClickListener(new OnClickListener()
        {
            @Override public void onClick(View v)
            {
                try
                {
                    setMute(!muted);
                    listener.onMuteToggled(muted);
                }
                catch (Throwable e)
                {
                    logger.logError(logTag, e, AdErrorReporter.ERROR);
                    listener.onError(AdError.INTERNAL_ERROR);
                }
            }
        });
        pendingOperations++;
    }

    private void setMute(boolean mute)
    {
        muted = mute;
        muteButton.setImageResource(getMuteButtonResId());
    }

    /**
     * Needs both conditions because configure and the icon load can finish in either order.
     */
    private void tryNotifyReady()
    {
        if (ready && isBannerReady())
        {
            listener.onReady();
        }
    }

    /**
     * Example: no banner and no image gives true == true, so ready; a banner with its icon loaded
     * gives false == false, so ready; a banner still waiting for its icon gives false == true, so
     * not ready.
     */
    private boolean isBannerReady()
    {
        return (this.bannerView == null) == (!imageLoaded);
    }

    /**
     * Hides a visible overlay, then rebinds the banner from the layout that matches the current
     * orientation; an overlay built without an ad has no banner, so only the hide takes place.
     */
    public void refresh()
    {
        rebindBanner();
    }

    private void rebindBanner()
    {
        if (overlayVisible)
        {
            hideOverlay();
        }
        if (this.bannerView != null)
        {
            this.bannerView = getCurrentOrientationBanner();
            bindBanner(this.bannerView, this.ad);
        }
    }

    /**
     * The overlay layout holds a separate banner for each orientation, and only the one matching
     * the current configuration is used.
     */
    private View getCurrentOrientationBanner()
    {
        return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                ? findViewById(R.id.ilm_video_banner_landscape)
                : findViewById(R.id.ilm_video_banner_portrait);
    }

    /**
     * Fills the banner from the ad content and parks it hidden: fully transparent and shifted down
     * by its own height, ready for showOverlay to slide it into place.
     */
    public void bindBanner(View bannerView, NativeAdContent ad)
    {
        // Call to action
        final TextView callToActionView = (TextView) bannerView.findViewById(R.id.ilm_video_banner_call_to_action);
        callToActionView.setText(ad.getCallToAction());
        callToActionView.setEnabled(true);
        callToActionView.setOnTouchListener(new OnTouchListener()
        {
            @Override public boolean onTouch(View v, MotionEvent event)
            {
                try
                {
                    Drawable drawable = callToActionView.getBackground();
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                            if (Validator.isAboveOrEqualsToAndroid19())
                            {
                                // Example: a background alpha of 255 drops to 153 on press and is
                                // divided back to 255 on release.
                                drawable.setAlpha((int) (drawable.getAlpha() * 0.6));
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (Validator.isAboveOrEqualsToAndroid19())
                            {
                                drawable.setAlpha((int) (drawable.getAlpha() / 0.6));
                            }
                            break;
                    }
                }
                catch (Throwable e)
                {
                    logger.logError(logTag, e, AdErrorReporter.ERROR);
                }
                // Returning false leaves the event unconsumed, so the click listener below still
                // receives the tap.
                return false;
            }
        });
        callToActionView.setOnClickListener(new OnClickListener()
        {
            @Override public void onClick(View v)
            {
                try
                {
                    listener.onCallToAction("call_to_action");
                }
                catch (Throwable e)
                {
                    logger.logError(logTag, e, AdErrorReporter.ERROR);
                }
            }
        });

        // Icon
        final ImageView iconView = (ImageView) bannerView.findViewById(R.id.ilm_video_banner_icon);
        loadBannerIcon(iconView, callToActionView, ad.getIconUrl());

        // Title
        TextView titleView = (TextView) bannerView.findViewById(R.id.ilm_video_banner_title);
        titleView.setText(ad.getTitle());

        // Description
        TextView descriptionView = (TextView) bannerView.findViewById(R.id.ilm_video_banner_description);
        descriptionView.setText(ad.getDescription());

        bannerView.setAlpha(0);
        // A banner that has not been laid out yet reports height 0, so it is measured to find how
        // far down to shift it.
        if (bannerView.getHeight() == 0)
        {
            // A measure spec of 0 is UNSPECIFIED, so the view reports its natural height.
            bannerView.measure(0, 0);
            bannerView.setTranslationY(bannerView.getMeasuredHeight());
        }
        else
        {
            bannerView.setTranslationY(bannerView.getHeight());
        }
    }

    /**
     * Loads the icon into the image view, then tints the call to action with the icon's average
     * colour and picks a text colour that contrasts with it.
     */
    @VisibleForTesting
    public void loadBannerIcon(final ImageView imageView, final TextView button, String iconUrl)
    {
        ImageViewDownloadManager.with(getContext()).load(iconUrl)
                                .listener(new Callback<Void>()
                                {
                                    @Override public void onSuccess(Void response)
                                    {
                                        // Reads the bitmap back from the image view, which only
                                        // works because the loader has just put a BitmapDrawable
                                        // there.
                                        int dominantColor = BitmapUtils.getAverageColor(((BitmapDrawable) imageView.getDrawable()).getBitmap());

                                        // API 22 and later use a theme-aware drawable with a tint;
                                        // older versions fall back to a colour filter with SRC
                                        // mode.
                                        if (Validator.isAboveOrEqualsToAndroid22())
                                        {
                                            Drawable drawable = getResources().getDrawable(R.drawable.rounded_rectangle_button, null);
                                            drawable.setTint(dominantColor);
                                            button.setBackground(drawable);
                                        }
                                        else
                                        {
                                            Drawable drawable = getResources().getDrawable(R.drawable.rounded_rectangle_button);
                                            drawable.setColorFilter(dominantColor, PorterDuff.Mode.SRC);
                                            button.setBackgroundDrawable(drawable);
                                        }

                                        int textColor = BitmapUtils.getContrastingTextColor(dominantColor);
                                        button.setTextColor(textColor);

                                        // Only the first successful load marks the banner ready;
                                        // icon loads triggered later by refresh just recolour the
                                        // button.
                                        if (!imageLoaded)
                                        {
                                            synchronized (VideoViewOverlay.this)
                                            {
                                                imageLoaded = true;
                                                tryNotifyReady();
                                            }
                                        }
                                    }

                                    @Override public void onError(CommunicationException exception)
                                    {
                                        // A failed icon leaves imageLoaded false, so onReady is
                                        // never sent for a banner overlay.
                                        listener.onError(AdError.INVALID_RESOURCE);
                                    }
                                })
                                .into(imageView);
    }

    /**
     * Connects the overlay to tracker events: progress drives auto-hide, play shows the overlay,
     * restart resets the timing and volume changes update the mute icon.
     */
    private void setupProgressListener()
    {
        progressListener = new VideoProgressTracker.ProgressListener()
        {
            @Override
            public void onProgress(int position)
            {
                lastProgress = position;
                // Example: if the show completed at position 12000, hideThreshold is 15000, so the
                // first report at 15000 or later hides the overlay.
                if (overlayVisible && lastProgress >= hideThreshold)
                {
                    hideOverlay();
                }
            }

            @Override
            public void onPlay()
            {
                showOverlay();
            }

            @Override
            public void onRestart()
            {
                lastProgress = 0;
                // Zeroing the threshold means that, if the overlay is visible, the next progress
                // report of any position hides it.
                hideThreshold = 0;
            }

            @Override
            public void onVolumeChanged(int audioStreamVolume)
            {
                // Any volume of zero or below counts as muted; only the flag and icon change, and
                // no listener is called.
                if (audioStreamVolume <= 0)
                {
                    setMute(true);
                }
                else
                {
                    setMute(false);
                }
            }
        };
        videoEventReporter.addListener(progressListener);
    }

    @DrawableRes
    private int getMuteButtonResId()
    {
        return (muted) ? R.drawable.ilm_mute_button : R.drawable.ilm_volume_button;
    }

    /**
     * Fades the elements in over 500 ms; overlayVisible is set later by the show counter, once
     * every animation has started.
     */
    private void showOverlay()
    {
        if (!overlayVisible)
        {
            countdownButton.animate()
                           .setDuration(500)
                           .alpha(1.0f)
                           .setListener(new AnimatorListenerAdapter()
                            {
                                @Override
                                public void onAnimationStart(Animator animation)
                                {
                                    countdownButton.setVisibility(VISIBLE);
                                    // Counts on animation start instead of end, so the
                                    // three-second hide window begins when the fade-in begins.
                                    showCounter.countDown();
                                }
                            })
                           .start();

            muteButton.animate()
                      .setDuration(500)
                      .alpha(1.0f)
                      .setListener(new AnimatorListenerAdapter()
                            {
                                @Override
                                public void onAnimationStart(Animator animation)
                                {
                                    muteButton.setVisibility(VISIBLE);
                                    showCounter.countDown();
                                }
                            })
                      .start();

            if (this.bannerView != null)
            {
                bannerView.animate()
                          .setDuration(500)
                          .translationY(0)
                          .alpha(1.0f)
                          .setListener(new AnimatorListenerAdapter()
                            {
                                @Override
                                public void onAnimationStart(Animator animation)
                                {
                                    bannerView.setVisibility(VISIBLE);
                                    showCounter.countDown();
                                }
                            })
                          .start();
            }
        }
    }

    /**
     * Fades the elements out over 500 ms and slides the banner down by its height; the banner ends
     * INVISIBLE rather than GONE, so it keeps its height for the next slide.
     */
    public void hideOverlay()
    {
        if (!hideRequested)
        {
            hideRequested = true;
            countdownButton.animate()
                           .setDuration(500)
                           .alpha(0.0f)
                           .setListener(new AnimatorListenerAdapter()
                            {
                                @Override
                                public void onAnimationEnd(Animator animation)
                                {
                                    countdownButton.setVisibility(GONE);
                                    hideCounter.countDown();
                                }
                            })
                           .start();

            muteButton.animate()
                      .setDuration(500)
                      .alpha(0.0f)
                      .setListener(new AnimatorListenerAdapter()
                            {
                                @Override
                                public void onAnimationEnd(Animator animation)
                                {
                                    muteButton.setVisibility(GONE);
                                    hideCounter.countDown();
                                }
                            })
                      .start();

            if (this.bannerView != null)
            {
                bannerView.animate()
                          .setDuration(500)
                          .translationY(bannerView.getHeight())
                          .alpha(0.0f)
                          .setListener(new AnimatorListenerAdapter()
                              {
                                  @Override
                                  public void onAnimationEnd(Animator animation)
                                  {
                                      bannerView.setVisibility(INVISIBLE);
                                      hideCounter.countDown();
                                  }
                              })
                          .start();
            }

            // Cleared at once, not at the end of the animations, so progress reports and taps
            // during the fade-out treat the overlay as hidden.
            overlayVisible = false;
        }
    }

    /**
     * Marks the overlay visible and sets the auto-hide deadline three seconds of playback past the
     * last reported position.
     */
    private void scheduleHide()
    {
        overlayVisible = true;
        hideThreshold = lastProgress + 3000;
    }

    /**
     * Called by the hide counter once every fade-out has ended, so the next hide can run.
     */
    private void clearHideRequest()
    {
        hideRequested = false;
    }

    /**
     * Callbacks for the overlay's owner; each method is empty, so a subclass overrides only the
     * events it needs.
     */
    static class OverlayListener
    {
        void onCountdownFinished() {}

        void onError(AdError error) {}

        void onCallToAction(String actionCallerId) {}

        void onMuteToggled(boolean muted) {}

        void onReady() {}

        void onOverlayShown() {}

        void onOverlayHidden() {}
    }

}
