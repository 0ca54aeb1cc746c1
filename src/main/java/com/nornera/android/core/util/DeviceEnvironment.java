package com.nornera.android.core.util;

import android.os.Build;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DeviceEnvironment
{
    // Emulator related
    private static final List<String> emulatorModels = Arrays.asList(
            "google_sdk", "droid4x", "emulator", "android sdk built for x86"
    );
    private static final List<String> emulatorHardwareNames = Arrays.asList(
            "goldfish", "vbox86", "nox"
    );
    private static final List<String> emulatorProductNames = Arrays.asList(
            "sdk", "google_sdk", "sdk_x86", "vbox86p", "nox"
    );
    private static final String genericName = "generic";
    private static final String genymotionName = "Genymotion";
    private static final String noxName = "nox";

    /**
     * The annotation exists only in source, to mark String values that should be one of these
     * constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceType
    {
        String REGULAR = "regular";
        String EMULATOR = "emulator";
        String ROOTED = "rooted";
    }

    /**
     * Get the current device type.
     *
     * @return Either DeviceType.REGULAR, DeviceType.EMULATOR or DeviceType.ROOTED.
     */
    @DeviceType
    static String getDeviceType()
    {
        String deviceType = DeviceType.REGULAR;

        // Emulator detection wins over root detection, so a rooted emulator reports EMULATOR.
        if (isEmulator())
        {
            deviceType = DeviceType.EMULATOR;
        }
        else if (isRooted())
        {
            deviceType = DeviceType.ROOTED;
        }

        return deviceType;
    }

    /**
     * Checks if it's running into an emulator.
     *
     * @return True if are running on a simulator.
     */
    private static boolean isEmulator()
    {
        Locale locale = Locale.getDefault();

        boolean isEmulator = false;

        // Every property is null-checked, and any single match marks the device as an emulator.
        if (Build.FINGERPRINT != null)
            isEmulator |= Build.FINGERPRINT.startsWith(genericName);

        if (Build.MODEL != null)
            isEmulator |= emulatorModels.contains(Build.MODEL.toLowerCase(locale));

        // Case-sensitive, unlike the lowercased comparisons around it.
        if (Build.MANUFACTURER != null)
            isEmulator |= Build.MANUFACTURER.contains(genymotionName);

        if (Build.HARDWARE != null)
            isEmulator |= emulatorHardwareNames.contains(Build.HARDWARE.toLowerCase(locale));

        if (Build.PRODUCT != null)
            isEmulator |= emulatorProductNames.contains(Build.PRODUCT.toLowerCase(locale));

        if (Build.BOARD != null)
            isEmulator |= Build.BOARD.toLowerCase(locale).contains(noxName);

        if (Build.BOOTLOADER != null)
            isEmulator |= Build.BOOTLOADER.toLowerCase(locale).contains(noxName);

        if (Build.BRAND != null && Build.DEVICE != null)
            isEmulator |= Build.BRAND.startsWith(genericName) && Build.DEVICE.startsWith(genericName);

        return isEmulator;
    }

    /**
     * Check if the device is rooted
     *
     * @return true if the device is rooted, false otherwise
     */
    private static boolean isRooted()
    {
        return hasTestKeys() || hasSuBinary();
    }

    /**
     * Try to identify if the device was built by a third party (eg. CyanogenMod).
     * The build comes with the test-keys tag.
     *
     * @return true if the device was built by a third party
     */
    private static boolean hasTestKeys()
    {
        String deviceTags = Build.TAGS;
        return deviceTags != null && deviceTags.contains("test-keys");
    }

    private static boolean hasSuBinary()
    {
        String envPath = System.getenv("PATH");

        if (envPath != null)
        {
            // Looks for an "su" file in each PATH entry; it only tests that the file exists, not
            // that it is executable.
            for (String folder : envPath.split(":"))
            {
                File superUserPath = new File(folder, "su");
                if (superUserPath.exists())
                {
                    return true;
                }
            }
        }

        return false;
    }
}
