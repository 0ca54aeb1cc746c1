package com.nornera.android.ads.private_;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.IntentFactory;
import com.nornera.android.core.util.QueryParser;
import com.nornera.android.core.util.Validator;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves the custom ubee:// actions.
 */
public class ActionResolver
{
    /**
     * Get the action type
     *
     * @param url containing the action
     *
     * @return the action type
     */
    @NonNull
    public static ActionType getActionType(@NonNull String url)
    {
        // Any URI problem, a null url or a scheme other than ubee included, becomes UNDEFINED
        // here, so this method does not throw on bad input.
        ActionType actionType;
        try
        {
            // Null params skips query parsing, so only the host decides the type.
            actionType = parseActionUrl(url, null);
        }
        catch (URISyntaxException e)
        {
            actionType = ActionType.UNDEFINED;
        }

        return actionType;
    }

    /**
     * Tells whether the action can be handled (Intent can be resolved, has required information and
     * device supports it).
     * If the action can be handled (we don't launch the action) it returns true.
     * If the action url does not have all the conditions to be handled it returns false.
     *
     * @param context the context
     * @param url     containing the action
     *
     * @return true if the action can be handled
     */
    public static boolean canHandleAction(@NonNull Context context, @Nullable String url)
    {
        return dispatchAction(context, url, false);
    }

    /**
     * Handles the actions (launches them) when possible.
     * If the action can be handled (we launched the action) it returns true.
     * If the action url does not have all the conditions to be handled it returns false.
     *
     * @param context the context
     * @param url     containing the action
     *
     * @return true if the action was handled
     */
    public static boolean handleAction(@NonNull Context context, @Nullable String url)
    {
        return dispatchAction(context, url, true);
    }

    /**
     * Checks if the action can be handled and if the launch parameter is true performs it.
     *
     * @param context the context
     * @param url     containing the action
     * @param launch  whether the action should be performed
     *
     * @return true if the action can be handled and false otherwise.
     */
    private static boolean dispatchAction(@NonNull Context context, @Nullable String url, boolean launch)
    {
        // canHandleAction and handleAction both come through here, so checking and launching apply
        // the same validation. With launch false, nothing is started.
        try
        {
            // parseActionUrl fills this map from the query. The casts below assume "url" maps to a
            // String.
            Map<String, Object> params = new HashMap<>();
            ActionType actionType = parseActionUrl(url, params);
            switch (actionType)
            {
                case PLAY_VIDEO:
                    return playVideo(context, (String) params.get("url"), launch);

                case STORE_PICTURE:
                    return storePicture(context, (String) params.get("url"), launch);

                case CREATE_CALENDAR_EVENT:
                    // fromMap throws IllegalArgumentException when start or description is
                    // missing. The catch below turns that into false.
                    return createCalendarEvent(context, CalendarEvent.fromMap(params), launch);

                case UNDEFINED:
                default:
                    return false;
            }
        }
        catch (IllegalArgumentException | URISyntaxException e)
        {
            // Invalid field values from the CalendarEvent and RecurrenceRule setters throw
            // InvalidParameterException. That is a subclass of IllegalArgumentException, so those
            // cases also end here as false.
            return false;
        }
    }

    /**
     * Plays the video stored in the url passed.
     */
    private static boolean playVideo(@NonNull Context context, @Nullable String url, boolean create)
    {
        // A null or rejected url returns false before any Intent is built.
        if (!Validator.isValidHttpUrl(url))
        {
            return false;
        }

        Intent videoIntent = IntentFactory.createVideoIntent(context, url);
        // If no installed activity resolves the intent, this returns false, so startActivity below
        // never gets an unresolvable intent.
        if (!Device.canHandleIntent(context, videoIntent))
        {
            return false;
        }

        if (create)
        {
            context.startActivity(videoIntent);
        }

        return true;
    }

    /**
     * Stores a picture from the url passed in the device gallery.
     */
    private static boolean storePicture(@NonNull Context context, @Nullable String url, boolean create)
    {
        if (!Validator.isValidHttpUrl(url))
        {
            return false;
        }

        // This check runs in check-only mode too, so canHandleAction is false without the storage
        // permission.
        if (!PictureSaver.hasStoragePermission(context))
        {
            return false;
        }

        AdLauncher launcher = ImageDownloadFragment.newInstance(url);
        // When only checking, this returns true without asking canLaunch. Only handleAction
        // consults it.
        if (!create)
        {
            return true;
        }

        if (launcher.canLaunch(context))
        {
            AdActivity.startActivity(context, launcher.createLaunchParams());
            return true;
        }

        return false;
    }

    /**
     * Creates a calendar event given an event object.
     */
    private static boolean createCalendarEvent(@NonNull Context context, @Nullable CalendarEvent calendarEvent, boolean create)
    {
        Intent calendarIntent = CalendarIntents.createCalendarIntent(calendarEvent);

        if (calendarEvent == null || !calendarEvent.hasRequiredFields() || !CalendarSupport.isCalendarSupported(context))
        {
            return false;
        }

        if (create)
        {
            context.startActivity(calendarIntent);
        }

        return true;
    }

    private static ActionType parseActionUrl(@Nullable String url, @Nullable Map<String, Object> params) throws URISyntaxException
    {
        if (url == null)
        {
            // Thrown as URISyntaxException so callers treat a null url like any malformed one.
            throw new URISyntaxException("ubee", "The Custom Action url must not be null");
        }

        URI uri = new URI(url);

        // An opaque URI such as "ubee:x" has no host, so it is rejected here.
        if (uri.getHost() == null || uri.getScheme() == null)
        {
            throw new URISyntaxException(url, "The Custom Action url must to have host and protocol equals to ubee");
        }

        if (!"ubee".equals(uri.getScheme()))
        {
            throw new URISyntaxException(url, "The Custom Action url must to have host and protocol equals to ubee");
        }

        if (params != null)
        {
            // Cleared first so a reused map holds only this url's parameters.
            params.clear();
            params.putAll(QueryParser.parseUriQuery(uri));
        }

        return ActionType.fromAction(uri.getHost());
    }
}
