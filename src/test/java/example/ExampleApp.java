/*
 * Starts ExampleActivity under Robolectric and prints, SDK by SDK, whether the expected outcome
 * showed up, reading the requests that a local recording server saved through Received. Every
 * check polls with runUntil, which idles the main looper and sleeps between tries. A missing
 * outcome therefore prints a "NOT" line after 20 s, and the test fails only on an exception. All
 * reads share one since mark taken before the activity exists. printAds must show and close both
 * fullscreen ads before printMediation runs, because watchAd takes whichever activity was started
 * next.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.nornera.android.ads.FullscreenTestSupport;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.Received;

/**
 * Runs the example app (ExampleActivity) under Robolectric against the stand-in server and prints
 * what each SDK sent it: `mvn -o -q test -Dtest=ExampleApp` (start the server first).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FullscreenTestSupport.PageLoadingWebView.class) // web pages finish loading, as the engine would
public class ExampleApp {

    @Test
    public void run() throws Exception {
        // Taken before the activity is built, so every request from this run counts and files from
        // earlier runs are ignored.
        long since = Received.mark();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30)); // the device is up longer than a banner's refresh interval
        // setup() takes the activity through create, start, resume and visible, so all of
        // onCreate's SDK calls have been made when it returns.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        printTail(since);
        printLocation(since);
        printEngagement(since, activity);
        printAds(since, activity);
        printMediation(activity);
    }

    /** Tail SDK: the uploads of the example's account (as the stand-in decrypted them) and its error log. */
    private void printTail(long since) throws InterruptedException {
        // True once any /mobile upload since the mark has the account id in its query and the tag
        // in its body. Every collector request is printed either way.
        boolean tagged = runUntil(() -> Received.list("collector.example", "/mobile", since).stream()
                .anyMatch(r -> r.query.contains("accountID=" + ExampleActivity.TAIL_ACCOUNT_ID) && r.body.contains(ExampleActivity.TAIL_TAG)));
        System.out.println("== Tail SDK: " + (tagged ? "upload with the tag received" : "NO tagged upload received"));
        Received.list("collector.example", null, since).forEach(ExampleApp::print);
    }

    /** Location SDK: its config fetch and the analytics upload carrying the custom event. */
    private void printLocation(long since) throws InterruptedException {
        boolean tracked = runUntil(() -> Received.list("sdk-analytics.example", "/location/v2", since).stream()
                .anyMatch(r -> r.body.contains("example_purchase")));
        System.out.println("== Location SDK: " + (tracked ? "custom event uploaded" : "NO upload with the custom event"));
        Received.list("sdk.example", "/v3/location_config", since).forEach(ExampleApp::print);
        Received.list("sdk-analytics.example", "/location/v2", since).stream()
                .filter(r -> r.body.contains("example_purchase")).limit(1).forEach(ExampleApp::print);
    }

    /** Engagement SDK: the decoded message, its notification, the push registrations and the message's trackers. */
    private void printEngagement(long since, ExampleActivity activity) throws InterruptedException {
        // Any notification posted to Robolectric's NotificationManager counts; its content is not
        // checked.
        boolean posted = runUntil(() -> !shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        System.out.println("== Engagement SDK: message " + (activity.pushMessage == null ? "NOT decoded"
                : "\"" + activity.pushMessage.getTitle() + "\" decoded") + ", notification " + (posted ? "posted" : "NOT posted"));
        // The result of this wait is dropped. After at most 20 s, the registrations are printed
        // whatever the list holds.
        runUntil(() -> Received.list("sdk.notify-service.example", "/v4/push/register", since).stream()
                .anyMatch(r -> r.body.contains("example-user")));
        Received.list("sdk.notify-service.example", "/v4/push/register", since).forEach(ExampleApp::print);
        // A hit on the impression path means the message's impression tracker fired. Every tracker
        // path ending in "/example-push" is then printed.
        runUntil(() -> !Received.list("track.example", "/impression/example-push", since).isEmpty());
        Received.list("track.example", null, since).stream().filter(r -> r.path.endsWith("/example-push"))
                .forEach(r -> System.out.println(r.method + " https://track.example" + r.path));
    }

    /**
     * Ads SDK: the native ad bound into the app's views; then the app shows the interstitial and the rewarded
     * ad, and the user watches each; last the ad requests of all the example's units (mediation's too).
     */
    private void printAds(long since, ExampleActivity activity) throws Exception {
        // Any non-empty title counts as bound. The printed title is whatever the received native
        // ad carried.
        boolean bound = runUntil(() -> activity.adsNativeTitle.getText().length() > 0);
        System.out.println("== Ads SDK: native ad " + (bound ? "bound, title \"" + activity.adsNativeTitle.getText() + "\"" : "NOT bound"));
        List<String> calls = activity.adCalls;
        // Waits for both fullscreen ads to report loaded. If this times out, show() is still
        // called.
        runUntil(() -> calls.contains("interstitial loaded") && calls.contains("rewarded ready"));
        activity.interstitial.show();
        watchAd(() -> calls.contains("interstitial shown"), () -> calls.contains("interstitial closed"));
        activity.rewardedAd.show();
        watchAd(() -> calls.contains("rewarded opened"), () -> calls.contains("rewarded closed"));
        System.out.println("interstitial and rewarded ad: " + calls);
        // Keeps requests with a query value starting "example-", which are this example's unit
        // ids, including the mediation ones.
        Received.list("adserver.example", "/api/v4/ad_for", since).stream().filter(r -> r.query.contains("=example-"))
                .forEach(r -> System.out.println(r.method + " " + r.path + "?" + r.query));
        Received.list("config.example", "/v3/ads_config", since).stream().filter(r -> r.query.contains(ExampleActivity.ADS_KEY))
                .forEach(r -> System.out.println(r.method + " " + r.path + "?" + r.query));
    }

    /** Mediation: once the adapters report their ads loaded, the host shows the rewarded video, then the interstitial. */
    private void printMediation(ExampleActivity activity) throws Exception {
        List<String> calls = activity.hostCalls;
        // Three onAdLoaded lines means the rewarded, banner and interstitial adapters have each
        // reported once. Only then are the rewarded video and the interstitial shown.
        runUntil(() -> calls.stream().filter(c -> c.endsWith(" onAdLoaded")).count() == 3);
        activity.mediationRewarded.showVideo();
        watchAd(() -> calls.contains("rewarded onVideoStarted"), () -> calls.contains("rewarded onAdClosed"));
        activity.mediationInterstitial.showInterstitial();
        watchAd(() -> calls.contains("interstitial onAdOpened"), () -> calls.contains("interstitial onAdClosed"));
        System.out.println("== Mediation adapters: the host's listeners got " + calls);
    }

    /** Starts the ad activity the SDK asked for, as the system would; its video plays to the end; the user presses back. */
    private static void watchAd(BooleanSupplier opened, BooleanSupplier closed) throws Exception {
        Intent[] intent = new Intent[1];
        // getNextStartedActivity hands out the next Intent passed to startActivity, and the
        // one-slot array lets the lambda return it. If none arrives within 20 s, the opened and
        // closed waits are skipped.
        if (runUntil(() -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)) {
            // The Intent's component names the ad activity class, which is built and set up with
            // that same Intent.
            Activity ad = Robolectric.buildActivity(Class.forName(intent[0].getComponent().getClassName()).asSubclass(Activity.class),
                    intent[0]).setup().get();
            runUntil(opened);
            for (VideoView video : FullscreenTestSupport.find(ad.getWindow().getDecorView(), VideoView.class)) {
                // Calling each VideoView's completion listener directly makes the video count as
                // played to the end.
                shadowOf(video).getOnCompletionListener().onCompletion(null);
            }
            // Pressing back should close the ad; the closed condition confirms it through the
            // listener's log.
            ad.onBackPressed();
            runUntil(closed);
        }
    }

    /** Lets the app's main thread and background tasks run until the condition holds (at most 20 s). */
    private static boolean runUntil(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds with a 50 ms sleep give the 20 s bound. idle() runs only the main-looper
        // tasks due now, and the real sleep gives background threads time.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after idle(), so even the first round sees work that was
            // already posted.
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static void print(Received.Request r) {
        String body = r.body.trim();
        System.out.println(r.method + " " + r.path + "?" + r.query);
        // Bodies longer than 300 characters are cut to their first 300 plus " ...", so a
        // 1,000-character body prints 300 characters.
        System.out.println("    " + (body.length() > 300 ? body.substring(0, 300) + " ..." : body));
    }
}
