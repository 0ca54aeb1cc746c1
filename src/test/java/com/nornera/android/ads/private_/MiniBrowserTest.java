package com.nornera.android.ads.private_;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdsTestSupport;
import com.nornera.android.ads.FullscreenTestSupport;
import com.nornera.android.ads.R;
import com.nornera.android.ads.models.DisplayAd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Received;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 5: the mini browser shows the ad's page, GETs its page_view_urls once the page has loaded,
 * and offers share and open-in-browser.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniBrowserTest
{
    private static final String PAGE = "https://track.example/ads/landing?from=mini";

    @Test
    public void showsThePageSendsThePageViewAndSharesOrOpensIt() throws Exception
    {
        AdsTestSupport.register(RuntimeEnvironment.getApplication());
        long since = Received.mark();
        DisplayAd ad = new DisplayAd(new JSONObject().put("campaign_id", "c").put("creative_id", "cr-2").put("markup", "<p/>")
                .put("size", new JSONObject("{\"width\":320,\"height\":50}"))
                .put("page_view_urls", new JSONArray().put("https://track.example/ads/page_view?ad=cr-2")), "banner");

        AdActivity.startActivity(RuntimeEnvironment.getApplication(), MiniBrowserFragment.newInstance(PAGE, ad).createLaunchParams());
        Activity activity = FullscreenTestSupport.launch(FullscreenTestSupport.nextStartedIntent());
        WebView webView = FullscreenTestSupport.find(activity.getWindow().getDecorView(), WebView.class).get(0);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        // The page loads as the web engine would report it.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, PAGE, null);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
        Received.await("track.example", "/ads/page_view", since);

        shadowOf(activity).clickMenuItem(R.id.ilm_action_share);
        Intent share = FullscreenTestSupport.nextStartedIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(PAGE, share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(activity).clickMenuItem(R.id.ilm_action_open_browser);
        Intent open = FullscreenTestSupport.nextStartedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(PAGE, open.getDataString());
    }
}
