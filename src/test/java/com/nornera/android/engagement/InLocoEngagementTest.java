/*
 * Drives each public InLocoEngagement job once and checks what follows: requests recorded by
 * Received, notifications in the shadow NotificationManager, the retry alarm in AlarmScheduler,
 * ShadowLog lines and started activities. setUp resets the SDK's process state, takes a mark and
 * then inits with app id app-jobs and no consent required, so each test's since covers every
 * request from init on. The private helpers poll for up to 15 s and fail with an AssertionError
 * when time runs out.
 */
package com.nornera.android.engagement;

import static com.nornera.android.engagement.EngageTestSupport.ANALYTICS_HOST;
import static com.nornera.android.engagement.EngageTestSupport.ANALYTICS_PATH;
import static com.nornera.android.engagement.EngageTestSupport.REGISTER_HOST;
import static com.nornera.android.engagement.EngageTestSupport.REGISTER_PATH;
import static com.nornera.android.engagement.EngageTestSupport.TRACK_HOST;
import static com.nornera.android.engagement.EngageTestSupport.awaitBody;
import static com.nornera.android.engagement.EngageTestSupport.payload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.net.Uri;

import com.nornera.android.core.permissions.PermissionResult;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.core.schedulers.alarm.AlarmScheduler;
import com.nornera.android.engagement.private_.EngageAnalyticsTracker;
import com.nornera.android.engagement.private_.EngageStages;
import com.nornera.android.engagement.private_.ServiceLocator;
import com.nornera.android.engagement.request.FirebasePushProvider;
import com.nornera.android.engagement.request.PushProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubs.Received;

