/*
 * Decides whether an ad screen can open and supplies its AdLaunchParams.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

public abstract class AdLauncher {

    public abstract AdLaunchParams createLaunchParams();

    public abstract boolean canLaunch(Context context);

}
