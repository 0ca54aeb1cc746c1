/*
 * Exposes the SDK version string and whether the stored options mark a development environment.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.SdkConfig;
import com.nornera.android.core.util.RetryableTask;
import com.nornera.android.location.InLocoOptions;

public class SdkInfo {

    /**
     * Takes its value from SdkConfig.SDK_VERSION.
     */
    public static final String VERSION = SdkConfig.SDK_VERSION;

    static {
        // Constant selector; the default branch never runs.
        switch (2) {
            case 1:
            case 2:
                break;
            default:
                RetryableTask.setFastMode(true);
                break;
        }
    }

    /**
     * Reads InLocoOptions on every call rather than caching the flag.
     */
    public static boolean isDevelopmentEnvironment2(Context context) {
        return InLocoOptions.getInstance(context).isDevelopmentEnvironment();
    }

}
