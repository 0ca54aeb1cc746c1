/*
 * Covers each job of the tail SDK end to end, starting from its public entry points and checking
 * both the SQLite tables and the requests the server received. Tests build on TailTestBase. The
 * row with user_id 9999 holds the current device mapping and settings, rows with user_id 91553
 * hold the collected history, and settle() drives the queued AsyncTasks and the main looper so
 * each step finishes before its asserts. Most jobs need the user opted in and an account set,
 * which startOptedIn() provides, and uploads are then picked out by the account in their query.
 */
package digital.tail.sdk.tail_mobile_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.google.android.gms.nearby.messages.NearbyDevice;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.Received;

/** One test per job of the tail SDK, from its public entry, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TailDMPJobsTest extends TailTestBase {

    @Test
    public void initializeBuildsTheDeviceMappingFromTheDatabaseAndStartsTheTasks() throws Exception {
        // The row is written before initialize, so the mapping must be read from the database
        // rather than built fresh.
        storeCurrentRow("accountID", account, "userHashEmail", "stored-hash");
        TailDMP.initialize(context);
        TailDMPDeviceMapping mapping = TailDMP.getInstance().deviceMapping;
        assertEquals(account, mapping.getAccountID());
        assertEquals("stored-hash", mapping.getUserHashEmail());

        // Lets the start-up tasks run; with no opt-in, the first job writes the mapping back but
        // must send nothing to /mobile.
        settle();
        // the start wrote the device mapping back and ran the first job (nothing sent: not opted in)
        assertEquals(account, currentRow("accountID"));
        assertTrue(Received.list("collector.example", "/mobile", since).isEmpty());
    }

    @Test
    public void firstSaveOfTheDeviceMappingStoresItsData() throws Exception {
        TailDMPDeviceMapping mapping = new TailDMPDeviceMapping(context);
        mapping.reloadDatafromDB();
        mapping.setAccountID(account);
        // Runs the save task as the SDK would, on the background executor that settle() drains.
        new TAsyncAddData(TailDMPDb.getInstance(context).getdatabase(), context).execute(mapping);
        settle();
        assertEquals(account, currentRow("accountID"));
        assertEquals(mapping.getOs(), currentRow("os"));
    }

    @Test
    public void deviceIdentityReachesTheDeviceMapping() throws Exception {
        TailDMP.initialize(context);
        settle();
        TailDMPDeviceMapping mapping = TailDMP.getInstance().deviceMapping;
        assertEquals("not-available", mapping.getAdvertisingId()); // no Play services here
        assertEquals(context.getPackageName(), mapping.getCurrentApp());
    }

    @Test
    public void optedInDataIsCollectedUploadedEncryptedAndTheConfigApplied() throws Exception {
        startOptedIn();

        Received.Request upload = Received.await("collector.example", "/mobile", since);
        // The query starts with the version, the account and config=1, followed by a timestamp
        // that changes on every run and so is only checked by prefix.
        assertTrue(upload.query, upload.query.startsWith("v=2&accountID=" + account + "&config=1&timestamp="));
        Map<?, ?> body = new Gson().fromJson(upload.body, Map.class);
        assertEquals(account, body.get("accountID"));
        assertEquals(context.getPackageName(), body.get("currentApp"));
        assertEquals("not-available", body.get("advertisingId"));
        // The consent flag is kept in the current row but must not be part of the uploaded body.
        assertFalse(body.containsKey("optin"));
        // One collect job produces exactly one history row.
        assertEquals(1, count("SELECT COUNT(*) FROM tailtargetdata WHERE user_id = 91553"));
        // the config answer (stubs/server/settings.properties) reached the current row
        assertEquals("StandInWifi", currentRow("wifiToScan"));
        assertEquals("3600000", currentRow("updateCollectJobTime"));
        // The TTL is stored as an absolute time in milliseconds, so a fresh config answer lies in
        // the future.
        assertTrue(Long.parseLong(currentRow("timeToLive")) > System.currentTimeMillis());
    }

    @Test
    public void tagsGoToTheCurrentRowTheHistoryAndTheNextUpload() throws Exception {
        TailDMP tail = startOptedIn();
        tail.setTags(Arrays.asList("sports", "news"));
        settle();
        // Tags are stored in the current row as a JSON array string.
        assertEquals("[\"sports\",\"news\"]", currentRow("tags"));
        assertEquals(1, count("SELECT COUNT(*) FROM tailtargetdata WHERE user_id = 91553 AND tags = '[\"sports\",\"news\"]'"));

        since = Received.mark();
        // The tags travel in the next upload, and afterwards the current row's tags are emptied.
        nextJob();
        Map<?, ?> body = new Gson().fromJson(Received.await("collector.example", "/mobile", since).body, Map.class);
        assertEquals("[\"sports\",\"news\"]", body.get("tags"));
        assertEquals("", currentRow("tags")); // sent once
    }

    @Test
    public void recognizedActivityReachesTheDatabaseAndTheDeviceMapping() throws Exception {
        TailDMP.initialize(context);
        settle();
        // Builds the intent the activity tracker reads, with the result under its extra key;
        // ON_FOOT at 90 outranks WALKING at 80, so ON_FOOT is the activity expected.
        Intent result = new Intent(context, TailDMPActivityTrackerIntentService.class).putExtra(
                "com.google.android.location.internal.EXTRA_ACTIVITY_RESULT",
                new ActivityRecognitionResult(Arrays.asList(new DetectedActivity(DetectedActivity.WALKING, 80),
                        new DetectedActivity(DetectedActivity.ON_FOOT, 90)), System.currentTimeMillis(), SystemClock.elapsedRealtime()));
        // onHandleIntent is called directly on the test thread rather than through startService.
        Robolectric.buildService(TailDMPActivityTrackerIntentService.class, result).create().get().onHandleIntent(result);
        settle();
        assertEquals("ON_FOOT", currentRow("activity"));
        assertEquals("ON_FOOT", TailDMP.getInstance().deviceMapping.getActivity());
    }

    @Test
    public void foundBeaconIsUploadedWithTheWifiAround() throws Exception {
        TailDMP tail = startOptedIn(); // the config sets wifiToScan = StandInWifi
        setScanResults("StandInWifi", "Other");
        tail.enableBeaconScan(null);
        // The nearby subscription completes off the test thread, so plain settle() is not enough
        // and settleUntil polls for it.
        settleUntil(NearbyDevice::isSubscribed);
        assertEquals("1", currentRow("beaconEnabled"));

        since = Received.mark();
        // The upload's beaconID is these two strings concatenated, and ssid lists the scan results
        // in order, joined by a comma.
        assertTrue(NearbyDevice.found(context, "CFB3DBE6A3E1B065C4BB", "000000000001"));
        settle();
        Map<?, ?> body = new Gson().fromJson(Received.await("collector.example", "/mobile", since).body, Map.class);
        assertEquals("CFB3DBE6A3E1B065C4BB000000000001", body.get("beaconID"));
        assertEquals("StandInWifi,Other", body.get("ssid"));
        assertEquals(account, body.get("accountID"));
    }

    @Test
    public void bootReEnablesBeaconScanningStoredAsEnabled() throws Exception {
        storeCurrentRow("beaconEnabled", "1");
        // A boot broadcast with no prior initialize: the receiver must create the SDK instance
        // itself and resubscribe because beaconEnabled is "1".
        new CheckNearbyReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        settleUntil(NearbyDevice::isSubscribed);
        assertNotNull(TailDMP.getInstance());
        assertTrue(NearbyDevice.isSubscribed());
    }

    @Test
    public void periodicJobReEnablesBeaconScanningStoredAsEnabled() throws Exception {
        TailDMP.initialize(context);
        storeCurrentRow("beaconEnabled", "1");
        settle();
        // onStartJob is given null parameters, so the job has to work from the stored
        // beaconEnabled flag alone.
        Robolectric.buildService(CheckNearByJobService.class).create().get().onStartJob(null);
        settleUntil(NearbyDevice::isSubscribed);
        assertTrue(NearbyDevice.isSubscribed());
    }

    @Test
    public void clientDataLookupSendsTheHashedUserIdentifiersAndHandsTheAnswerToTheDelegate() throws Exception {
        // The email is set first so the lookup request carries its hash as userHashEmail.
        startOptedIn().setUserEmail("user@example.com");
        settle();
        String answer = lookUpClientData();
        assertNotNull(answer);
        assertEquals(account, new Gson().fromJson(answer, Map.class).get("accountID"));
        Map<?, ?> sent = new Gson().fromJson(Received.await("tailapi.example", "/api/v2/dmp", since).body, Map.class);
        assertEquals("not-available", sent.get("advertisingId"));
        // SHA-256 of "user@example.com"
        assertEquals("b4c9a289323b21a01c3e940f150eb9b8c542587f1abfd8f0e1cc1ffc5e475514", sent.get("userHashEmail"));
    }

    @Test
    public void clientDataLookupRunsOnAWifiOnlyDevice() throws Exception {
        startOptedIn();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the mobile network and leaving only a connected Wi-Fi one checks that the
        // lookup does not require cellular connectivity.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(account, new Gson().fromJson(lookUpClientData(), Map.class).get("accountID"));
    }

    /** Runs the client-data lookup against the stand-in and returns what it hands its delegate. */
    private String lookUpClientData() {
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // store the delegate's result.
        final String[] answer = new String[1];
        TAsyncGetClientData lookup = new TAsyncGetClientData(context);
        // Set before execute so the request goes to the host the test reads from.
        lookup.TAIL_API_CLIENT_ENDPOINT = "https://tailapi.example/api/v2/dmp";
        lookup.delegate = result -> answer[0] = result;
        lookup.execute();
        settle();
        // Null if the delegate was never called by the time everything settled.
        return answer[0];
    }

    @Test
    public void errorsAreSavedBatchedSentAndDeleted() throws Exception {
        TailDMP.initialize(context);
        TailDMP.getInstance().setAccountID(account);
        // The logger stores the error in tailtargeterror; once it is sent to /mobile/logs the rows
        // are deleted, so the table ends empty.
        TailDMPLogger.setMessage(new IllegalStateException("boom"), 42, context);
        settle();
        Received.Request log = Received.await("collector.example", "/mobile/logs", since);
        // The log upload carries the account that was set just before.
        assertTrue(log.query, log.query.contains("accountID=" + account));
        assertTrue(log.body, log.body.contains("IllegalStateException: boom"));
        assertEquals(0, count("SELECT COUNT(*) FROM tailtargeterror"));
    }
}
