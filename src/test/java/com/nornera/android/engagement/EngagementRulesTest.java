package com.nornera.android.engagement;

import static com.nornera.android.engagement.EngageTestSupport.ANALYTICS_HOST;
import static com.nornera.android.engagement.EngageTestSupport.ANALYTICS_PATH;
import static com.nornera.android.engagement.EngageTestSupport.REGISTER_HOST;
import static com.nornera.android.engagement.EngageTestSupport.REGISTER_PATH;
import static com.nornera.android.engagement.EngageTestSupport.TRACK_HOST;
import static com.nornera.android.engagement.EngageTestSupport.awaitBody;
import static com.nornera.android.engagement.EngageTestSupport.noneWith;
import static com.nornera.android.engagement.EngageTestSupport.payload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Address;

import com.nornera.android.core.network.Callback;
import com.nornera.android.core.network.CommunicationException;
import com.nornera.android.engagement.private_.EngageConfigManager;
import com.nornera.android.engagement.private_.EngageSdkConfigStore;
import com.nornera.android.engagement.private_.RequestApi;
import com.nornera.android.engagement.private_.ServiceLocator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.Received;

/**
 * The rules the engagement jobs rest on: when the device registers again, what consent and opt-out
 * hold back, and how a bad push payload is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class EngagementRulesTest
{
    private Context context;

    @After
    public void tearDown()
    {
        Received.clearSettings();
    }

    private void start(String appId, boolean consentRequired) throws Exception
    {
        context = EngageTestSupport.freshProcess();
        EngageTestSupport.init(context, appId, consentRequired);
    }

    @Test
    public void registersAgainOnlyWhenTheConfigChangesOrIsAWeekOld() throws Exception
    {
        start("app-rules-1", false);
        long since = Received.mark();
        InLocoEngagement.setUserId(context, "same-user");
        awaitBody(REGISTER_HOST, REGISTER_PATH, since, "\"user_id\":\"same-user\"");

        long unchanged = Received.mark();
        InLocoEngagement.setUserId(context, "same-user");
        assertTrue(noneWith(REGISTER_HOST, REGISTER_PATH, unchanged, "same-user"));

        ShadowSystemClock.advanceBy(Duration.ofDays(8));
        long expired = Received.mark();
        InLocoEngagement.setUserId(context, "same-user");
        awaitBody(REGISTER_HOST, REGISTER_PATH, expired, "\"user_id\":\"same-user\"");
    }

    @Test
    public void userAddressIsSentOnlyOnceConsentIsGiven() throws Exception
    {
        start("app-rules-2", true);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "2 Consent Road");
        // Robolectric's Geocoder finds nothing by name: the geocoding step runs and leaves no coordinates.
        ShadowGeocoder.setIsPresent(false);
        long since = Received.mark();

        InLocoEngagement.setUserId(context, "consent-user");
        InLocoEngagement.setUserAddress(context, address);
        awaitBody(REGISTER_HOST, REGISTER_PATH, since, "\"user_id\":\"consent-user\"");
        assertTrue(noneWith(REGISTER_HOST, REGISTER_PATH, since, "2 Consent Road"));

        InLocoEngagement.givePrivacyConsent(context, true);
        awaitBody(REGISTER_HOST, REGISTER_PATH, since, "\"address_line\":\"2 Consent Road\"");
    }

    @Test
    public void analyticsAreHeldBackWithoutConsent() throws Exception
    {
        start("app-rules-3", true);
        long since = Received.mark();
        InLocoEngagement.decodeReceivedMessage(context, payload("r3a"));
        assertNotNull(Received.await(TRACK_HOST, "/received/r3a", since));
        assertTrue(noneWith(ANALYTICS_HOST, ANALYTICS_PATH, since, "r3a"));
    }

    @Test
    public void remoteOptOutHoldsBackAnalytics() throws Exception
    {
        Received.setting("engage_config.opt_out", "true");
        start("app-rules-3b", false);
        long end = System.currentTimeMillis() + 15000;
        while (ServiceLocator.getPrivacyManager().isEnabled() && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
        }
        long optedOut = Received.mark();
        InLocoEngagement.decodeReceivedMessage(context, payload("r3b"));
        assertNotNull(Received.await(TRACK_HOST, "/received/r3b", optedOut));
        assertTrue(noneWith(ANALYTICS_HOST, ANALYTICS_PATH, optedOut, "r3b"));
    }

    @Test
    public void eventsTheServerAllowsAreSentWithoutConsent() throws Exception
    {
        Received.setting("engage_config.engage_analytics_config.forced_events", "[\"push_notification_event\"]");
        start("app-rules-3c", true);
        awaitTrue(() -> !ServiceLocator.getConfigSource().getConfig().getForcedEvents().isEmpty());
        // The list is taken when consent turns data collection on, and kept when it is withdrawn.
        InLocoEngagement.givePrivacyConsent(context, true);
        awaitTrue(() -> ServiceLocator.getPrivacyManager().isEnabled());
        InLocoEngagement.givePrivacyConsent(context, false);
        awaitTrue(() -> !ServiceLocator.getPrivacyManager().isEnabled());
        long since = Received.mark();

        InLocoEngagement.decodeReceivedMessage(context, payload("r3c"));
        awaitBody(ANALYTICS_HOST, ANALYTICS_PATH, since, "\"push_id\":\"r3c\"");
    }

    @Test
    public void badPayloadsAreRefusedWithoutReporting() throws Exception
    {
        start("app-rules-4", false);
        long since = Received.mark();

        assertNull(InLocoEngagement.decodeReceivedMessage(context, "{\"id\":\"r4a\"}"));
        assertNull(InLocoEngagement.decodeReceivedMessage(context, payload("r4b").replace("Title r4b", "")));
        assertNull(InLocoEngagement.decodeReceivedMessage(context, "not json"));
        assertNull(InLocoEngagement.decodeReceivedMessage(context,
                Collections.singletonMap("other_key", payload("r4c"))));
        assertTrue(noneWith(TRACK_HOST, null, since, "timestamp"));
    }

    @Test
    public void aFailedConfigFetchIsRetriedAfterTheStoredBackoff() throws Exception
    {
        context = EngageTestSupport.freshProcess();
        EngageSdkConfigStore stored = new EngageSdkConfigStore(context);
        stored.backoffInterval = 30 * 60 * 1000L;
        stored.save(context);
        RequestApi offline = (RequestApi) Proxy.newProxyInstance(RequestApi.class.getClassLoader(),
                new Class<?>[]{RequestApi.class}, (proxy, method, args) ->
                {
                    ((Callback<?>) args[0]).onError(new CommunicationException("offline"));
                    return null;
                });
        EngageConfigManager manager = new EngageConfigManager.EngageConfigManagerBuilder()
                .setContext(context).setRemoteSource(offline).build();
        CountDownLatch failed = new CountDownLatch(1);

        manager.fetchConfig(new Callback<byte[]>()
        {
            @Override public void onSuccess(byte[] data) {}
            @Override public void onError(CommunicationException e) { failed.countDown(); }
        });
        assertTrue(failed.await(10, TimeUnit.SECONDS));
        assertEquals(30 * 60 * 1000L, manager.fetcher.getInterval());
        manager.reset();
    }

    private static void awaitTrue(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
