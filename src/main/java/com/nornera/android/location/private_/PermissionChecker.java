/*
 * Static and instance checks on how the host app is set up: client registration, manifest entries,
 * granted permissions and mock locations. Static methods take a Context argument. Instance methods
 * read the context that the constructor stores in CoreContext, so that context must be set before
 * they are called. A missing optional permission or service only produces a developer log warning,
 * while a failed registration check throws InvalidResponseException.
 */
package com.nornera.android.location.private_;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.AppState;
import com.nornera.android.core.network.InvalidResponseException;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.NorneRaService;
import com.nornera.android.location.LocationReceiver;

import java.util.List;

public class PermissionChecker
{

    private static final String logTag = LogTags.getTag( PermissionChecker.class );

    public PermissionChecker( Context context )
    {
        CoreContext.setContext( context );
    }

    /**
     * Validator.sdkVersion() runs first, so its exception comes before the registration
     * check. InvalidResponseException is thrown when Validator rejects the stored client id.
     */
    public static void requireRegistration( Context context ) throws InvalidResponseException
    {
        Validator.sdkVersion();
        if( !isClientRegistered( context ) )
        {
            throw new InvalidResponseException( "You must register your application for ads before using this service" );
        }
    }

    public static boolean isClientRegistered( Context context )
    {
        // Registration is judged by Validator on the client id held by the AuthenticationProvider
        // for this context.
        AppState authProvider = AuthenticationProvider.getInstance( context );
        return Validator.clientId( authProvider );
    }

    /**
     * True when the package manager resolves at least one service for NorneRaService. An empty
     * result means the manifest does not declare it.
     */
    private static boolean hasLocationService( Context context )
    {
        Intent serviceIntent = new Intent( context, NorneRaService.class );
        @SuppressWarnings("ResourceType") List<ResolveInfo> serviceList = context.getPackageManager().queryIntentServices( serviceIntent,
            PackageManager.MATCH_DEFAULT_ONLY );
        return serviceList.size() > 0;
    }

    public static void warnMissingService( Context context )
    {
        if( !hasLocationService( context ) )
        {
            // Only logs a warning. Nothing here depends on the service being present.
            DevLogger.w( "Missing optional " +
                             "Service: " + NorneRaService.class.getName() +
                             ". It's recommended to include the service in your AndroidManifest file for better performance" );
        }
    }

    public static void warnMissingPermissions( Context context )
    {
        // Each Wi-Fi permission is checked and warned about on its own, so both warnings can
        // appear.
        if( !hasWifiStatePermission( context ) )
        {
            DevLogger.w( "Missing optional permission: " +
                             "android.permission.ACCESS_WIFI_STATE" +
                             ". It's recommended to include the permission in your AndroidManifest file for better performance" );
        }
        if( !hasChangeWifiPermission( context ) )
        {
            DevLogger.w( "Missing optional permission: " +
                             "android.permission.CHANGE_WIFI_STATE" +
                             ". It's recommended to include the permission in your AndroidManifest file for better performance" );
        }

        // Below Android 6.0, permissions are granted at install from the manifest, so a missing
        // one means it was not declared. From 6.0 on, it may simply not be granted yet, so no
        // warning is logged there.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M )
        {
            // Warns only when neither fine nor coarse location is enabled. Either one is enough.
            if( !Validator.isPermissionEnabled( context, Manifest.permission.ACCESS_FINE_LOCATION ) &&
                !Validator.isPermissionEnabled( context, Manifest.permission.ACCESS_COARSE_LOCATION ) )
            {
                DevLogger.w( "Missing optional permission: " + Manifest.permission.ACCESS_FINE_LOCATION +
                                 " | " + Manifest.permission.ACCESS_COARSE_LOCATION +
                                 ". It's recommended to include either permission in your AndroidManifest file for better performance" );
            }
        }
    }

    public static boolean isBootReceiverRegistered( Context context )
    {
        // Checks that LocationReceiver is registered for the boot-completed broadcast action.
        return Validator.isReceiverRegistered( context, LocationReceiver.class, Intent.ACTION_BOOT_COMPLETED );
    }

    public static boolean hasWifiStatePermission( Context context )
    {
        return Validator.isPermissionEnabled( context, Manifest.permission.ACCESS_WIFI_STATE );
    }

    public static boolean hasChangeWifiPermission( Context context )
    {
        return Validator.isPermissionEnabled( context, Manifest.permission.CHANGE_WIFI_STATE );
    }

    public static boolean hasBootPermission( Context context )
    {
        return Validator.isPermissionEnabled( context, Manifest.permission.RECEIVE_BOOT_COMPLETED );
    }

    public static boolean hasLocationPermission( Context context )
    {
        // True when either fine or coarse location is enabled.
        return Validator.isPermissionEnabled( context, Manifest.permission.ACCESS_FINE_LOCATION ) ||
            Validator.isPermissionEnabled( context, Manifest.permission.ACCESS_COARSE_LOCATION );
    }

    public static void checkManifest( Context context )
    {
        Validator.manifest( context );
        warnMissingPermissions( context );
        warnMissingService( context );
    }

    public static void checkLibraryDependencies()
    {
        Validator.libraryDependencies();
    }

    public boolean isWifiChangeAllowed()
    {
        return hasChangeWifiPermission( CoreContext.getContext() );
    }

    public boolean isBootAllowed()
    {
        return hasBootPermission( CoreContext.getContext() );
    }

    public boolean isFineLocationGranted()
    {
        return Validator.isPermissionEnabled( CoreContext.getContext(), Manifest.permission.ACCESS_FINE_LOCATION );
    }

    public boolean isCoarseLocationGranted()
    {
        return Validator.isPermissionEnabled( CoreContext.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION );
    }

    /**
     * From API 23 on, a location counts as mocked when this app is allowed the mock-location app
     * op or the location reports a mock provider. On API 18 to 22, only the location's own flag is
     * used. Below 18, the global mock_location secure setting is read, and any value other than
     * "0" counts. A null location gives false, and any exception thrown along the way also gives
     * false.
     */
    public boolean isMockLocation( Location location )
    {
        try
        {
            if( location != null )
            {
                if( Validator.isAboveOrEqualsAndroid23() )
                {
                    // If the app ops service is unavailable, only isFromMockProvider decides.
                    AppOpsManager opsManager = (AppOpsManager) CoreContext.getContext().getSystemService(Context.APP_OPS_SERVICE);
                    return (opsManager != null &&
                        opsManager.checkOp( AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), CoreContext.getContext().getPackageName() )
                            == AppOpsManager.MODE_ALLOWED) ||
                        location.isFromMockProvider();
                }
                else if( Validator.isAboveOrEqualsToAndroid18() )
                {
                    return location.isFromMockProvider();
                }
                return !Settings.Secure.getString(CoreContext.getContext().getContentResolver(), "mock_location").equals("0");
            }
            return false;
        }
        catch( SecurityException e )
        {
            return false;
        }
        catch( Throwable e )
        {
            return false;
        }
    }

    public String getDeviceIrregularity()
    {
        // Passes through whatever Validator reports. Its format is defined there.
        return Validator.checkDeviceIrregularity();
    }
}
