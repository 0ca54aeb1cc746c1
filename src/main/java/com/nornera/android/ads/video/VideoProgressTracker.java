/*
 * A Runnable posts itself on a main-looper Handler every POLL_INTERVAL_MILLIS for as long as
 * polling is true. Each tick, check() compares the VideoView's playing state, position and music
 * volume with the previous tick's values, then calls the listeners. startPolling and stopPolling
 * turn the loop on and off. A tick already queued ends on its own once the flag is false.
 */
package com.nornera.android.ads.video;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * Polls a VideoView while it plays and tells its listeners the position, when playback starts,
 * when it goes back to the start and when the music volume changes.
 */
public class VideoProgressTracker
{
    /**
     * Both the poll period and the limit under which a backwards jump counts as a restart.
     */
    private static final long POLL_INTERVAL_MILLIS = 250;

    /**
     * onProgress is required; the other callbacks are no-ops.
     */
    public abstract static class ProgressListener
    {
        public abstract void onProgress(int position);

        public void onPlay()
        {
        }

        public void onRestart()
        {
        }

        public void onVolumeChanged(int audioStreamVolume)
        {
        }
    }

    private final VideoView videoView;
    private final AudioManager audioManager;
    /**
     * The main looper means every poll and every listener call runs on the UI thread, where the
     * VideoView is read.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<ProgressListener> listeners = new ArrayList<>();
    private boolean polling;
    private boolean wasPlaying;
    /**
     * -1 marks "no earlier sample". Because a stream volume is never negative, the first tick
     * always reports the volume.
     */
    private int lastPosition = -1;
    private int lastVolume = -1;

    private final Runnable poll = new Runnable()
    {
        @Override
        public void run()
        {
            // A run queued before stopPolling ends here without rescheduling.
            if (!polling)
            {
                return;
            }
            check();
            handler.postDelayed(this, POLL_INTERVAL_MILLIS);
        }
    };

    public VideoProgressTracker(VideoView videoView, AudioManager audioManager)
    {
        this.videoView = videoView;
        this.audioManager = audioManager;
    }

    public void addListener(ProgressListener listener)
    {
        // Null listeners and ones already added are ignored, so none is called twice per tick.
        if (listener != null && !listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    public void removeListener(ProgressListener listener)
    {
        listeners.remove(listener);
    }

    public void startPolling()
    {
        // A second start while polling would queue a second loop, which the flag prevents.
        if (!polling)
        {
            polling = true;
            handler.post(poll);
        }
    }

    public void stopPolling()
    {
        polling = false;
        // Resetting wasPlaying makes the next start report onPlay again. lastPosition is kept, so
        // a restart can still be detected across a stop.
        wasPlaying = false;
        handler.removeCallbacks(poll);
    }

    private void check()
    {
        // The copy lets listeners add or remove listeners during a callback without disturbing the
        // loop.
        List<ProgressListener> current = new ArrayList<>(listeners);
        boolean playing = videoView.isPlaying();
        int position = videoView.getCurrentPosition();

        if (playing && !wasPlaying)
        {
            for (ProgressListener listener : current)
            {
                listener.onPlay();
            }
        }
        // A restart is a jump back to near zero. For example, a last position of 8000 and a
        // current one of 100 qualifies, since 100 < 8000 and 100 < 250; a seek back to 3000 does
        // not.
        if (lastPosition > 0 && position < lastPosition && position < POLL_INTERVAL_MILLIS)
        {
            for (ProgressListener listener : current)
            {
                listener.onRestart();
            }
        }
        if (audioManager != null)
        {
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (volume != lastVolume)
            {
                lastVolume = volume;
                for (ProgressListener listener : current)
                {
                    listener.onVolumeChanged(volume);
                }
            }
        }
        // Progress is reported only while playing, so a paused video sends no positions.
        if (playing)
        {
            for (ProgressListener listener : current)
            {
                listener.onProgress(position);
            }
        }
        wasPlaying = playing;
        lastPosition = position;
    }
}
