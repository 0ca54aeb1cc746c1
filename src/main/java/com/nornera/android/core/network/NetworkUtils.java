package com.nornera.android.core.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.util.Validator;

/**
 * The class for network utils.
 */
@SuppressWarnings("unused")
public final class NetworkUtils
{
    /**
     * Stores the given context as the core context.
     */
    public NetworkUtils(Context context)
    {
        // The context is stored globally. All instance methods and the no-argument ensureConnected
        // read it from there.
        CoreContext.setContext(context);
    }

    /**
     * Checks if the device is connected (either with wifi or mobile connection).
     *
     * @return {@code true} if it's currently connected, {@code false} if not.
     */
    public boolean isConnected()
    {
        return isConnected(CoreContext.getContext());
    }

    /**
     * Checks if the device is connected (with wifi).
     *
     * @return {@code true} if it's currently connected, {@code false} if not.
     */
    public boolean isWifiConnected()
    {
        return isWifiConnected(CoreContext.getContext());
    }

    /**
     * Get the active network info.
     *
     * @return The network info.
     */
    public NetworkInfo getActiveNetworkInfo()
    {
        return getActiveNetworkInfo(CoreContext.getContext());
    }

    /**
     * Ensures if the device is connected. Use this in every operation which requires network connection.
     */
    public static void ensureConnected() throws NetworkUnavailableException
    {
        // Relies on a context having been stored in CoreContext beforehand.
        ensureConnected(CoreContext.getContext());
    }

    /**
     * Checks if the device is connected (either with wifi or mobile connection).
     *
     * @param context The application context.
     * @return {@code true} if it's currently connected, {@code false} if not.
     */
    public static boolean isConnected(Context context)
    {
        Validator.notNull(context, "Context");
        NetworkInfo activeNetwork = getActiveNetworkInfo(context);
        // A network that is still connecting counts as connected. No active network means not
        // connected.
        return (activeNetwork != null) && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Checks if the device is connected (with wifi).
     *
     * @param context The application context.
     * @return {@code true} if it's currently connected, {@code false} if not.
     */
    public static boolean isWifiConnected(Context context)
    {
        Validator.notNull(context, "Context");
        NetworkInfo activeNetwork = getActiveNetworkInfo(context);
        // Only the active network is checked, so a wifi link that is not the active network gives
        // false.
        return (activeNetwork != null) && (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) &&
                activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Get the active network info.
     *
     * @param context The application context.
     * @return The network info.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context)
    {
        Validator.notNull(context, "Context");
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // May return null when there is no active network.
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * Ensures if the device is connected. Use this in every operation which requires network connection.
     *
     * @param context The application context.
     */
    public static void ensureConnected(Context context) throws NetworkUnavailableException
    {
        Validator.notNull(context, "Context");
        // Throws instead of returning a flag, so callers can abort network work in one step.
        if (!isConnected(context)) {
            throw new NetworkUnavailableException();
        }
    }
}
