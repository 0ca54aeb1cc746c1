/*
 * A callback told whether the screen is now on, registered through ScreenInfo.addListener.
 */
package com.nornera.android.core.util;

public interface ScreenStateListener
{

  void onScreenStateChanged(boolean screenOn);
}
