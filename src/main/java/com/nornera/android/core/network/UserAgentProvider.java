package com.nornera.android.core.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.nornera.android.core.util.ValueHolder;

import java.lang.reflect.Constructor;

/**
 * User agent string provider.
 * <p>
 * Fetches and caches the current User-Agent String of the application.
 */
public final class UserAgentProvider
{

    /** Cached User-Agent string. */
    private static String cachedUserAgent;

    /** Private constructor. */
    private UserAgentProvider()
    {

    }

    /**
     * Gets the User-Agent string for the application.
     * <p>
     * On older devices, if the settings cannot be created by reflection, a {@link WebView} is created in a
     * background task and this call waits for it.
     *
     * @param context The application context.
     *
     * @return the current user agent of the device.
     */
    public static synchronized String getUserAgent(final Context context)
    {
        // Once set, the cached value is returned without another lookup. The class lock makes
        // concurrent first calls wait for a single fetch.
        if (cachedUserAgent != null) {
            return cachedUserAgent;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            cachedUserAgent = DefaultUserAgent.getDefaultUserAgent(context);
        } else {
            try {
                // Below API 17, the WebSettings constructor is reached through reflection. Any
                // failure here falls through to the WebView path.
                Constructor<WebSettings> constructor =
                        WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
                constructor.setAccessible(true);
                try {
                    WebSettings settings = constructor.newInstance(context, null);
                    cachedUserAgent = settings.getUserAgentString();
                } finally {
                    // Accessibility is reset even if construction throws.
                    constructor.setAccessible(false);
                }
            } catch (Exception e) {
                // The WebView is built on the step scheduler thread while this thread waits. The
                // class lock stays held meanwhile, so other callers block too.
                final ValueHolder<Boolean> inProgress = new ValueHolder<>(true);
                Task.builder()
                        .setScheduler(ThreadPools.getStepScheduler())
                        .addStep(new ThrowingRunnable()
                        {
                            @Override
                            public void run()
                            {
                                try {
                                    WebView webView = new WebView(context);
                                    cachedUserAgent = webView.getSettings().getUserAgentString();
                                } finally {
                                    // The flag is cleared under the same lock used for waiting, so the
                                    // notification cannot be missed.
                                    synchronized (inProgress) {
                                        inProgress.set(false);
                                        inProgress.notifyAll();
                                    }
                                }
                            }
                        })
                        .buildAndStart();

                synchronized (inProgress) {
                    // Checking the flag in a loop covers a task that finishes before the wait
                    // begins, as well as spurious wakeups.
                    while (inProgress.get()) {
                        try {
                            inProgress.wait();
                        } catch (InterruptedException ignored) {
                            // keep waiting until the user agent is set
                        }
                    }
                }
            }
        }

        return cachedUserAgent;
    }

    /**
     * Wrapper for the {@link WebSettings#getDefaultUserAgent(Context)} method, only present in API 17 and above.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static class DefaultUserAgent
    {
        /**
         * Kept in its own class so the API 17 method is only resolved on devices that pass the
         * version check.
         */
        static String getDefaultUserAgent(Context context)
        {
            return WebSettings.getDefaultUserAgent(context);
        }
    }
}
