/*
 * Helpers shared by the engagement tests. freshProcess clears the SDK's static state by
 * reflection; options and init configure and start the SDK; payload builds push JSON; awaitBody
 * and noneWith search the requests that Received recorded after a mark. A test calls freshProcess
 * first, then init, then takes Received.mark just before the call under test and passes that mark
 * to the wait helpers, so only later requests count.
 */
package com.nornera.android.engagement;

import android.content.Context;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.SdkConfig;
import com.nornera.android.core.SdkStage;
import com.nornera.android.core.network.DependencyProvider;
import com.nornera.android.core.network.SharedPrefsManager;
import com.nornera.android.core.schedulers.alarm.AlarmScheduler;
import com.nornera.android.engagement.private_.EngageStages;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stubs.Received;

/**
 * Shared set-up of the engagement tests: the SDK keeps its state in statics (stages, options, the
 * preferences singleton) as it does for the life of an app process, so each test starts it afresh
 * on its own Application, as a new process would.
 */
final class EngageTestSupport
{
    /**
     * Hosts and paths of the register, analytics and tracker requests, matched against what
     * Received records.
     */
    static final String REGISTER_HOST = "sdk.notify-service.example";
    static final String REGISTER_PATH = "/v4/push/register";
    static final String ANALYTICS_HOST = "sdk-analytics.notify-service.example";
    static final String ANALYTICS_PATH = "/engage/v2";
    static final String TRACK_HOST = "track.example";
    /** The key ServiceLocator registers the engagement components under. */
    private static final String COMPONENT_KEY = "0AKH55ISKD:358S0FANAZ";

    private EngageTestSupport()
    {
    }

    /** Forgets the previous test's SDK process state and returns this test's Application. */
    static Context freshProcess() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        // The engage stage list is copied before the three core log-level stages are added, so the
        // SDK's own list is left unchanged.
        List<SdkStage<?>> stages = new java.util.ArrayList<SdkStage<?>>(EngageStages.allStages);
        stages.addAll(Arrays.asList(SdkConfig.LogLevels.mainStage, SdkConfig.LogLevels.errorUploadStage,
                SdkConfig.LogLevels.sdkStage));
        // Every stage is put back to not initialized and enabled, the state it has before any init
        // in a new process.
        for (SdkStage<?> stage : stages)
        {
            set(SdkStage.class, stage, "initialized", false);
            set(SdkStage.class, stage, "enabled", true);
        }
        set(SharedPrefsManager.class, null, "instance", null);
        // Drops the engagement components registered under COMPONENT_KEY, so they must be
        // registered again by the next init.
        DependencyProvider.unregister(COMPONENT_KEY);
        ((AtomicReference<?>) get(AlarmScheduler.class, "instance")).set(null);
        // Only after the statics are cleared is the core Context pointed at this test's
        // Application and the stored options reset for it.
        CoreContext.setContext(context);
        InLocoEngagementOptions.reset(context);
        return context;
    }

    /** Options of an app in development mode, so every engage event is sent at once. */
    static InLocoEngagementOptions options(Context context, String appId)
    {
        // The setters change the shared options instance, which init later receives.
        InLocoEngagementOptions options = InLocoEngagementOptions.getInstance(context);
        options.setApplicationId(appId);
        options.setLogEnabled(true);
        options.setLocationTrackingEnabled(false);
        // This device's own development id is listed, so it counts as a development device.
        options.setDevelopmentDevices(com.nornera.android.core.profile.Device.getDevelopmentDeviceId(context));
        return options;
    }

    /** Starts the SDK as an app does, with consent required or not. */
    static void init(Context context, String appId, boolean consentRequired)
    {
        InLocoEngagementOptions options = options(context, appId);
        // The consent flag is set on the options before init, so the SDK starts either waiting for
        // consent or not.
        options.setRequiresUserPrivacyConsent(consentRequired);
        InLocoEngagement.init(context, options);
    }

    /** A push payload whose trackers and images point at the stand-in server. */
    static String payload(String id)
    {
        // The id goes into the title, the message, the action and every tracker and image URL, so
        // each test can find its own requests by id. The {width} and {height} placeholders are
        // left for the SDK to fill; InLocoEngagementTest expects 44 for the icon.
        return "{\"id\":\"" + id + "\",\"content\":{\"title\":\"Title " + id + "\",\"message\":\"Message " + id + "\","
                + "\"icon_url\":\"https://images.example/icon.png?width={width}&height={height}&id=" + id + "\","
                + "\"image_url\":\"https://images.example/image.png?width={width}&height={height}&id=" + id + "\"},"
                + "\"actions\":{\"main_action\":[\"https://example.example/" + id + "\"]},"
                + "\"trackers\":{\"received_urls\":[\"https://track.example/received/" + id + "\"],"
                + "\"impression_urls\":[\"https://track.example/impression/" + id + "\"],"
                + "\"engaged_urls\":[\"https://track.example/engaged/" + id + "\"]}}";
    }

    /** Waits for a request to host/path since the mark whose body holds every given text. */
    static Received.Request awaitBody(String host, String path, long since, String... texts)
            throws InterruptedException
    {
        // Polls every 100 ms for up to 15 s. Each pass rechecks all requests since the mark, so a
        // match that arrived before the first pass still counts.
        long end = System.currentTimeMillis() + 15000;
        do
        {
            for (Received.Request request : Received.list(host, path, since))
            {
                boolean all = true;
                for (String text : texts)
                {
                    // A request matches only if its body holds every text; with no texts given,
                    // the first request to host and path matches.
                    all &= request.body.contains(text);
                }
                if (all)
                {
                    return request;
                }
            }
            Thread.sleep(100);
        }
        while (System.currentTimeMillis() < end);
        // The failure message gives how many requests did reach host and path, to tell no request
        // apart from a body that did not match.
        throw new AssertionError("no request to " + host + path + " with " + Arrays.toString(texts)
                + "; got " + Received.list(host, path, since).size());
    }

    /** True when no request to host/path since the mark holds the text, after a short wait. */
    static boolean noneWith(String host, String path, long since, String text) throws InterruptedException
    {
        // A fixed 1.5 s wait gives asynchronous sends time to arrive. A request later than that is
        // not seen, so true only means none arrived within the wait.
        Thread.sleep(1500);
        for (Received.Request request : Received.list(host, path, since))
        {
            if (request.body.contains(text))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads a static field, private or not; setAccessible lifts the access check.
     */
    private static Object get(Class<?> type, String name) throws Exception
    {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Writes the field on target, or the static field when target is null, as done for
     * SharedPrefsManager.instance.
     */
    private static void set(Class<?> type, Object target, String name, Object value) throws Exception
    {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
