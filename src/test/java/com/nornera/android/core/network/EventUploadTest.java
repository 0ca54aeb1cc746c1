/*
 * Robolectric tests that drive a DataController, which stores events in a SQLite queue, serializes
 * them with shared general data and sends them through a signing requestor, then check what the
 * Received stub recorded for the test host and path. Every test builds its controller through
 * controller(), which also sets the queue field that queued() reads, so controller() must run
 * before any count is taken. Received.mark() is taken before each upload, so later awaits only
 * match requests made after that point. The tests cover one two-event batch, a mobile-data size
 * limit that holds events until Wi-Fi, and grouping under a request-size limit.
 */
package com.nornera.android.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nornera.android.core.CoreContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import stubs.Received;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Events queued in SQLite, batched, serialized and sent to the configured endpoint. */
@RunWith(RobolectricTestRunner.class)
public class EventUploadTest
{
    /** track.example answers any path with 200; this path keeps these uploads apart. */
    private static final String HOST = "track.example";
    private static final String PATH = "/core-net/events";

    private Context context;
    /**
     * Set by controller() and read by queued(); it is the same queue object the controller writes
     * to, so counts show what the controller has not yet sent.
     */
    private SqliteEventQueue queue;

    @Before
    public void setUp()
    {
        context = RuntimeEnvironment.getApplication();
        // The application context is registered with CoreContext and the preferences manager is
        // reset for it, so no preference state from an earlier test is reused.
        CoreContext.setContext(context);
        SharedPrefsManager.clearInstance(context);
    }

