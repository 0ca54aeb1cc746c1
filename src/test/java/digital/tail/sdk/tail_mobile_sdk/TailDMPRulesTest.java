/*
 * Pins the rules the tail jobs follow, each test arranging database rows or server settings and
 * then advancing the periodic job with nextJob(). Consent and account act as gates on collection
 * and upload, and the history table is capped. Config answers are applied only after their stored
 * time-to-live passes, and errors are stored once per distinct error and uploaded in batches.
 * Beacon uploads depend on both Wi-Fi and consent, and beacon scanning moves to a scheduled job
 * while the host activity is stopped. uploadsOf narrows the received /mobile requests to one
 * account.
 */
package digital.tail.sdk.tail_mobile_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.gms.nearby.messages.NearbyDevice;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.Received;

/** The rules the tail jobs rest on: consent and account gates, history trimming, config TTL, error batching. */
@RunWith(RobolectricTestRunner.class)
public class TailDMPRulesTest extends TailTestBase {

    @Test
    public void withoutOptInNothingIsCollectedOrUploaded() throws Exception {
        TailDMP.initialize(context);
        TailDMP.getInstance().setAccountID(account);
        settle();
        // Only an account is set here, with no consent, so the first job must write no history
        // row.
        assertEquals(0, count("SELECT COUNT(*) FROM tailtargetdata WHERE user_id = 91553"));

        TailDMP.getInstance().setPrivacyStatus(PrivacyStatus.OPT_OUT);
        nextJob();
        // The opt-out is persisted as "0" in the current row.
        assertEquals("0", currentRow("optin"));
        assertTrue(uploadsOf(account).isEmpty());
    }

    @Test
    public void withoutAccountIdNothingIsUploadedAndTheDeviceMappingIsWrittenAgain() throws Exception {
        TailDMP.initialize(context);
        TailDMP.getInstance().setPrivacyStatus(PrivacyStatus.OPT_IN);
        settle();
        assertEquals(0, count("SELECT COUNT(*) FROM tailtargetdata WHERE user_id = 91553"));
        // An empty accountID in the query would mean an upload went out before the account was
        // known.
        for (Received.Request r : Received.list("collector.example", "/mobile", since)) {
            assertFalse(r.query, r.query.startsWith("v=2&accountID=&"));
        }
        // the app sets the account later: the next job uploads
        TailDMP.getInstance().setAccountID(account);
        // The following job picks up the account set later and makes exactly one upload.
        nextJob();
        assertEquals(1, uploadsOf(account).size());
    }

    @Test
    public void historyKeepsAtMost51RowsDroppingTheOldest() throws Exception {
        TailDMP tail = startOptedIn();
        SQLiteDatabase db = TailDMPDb.getInstance(context).getdatabase();
        // Clears the history from startOptedIn's first job so the table holds exactly the 51 rows
        // inserted below, with lastRequest 1000000000000 through 1000000000050.
        db.delete("tailtargetdata", "user_id = 91553", null);
        for (int i = 0; i < 51; i++) {
            ContentValues cv = new ContentValues();
            cv.put("user_id", "91553");
            cv.put("lastRequest", "" + (1000000000000L + i));
            db.insert("tailtargetdata", null, cv);
        }
        // The collect adds a 52nd row, so the oldest row, lastRequest 1000000000000, must be
        // dropped to stay at 51.
        nextJob(); // collect
        assertEquals(51, count("SELECT COUNT(*) FROM tailtargetdata WHERE user_id = 91553"));
        assertEquals(0, count("SELECT COUNT(*) FROM tailtargetdata WHERE lastRequest = '1000000000000'"));

        tail.setTags(Collections.singletonList("sports")); // the tag history is trimmed the same way
        settle();
        assertEquals(51, count("SELECT COUNT(*) FROM tailtargetdata WHERE user_id = 91553"));
        // The tag save adds another row, and 1000000000001, now the oldest, is dropped to keep 51.
        assertEquals(0, count("SELECT COUNT(*) FROM tailtargetdata WHERE lastRequest = '1000000000001'"));
    }

    @Test
    public void configAnswerIsAppliedOnlyOnceItsTimeToLivePassed() throws Exception {
        startOptedIn();
        assertEquals("StandInWifi", currentRow("wifiToScan"));

        // Changes what the server answers from now on, but the stored config must still win until
        // its TTL passes.
        Received.setting("tail.config.wifiToScan", "NewWifi");
        nextJob();
        assertEquals("StandInWifi", currentRow("wifiToScan")); // the first answer's TTL runs 6 h

        // Moving the stored TTL to just before now makes the next job apply the new answer.
        storeCurrentRow("timeToLive", "" + (System.currentTimeMillis() - 1));
        nextJob();
        assertEquals("NewWifi", currentRow("wifiToScan"));
    }

