package com.nornera.android.ads.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdErrorReporter;
import com.nornera.android.ads.core.AdsRequester;
import com.nornera.android.ads.private_.AdsServiceLocator;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.network.CommunicationException;
import com.nornera.android.core.network.Callback;
import com.nornera.android.core.util.Validator;

import java.util.concurrent.TimeUnit;

/**
 * Video ad player that wraps a VideoView and a progress bar. It reports lifecycle, quartile and
 * progress events to a VideoListener. Nothing is inflated until loadVideo runs, so play, replay
 * and the quartile logic need loadVideo to have run first.
 */
public class NorneRaVideoView extends FrameLayout
{
    @VisibleForTesting public VideoView videoView;
    @VisibleForTesting public ProgressBar progressBar;
    @VisibleForTesting public boolean started;
    @VisibleForTesting public int savedPosition;
    @VisibleForTesting public int duration;
    @VisibleForTesting public int furthestPosition;
    @VisibleForTesting public AudioManager audioManager;
    @VisibleForTesting public VideoProgressTracker videoEventReporter;
    @VisibleForTesting public VideoProgressTracker.ProgressListener progressListener;
    @VisibleForTesting boolean firstQuartileReached;
    @VisibleForTesting boolean midpointReached;
    @VisibleForTesting boolean thirdQuartileReached;
    @VisibleForTesting public VideoListener listener = new VideoListener();

    private boolean autoplaySoundEnabled;
    private static final String logTag = LogTags.getTag(NorneRaVideoView.class);
    private Logger logger;
    private AdsRequester videoLoader;
    private final static long loadTimeoutMillis = TimeUnit.MINUTES.toMillis(1);

    public NorneRaVideoView(@NonNull Context context)
    {
        super(context);
    }

    public NorneRaVideoView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public NorneRaVideoView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Order matters here. The layout must be added before setUpMediaListeners and initProgressBar
     * look up their child views, and the progress tracker is built from the VideoView found in
     * that layout. Each call inflates and adds another copy of the layout, so loadVideo should run
     * once per view.
     */
    private void initialize()
    {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated root is named videoView locally, but the field of that name is only set
        // later, from R.id.videoview, in setUpMediaListeners.
        View videoView = inflater.inflate(R.layout.ilm_video_view, null);
        this.addView(videoView);
        // The application context is used for the audio service so the AudioManager does not hold
        // on to the view's context.
        audioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        logger = AdsServiceLocator.getLogger();
        videoLoader = AdsServiceLocator.getRequester();
        setUpMediaListeners();
        initProgressBar();
        initEventReporter(this.videoView, this.audioManager);
    }

    public void setVideoListener(VideoListener listener)
    {
        this.listener = listener;
    }

    /**
     * durationMillis sets both the progress bar maximum and the quartile thresholds. It must be
     * stored before initialize, because initProgressBar reads it. A streamed source is set at once
     * and reported as prepared. Otherwise the file is downloaded first, with a one-minute timeout,
     * and onPrepared comes later from VideoSourceCallback.
     */
    public void loadVideo(String location, int durationMillis, boolean stream)
    {
        this.duration = durationMillis;
        initialize();
        if (stream)
        {
            videoView.setVideoURI(Uri.parse(location));
            listener.onPrepared();
        }
        else
        {
            DevLogger.i("Requesting video file from url: " + location);
            videoLoader.load(location, new VideoSourceCallback(), loadTimeoutMillis);
        }
    }

