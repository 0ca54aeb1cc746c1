/*
 * Helpers for tests that drive ad activities under Robolectric. They provide a WebView shadow that
 * reports page loads, take the next started activity and launch it, search a view tree for a
 * class, and keep a thread-safe callback log that can be waited on. They also install fake apps in
 * the package manager and drain the main looper. The waiting helpers delegate to
 * AdsTestSupport.await, so they also run main-looper work while they poll.
 */
package com.nornera.android.ads;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the fullscreen, click and action tests: the activity an SDK call started, views of a kind
 * in it, and the callbacks an ad reported (from any thread).
 */
public final class FullscreenTestSupport
{
    private FullscreenTestSupport()
    {
    }

    /** Robolectric's WebView renders nothing; this one finishes loading its markup as the engine would. */
    @Implements(WebView.class)
    public static class PageLoadingWebView extends ShadowWebView
    {
        @Implementation
        @Override
        protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl)
        {
            // The client callbacks fire before the shadow records the data, so code reacting to a
            // finished load runs inside this call, and getLastLoadDataWithBaseURL still returns
            // the markup afterwards.
            performSuccessfulPageLoadClientCallbacks();
            super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        }
    }

    /** The next activity the SDK started, as an Intent (waits up to 10 s). */
    public static Intent nextStartedIntent() throws Exception
    {
        final Intent[] intent = new Intent[1];
        AdsTestSupport.await("a started activity", 10000,
                () -> (intent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return intent[0];
    }

    /** Starts the activity of the intent as the system would, up to resumed. */
    public static Activity launch(Intent intent) throws Exception
    {
        assertNotNull(intent);
        // The class is loaded from the component name, so the intent must carry an explicit
        // component. setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> List<T> find(View root, Class<T> type)
    {
        // Depth-first pre-order: the root comes before its children, and children are visited in
        // index order. A matching view that is a ViewGroup is still searched for matches inside
        // it.
        List<T> found = new ArrayList<>();
        if (type.isInstance(root))
        {
            found.add((T) root);
        }
        if (root instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
            {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The callbacks an ad reported, in order. */
    public static class Calls
    {
        /**
         * The list is synchronized because ad callbacks may arrive on other threads while the test
         * polls it.
         */
        public final List<String> list = Collections.synchronizedList(new ArrayList<String>());

        public void add(String call)
        {
            list.add(call);
        }

        /**
         * The wait passes when the call appears anywhere in the log, not only as the last entry,
         * so an earlier identical entry also satisfies it.
         */
        public void await(final String call) throws Exception
        {
            // A fresh JVM's first ad request can take long on a busy machine.
            AdsTestSupport.await(call + " (got " + list + ")", 30000, () -> list.contains(call));
        }

        @Override public String toString() { return list.toString(); }
    }

    /** Installs an app whose activity takes the filter's intents (CATEGORY_DEFAULT added). */
    public static void installApp(String pkg, IntentFilter filter)
    {
        // The component is named pkg.Main. addActivityIfNotPresent leaves an activity already
        // installed as it is, but the filter is added again on every call.
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        // Implicit intents passed to startActivity need CATEGORY_DEFAULT to resolve. It is added
        // to the caller's own filter object, which changes that object.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    public static void idle()
    {
        // This runs only the tasks that are due now. Unlike await, it does not move the looper
        // clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