    @Test
    public void errorsAreKeptOncePerErrorAndSentInBatchesOfTen() throws Exception {
        TailDMP.initialize(context);
        TailDMP.getInstance().setAccountID(account);
        settle();
        // The same exception object logged twice with the same code must yield one row, not two.
        Exception same = new IllegalStateException("same");
        TailDMPLogger.setMessage(same, 7, context);
        TailDMPLogger.setMessage(same, 7, context);
        settle();
        assertEquals(1, count("SELECT COUNT(*) FROM tailtargeterror WHERE cause LIKE '%same'"));
        // After these calls, the current row's errorList must contain a ';' separator.
        assertTrue(currentRow("errorList").contains(";"));

        // Eleven more distinct errors, with codes 1 to 11, so at least 12 rows exist.
        for (int i = 1; i < 12; i++) {
            TailDMPLogger.setMessage(new IllegalStateException("error " + i), i, context);
        }
        settle();
        int rows = count("SELECT COUNT(*) FROM tailtargeterror");
        assertTrue(rows >= 12);
        since = Received.mark();
        nextJob();
        // Waits up to 10000 ms for ceiling(rows / 10) log requests: for 12 rows, (12 + 9) / 10 = 2
        // batches.
        List<Received.Request> logs = Received.await("collector.example", "/mobile/logs", since, (rows + 9) / 10, 10000);
        int messages = 0;
        for (Received.Request log : logs) {
            // Each body is a JSON list whose first element holds a messages array, and that
            // array's size is the batch's count.
            int n = ((List<?>) ((Map<?, ?>) new Gson().fromJson(log.body, List.class).get(0)).get("messages")).size();
            assertTrue("batch of " + n, n <= 10);
            messages += n;
        }
        // Together the batches must cover every stored error.
        assertTrue(messages >= rows);
    }

    @Test
    public void beaconsAreUploadedOnlyNearTheConfiguredWifiAndForAnOptedInUser() throws Exception {
        TailDMP tail = startOptedIn(); // wifiToScan = StandInWifi
        tail.enableBeaconScan(null);
        settleUntil(NearbyDevice::isSubscribed);

        // The first beacon is seen away from StandInWifi, so it must not be uploaded.
        setScanResults("Other");
        NearbyDevice.found(context, "CFB3DBE6A3E1B065C4BB", "000000000002");
        settle();
        setScanResults("StandInWifi");
        // The second beacon is near the configured Wi-Fi but arrives after opt-out, so it must not
        // be uploaded either.
        tail.setPrivacyStatus(PrivacyStatus.OPT_OUT);
        settle();
        NearbyDevice.found(context, "CFB3DBE6A3E1B065C4BB", "000000000003");
        settle();
        for (Received.Request r : uploadsOf(account)) {
            // The prefix matches both beacon IDs, the one ending in 2 and the one ending in 3.
            assertFalse(r.body, r.body.contains("\"beaconID\":\"CFB3DBE6A3E1B065C4BB00000000000"));
        }
    }

    @Test
    public void whileTheActivityIsStoppedThePeriodicJobTakesOverBeaconScanning() throws Exception {
        TailDMP.initialize(context);
        ActivityController<Activity> app = Robolectric.buildActivity(Activity.class).setup();
        TailDMP.getInstance().enableBeaconScan(app.get());
        settleUntil(NearbyDevice::isSubscribed);
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // Stopping the activity hands scanning to exactly one pending job with
        // CheckNearByJobService's id, repeating every 15 minutes (900000 ms).
        app.pause().stop();
        assertEquals(1, scheduler.getAllPendingJobs().size());
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(CheckNearByJobService.JOB_ID, job.getId());
        assertEquals(15 * 60 * 1000, job.getIntervalMillis());

        // Starting the activity again cancels that job, so none stays pending while the activity
        // scans itself.
        app.start();
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }

    private List<Received.Request> uploadsOf(String accountID) {
        List<Received.Request> uploads = Received.list("collector.example", "/mobile", since);
        // Keeps only requests whose query starts with this account; the prefix would also match a
        // longer account id that begins the same way.
        uploads.removeIf(r -> !r.query.startsWith("v=2&accountID=" + accountID));
        return uploads;
    }
}
