package com.nornera.android.core.util;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.nornera.android.core.log.DevLogger;

import java.util.regex.Pattern;

/**
 * Provides support for GooglePlayServices.
 *
 * Only works if the Google Play Services are included in the gradle configuration.
 */
public final class GooglePlayServices
{
    //==============================================================================================
    // Constants
    //==============================================================================================

    private static final String googlePlayServicesClassName = "com.google.android.gms.common.GoogleApiAvailability";
    private static final String advertisingIdClassName = "com.google.android.gms.ads.identifier.AdvertisingIdClient";
    private static final String activityRecognitionClassName = "com.google.android.gms.location.ActivityRecognitionClient";
    private static final String geofencingClassName = "com.google.android.gms.location.GeofencingClient";
    private static final String fusedLocationClassName = "com.google.android.gms.location.FusedLocationProviderClient";
    private static final String nexus5xPattern = "[Nn]exus.*5[xX]";
    private static final int playServicesAvailable = ConnectionResult.SUCCESS;

    //==============================================================================================
    // Fields
    //==============================================================================================

    private static Boolean playServicesStatus = null;

    //==============================================================================================
    // Public methods
    //==============================================================================================

    /**
     * Indicates if Google Play Services is installed and usable on the device.
     *
     * @param context The Context.
     * @return Returns true if Google Play Services is installed and usable on the device.
     */
    public static synchronized boolean isGooglePlayServicesAvailable(Context context) {

        // This method, and every caller below through it, must run off the main thread.
        Validator.notMainThread("GooglePlayServices access on Main Thread");

        // The first call caches the result for the life of the process; later calls return it even
        // if Play Services becomes usable or breaks afterwards.
        if (playServicesStatus == null) {
            Integer playServicesStatusResult = null;

            try {
                // Set to false before any call so that an exception leaves a non-null cached value
                // and the finally block can unbox it.
                playServicesStatus = false;

                // Checking for the class first keeps the call below from failing when the Play
                // Services library is not packaged with the app.
                if (ReflectionCache.classExists(googlePlayServicesClassName))
                {
                    playServicesStatusResult = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);

                    if (playServicesStatusResult.intValue() == playServicesAvailable) {
                        playServicesStatus = true;
                    }
                }
            }
            catch (Exception ex)
            {
                // Do nothing, will be logged down below
            }
            finally {
                if (!playServicesStatus) {
                    String error;
                    // A non-null result means Play Services answered with a status code; null
                    // means the class was missing or the call threw before returning one.
                    if (playServicesStatusResult != null)       // Error case has integer parameter
                    {
                        String errorMessage = getErrorMessage(playServicesStatusResult.intValue());
                        error = "GooglePlayServices access error. GooglePlayServices isAvailable returned error code: " + playServicesStatusResult + " (" + errorMessage + ")";
                    }
                    else
                    {
                        error = "GooglePlayServices access error. Did you add the 'com.google.android.gms:play-services' dependency?";
                    }
                    DevLogger.w(error);
                }
            }
        }