/**
 * One test per InLocoEngagement job, from its public call, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class InLocoEngagementTest
{
    /**
     * Notifications are looked up by this tag together with their id.
     */
    private static final String NOTIFICATION_TAG = "com.nornera.android.engagement.NotificationTag";

    private Context context;
    private long since;

    @Before
    public void setUp() throws Exception
    {
        context = EngageTestSupport.freshProcess();
        // The mark is taken before init, so the config and register requests made by init count in
        // every test.
        since = Received.mark();
        EngageTestSupport.init(context, "app-jobs", false);
    }

    @After
    public void tearDown()
    {
        // Clears server settings such as the forced 500 status of the retry test.
        Received.clearSettings();
    }

    @Test
    public void initFetchesConfigStartsAnalyticsAndLogsDiagnostics() throws Exception
    {
        // Init fetches the engage config, then registers with the app id and both flags; the flag
        // values are not checked here.
        assertNotNull(Received.await("sdk.media-service.example", "/v3/engage_config", since));
        awaitBody(REGISTER_HOST, REGISTER_PATH, since, "\"app_id\":\"app-jobs\"", "\"push_notifications_enabled\"",
                "\"ad_tracking_enabled\"");
        assertTrue(EngageStages.analyticsStage.isInitialized());
        // The analytics stage has started and the tracker holds a periodic task.
        assertNotNull(((EngageAnalyticsTracker) ServiceLocator.getAnalyticsManager()).periodicTask);
        awaitLog("In Loco Engage requirements");
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
        {
            // Any log line about a call made on the main thread fails the test, and the line
            // becomes the failure message.
            assertFalse(item.msg, item.msg != null && item.msg.contains("must not be called on the main thread"));
        }
    }

    @Test
    public void initWithoutAppIdLeavesTheSdkOff() throws Exception
    {
        // A second freshProcess discards the start made in setUp, so init runs again, this time
        // with an empty app id.
        context = EngageTestSupport.freshProcess();
        long start = Received.mark();
        EngageTestSupport.init(context, "", false);

        assertFalse(EngageStages.sdkStage.isEnabled());
        assertFalse(EngageStages.analyticsStage.isInitialized());
        // After a 1.5 s wait, no config request body may hold the empty app id.
        assertTrue(EngageTestSupport.noneWith("sdk.media-service.example", "/v3/engage_config", start, "\"app_id\":\"\""));
    }

    @Test
    public void decodeReceivedMessageReturnsItAndReportsReceived() throws Exception
    {
        // The map form carries the payload JSON under the key in_loco_data.
        PushMessage message = InLocoEngagement.decodeReceivedMessage(context,
                Collections.singletonMap("in_loco_data", payload("m2")));

        assertEquals("Title m2", message.getTitle());
        assertEquals("Message m2", message.getMessage());
        assertEquals("https://example.example/m2", message.getMainAction());
        // The icon URL's {width} and {height} placeholders are both filled with 44.
        assertTrue(message.getIconUrl().contains("width=44&height=44"));
        // The received tracker gets a body with a timestamp, and analytics reports the state
        // received for this push id.
        assertTrue(awaitBody(TRACK_HOST, "/received/m2", since).body.contains("timestamp"));
        awaitBody(ANALYTICS_HOST, ANALYTICS_PATH, since, "\"push_id\":\"m2\"", "\"state\":\"received\"");
    }

    @Test
    public void presentNotificationLoadsImagesPostsItAndReportsPresented() throws Exception
    {
        PushMessage message = InLocoEngagement.decodeReceivedMessage(context, payload("m3"));

        // Without an explicit id, the notification is posted under 88332244 in channel
        // in_loco_engage, which is what awaitNotification looks for.
        InLocoEngagement.presentNotification(context, message, android.R.drawable.ic_dialog_info);

        Notification notification = awaitNotification(88332244);
        assertEquals("in_loco_engage", notification.getChannelId());
        assertEquals("Title m3", shadowOf(notification).getContentTitle().toString());
        // Both images are fetched, and both the impression tracker and the presented state are
        // reported.
        assertNotNull(Received.await("images.example", "/icon.png", since));
        assertNotNull(Received.await("images.example", "/image.png", since));
        assertNotNull(Received.await(TRACK_HOST, "/impression/m3", since));
        awaitBody(ANALYTICS_HOST, ANALYTICS_PATH, since, "\"push_id\":\"m3\"", "\"state\":\"presented\"");
    }

    @Test
    public void errorLoggedAfterInitReachesTheErrorHost() throws Exception
    {
        ServiceLocator.getLogger().logError("Tag", new IllegalStateException("engage boom"), EngageStages.sdkStage);

        awaitBody("sdk-errors.vendor.example", "/v1", since, "java.lang.IllegalStateException", "engage boom",
                "\"engage_app_id\":\"app-jobs\"");
    }

    @Test
    public void olderNotificationClickOpensItsActionAndReportsEngaged() throws Exception
    {
        // Gives the main action URL an activity that can resolve it, so the click has something to
        // open.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.example/m4")), browser);
        PushMessage message = InLocoEngagement.decodeReceivedMessage(context, payload("m4"));
        InLocoEngagement.presentNotification(context, message, android.R.drawable.ic_dialog_info, 4, null);
        PendingIntent clickIntent = awaitNotification(4).contentIntent;
        // The click PendingIntent must be immutable.
        assertTrue((shadowOf(clickIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        // A newer notification under id 5 is posted before the click, to show the older one's
        // intent still works afterwards.
        InLocoEngagement.presentNotification(context, InLocoEngagement.decodeReceivedMessage(context, payload("m5")),
                android.R.drawable.ic_dialog_info, 5, null);
        awaitNotification(5);

        // The older notification's intent is still alive; the system delivers it to the receiver.
        clickIntent.send();
        // The saved intent is handed straight to a new receiver, which is how delivery would reach
        // it.
        new InLocoEngagementReceiver().onReceive(context, shadowOf(clickIntent).getSavedIntent());

        assertNotNull(Received.await(TRACK_HOST, "/engaged/m4", since));
        awaitBody(ANALYTICS_HOST, ANALYTICS_PATH, since, "\"push_id\":\"m4\"", "\"state\":\"clicked\"");
        // Polls for up to 10 s for the activity the click starts, then checks it opens the push's
        // main action.
        Intent opened = null;
        long end = System.currentTimeMillis() + 10000;
        while (opened == null && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
            opened = shadowOf((android.app.Application) context).getNextStartedActivity();
        }
        assertEquals(Uri.parse("https://example.example/m4"), opened.getData());
    }

    @Test
    public void pushProviderIsStoredAndTheDeviceRegisters() throws Exception
    {
        // A provider with a token is stored and triggers registration with its name and token.
        InLocoEngagement.setPushProvider(context,
                new FirebasePushProvider.Builder().setFirebaseToken("token-5").build());

        PushProvider provider = InLocoEngagement.getPushProvider(context);
        assertEquals("google_fcm", provider.getName());
        assertEquals("token-5", provider.getToken());
        awaitBody(REGISTER_HOST, REGISTER_PATH, since, "\"provider\":\"google_fcm\"", "\"provider_token\":\"token-5\"");

        // Clearing the provider leaves getPushProvider returning null.
        InLocoEngagement.clearPushProvider(context);
        assertNull(InLocoEngagement.getPushProvider(context));
    }

    @Test
    public void pushNotificationsOptOutIsStoredRegisteredAndReported() throws Exception
    {
        // The opt-out is stored, registered with push_notifications_enabled false, and reported to
        // analytics as device_opt_out_event.
        InLocoEngagement.setPushNotificationsEnabled(context, false);

        assertFalse(InLocoEngagement.isPushNotificationsEnabled(context));
        awaitBody(REGISTER_HOST, REGISTER_PATH, since, "\"push_notifications_enabled\":false");
        awaitBody(ANALYTICS_HOST, ANALYTICS_PATH, since, "device_opt_out_event");
    }

    @Test
    public void userIsStoredAndRegistered() throws Exception
    {
        InLocoEngagement.setUserId(context, "user-7");

        assertEquals("user-7", InLocoEngagement.getUserId(context));
        awaitBody(REGISTER_HOST, REGISTER_PATH, since, "\"user_id\":\"user-7\"");

        InLocoEngagement.clearUserId(context);
        // After clearUserId, getUser returns null: the whole user is cleared, not just the id.
        assertNull(InLocoEngagement.getUser(context));
    }

    @Test
    public void userAddressIsStoredAndRegistered() throws Exception
    {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Main Street");
        address.setLocality("Springfield");
        // Robolectric's Geocoder finds nothing by name: the geocoding step runs and leaves no coordinates.
        ShadowGeocoder.setIsPresent(false);

        InLocoEngagement.setUserAddress(context, address);

        assertEquals("1 Main Street", InLocoEngagement.getUserAddress(context).getAddressLine(0));
        // With the Geocoder marked absent, the address is registered with
        // are_coordinates_from_geocoder false.
        awaitBody(REGISTER_HOST, REGISTER_PATH, since, "\"address_line\":\"1 Main Street\"", "\"are_coordinates_from_geocoder\":false");

        InLocoEngagement.clearUserAddress(context);
        assertNull(InLocoEngagement.getUserAddress(context));
    }

    @Test
    public void trackEventIsHandedToTheLocationSdk() throws Exception
    {
        Map<String, String> properties = new HashMap<>();
        properties.put("origin", "job-9");

        InLocoEngagement.trackEvent(context, "event-9", properties);

        // trackEvent goes to the location analytics host and path, with both the event name and
        // the property value in the body.
        awaitBody("sdk-analytics.example", "/location/v2", since, "event-9", "job-9");
    }

    @Test
    public void requestPermissionsReportsTheResultsToTheListener() throws Exception
    {
        // The permission is granted in advance, so the listener is expected to report it as
        // authorized.
        shadowOf((android.app.Application) context)
                .grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<Map<String, PermissionResult>> results = new AtomicReference<>();

        InLocoEngagement.requestPermissions(activity,
                new String[] {android.Manifest.permission.ACCESS_FINE_LOCATION}, false,
                new PermissionsListener()
                {
                    @Override
                    public void onPermissionRequestCompleted(HashMap<String, PermissionResult> map)
                    {
                        results.set(map);
                    }
                });

        long end = System.currentTimeMillis() + 10000;
        while (results.get() == null && System.currentTimeMillis() < end)
        {
            // Each pass idles the main looper so that tasks posted there run, then sleeps 50 ms,
            // for up to 10 s.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(results.get().get(android.Manifest.permission.ACCESS_FINE_LOCATION).isAuthorized());
    }

    @Test
    public void privacyConsentIsStoredAndAwaitedWhenRequired() throws Exception
    {
        // Requiring consent after init puts the SDK into waiting, since no consent has been given
        // yet.
        InLocoEngagementOptions.getInstance(context).setRequiresUserPrivacyConsent(true);
        assertTrue(InLocoEngagement.isWaitingUserPrivacyConsent(context));
        assertFalse(InLocoEngagement.hasGivenPrivacyConsent(context));

        InLocoEngagement.givePrivacyConsent(context, true);

        assertTrue(InLocoEngagement.hasGivenPrivacyConsent(context));
        assertFalse(InLocoEngagement.isWaitingUserPrivacyConsent(context));
        long end = System.currentTimeMillis() + 10000;
        // The privacy manager turns on asynchronously after consent, so it is polled for up to 10
        // s.
        while (!ServiceLocator.getPrivacyManager().isEnabled() && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
        }
        assertTrue(ServiceLocator.getPrivacyManager().isEnabled());
    }

    @Test
    public void failedRegistrationIsRetriedByTheReceiverAlarm() throws Exception
    {
        // While this setting holds, every register request is answered with status 500, so the
        // first registration fails but is still recorded.
        Received.setting("status.sdk.notify-service.example/v4/push/register", "500");
        InLocoEngagement.setUserId(context, "user-12");
        awaitBody(REGISTER_HOST, REGISTER_PATH, since, "\"user_id\":\"user-12\"");
        // The settings are cleared before the retry so that the retry can succeed.
        Received.clearSettings();
        // The failed registration must have scheduled alarm 33.
        Intent alarm = awaitAlarm();

        long retry = Received.mark();
        // Running the receiver with the alarm's intent acts as the alarm firing: it resends the
        // registration and reports scheduler_triggered_event.
        new InLocoEngagementReceiver().onReceive(context, alarm);

        awaitBody(REGISTER_HOST, REGISTER_PATH, retry, "\"user_id\":\"user-12\"");
        awaitBody(ANALYTICS_HOST, ANALYTICS_PATH, retry, "scheduler_triggered_event");
    }

    private Notification awaitNotification(int id) throws InterruptedException
    {
        // Polls the shadow NotificationManager by tag and id every 100 ms for up to 15 s.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end)
        {
            Notification notification = shadowOf(manager).getNotification(NOTIFICATION_TAG, id);
            if (notification != null)
            {
                return notification;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("notification " + id + " not posted");
    }

    private Intent awaitAlarm() throws InterruptedException
    {
        // Waits up to 15 s for alarm 33, then asserts it, so a missing alarm fails with a clear
        // message.
        AlarmScheduler alarms = AlarmScheduler.getInstance(context);
        long end = System.currentTimeMillis() + 15000;
        while (!alarms.hasAlarm(33) && System.currentTimeMillis() < end)
        {
            Thread.sleep(100);
        }
        assertTrue("recovery alarm not scheduled", alarms.hasAlarm(33));
        // The returned intent is built here with the receiver's action string as it stands; it is
        // not read back from the alarm.
        return new Intent(context, InLocoEngagementReceiver.class)
                .setAction("com.nornera.android.engagement.9XH4P7RCQ1GUNZB8P4DV");
    }

    /**
     * Every pass scans all captured log lines, so a line logged before the call still counts.
     */
    private static void awaitLog(String text) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end)
        {
            for (ShadowLog.LogItem item : ShadowLog.getLogs())
            {
                if (item.msg != null && item.msg.contains(text))
                {
                    return;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("not logged: " + text);
    }
}
