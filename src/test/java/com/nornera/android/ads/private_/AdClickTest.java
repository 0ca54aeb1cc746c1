/*
 * Tests what happens when an ad is clicked. The first test clicks a loaded interstitial in its
 * AdWebView and follows the click-host activity to the opened browser intent and the click
 * request. It then pauses and resumes the host across three seconds of clock time and checks the
 * back-to-app request for the elapsed time. The second test builds ads from JSON and checks which
 * destination one click opens as installed apps change. The third opens MiniBrowserFragment in
 * AdActivity and checks the page-view request and the share and open-in-browser menu actions.
 */
package com.nornera.android.ads.private_;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdsTestSupport;
import com.nornera.android.ads.FullscreenTestSupport;
import com.nornera.android.ads.FullscreenTestSupport.Calls;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdClickUrl;
import com.nornera.android.ads.core.AdResponse;
import com.nornera.android.ads.core.AdResponseParser;
import com.nornera.android.ads.fullscreen.FullscreenAd;
import com.nornera.android.ads.models.BaseAd;
import com.nornera.android.ads.models.DisplayAd;
import com.nornera.android.ads.models.NotificationAd;
import com.nornera.android.ads.notification.NotificationFragment;
import com.nornera.android.ads.views.AdWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import stubs.Received;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 4 and 5: a click on a shown ad opens its destination from the click host, GETs click_url and, when
 * the user comes back, back_to_application_url with the time away; then the order of destinations.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FullscreenTestSupport.PageLoadingWebView.class)
public class AdClickTest
{
    /**
     * This is the ad's main destination; PAGE is the same address with a query and is used by the
     * mini browser test.
     */
    private static final String LANDING = "https://track.example/ads/landing";
    private static final String PAGE = "https://track.example/ads/landing?from=mini";
    private final Calls calls = new Calls();

    @Before
    public void setUp()
    {
        // Registration runs before every test, so the SDK components also exist for ads built
        // directly from JSON.
        AdsTestSupport.register(RuntimeEnvironment.getApplication());
    }

    /** An app that opens VIEW intents of the scheme (a browser for https). */
    private static void installApp(String pkg, String scheme)
    {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // BROWSABLE is added next to the DEFAULT category that installApp adds, so the app matches
        // VIEW intents carrying either category.
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme(scheme);
        FullscreenTestSupport.installApp(pkg, filter);
    }

    @Test
    public void aClickOpensTheLinkAndTheReturnIsTimed() throws Exception
    {
        // The browser is installed before the click so the landing page can open in an external
        // app.
        installApp("com.example.browser", "https");
        long since = Received.mark();
        FullscreenAd<AdResponse> interstitial = new FullscreenAd<AdResponse>(RuntimeEnvironment.getApplication(), "interstitial", new AdResponseParser())
        {
            @Override public void onLoaded() { calls.add("loaded"); }
            @Override public void onAdClicked() { calls.add("clicked"); }
            @Override public void onLeftApplication() { calls.add("left"); }
        };
        interstitial.load("click-unit");
        calls.await("loaded");
        interstitial.show();
        Activity adActivity = FullscreenTestSupport.launch(FullscreenTestSupport.nextStartedIntent());

        // The user touches the ad and its page navigates to the ad's link.
        AdWebView webView = FullscreenTestSupport.find(adActivity.getWindow().getDecorView(), AdWebView.class).get(0);
        long now = SystemClock.uptimeMillis();
        // A touch comes before the navigation, as it would with a real tap; no up event is sent.
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The client is called directly, the way the page would call it when navigating. By the
        // time it returns, clicked and left are already logged.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, LANDING);
        assertEquals("[loaded, clicked, left]", calls.toString());

        Intent clickHost = FullscreenTestSupport.nextStartedIntent();
        // The host is built with a controller rather than launch, so the test can later pause,
        // stop, restart and resume it.
        ActivityController<? extends Activity> host = Robolectric.buildActivity(
                Class.forName(clickHost.getComponent().getClassName()).asSubclass(Activity.class), clickHost).setup();
        // The host starts the landing intent itself, and that intent is taken here from the
        // started-activity queue.
        Intent opened = FullscreenTestSupport.nextStartedIntent();
        assertEquals(LANDING, opened.getDataString());
        Received.await("track.example", "/ads/click", since);

        // Three seconds in the browser, then back.
        host.pause().stop();
        // The system clock moves 3000 ms while the host is stopped, which is the time away that
        // gets reported.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        host.restart().resume();
        Received.Request back = Received.await("track.example", "/ads/back_to_app", since);
        // elapsed must be the last query parameter and must lie between 3000 and 3999, for example
        // 3000 right after the 3 s advance.
        assertTrue(back.query, back.query.matches(".*&elapsed=3\\d\\d\\d"));
        // After reporting the return, the host finishes itself.
        assertTrue(host.get().isFinishing());
    }

