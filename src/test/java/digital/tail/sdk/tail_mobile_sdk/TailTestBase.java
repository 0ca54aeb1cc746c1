/*
 * Gives each tail test a fresh SDK and deterministic threading. Before each test, the SDK and
 * database singletons and LocalBroadcastManager's cached instance are cleared, nearby state is
 * reset, and AsyncTasks are routed to a paused executor that runs only when settle() drains it.
 * Helpers read and write the current row (user_id 9999) of tailtargetdata, count rows with raw
 * SQL, advance the clock to the next periodic job and set Wi-Fi scan results.
 */
package digital.tail.sdk.tail_mobile_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.nearby.messages.NearbyDevice;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.Received;

/** Fresh SDK state per test; AsyncTasks run on the test thread when settle() is called. */
public abstract class TailTestBase {
    /**
     * Tasks queue here and run only from settle(), on the test thread.
     */
    protected final PausedExecutorService background = new PausedExecutorService();
    protected Context context;
    /**
     * nanoTime makes the account unique per test instance, so uploads can be told apart by
     * account.
     */
    protected final String account = "acc-" + System.nanoTime();
    protected long since;

    @Before
    public void resetTail() throws Exception {
        // Clearing the static singletons makes each test build a new SDK and reopen the database
        // instead of reusing the previous test's.
        TailDMP.instance = null;
        TailDMPDb.instance = null;
        // LocalBroadcastManager keeps its instance in a private static field; resetting it by
        // reflection drops receivers registered by the previous test.
        Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        lbm.set(null, null);
        NearbyDevice.reset();
        // This must come before any SDK call so every AsyncTask goes to the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(background);
        context = RuntimeEnvironment.getApplication();
        since = Received.mark();
        // Setting TAIL_LOG in the environment sends Robolectric's log output to stdout.
        if (System.getenv("TAIL_LOG") != null) org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @After
    public void clearServerSettings() {
        // Clears the server settings a test changed through Received.setting, so later tests start
        // from the defaults.
        Received.clearSettings();
    }

    /** Runs the queued background tasks and the main looper until neither has work left. */
    protected void settle() {
        // Looper work can queue new tasks and tasks can post to the looper, so the loop repeats
        // until no task is left queued.
        do {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.hasQueuedTasks());
    }

    /** Like settle, until the condition holds (work done on other threads, e.g. GoogleApiClient connects). */
    protected void settleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Tries up to 200 rounds of 20 ms, about 4 s, then stops without failing; the condition
        // itself is not asserted here.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            settle();
            Thread.sleep(20);
        }
        // One more settle for any work queued after the condition turned true.
        settle();
    }

    /** Runs the SDK's next periodic job (collect, upload, error log). */
    protected void nextJob() {
        settle();
        // Advances the main looper clock by the stored job interval in ms so the delayed periodic
        // post fires; this needs the current row with that column set, or parseLong throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(currentRow("updateCollectJobTime"))));
        settle();
    }

    /** A new SDK with the account set and the user opted in, after its first job ran. */
    protected TailDMP startOptedIn() throws Exception {
        TailDMP.initialize(context);
        TailDMP tail = TailDMP.getInstance();
        tail.setAccountID(account);
        tail.setPrivacyStatus(PrivacyStatus.OPT_IN);
        settle();
        return tail;
    }

    protected String currentRow(String column) {
        // Returns null when the current row is missing.
        Cursor c = TailDMPDb.getInstance(context).getdatabase().rawQuery("SELECT " + column + " FROM tailtargetdata WHERE user_id = 9999", null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    protected int count(String sql) {
        Cursor c = TailDMPDb.getInstance(context).getdatabase().rawQuery(sql, null);
        try {
            // Expects a one-row aggregate such as COUNT(*).
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    /** Writes columns of the current row, creating it when absent. */
    protected void storeCurrentRow(String... columnValuePairs) {
        ContentValues cv = new ContentValues();
        // Arguments alternate column and value; an odd count throws on the missing value.
        for (int i = 0; i < columnValuePairs.length; i += 2) {
            cv.put(columnValuePairs[i], columnValuePairs[i + 1]);
        }
        // update returns the number of rows changed, and 0 means the current row does not exist
        // yet, so it is inserted with user_id 9999.
        if (TailDMPDb.getInstance(context).getdatabase().update("tailtargetdata", cv, "user_id = 9999", null) == 0) {
            cv.put("user_id", "9999");
            TailDMPDb.getInstance(context).getdatabase().insert("tailtargetdata", null, cv);
        }
    }

    protected void setScanResults(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : ssids) {
            ScanResult r = new ScanResult();
            r.SSID = ssid;
            // Each result gets a distinct BSSID ending in its index, 0 for the first.
            r.BSSID = "00:11:22:33:44:5" + results.size();
            r.capabilities = "[WPA2-PSK-CCMP][ESS]";
            r.level = -50;
            r.frequency = 2412;
            results.add(r);
        }
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
    }
}
