package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.Received;

/**
 * Runs the example app (ExampleActivity) under Robolectric against the stand-in server and prints
 * what each SDK sent it: `mvn -o -q test -Dtest=ExampleApp` (start the server first).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() throws Exception {
        long since = Received.mark();
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        printTail(since);
        printAds(since, activity);
    }

    /** Tail SDK: the uploads of the example's account (as the stand-in decrypted them) and its error log. */
    private void printTail(long since) throws InterruptedException {
        boolean tagged = runUntil(() -> Received.list("collector.example", "/mobile", since).stream()
                .anyMatch(r -> r.query.contains("accountID=" + ExampleActivity.TAIL_ACCOUNT_ID) && r.body.contains(ExampleActivity.TAIL_TAG)));
        System.out.println("== Tail SDK: " + (tagged ? "upload with the tag received" : "NO tagged upload received"));
        print(Received.list("collector.example", null, since));
    }

    /** Ads SDK: the ad requests of the example's units, the native ad bound into the app's views, the tracking GETs. */
    private void printAds(long since, ExampleActivity activity) throws InterruptedException {
        boolean bound = runUntil(() -> activity.adsNativeTitle.getText().length() > 0);
        System.out.println("== Ads SDK: native ad " + (bound ? "bound, title \"" + activity.adsNativeTitle.getText() + "\"" : "NOT bound"));
        Received.list("adserver.example", "/api/v4/ad_for", since).stream()
                .filter(r -> r.query.contains("example-")).forEach(r -> System.out.println(r.method + " " + r.path + "?" + r.query));
        print(Received.list("config.example", "/v3/ads_config", since));
    }

    /** Lets the app's main thread and background tasks run until the condition holds (at most 20 s). */
    private static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static void print(List<Received.Request> requests) {
        for (Received.Request r : requests) {
            System.out.println(r.method + " " + r.path + "?" + r.query);
            System.out.println("    " + r.body.trim());
        }
    }
}
