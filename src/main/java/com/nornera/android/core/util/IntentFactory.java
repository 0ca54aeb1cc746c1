package com.nornera.android.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.Locale;

public final class IntentFactory
{

    private static final String videoMimeType = "video/*";
    private static final String imageMimeType = "image/*";
    private static final String anyMimeType = "*";

    /**
     * Prevent objects creation
     */
    private IntentFactory()
    {
    }

    public static Intent getLaunchIntent(Context context)
    {
        // getLaunchIntentForPackage returns null when the package has no launcher activity, and
        // that null is returned as is.
        final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (launchIntent != null && !(context instanceof Activity))
        {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return launchIntent;
    }

    /**
     * Creates a browser view intent.
     *
     * @param context The context.
     * @param url The URL.
     * @return An intent to start a browser.
     */
    @NonNull
    public static Intent createViewIntent(Context context, String url)
    {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        if (!(context instanceof Activity))
        {
            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return viewIntent;
    }

    /**
     * Creates a video view intent.
     * @param context The context.
     * @param url The video URL.
     * @return An intent to start a video player.
     */
    @NonNull
    public static Intent createVideoIntent(Context context, String url)
    {
        Intent videoIntent = new Intent(Intent.ACTION_VIEW);

        final String mimeType = buildMimeType(videoMimeType, MimeTypeMap.getFileExtensionFromUrl(url));
        videoIntent.setDataAndType(Uri.parse(url), mimeType);

        if (!(context instanceof Activity))
        {
            videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return videoIntent;
    }

    @NonNull
    public static Intent createImageIntent(Context context, Uri uri)
    {
        Intent imageIntent = new Intent(Intent.ACTION_VIEW);

        final String mimeType = buildMimeType(imageMimeType, MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        imageIntent.setDataAndType(uri, mimeType);

        if (!(context instanceof Activity))
        {
            imageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return imageIntent;
    }

    private static String buildMimeType(@NonNull String type, @Nullable String extension)
    {
        if (TextUtils.isEmpty(extension))
        {
            return type;
        }

        // Replacing "*" swaps the wildcard subtype for the extension; the whole type is lowercased
        // using a fixed locale.
        return type.replace(anyMimeType, extension).toLowerCase(Locale.US);
    }
}
