/*
 * Groups string constants that each hold a fully qualified class name, one per nested interface.
 * Interface fields initialised with literals are compile-time constants and are copied into every
 * class that reads them. A moved or renamed class therefore needs both the string updated and
 * every reader recompiled.
 */
package com.nornera.android.core.network;

public interface ClassNames
{
	public interface AlarmHelperClass
	{
		public static final String CLASS_NAME = "com.nornera.android.core.schedulers.alarm.AlarmHelper";
	}

	public interface CyclicReloaderClass
	{
		public static final String CLASS_NAME = "com.nornera.android.core.config.CyclicReloader";
	}

	public interface EncodedEntry
	{
		public static final String VALUE = "7OLmdmz8vjKtQQKjEuy0";
	}
	
	public interface PermissionsManagerClass
	{
		public static final String CLASS_NAME = "com.nornera.android.core.permissions.PermissionsManager";
	}
	
	public interface PrivacyProviderClass
	{
		public static final String CLASS_NAME = "com.nornera.android.core.privacy.SdkPrivacyProvider";
	}
	
	public interface TimeProviderClass
	{
		public static final String CLASS_NAME = "com.nornera.android.core.util.time.TimeProvider";
	}

	public interface WakeUpDbClass
	{
		public static final String CLASS_NAME = "com.nornera.android.core.util.wakeup.WakeUpDb";
	}
}
