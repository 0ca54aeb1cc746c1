/*
 * Drives AdManager end to end under Robolectric. Each test builds a manager over a view, loads an
 * ad and feeds the WebView's page callbacks by hand. It then checks both the listener's callbacks
 * and the HTTP requests that Received recorded. Requests are listed from the mark taken in setUp,
 * and usually filtered by a unit id that embeds that mark, so traffic from other tests is ignored.
 * Server behaviour is switched through Received settings, which tearDown clears so nothing carries
 * into the next test.
 */
package com.nornera.android.ads;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornera.android.ads.nativeads.NativeViewBinder;
import com.nornera.android.core.profile.UserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;


import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.Received;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2, 3, 4 and 6: banner and native ads through AdManager against the stand-in ad server, their
 * viewability, and load and page errors.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest
{
    private ActivityController<Activity> controller;
    private Activity activity;
    /**
     * The Received mark taken at the end of setUp; queries pass it to list only requests recorded
     * from then on.
     */
    private long since;
    private final Listener listener = new Listener();

    /**
     * JUnit builds a new test instance for every test, so both counts start empty each time;
     * errors keeps the AdErrors in arrival order.
     */
    static class Listener extends AdManagerListener
    {
        int ready;
        final List<AdError> errors = new ArrayList<>();

        @Override
        public void onAdViewReady(AdManager adManager)
        {
            ready++;
        }

        @Override
        public void onAdError(AdManager adManager, AdError error)
        {
            errors.add(error);
        }
    }

    @Before
    public void setUp() throws Exception
    {
        // The impression event is sent as it happens (a real-time event of the analytics config).
        Received.setting("ads_config.analytics_config.real_time_events", "[\"impression\"]");
        controller = Robolectric.buildActivity(Activity.class).create();
        activity = controller.get();
        AdsTestSupport.register(activity.getApplication());
        // A device is up longer than a refresh interval (30 s) when an app first loads an ad.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        since = Received.mark();
    }

    /**
     * Clears every setting a test may change; ads.activity.delay is cleared by its own test
     * instead.
     */
    @After
    public void tearDown() throws Exception
    {
        Received.setting("ads_config.analytics_config.real_time_events", null);
        Received.setting("ads.error", null);
        Received.setting("ads.delay_ms", null);
        Received.setting("ads.size.banner", null);
    }

    /** The ad page loads as a browser would. */
    static void loadPage(AdView adView)
    {
        WebView webView = (WebView) adView.getChildAt(0);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://localhost/", null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://localhost/");
    }

    /**
     * Loads the ad, waits up to 10 s for the markup to add a child view, finishes the page, then
     * waits 2 s for exactly one onAdViewReady; a ready callback seen earlier would make that check
     * fail.
     */
    private AdView showBanner(AdManager manager, final AdView adView) throws Exception
    {
        manager.loadAd(activity);
        AdsTestSupport.await("the ad markup", 10000, new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return adView.getChildCount() > 0;
            }
        });
        loadPage(adView);
        AdsTestSupport.await("onAdViewReady", 2000, new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return listener.ready == 1;
            }
        });
        return adView;
    }

    /**
     * Shows the view 200 px high and takes the activity to visible, then forces the window
     * visibility; without that the window stays GONE and the ad could not count as on screen.
     */
    private AdView visibleBanner(AdType type)
    {
        AdView adView = new AdView(activity, type);
        activity.setContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        controller.start().resume().visible();
        // Robolectric leaves the shown window's visibility GONE; the system makes it VISIBLE.
        ReflectionHelpers.setField(ReflectionHelpers.getField(adView.getRootView(), "mAttachInfo"), "mWindowVisibility", View.VISIBLE);
        return adView;
    }

    @Test
    public void bannerIsRequestedWithTheProfileShownAndCountedAsSeen() throws Exception
    {
        // The profile is saved before the load, so the request can carry user_profile.
        new UserProfile(UserProfile.Gender.FEMALE, 25, 34).save(activity);
        AdView adView = visibleBanner(AdType.BANNER);
        AdManager manager = new AdManager(new AdViewManagerBuilder(adView), AdType.BANNER, null, listener);
        manager.setAdUnitId("unit-banner");

        showBanner(manager, adView);

        assertTrue(manager.isLoaded());
        assertSame(adView, manager.getAdView());
        // Waits for an ad_for request whose query holds the unit id, and returns it for the body
        // checks below.
        Received.Request request = AdsTestSupport.awaitBody("adserver.example", "/api/v4/ad_for", since, "ad_unit_id=unit-banner");
        for (String part : new String[]{"\"ad_unit_type\":\"banner\"", "\"unit_size\":{", "\"user_profile\":{",
                "\"app_id\":\"" + AdsTestSupport.ADS_KEY + "\"", "\"user_agent\""})
        {
            assertTrue(part + " in " + request.body, request.body.contains(part));
        }
        String markup = shadowOf((WebView) adView.getChildAt(0)).getLastLoadDataWithBaseURL().data;
        assertTrue(markup, markup.contains("Stand-in ad (banner)"));

        // On screen for the configured time (1 s), the ad registers its viewability URL and
        // records the "impression" event.
        Matcher id = Pattern.compile("ad_request_id=(req-\\d+)").matcher(markup);
        assertTrue(id.find());
        AdsTestSupport.awaitBody("track.example", "/ads/viewability", since, "ad_request_id=" + id.group(1));
        AdsTestSupport.awaitBody("analytics.example", "/ads/v2", since, "\"event_type\":\"impression\"",
                "\"session_id\":\"" + id.group(1) + "\"");
    }

    @Test
    public void aSeenBannerIsRefreshedAfterTheServersDelayInsteadOfTheDefault30s() throws Exception
    {
        final AdView adView = visibleBanner(AdType.BANNER);
        // Appending the mark makes the unit unique, so requests from earlier tests are not
        // counted.
        final String unit = "unit-refresh-" + since;
        AdManager manager = new AdManager(new AdViewManagerBuilder(adView), AdType.BANNER, null, listener);
        manager.setAdUnitId(unit);
        // The delay applies only while the first ad is served, and the finally clears it even if
        // showBanner times out.
        Received.setting("ads.activity.delay", "1500");
        try
        {
            showBanner(manager, adView);
        }
        finally
        {
            Received.setting("ads.activity.delay", null);
        }

        // Seen after 1 s on screen, then refreshed 1.5 s later: a second request for the unit.
        AdsTestSupport.await("the refresh", 8000, new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return Received.list("adserver.example", "/api/v4/ad_for", since).stream()
                        .filter(r -> r.query.contains(unit)).count() == 2;
            }
        });
        manager.destroy();
    }

    @Test
    @Config(qualifiers = "w480dp")
    public void aSmartBannerIsCenteredWithTheAdsWidthBetweenItsMargins() throws Exception
    {
        AdView adView = visibleBanner(AdType.SMART_BANNER);
        AdManager manager = new AdManager(new AdViewManagerBuilder(adView), AdType.SMART_BANNER, null, listener);
        manager.setAdUnitId("unit-smart");

        showBanner(manager, adView);

        // (Robolectric's WebView takes no frame, so its layout params are read.)
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adView.getChildAt(0).getLayoutParams();
        // Centering means equal side margins, and the WebView must be exactly as wide as they
        // leave: in a 480-wide view with 80 on each side, the ad must be 320 wide.
        assertEquals(params.leftMargin, params.rightMargin);
        assertEquals(params.width, adView.getWidth() - params.leftMargin - params.rightMargin);
    }

    @Test
    public void aSmartBannerWithNoFixedWidthFillsItsView() throws Exception
    {
        // A width of 0 in the configured size leaves the ad without a fixed width; tearDown clears
        // the setting.
        Received.setting("ads.size.banner", "0x50");
        AdView adView = visibleBanner(AdType.SMART_BANNER);
        AdManager manager = new AdManager(new AdViewManagerBuilder(adView), AdType.SMART_BANNER, null, listener);
        manager.setAdUnitId("unit-smart-fill");

        showBanner(manager, adView);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adView.getChildAt(0).getLayoutParams();
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(0, params.leftMargin + params.rightMargin);
    }

    @Test
    public void aPageErrorReachesOnAdErrorAndTheManagerLoadsAgain() throws Exception
    {
        final AdView adView = visibleBanner(AdType.BANNER);
        final String unit = "unit-page-error-" + since;
        AdManager manager = new AdManager(new AdViewManagerBuilder(adView), AdType.BANNER, null, listener);
        manager.setAdUnitId(unit);
        // No loadPage here: the error arrives in place of the page finishing.
        manager.loadAd(activity);
        AdsTestSupport.await("the ad markup", 10000, () -> adView.getChildCount() > 0);

        WebView webView = (WebView) adView.getChildAt(0);
        // A dynamic proxy supplies the request: isForMainFrame answers true, so the error counts
        // as the page's own, and every other method answers the page's Uri.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) ->
                        method.getName().equals("isForMainFrame") ? (Object) true : Uri.parse("https://localhost/"));
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request, new WebResourceError()
        {
            @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });

        // Exactly one error, mapped from the host lookup failure to INVALID_RESOURCE, and the
        // manager must still accept a new loadAd.
        assertEquals("[" + AdError.INVALID_RESOURCE + "]", listener.errors.toString());
        manager.loadAd(activity);
        AdsTestSupport.await("a second request", 10000, () -> Received.list("adserver.example", "/api/v4/ad_for", since)
                .stream().filter(r -> r.query.contains(unit)).count() == 2);
    }

    @Test
    public void anAdTheViewCannotShowReachesOnAdErrorAndTheManagerLoadsAgain() throws Exception
    {
        // Native views get the banner unit's display ad.
        LinearLayout container = new LinearLayout(activity);
        TextView title = new TextView(activity);
        container.addView(title);
        activity.setContentView(container);
        NativeViewBinder binder = new NativeViewBinder.Builder().setContainer(container).setTitle(title).build();
        final String unit = "unit-cannot-show-" + since;
        // The binder holds only a title view, so the display ad cannot be shown and the load ends
        // in an error instead of onAdViewReady.
        AdManager manager = AdManagerFactory.createNativeAdManager(binder, AdType.BANNER, listener);
        manager.setAdUnitId(unit);
        manager.loadAd(activity);
        awaitError(1);
        assertEquals(AdError.INTERNAL_ERROR, listener.errors.get(0));

        // The count of 2 includes the failed first request, so loading again must reach the server
        // once more.
        manager.loadAd(activity);
        AdsTestSupport.await("a second request", 10000, () -> Received.list("adserver.example", "/api/v4/ad_for", since)
                .stream().filter(r -> r.query.contains(unit)).count() == 2);
    }

    @Test
    public void requestsAreValidatedBeforeTheyAreSent() throws Exception
    {
        AdView adView = new AdView(activity, AdType.BANNER);
        String unit = "unit-invalid-" + since;
        // A null ad type and a destroyed manager are both refused; the errors are checked with no
        // wait, so they must arrive synchronously inside loadAd.
        AdManager noType = new AdManager(new AdViewManagerBuilder(adView), null, null, listener);
        noType.setAdUnitId(unit);
        noType.loadAd(activity);
        AdManager destroyed = new AdManager(new AdViewManagerBuilder(adView), AdType.BANNER, null, listener);
        destroyed.setAdUnitId(unit);
        destroyed.destroy();
        destroyed.loadAd(activity);

        assertEquals(2, listener.errors.size());
        assertEquals(AdError.INVALID_REQUEST, listener.errors.get(0));
        assertEquals(AdError.INVALID_REQUEST, listener.errors.get(1));
        // Half a second gives any request that slipped through time to be recorded before the
        // check that none arrived for this unit.
        Thread.sleep(500);
        assertTrue(Received.list("adserver.example", "/api/v4/ad_for", since).stream().noneMatch(r -> r.query.contains(unit)));
    }

    @Test
    public void nativeAdIsBoundIntoTheAppsViews() throws Exception
    {
        LinearLayout container = new LinearLayout(activity);
        final TextView title = new TextView(activity);
        TextView callToAction = new TextView(activity);
        final ImageView icon = new ImageView(activity);
        container.addView(title);
        container.addView(callToAction);
        container.addView(icon);
        activity.setContentView(container);
        controller.start().resume().visible();
        NativeViewBinder binder = new NativeViewBinder.Builder().setContainer(container).setTitle(title)
                .setCallToAction(callToAction).setIcon(icon).build();
        AdManager manager = AdManagerFactory.createNativeAdManager(binder, AdType.NATIVE, listener);

        manager.loadAd(activity);

        AdsTestSupport.await("onAdViewReady", 10000, new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return listener.ready == 1;
            }
        });
        // For native ads the manager's view is the app's own container, not an AdView.
        assertSame(container, manager.getAdView());
        assertEquals("Stand-in ad (native)", title.getText().toString());
        assertTrue(callToAction.getText().length() > 0);
        // The icon image may arrive after onAdViewReady, so it gets its own wait.
        AdsTestSupport.await("the icon", 10000, new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return icon.getDrawable() != null;
            }
        });
    }

    @Test
    public void loadErrorsReachOnAdErrorWithTheirAdError() throws Exception
    {
        AdView adView = new AdView(activity, AdType.BANNER);
        activity.setContentView(adView);
        controller.start().resume().visible();

        AdManager badUnit = new AdManager(new AdViewManagerBuilder(adView), AdType.BANNER, null, listener);
        badUnit.setAdUnitId("bad-unit");
        badUnit.loadAd(activity);
        // Each awaitError waits for that numbered error before the next setting changes, so each
        // load fails under its own setting.
        awaitError(1);

        Received.setting("ads.error", "no_fill");
        new AdManager(new AdViewManagerBuilder(adView), AdType.BANNER, null, listener).loadAd(activity);
        awaitError(2);

        Received.setting("ads_config.analytics_config.real_time_events", null);
        Received.setting("ads.error", null);
        // The 9 s server delay must outlast the SDK's load timeout, while awaitError allows 12 s;
        // the error setting is cleared first so only the delay applies.
        Received.setting("ads.delay_ms", "9000");
        new AdManager(new AdViewManagerBuilder(adView), AdType.BANNER, null, listener).loadAd(activity);
        awaitError(3);

        assertEquals(AdError.INVALID_REQUEST, listener.errors.get(0));
        assertEquals(AdError.NO_FILL, listener.errors.get(1));
        assertEquals(AdError.TIMEOUT, listener.errors.get(2));
        // None of the three loads may report ready.
        assertEquals(0, listener.ready);
    }

    /**
     * Uses at least count rather than exactly count, so an extra error does not hold up the wait;
     * 12 s covers the slowest case, the timeout.
     */
    private void awaitError(final int count) throws Exception
    {
        AdsTestSupport.await("error " + count, 12000, new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                return listener.errors.size() >= count;
            }
        });
    }
}
