/*
 * Drives a notification ad from start to finish. A show intent passed to AdReceiver makes the SDK
 * request a notification ad and post it. The saved content intent of the posted notification is
 * then handed back to AdReceiver as the user's tap. The tap starts a click-host activity, the
 * click request is sent, and AdActivity opens hosting NotificationFragment with the ad's markup in
 * a web view.
 */
package com.nornera.android.ads.notification;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.nornera.android.ads.AdReceiver;
import com.nornera.android.ads.AdsTestSupport;
import com.nornera.android.ads.FullscreenTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import stubs.Received;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A notification ad is requested and shown on AdReceiver's show broadcast; its tap opens the
 * ad's page through the click host, which registers the click.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationAdTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showBroadcastPostsTheAdAndItsTapOpensThePage() throws Exception
    {
        AdsTestSupport.register(app);
        // The mark is taken after register, so only requests from the show intent onward are
        // matched.
        long since = Received.mark();

        // onReceive is called directly; no broadcast passes through the system.
        new AdReceiver().onReceive(app, new Intent(app, AdReceiver.class).setAction(NotificationHandlerImpl.ACTION_SHOW));
        AdsTestSupport.awaitBody("adserver.example", "/api/v4/ad_for", since, "\"ad_unit_type\":\"notification\"");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted only after the ad answer arrives, so the test polls instead
        // of checking once.
        AdsTestSupport.await("the notification ad", 10000, () -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertTrue(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)).length() > 0);

        // The user taps it: the system delivers its broadcast.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // getSavedIntent returns the intent wrapped in the PendingIntent, so handing it to a new
        // receiver plays the part of the system firing it.
        new AdReceiver().onReceive(app, tap);
        // The first started activity is launched so that it can go on. The click request is
        // awaited after it.
        FullscreenTestSupport.launch(FullscreenTestSupport.nextStartedIntent());
        Received.await("track.example", "/ads/click", since);
        // The second started activity hosts the ad's page.
        Activity page = FullscreenTestSupport.launch(FullscreenTestSupport.nextStartedIntent());
        WebView webView = FullscreenTestSupport.find(page.getWindow().getDecorView(), WebView.class).get(0);
        String markup = shadowOf(webView).getLastLoadDataWithBaseURL().data;
        assertTrue(markup, markup.length() > 0);
        // The fragment is looked up by the tag used for content placed in AdActivity.
        assertEquals(NotificationFragment.class, page.getFragmentManager().findFragmentByTag("com.nornera.android.ads.FRAGMENT").getClass());
    }
}
