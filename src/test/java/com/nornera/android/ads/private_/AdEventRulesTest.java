/*
 * Tests of AdEventTracker and AdsConfigHandler, both taken from the one AdsComponentsImpl that
 * setUp registers. Each test drives the tracker with NativeAd objects made by ad(). It then checks
 * either the requests that Received recorded after the mark taken in setUp, or the rows in the
 * SQLite event queue read through queued(). The mark also goes into each ad request id, so bodies
 * and rows left by other tests cannot match. Queue checks poll through AdsTestSupport.await,
 * because events reach the database after the tracker call returns.
 */
package com.nornera.android.ads.private_;

import android.app.Application;

import com.nornera.android.ads.AdsTestSupport;
import com.nornera.android.ads.models.NativeAd;
import com.nornera.android.core.network.ConfigProvider;
import com.nornera.android.core.network.EventEntry;
import com.nornera.android.core.network.SqliteEventQueue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.Received;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the ads events: the config's real-time events are sent at once while the others
 * wait for the next upload; the advertising id goes only with the user's consent, and withdrawing
 * consent removes it from what was queued; the config's opt-out stops the events.
 */
@RunWith(RobolectricTestRunner.class)
public class AdEventRulesTest
{
    private AdsComponentsImpl components;
    private AdEventTracker tracker;
    private AdsConfigHandler config;
    /**
     * Received's mark from setUp: request lists are taken from this point on, and the value makes
     * this test's ad request ids unique.
     */
    private long since;

    @Before
    public void setUp()
    {

        Application app = RuntimeEnvironment.getApplication();
        components = AdsTestSupport.register(app);
        // The casts expect register to give these implementation classes; queued() reaches the
        // tracker's eventManager field, which this test can only see from the same package.
        tracker = (AdEventTracker) components.getAdEventListener();
        config = (AdsConfigHandler) components.getAdsConfigManager();
        since = Received.mark();
    }

    private NativeAd ad(String requestId) throws Exception
    {
        // Only a campaign id and a title are set; the request id set below is what both the body
        // and the queue checks look for.
        NativeAd ad = new NativeAd(new JSONObject().put("campaign_id", "c").put("title", "t"));
        ad.setAdRequestId(requestId);
        return ad;
    }

    /** The queued events of the type (the database is read off the main thread). */
    private List<EventEntry> queued(final String eventType) throws Exception
    {
        // Filled by the reader thread; reading it only after join() is what makes its contents
        // visible to the test thread.
        final List<EventEntry> found = new ArrayList<>();
        Thread reader = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The cast expects the event manager's storage to be a SqliteEventQueue; rows of
                // any other event type are skipped.
                for (EventEntry entry : ((SqliteEventQueue) tracker.eventManager.storage).getEvents(true))
                {
                    if (eventType.equals(entry.getEventType()))
                    {
                        found.add(entry);
                    }
                }
            }
        });
        reader.start();
        // Blocks until the whole read is done, so the caller never sees a partial list.
        reader.join();
        return found;
    }

    @Test
    public void realTimeEventsAreSentAtOnceAndTheOthersAreQueued() throws Exception
    {
        // Only click is real-time in this config, so page_load must wait for an upload.
        config.applyConfig("{\"analytics_config\":{\"real_time_events\":[\"click\"]}}".getBytes(), null);
        String id = "rules-" + since;

        tracker.onClick(ad(id), 1000L);
        tracker.onPageLoad(ad(id), 2000L);

        // Waits for one body that holds both the click event type and this test's id.
        AdsTestSupport.awaitBody("analytics.example", "/ads/v2", since, "\"event_type\":\"click\"", id);
        AdsTestSupport.await("the queued page_load", 5000, new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception
            {
                return queued("page_load").size() == 1;
            }
        });
        // Runs after the click has arrived and page_load has been queued: no request since the
        // mark may carry page_load with this id.
        for (Received.Request request : Received.list("analytics.example", "/ads/v2", since))
        {
            assertFalse(request.body.contains("page_load") && request.body.contains(id));
        }
    }

    @Test
    public void theAdvertisingIdGoesOnlyWithConsentAndWithdrawingConsentRemovesItFromTheQueue() throws Exception
    {
        // The same consent store the tracker reads, so changing it here changes what the tracker
        // does.
        ConfigProvider consent = AdsServiceLocator.getPrivacyConsentStore();
        Map<String, Serializable> event = new HashMap<>();
        // In the default consent state, filling the fields adds mad_id.
        tracker.fillEventFields(event, "s", 1L);
        assertTrue(event.containsKey("mad_id"));
        // Queued while consent still holds, so that withdrawing it later can be seen to strip
        // mad_id from a row that already exists.
        tracker.onPageLoad(ad("consent-" + since), 10L);
        AdsTestSupport.await("the queued event", 5000, new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception
            {
                return queued("page_load").size() == 1;
            }
        });

        // Consent is required and no longer given.
        consent.setConsentRequired(true);
        consent.setLocalOptOut(true, true);

        // Cleared so that mad_id from the first fill cannot remain in the map.
        event.clear();
        tracker.fillEventFields(event, "s", 1L);
        assertFalse(event.containsKey("mad_id"));
        AdsTestSupport.await("the queued event without mad_id", 5000, new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception
            {
                List<EventEntry> events = queued("page_load");
                // The row must still be there, as a single row; only its mad_id is gone.
                return events.size() == 1 && !events.get(0).getEventValues().containsKey("mad_id");
            }
        });
    }

    @Test
    public void theConfigsOptOutStopsTheEvents() throws Exception
    {
        ConfigProvider consent = AdsServiceLocator.getPrivacyConsentStore();
        // Precondition: events are on before the config arrives.
        assertTrue(consent.isEnabled());

        // The opt_out flag in the config is applied to the shared consent store as a remote
        // opt-out.
        config.applyConfig("{\"opt_out\":true}".getBytes(), null);

        assertTrue(consent.isRemoteOptOut());
        assertFalse(consent.isEnabled());
        tracker.onPageLoad(ad("optout-" + since), 10L);
        // There is nothing to wait for when checking that no event appears, so the test waits a
        // fixed second before reading the queue.
        Thread.sleep(1000);
        assertTrue(queued("page_load").isEmpty());
    }
}
