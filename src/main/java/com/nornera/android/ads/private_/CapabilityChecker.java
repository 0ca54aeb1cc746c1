package com.nornera.android.ads.private_;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.MiscUtils;

import java.util.HashMap;

/**
 * Offers methods to query information about specific features and capabilities supported
 * on the device and platform.
 */
public final class CapabilityChecker
{
    /**
     * Filled once, without synchronization, and never cleared, so later calls ignore new
     * arguments.
     */
    private static HashMap<FeatureType, Boolean> cache;

    /**
     * Tells whether support for Calendar intents is available on the device
     *
     * @param context The Android Context on which the test will be performed
     * @return true when Calendar intents can be handled by the
     * device, {@code false} otherwise
     */
    public static boolean isCalendarSupported(Context context)
    {
        return CalendarSupport.isCalendarSupported(context);
    }

    /**
     * Tells whether the view passed supports hardware acceleration or not.
     * <p>
     * Note that for hardware acceleration to work properly it needs to be supported:
     * <ol>
     *     <li>By the parent activity</li>
     *     <li>By the parent views, all the way up</li>
     *     <li>By the target view itself</li>
     * </ol>
     *
     * @param activity The activity which contains the view to be checked
     * @param view The view that will be tested for hardware acceleration support
     * @return {@code true} if the view supports hardware acceleration, {@code false} otherwise
     */
    public static boolean isWindowHardwareAccelerated(Activity activity, View view)
    {
        boolean isHwAccelerated = false;

        // A null activity or view counts as not accelerated.
        if (activity != null && view != null)
        {
            View parentView = view;
            // Walks up the parents and stops at the first view that is not accelerated.
            while (parentView.isHardwareAccelerated())
            {
                if (parentView.getParent() instanceof View)
                {
                    parentView = (View) parentView.getParent();
                }
                else
                {
                    // The top of the view tree has been reached, so the window flag decides the
                    // result.
                    isHwAccelerated = activity.getWindow() != null &&
                            MiscUtils.hasFlag(
                                    activity.getWindow().getAttributes().flags,
                                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
                    break;
                }
            }
        }

        return isHwAccelerated;
    }

    public static boolean isStorePictureSupported(Context context)
    {
        return PictureSaver.hasStoragePermission(context);
    }

    private static boolean canHandleTelIntent(Context context)
    {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // An empty tel: URI is enough to check whether any dialer can handle the intent.
        intent.setData(Uri.parse("tel:"));
        return Device.canHandleIntent(context, intent);
    }

    private static boolean canHandleSmsIntent(Context context)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("sms:"));
        return Device.canHandleIntent(context, intent);
    }
    /**
     * Returns the supported features, computed on the first successful call and cached afterwards
     *
     * @param activity activity to test
     * @param webView webview to test hardware acceleration
     * @return hashmap of the supported features, or null when nothing is cached and both arguments are null
     */
    public static HashMap<FeatureType, Boolean> getSupportedFeatures(Activity activity, WebView webView)
    {
        if (cache == null)
        {
            // Without either argument no context is available, so null is returned and nothing is
            // cached.
            if (activity == null && webView == null)
            {
                return null;
            }
            // When the activity is null the web view context is used, and the hardware check then
            // returns false.
            Context context = (activity == null) ? webView.getContext() : activity;
            boolean isHwAccelerated = CapabilityChecker.isWindowHardwareAccelerated(activity, webView);

            boolean calendar = CapabilityChecker.isCalendarSupported(context),
                inlineVideo = isHwAccelerated,
                storePicture = CapabilityChecker.isStorePictureSupported(context),
                tel = CapabilityChecker.canHandleTelIntent(context),
                sms = CapabilityChecker.canHandleSmsIntent(context);

            cache = new HashMap<>(FeatureType.values().length);
            cache.put(FeatureType.CALENDAR, calendar);
            cache.put(FeatureType.INLINE_VIDEO, inlineVideo);
            cache.put(FeatureType.STORE_PICTURE, storePicture);
            cache.put(FeatureType.TEL, tel);
            cache.put(FeatureType.SMS, sms);
        }
        return cache;
    }
}