    private static JSONObject adJson() throws Exception
    {
        // A minimal display ad: ids, a 320 by 480 size, LANDING as the main destination, a
        // click_url and markup. Tests add deeplinks, the browser choice or page views on top of
        // it.
        return new JSONObject().put("campaign_id", "c").put("creative_id", "cr-1").put("size", new JSONObject("{\"width\":320,\"height\":480}"))
                .put("click_destination_urls", new JSONObject().put("main", LANDING))
                .put("click_url", "https://track.example/ads/click").put("markup", "<p>ad</p>");
    }

    /** What one click on the ad opens: an activity's intent, or null when nothing was started. */
    private static Intent clickOpens(BaseAd ad) throws Exception
    {
        // This drains the main looper and empties the started-activity queue, so the intent read
        // after the click belongs to this click.
        FullscreenTestSupport.idle();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null)
        {
            // drop earlier ones
        }
        boolean performed = AdClickHandler.getFactory().create(ad, AdClickUrl.create(ad, null)).performClick(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // performClick's result must agree with whether an activity was started: true with an
        // intent, false with none.
        assertEquals(performed, intent != null);
        return intent;
    }

    private static Fragment hostedFragment(Intent intent) throws Exception
    {
        // Only AdActivity intents host a fragment, and looking up the fragment tag shows which
        // page the click chose.
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        return FullscreenTestSupport.launch(intent).getFragmentManager().findFragmentByTag("com.nornera.android.ads.FRAGMENT");
    }

    @Test
    public void clickDestinationsGoDeeplinkNotificationMiniBrowserThenExternalApp() throws Exception
    {
        // A deeplink some app opens wins; one no app opens falls back to the link.
        installApp("com.example.shop", "shop");
        JSONObject json = adJson().put("deeplink_urls", new JSONObject().put("main", "shop://item/1"));
        assertEquals("shop://item/1", clickOpens(new DisplayAd(json, "interstitial")).getDataString());
        // json is changed in place, so every later display ad in this test shares the unresolvable
        // deeplink and the browser flag set here.
        json.put("deeplink_urls", new JSONObject().put("main", "nowhere://item/1")).put("use_external_browser", false);

        // No app but browsers opens the link: the mini browser, unless the ad asks for the external browser.
        assertTrue(hostedFragment(clickOpens(new DisplayAd(json, "interstitial"))) instanceof MiniBrowserFragment);
        // With the flag true and still no browser installed, nothing starts and performClick
        // returns false.
        assertNull(clickOpens(new DisplayAd(json.put("use_external_browser", true), "interstitial")));
        installApp("com.example.browser", "https");
        // Once a browser is installed, the flag, which is still true, opens LANDING directly in
        // it.
        assertEquals(LANDING, clickOpens(new DisplayAd(json, "interstitial")).getDataString());

        // A notification ad shows its own page.
        JSONObject notification = adJson().put("title", "t").put("description", "d");
        // A notification ad gets NotificationFragment in AdActivity even though a browser is
        // installed by now.
        assertTrue(hostedFragment(clickOpens(new NotificationAd(notification))) instanceof NotificationFragment);
        // A market destination that no installed app takes opens nothing.
        assertNull(clickOpens(new DisplayAd(adJson().put("click_destination_urls", new JSONObject().put("main", "market://x")), "interstitial")));
    }

    /** The mini browser shows the page, GETs its page_view_urls once loaded, shares it or opens it in a browser. */
    @Test
    public void showsThePageSendsThePageViewAndSharesOrOpensIt() throws Exception
    {
        long since = Received.mark();
        // This page-view address is the one awaited after the page finishes loading.
        DisplayAd ad = new DisplayAd(adJson().put("page_view_urls", new JSONArray().put("https://track.example/ads/page_view?ad=cr-1")), "banner");

        // AdActivity is started with the fragment's launch params; the resulting intent is then
        // taken from the queue and launched.
        AdActivity.startActivity(RuntimeEnvironment.getApplication(), MiniBrowserFragment.newInstance(PAGE, ad).createLaunchParams());
        Activity activity = FullscreenTestSupport.launch(FullscreenTestSupport.nextStartedIntent());
        WebView webView = FullscreenTestSupport.find(activity.getWindow().getDecorView(), WebView.class).get(0);
        // The fragment loads PAGE by itself, and nothing has reported the load yet at this point.
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        // The page loads as the web engine would report it.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, PAGE, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
        Received.await("track.example", "/ads/page_view", since);

        // Menu items are clicked through the activity's shadow, and each click starts one intent,
        // which is read next.
        shadowOf(activity).clickMenuItem(R.id.ilm_action_share);
        Intent share = FullscreenTestSupport.nextStartedIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text is PAGE with its query, not the bare landing address.
        assertEquals(PAGE, share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.ilm_action_open_browser);
        Intent open = FullscreenTestSupport.nextStartedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(PAGE, open.getDataString());
    }
}