    /**
     * Changes the passed snapshot in place, setting its endpoint and controller id, so each test
     * passes a new snapshot carrying only its own limits.
     */
    private DataController controller(ConfigSnapshot config)
    {
        config.setService(Endpoint.post("https://" + HOST + PATH));
        config.setDataControllerId("core-net-events");
        // The handler only prints the stack trace, so a failure on a background thread shows in
        // the log but does not by itself fail the test.
        Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable)
            {
                throwable.printStackTrace();
            }
        };
        // The queue holds at most 100 entries and 1,000,000 bytes, far above what these tests
        // store, so the caps never drop an event here.
        queue = new SqliteEventQueue.Builder()
                .setMaxEntries(100)
                .setMaxBytes(1000000)
                .setDatabaseManager(new DatabaseManager(context, "core_net_events.db", null, config.getDatabaseVersion(), handler))
                .build();
        RecordSerializer serializer = new RecordSerializer();
        Map<String, Serializable> general = new HashMap<>();
        general.put("app_id", "core-net");
        // The app_id added here is expected later under general_data in every sent body.
        serializer.addGeneralData(general);
        // The signer's output is only checked for presence, as the x-request-signature header of
        // the first test.
        DataRequestor requestor = new DataRequestor.Builder()
                .setContext(context)
                .setErrorParser(new RequestConfig())
                .setSigner(new HeaderSigner(new PersistentTimeProvider(context)))
                .build();
        return new DataController.Builder()
                .setContext(context)
                .setConfig(config)
                .setStorage(queue)
                .setProcessor(serializer)
                .setRequestor(requestor)
                .setExceptionHandler(handler)
                .setPrivacy(new ConfigProvider(ConfigFactory.getInstance(context)))
                .build();
    }

    private static EventEntry event(String type)
    {
        Map<String, Serializable> values = new HashMap<>();
        values.put("event_type", type);
        // The type is stored both as the event_type value, which the tests read back from the
        // body, and as the entry's third argument.
        return new EventEntry(System.currentTimeMillis(), values, type);
    }

    /** The queue may only be read off the main thread, as the SDK does. */
    private int queued() throws Exception
    {
        // A new single-thread worker per call, shut down in finally so no thread lingers; get()
        // blocks until the count is back and rethrows a failure as an ExecutionException.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try
        {
            return worker.submit(new Callable<Integer>()
            {
                @Override
                public Integer call()
                {
                    return queue.getEvents(false).size();
                }
            }).get();
        }
        finally
        {
            worker.shutdown();
        }
    }

    @Test
    public void queuedEventsAreSentInOneBatchAndRemoved() throws Exception
    {
        long since = Received.mark();
        DataController controller = controller(new ConfigSnapshot());

        BlockingCallback<byte[]> stored = new BlockingCallback<>();
        // Passing false only stores the event, so the queue holds exactly one entry and nothing is
        // sent yet.
        controller.uploadRecord(event("first"), false, stored);
        assertNull(stored.await().error);
        assertEquals(1, queued());

        BlockingCallback<byte[]> sent = new BlockingCallback<>();
        // Passing true sends the queue, so this request carries both the stored first event and
        // this second one.
        controller.uploadRecord(event("second"), true, sent);
        assertNull(sent.await().error);

        // Only requests after the mark count, so an earlier test's uploads to the same path cannot
        // match.
        Received.Request request = Received.await(HOST, PATH, since);
        assertEquals("application/json", request.headers.get("content-type"));
        assertNotNull(request.headers.get("x-request-signature"));
        JSONObject body = new JSONObject(request.body);
        JSONArray records = body.getJSONArray("records");
        assertEquals(2, records.length());
        // Records keep the order they were queued in: first, then second.
        assertEquals("first", records.getJSONObject(0).getString("event_type"));
        assertEquals("second", records.getJSONObject(1).getString("event_type"));
        assertEquals("core-net", body.getJSONObject("general_data").getString("app_id"));
        // After a successful send both records are removed from the queue.
        assertEquals(0, queued());
    }

    @Test
    public void batchesTooBigForMobileDataWaitForWifi() throws Exception
    {
        long since = Received.mark();
        // A 10-byte mobile limit that any serialized batch exceeds, so every send on mobile data
        // fails.
        DataController controller = controller(new ConfigSnapshot.ConfigSnapshotBuilder().limitWwanSize(10).build());
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

        BlockingCallback<byte[]> onMobile = new BlockingCallback<>();
        controller.uploadRecord(event("big"), true, onMobile);
        // The pass reports a "too big" error and leaves the event queued rather than dropping it.
        assertTrue(onMobile.await().error.getMessage().contains("too big"));
        assertEquals(1, queued());
        // The pass reports its error before it ends, and an upload made while a pass runs sends nothing.
        AtomicBoolean sending = ReflectionHelpers.getField(controller, "sending");
        // Waits at most 100 rounds of 50 ms, about 5 s, for the flag to clear; if it never clears
        // the Wi-Fi upload below would send nothing and fail.
        for (int i = 0; i < 100 && sending.get(); i++)
        {
            Thread.sleep(50);
        }

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        BlockingCallback<byte[]> onWifi = new BlockingCallback<>();
        // On Wi-Fi the limit no longer applies, so this send carries the held event plus this one,
        // two records, and empties the queue.
        controller.uploadRecord(event("next"), true, onWifi);
        assertNull(onWifi.await().error);
        assertEquals(2, new JSONObject(Received.await(HOST, PATH, since).body).getJSONArray("records").length());
        assertEquals(0, queued());
    }

    @Test
    public void groupsStayWithinTheRequestSizeLimit()
    {
        // groupRecords works on the passed list directly, so nothing is queued or sent in this
        // test.
        DataController controller = controller(new ConfigSnapshot.ConfigSnapshotBuilder().maxRequestSize(100L).build());
        List<EventEntry> pending = Arrays.asList(
                new EventEntry(0L, null, "a", 1, 40),
                new EventEntry(0L, null, "b", 2, 50),
                new EventEntry(0L, null, "c", 3, 30));

        // Reading each entry's fourth argument as the id shown in the groups and its last as its
        // size: 40 + 50 = 90 fits within 100, but adding 30 would make 120, so entry 3 starts a
        // second group.
        assertEquals(Arrays.asList(Arrays.asList("1", "2"), Arrays.asList("3")), controller.groupRecords(pending));
    }
}