        // Caching happens under the class lock, so concurrent callers see one probe and one
        // warning.
        return playServicesStatus;
    }

    /**
     * Returns the Google Play Services client version code the app was built with.
     * @return the version or -1 if Google Play Services is not available.
     */
    public static int getGooglePlayServicesVersionCode(Context context)
    {
        int versionCode = -1;
        if (isGooglePlayServicesAvailable(context))
        {
            versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        }
        return versionCode;
    }

    /**
     * Indicates if Google Advertising Id services is available on the device.
     *
     * @return true if Google Advertising Id is available.
     */
    public static boolean isAdvertisingIdAvailable(Context context)
    {
        // Play Services must be usable and the advertising id client class must also be present on
        // the classpath.
        return (isGooglePlayServicesAvailable(context) && ReflectionCache.classExists(advertisingIdClassName));
    }

    /**
     * Returns the current Google Advertising Id value if available.
     *
     * @return The Google Advertising Id value if available or null otherwise.
     */
    public static synchronized String getAdvertisingId(Context context)
    {
        String advertisingId = null;

        // Devices whose model matches the Nexus 5X pattern never query the advertising id and
        // always get null.
        if (isAdvertisingIdAvailable(context) && isNotNexus5x()) {
            try {
                // A thrown exception is logged and results in null rather than propagating.
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);

                if (info != null) {
                    advertisingId = info.getId();
                }
            } catch (Exception ex) {
                DevLogger.w("GooglePlayServices access error: Unable to obtain AdvertisingIdClient.getAdvertisingIdInfo()");
            }
        }

        return advertisingId;
    }

    /**
     * Indicated if the limit tracking flag has been enabled by the user.
     */
    public static synchronized boolean isLimitAdTrackingEnabled(Context context)
    {
        boolean isLimitAdTrackingEnabled = false;

        // Same gating as getAdvertisingId; when it fails the answer is false, not unknown.
        if (isAdvertisingIdAvailable(context) && isNotNexus5x()) {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);

                if (info != null) {
                    isLimitAdTrackingEnabled = info.isLimitAdTrackingEnabled();
                }
            } catch (Exception ex) {
                DevLogger.w("GooglePlayServices access error: Unable to obtain AdvertisingIdClient.getAdvertisingIdInfo()");
            }
        }

        return isLimitAdTrackingEnabled;
    }

    /**
     * Indicated if activity recognition services is available on the device.
     *
     * @return true if Google activity recognition is available.
     */
    public static boolean isActivityRecognitionAvailable(Context context)
    {
        return (isGooglePlayServicesAvailable(context) && ReflectionCache.classExists(activityRecognitionClassName));
    }

    /**
     * Indicated if geofencing services is available on the device.
     *
     * @return true if Google geofencing is available.
     */
    public static boolean isGeofencingAvailable(Context context)
    {
        return (isGooglePlayServicesAvailable(context) && ReflectionCache.classExists(geofencingClassName));
    }

    /**
     * Indicated if fused location services is available on the device.
     *
     * @return true if Google fused location is available.
     */
    public static boolean isFusedLocationAvailable(Context context)
    {
        return (isGooglePlayServicesAvailable(context) && ReflectionCache.classExists(fusedLocationClassName));
    }

    //==============================================================================================
    // Helper methods
    //==============================================================================================

    private static boolean isNotNexus5x()
    {
        // Pattern.matches must match the whole model string, so "Nexus 5X" matches but a longer
        // suffix such as "Nexus 5X Plus" does not.
        boolean is5x = Pattern.matches(nexus5xPattern, Build.MODEL);
        return !is5x;
    }

    private static String getErrorMessage(int errorCode)
    {
        String errMsg;
        // Codes without a case, such as 12 or anything above 18, fall through to "Unknown Code".
        switch(errorCode)
        {
            case 1:
                errMsg = "Service Missing";
                break;
            case 2:
                errMsg = "Service Version Update Required";
                break;
            case 3:
                errMsg = "Service Disabled";
                break;
            case 4:
                errMsg = "Sign in Required";
                break;
            case 5:
                errMsg = "Invalid Account";
                break;
            case 6:
                errMsg = "Resolution Required";
                break;
            case 7:
                errMsg = "Network Error";
                break;
            case 8:
                errMsg = "Internal Error";
                break;
            case 9:
                errMsg = "Service Invalid";
                break;
            case 10:
                errMsg = "Developer error";
                break;
            case 11:
                errMsg = "License check failed";
                break;
            case 13:
                errMsg = "Canceled";
                break;
            case 14:
                errMsg = "Timeout";
                break;
            case 15:
                errMsg = "Interrupted";
                break;
            case 16:
                errMsg = "API Unavailable";
                break;
            case 17:
                errMsg = "Sign in Failed";
                break;
            case 18:
                errMsg = "Service Updating";
                break;
            default:
                errMsg = "Unknown Code";
                break;
        }
        return errMsg;
    }
}
