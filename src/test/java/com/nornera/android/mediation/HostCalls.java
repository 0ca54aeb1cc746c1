/*
 * Plays the ads host for the mediation tests. newAdapter builds an adapter reflectively. listener
 * wraps this handler in a dynamic proxy of any listener interface, so every listener call lands in
 * invoke and is appended to calls. await, startedActivity and clickAd drive Robolectric's main
 * looper, activity starts and web view as the host and system would, and use calls for their
 * checks and failure messages.
 */
package com.nornera.android.mediation;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.reward.RewardItem;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ads host's side of the mediation tests: makes an adapter by class name as the host does, and
 * gives it a listener that records each call ("onAdLoaded", "onAdFailedToLoad 3",
 * "onRewarded coins 5", ...).
 */
final class HostCalls implements InvocationHandler
{
    /**
     * Synchronized so the proxy can record from any thread while await polls contains on the test
     * thread.
     */
    final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    static <T> T newAdapter(String className, Class<T> type) throws Exception
    {
        // Needs an accessible no-argument constructor. A missing class throws
        // ClassNotFoundException, and an adapter of the wrong type throws ClassCastException.
        return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
    }

    <T> T listener(Class<T> type)
    {
        // Every proxy made by one HostCalls shares this handler, so all its listeners record into
        // the same list.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
    {
        // Object methods reach the handler too. equals compares identity, the others get the
        // identity hash, and none of them is recorded.
        if (method.getDeclaringClass() == Object.class)
        {
            return method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
        }
        StringBuilder call = new StringBuilder(method.getName());
        // Starts at index 1 because the first argument of these listener methods is the adapter
        // itself; onAdFailedToLoad(adapter, 3) records "onAdFailedToLoad 3".
        for (int i = 1; args != null && i < args.length; i++)
        {
            // Any argument other than a RewardItem is appended through its toString.
            Object arg = args[i] instanceof RewardItem
                    ? ((RewardItem) args[i]).getType() + " " + ((RewardItem) args[i]).getAmount()
                    : args[i];
            call.append(' ').append(arg);
        }
        calls.add(call.toString());
        // The listener methods return void, so null is an acceptable result.
        return null;
    }

    /** Runs the main looper until the listener got the call (background work goes on meanwhile). */
    void await(String call) throws Exception
    {
        // System.currentTimeMillis is real time, so the 20 s limit holds however far the shadowed
        // clock moves.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end)
        {
            // Runs queued main-thread work before each check, so a call posted to the main looper
            // is recorded before the list is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (calls.contains(call))
            {
                return;
            }
            Thread.sleep(20);
        }
        fail("The host got no " + call + ", only " + calls);
    }

    /** The activity the adapter started, created as the system would (waits for the start). */
    Activity startedActivity(Application app) throws Exception
    {
        // Real-time limit of 10 s, on the same pattern as await.
        long end = System.currentTimeMillis() + 10000;
        Intent intent;
        // getNextStartedActivity removes the intent it returns, so each call waits for a new
        // start.
        while ((intent = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("No activity was started; the host got " + calls, intent);
        // Builds the activity class named in the intent, with that intent, and runs it through
        // setup to the resumed state.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** The user touches the ad's web view and its page navigates to the ad's link, which a browser opens. */
    static void clickAd(View adView) throws Exception
    {
        // A browser component is registered for https VIEW intents, so the ad's link has an
        // activity to resolve to.
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        ShadowPackageManager packageManager = shadowOf(adView.getContext().getPackageManager());
        packageManager.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("https");
        packageManager.addIntentFilterForActivity(browser, filter);

        WebView webView = findWebView(adView);
        // Searches the whole view tree, since the ad view may wrap its web view.
        assertNotNull("The ad view holds no web view", webView);
        long now = SystemClock.uptimeMillis();
        // The touch-down comes before the navigation, the same order a real tap produces.
        webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Calls the ad's own web view client with the link, so the client decides what to open.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://track.example/ads/landing");
    }

    /**
     * Depth-first search that returns the first WebView found, or null when the tree holds none.
     */
    private static WebView findWebView(View view)
    {
        if (view instanceof WebView)
        {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /** A host request for a child-directed audience, with nothing else known. */
    static MediationAdRequest childDirectedRequest()
    {
        // Every field except child-directed treatment is unknown or null, and isTesting is true.
        return new MediationAdRequest()
        {
            @Override public Date getBirthday() { return null; }
            @Override public int getGender() { return com.google.android.gms.ads.AdRequest.GENDER_UNKNOWN; }
            @Override public Set<String> getKeywords() { return null; }
            @Override public android.location.Location getLocation() { return null; }
            @Override public int taggedForChildDirectedTreatment() { return TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE; }
            @Override public boolean isTesting() { return true; }
            @Override public boolean isDesignedForFamilies() { return false; }
        };
    }
}
