package com.nornera.android.ads.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornera.android.ads.R;

/**
 * Countdown button that shows the remaining seconds, driven by a VideoProgressTracker. When the
 * countdown ends it shows the action button and enables itself.
 */
@SuppressLint("AppCompatCustomView")
public class VideoCountdownButton extends FrameLayout
{

    private int durationMillis;
    private View actionButton;
    private TextView countdownText;
    private ProgressBar countdownProgressBar;
    private VideoProgressTracker progressReporter;
    private VideoProgressTracker.ProgressListener progressListener;

    public VideoCountdownButton(Context context)
    {
        super(context);
    }

    public VideoCountdownButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public VideoCountdownButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This automatically updates the CountdownButton appearance on every progress update of the
     * VideoProgressTracker, depending on the configured layout: 0 for the close button and 1 for
     * the skip button. Nothing is shown if the duration is negative.
     *
     * @param durationMillis     the intended duration of the countdown.
     * @param videoEventReporter the progress tracker that drives the countdown.
     * @param showLayoutResId    the identification for the layout resource.
     */
    public void startCountdown(int durationMillis, VideoProgressTracker videoEventReporter, int showLayoutResId)
    {
        // The button stays disabled, and so not clickable, until the countdown ends. A negative
        // duration leaves it disabled for good and adds no views.
        this.durationMillis = durationMillis;
        setEnabled(false);
        if (this.durationMillis < 0)
        {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        final View countdownButton = inflater.inflate(getLayoutResId(showLayoutResId), null);
        this.addView(countdownButton, layoutParams);
        this.actionButton = this.findViewById(R.id.ilm_video_action_button);
        this.countdownProgressBar = (ProgressBar) findViewById(R.id.ilm_cowntdown_button_progressbar);
        this.countdownText = (TextView) findViewById(R.id.ilm_countdown_button_progressbar_textview);
        this.progressReporter = videoEventReporter;
        this.progressListener = new VideoProgressTracker.ProgressListener()
        {
            @Override
            public void onProgress(int position)
            {
                updateCountdown(position);
            }
        };
        // updateCountdown(0) draws the first value straight away rather than waiting for the first
        // progress tick. A duration of 0 therefore finishes at once.
        progressReporter.addListener(progressListener);
        updateCountdown(0);
    }

    @LayoutRes
    private int getLayoutResId(int resId)
    {
        // Any other value returns 0, which is not a valid layout resource, so inflating it would
        // fail.
        switch (resId)
        {
            case 1:
                return R.layout.ilm_video_skip_button;
            case 0:
                return R.layout.ilm_video_close_button;
        }
        return 0;
    }

    /**
     * Updates the countdown UI object according to the intended duration and the current position.
     * This method is called automatically if {@link VideoCountdownButton#startCountdown(int, VideoProgressTracker, int)}
     * is called.
     *
     * @param position the current playback position.
     */
    public void updateCountdown(int position)
    {
        if (position < durationMillis)
        {
            // Integer division rounds the seconds down. For example, 4999 ms left shows "4", and
            // under a second left shows "0".
            countdownText.setText(String.valueOf((durationMillis - position) / 1000));
            countdownProgressBar.setProgress(position);
        }
        else
        {
            countdownProgressBar.setVisibility(GONE);
            countdownText.setVisibility(GONE);
            actionButton.setVisibility(VISIBLE);
            setEnabled(true);
            // The listener removes itself once the countdown has finished, so later ticks leave
            // the finished state alone.
            progressReporter.removeListener(progressListener);
        }
    }

}
