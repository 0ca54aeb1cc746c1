/*
 * Drives AdViewabilityMonitor by hand. setUp shows a 100x100 view in a started Robolectric
 * activity and waits for the ads config before any ad is tracked. onScreenFor then steps the main
 * looper in 100 ms slices and fires a pre-draw in each slice, which lets the monitor sample the
 * view. The shadow's global visible rect sets how much of the view counts as on screen. The
 * monitor is created before register, so it has to work with components that appear after it.
 */
package com.nornera.android.ads.private_;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.nornera.android.ads.AdsTestSupport;
import com.nornera.android.ads.models.NativeAd;
import com.nornera.android.ads.models.VideoAd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The viewability rules (stand-in config: view_ratio 0.5, ad_view_time 1000 ms, video_time 2000 ms):
 * an ad counts as seen once at least half of it has been on screen for its time.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewabilityRulesTest
{
    /**
     * 100x100, so the height of the visible rect is the visible percentage, for example 40 rows
     * out of 100 is 40%.
     */
    private View adView;
    private AdViewabilityMonitor monitor;

    @Before
    public void setUp() throws Exception
    {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        // Built before the SDK's components are there, as an AdManager built before the start builds it.
        monitor = new AdViewabilityMonitor();
        AdsTestSupport.register(activity.getApplication());
        // The config (times and ratio) is fetched before the ads are tracked.
        AdsTestSupport.await("the ads config", 5000, () -> ((AdsConfigHandler) AdsServiceLocator.getAdsConfigManager())
                .configStore.lastUploadTime > 0);
        FrameLayout root = new FrameLayout(activity);
        adView = new View(activity);
        root.addView(adView, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        // Moves the activity to the visible state so the view is attached to a shown window.
        controller.start().resume().visible();
        // Robolectric leaves the shown window's visibility GONE; the system makes it VISIBLE.
        ReflectionHelpers.setField(ReflectionHelpers.getField(root.getRootView(), "mAttachInfo"), "mWindowVisibility", View.VISIBLE);
    }

    private static JSONObject adJson() throws Exception
    {
        // A viewability URL is given so the monitor has a tracking target.
        return new JSONObject().put("campaign_id", "c").put("viewability_url", "https://track.example/ads/viewability?ad_request_id=rules");
    }

    /**
     * Rounds up to whole 100 ms slices: 1500 gives 15 slices, and 650 would give 7. Each slice
     * fires a pre-draw, then advances the looper clock.
     */
    private void onScreenFor(long millis)
    {
        for (long t = 0; t < millis; t += 100)
        {
            adView.getViewTreeObserver().dispatchOnPreDraw();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void aDisplayAdIsSeenAfterOneSecondWithHalfOfItVisible() throws Exception
    {
        NativeAd ad = new NativeAd(adJson());
        // 100x40 is 0.4 of the view, under the 0.5 ratio, so 1.5 s of it counts for nothing.
        shadowOf(adView).setGlobalVisibleRect(new Rect(0, 0, 100, 40));
        monitor.trackAd(ad, adView);
        onScreenFor(1500);
        assertFalse("40% visible", monitor.isAdViewable(ad));

        // Exactly half is enough. Time is counted from here, and the earlier 1.5 s at 40% does not
        // count.
        shadowOf(adView).setGlobalVisibleRect(new Rect(0, 0, 100, 50));
        onScreenFor(700);
        assertFalse("0.7 s", monitor.isAdViewable(ad));
        // 700 + 600 = 1300 ms at half visible, past the 1000 ms display time.
        onScreenFor(600);
        assertTrue("1.3 s", monitor.isAdViewable(ad));
    }

    @Test
    public void aVideoAdNeedsTwoSeconds() throws Exception
    {
        VideoAd ad = new VideoAd(adJson(), "rewarded");
        monitor.trackAd(ad, adView);
        onScreenFor(1500);
        // 1500 ms is under the 2000 ms a video needs, though it is past the display ad's 1000 ms.
        assertFalse("1.5 s", monitor.isAdViewable(ad));
        // Checks run every 200 ms: the margin keeps one late check from deciding the case.
        onScreenFor(1000);
        // 2500 ms in all, 500 ms past the video time.
        assertTrue("2.5 s", monitor.isAdViewable(ad));
    }
}
