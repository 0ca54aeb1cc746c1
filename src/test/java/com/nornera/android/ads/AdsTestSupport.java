/*
 * Prepares a Robolectric application for the ads tests and polls for results that arrive later.
 * register points the core context at the application, clears shared preferences, puts retryable
 * tasks in fast mode, and sets the key and consent on the options singleton. It then builds the
 * core and ads components, replaces any earlier registration in the service locator and fetches
 * the config. await runs the main looper in 20 ms slices until a wall-clock deadline, and
 * awaitBody uses it to scan the requests recorded by the shared stub server.
 */
package com.nornera.android.ads;

import android.content.Context;
import android.os.Looper;

import com.nornera.android.ads.private_.AdsComponentsImpl;
import com.nornera.android.ads.private_.AdsServiceLocator;
import com.nornera.android.ads.private_.AdsSdkPreferences;
import com.nornera.android.core.CoreContext;
import com.nornera.android.core.network.DefaultCoreComponent;
import com.nornera.android.core.network.DependencyProvider;
import com.nornera.android.core.network.SharedPrefsManager;
import com.nornera.android.core.util.RetryableTask;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.Received;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the ads tests: sets the app's options and registers the SDK's components for the test's
 * application the way the SDK's start does (the start itself runs once per process: AdsStartTest).
 */
public final class AdsTestSupport
{
    /**
     * The key that every register call puts on the options.
     */
    public static final String ADS_KEY = "ads-test-key";

    private AdsTestSupport()
    {
    }

    public static AdsComponentsImpl register(Context context)
    {
        CoreContext.setContext(context);
        SharedPrefsManager.clearInstance(context);
        RetryableTask.setFastMode(true);
        NorneRaOptions options = NorneRaOptions.getInstance(context).setAdsKey(ADS_KEY).givePrivacyConsent(true);
        // The core's critical-error config is taken from a fresh SDK preferences object built on
        // the same context.
        DefaultCoreComponent core = new DefaultCoreComponent.Builder()
                .setContext(context)
                .setConfig(new AdsSdkPreferences(context).buildAdsSdkConfig().getCriticalErrorConfig())
                .build();
        AdsComponentsImpl components = new AdsComponentsImpl(context, options, core);
        // A registration stays until reset: drop the one of an earlier test's application.
        DependencyProvider.reset();
        AdsServiceLocator.register(components);
        // The start fetches the config first; its answer is applied before the test goes on.
        components.getAdsConfigManager().fetchConfig(null);
        return components;
    }

    /** The first request to host+path since the mark whose body holds every part (other helpers share the server). */
    public static Received.Request awaitBody(final String host, final String path, final long since, final String... parts) throws Exception
    {
        // A one-element array lets the anonymous Callable hand out its match. The array is only
        // read after await returns, which means the condition held, because fail throws.
        final Received.Request[] found = new Received.Request[1];
        await(host + path + " with " + java.util.Arrays.toString(parts), 15000, new Callable<Boolean>()
        {
            @Override
            public Boolean call()
            {
                // Only requests made since the caller's mark are scanned, so traffic from earlier
                // tests or other helpers on the same server is skipped.
                for (Received.Request request : Received.list(host, path, since))
                {
                    // This starts true, so an empty parts array accepts the first request since
                    // the mark.
                    boolean all = true;
                    for (String part : parts)
                    {
                        // Body and query are joined into one string, so a part may match in either
                        // of them.
                        all &= (request.body + request.query).contains(part);
                    }
                    if (all)
                    {
                        found[0] = request;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Runs the main looper until the condition holds (background work goes on meanwhile). */
    public static void await(String what, long timeoutMs, Callable<Boolean> condition) throws Exception
    {
        // The deadline uses wall-clock time. A 15000 ms timeout gives at most about 15000 / 40 =
        // 375 rounds of 20 ms idling plus 20 ms sleep, and fewer rounds when idling takes longer.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end)
        {
            // The main looper's clock moves on with real time, so its delayed work runs too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is checked after idling, so main-thread work posted during the last
            // slice has already run when it is read.
            if (condition.call())
            {
                return;
            }
            // The sleep gives background threads real time between checks.
            Thread.sleep(20);
        }
        // fail throws AssertionError, so a caller never gets past await unless the condition held.
        fail("Timed out waiting for " + what);
    }
}