    /**
     * The first call mutes, unless autoplay sound is enabled, and fires onStart then
     * onPlayStarted. Later calls seek back to the position saved by pause and fire onResume.
     * Polling starts on every call, so the event reporter must already exist.
     */
    public void play()
    {
        if (audioManager != null)
        {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        if (started)
        {
            // pause saves the position, and seeking here restores it in case the player lost its
            // place while paused.
            videoView.seekTo(savedPosition);
            videoView.start();
            listener.onResume();
        }
        else
        {
            if (!autoplaySoundEnabled)
            {
                mute();
            }
            videoView.start();
            started = true;
            listener.onStart();
            listener.onPlayStarted();
        }
        videoEventReporter.startPolling();
    }

    public void pause()
    {
        if (audioManager != null)
        {
            audioManager.abandonAudioFocus(null);
        }
        if (videoEventReporter != null)
        {
            videoEventReporter.stopPolling();
        }
        videoView.pause();
        // The position is read after pausing so that a later play resumes from exactly this point.
        savedPosition = videoView.getCurrentPosition();
        listener.onPause();
    }

    /**
     * Clearing the quartile flags lets the quartile events fire again on the second pass. The
     * progress listener is added back because completion removed it.
     */
    public void replay()
    {
        firstQuartileReached = false;
        midpointReached = false;
        thirdQuartileReached = false;
        if(videoEventReporter != null)
        {
            videoEventReporter.startPolling();
            videoEventReporter.addListener(progressListener);
        }
        videoView.seekTo(0);
        videoView.start();
        listener.onReplay();
    }

    /**
     * Stops playback with a call to {@link VideoView#stopPlayback()}.
     */
    public void stop()
    {
        if (videoEventReporter != null)
        {
            videoEventReporter.stopPolling();
        }
        if (videoView != null)
        {
            videoView.stopPlayback();
        }
        // This undoes the mute applied in the first play, so the device stream is not left muted
        // after the ad.
        if (!autoplaySoundEnabled)
        {
            unmute();
        }
        listener.onStopped(furthestPosition);
    }

    public void mute()
    {
        if (audioManager == null)
        {
            return;
        }
        // The API 23 branch picks between the older setStreamMute call and adjustStreamVolume with
        // ADJUST_MUTE. Both act on the whole music stream, not only this player.
        if (Validator.isBelowAndroid23())
        {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
        else
        {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
        }
        listener.onMute();
    }

    public void unmute()
    {
        if (audioManager == null)
        {
            return;
        }
        if (Validator.isBelowAndroid23())
        {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
        else
        {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
        }
        listener.onUnmute();
    }

    public int getDuration()
    {
        return duration;
    }

    public VideoProgressTracker getVideoEventReporter()
    {
        return videoEventReporter;
    }

    /**
     * Only one quartile event fires per progress tick, because of the else-if chain. If one tick
     * jumps past several thresholds, the rest fire on later ticks. For example, with duration
     * 8000, a first tick at 5000 fires first quartile, and the next tick at 5000 or more fires the
     * midpoint. furthestPosition only grows, so seeking back never lowers the value reported by
     * onStopped.
     */
    private void handleProgress(int progress)
    {
        if (progress > furthestPosition)
        {
            furthestPosition = progress;
        }
        progressBar.setProgress(progress);
        if (!firstQuartileReached && progress >= getFirstQuartile())
        {
            firstQuartileReached = true;
            listener.onFirstQuartile();
        }
        else if (!midpointReached && progress >= getMidpoint())
        {
            midpointReached = true;
            listener.onMidpoint();
        }
        else if (!thirdQuartileReached && progress >= getThirdQuartile())
        {
            thirdQuartileReached = true;
            listener.onThirdQuartile();
        }
        listener.onProgress(progress);
    }

    private void setUpMediaListeners()
    {
        videoView = (VideoView) findViewById(R.id.videoview);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override public void onCompletion(MediaPlayer mediaPlayer)
            {
                try
                {
                    // Removing the progress listener stops further progress and quartile events
                    // after the end. replay adds it back.
                    videoEventReporter.removeListener(progressListener);
                    listener.onComplete();
                }
                catch (Throwable e)
                {
                    listener.onError(AdError.INTERNAL_ERROR, e.getMessage());
                    logger.logError(logTag, e, AdErrorReporter.ERROR);
                }
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
            {
                listener.onError(AdError.INTERNAL_ERROR, "MediaPlayer error. What: " + what + ", extra: " + extra);
                // Returning true marks the error as handled, so VideoView does not show its own
                // error dialog or also call the completion listener.
                return true;
            }
        });
    }

    private class VideoSourceCallback implements Callback<String>
    {

        @Override public void onSuccess(String filePath)
        {
            try
            {
                videoView.setVideoPath(filePath);
                NorneRaVideoView.this.listener.onPrepared();
            }
            catch (Throwable e)
            {
                logger.logError(logTag, e, AdErrorReporter.ERROR);
            }
        }

        @Override public void onError(CommunicationException exception)
        {
            listener.onError(AdError.fromThrowable(exception), exception.getErrorMessage());
        }
    }

    private void initEventReporter(VideoView videoView, AudioManager audioManager)
    {
        videoEventReporter = new VideoProgressTracker(videoView, audioManager);
        progressListener = new VideoProgressTracker.ProgressListener()
        {
            @Override
            public void onProgress(int position)
            {
                handleProgress(position);
            }
        };
        videoEventReporter.addListener(progressListener);
    }

    private void initProgressBar()
    {
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBar.setMax(duration);
    }

    /**
     * Integer division truncates. With duration 10002 the thresholds are 2500, 5001 and 7501. If
     * duration is 0, every threshold is 0, so the first tick fires the first quartile.
     */
    private int getFirstQuartile()
    {
        return duration / 4;
    }

    private int getMidpoint()
    {
        return duration / 2;
    }

    private int getThirdQuartile()
    {
        // duration * 3 overflows int above about 715 million ms, roughly 8.3 days.
        return (duration * 3) / 4;
    }

    /**
     * Allows the customization of the listener callbacks.
     */
    public static class VideoListener
    {

        /**
         * Called when the video source has been set on {@link VideoView}.
         */
        public void onPrepared() {}

        /**
         * Called on every progress update of the playback.
         *
         * @param position current position of playback.
         */
        public void onProgress(int position) {}

        /**
         * Called whenever loading or playing the video fails.
         */
        public void onError(AdError error, String errorMessage) {}

        /**
         * Called when playback is started for the first time.
         */
        public void onStart() {}

        /**
         * Called when playback is stopped through {@link NorneRaVideoView#stop()}.
         *
         * @param furthestPosition the furthest position in the video reproduction before this event
         *                         was called.
         */
        public void onStopped(int furthestPosition) {}

        /**
         * Called right after {@link VideoListener#onStart()} when playback is started for the
         * first time.
         */
        public void onPlayStarted() {}

        /**
         * Called when a paused playback is resumed.
         */
        public void onResume() {}

        /**
         * Called when playback is paused.
         */
        public void onPause() {}

        /**
         * Called when the video is restarted from the beginning by
         * {@link NorneRaVideoView#replay()}.
         */
        public void onReplay() {}

        /**
         * Called whenever the current playback position crosses the first-quartile of the video
         * that have been configured.
         */
        public void onFirstQuartile() {}

        /**
         * Called whenever the current playback position crosses the mid-point of the video that
         * have been configured.
         */
        public void onMidpoint() {}

        /**
         * Called whenever the current playback position crosses the third-quartile of the video
         * that have been configured.
         */
        public void onThirdQuartile() {}

        /**
         * Called when {@link VideoView}'s {@link MediaPlayer} reports that the playback has
         * reached the end.
         */
        public void onComplete() {}

        /**
         * Called when {@link VideoView} has been muted.
         */
        public void onMute() {}

        /**
         * Called when {@link VideoView} has been unmuted.
         */
        public void onUnmute() {}

    }

    public void setAutoplaySoundEnabled(boolean autoplaySoundEnabled)
    {
        this.autoplaySoundEnabled = autoplaySoundEnabled;
    }

}
