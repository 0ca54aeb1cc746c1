/*
 * Holds the installed-apps upload settings read from JSON through the inherited JsonModel parsing,
 * keyed by the JsonField names, and turns them into an AppsSettings through its builder. The
 * fields are boxed, so null can stand for an unset value, and reset returns all four of them to
 * null.
 */
package com.nornera.android.core.network;

import org.json.JSONObject;

public class InstalledAppsConfig extends JsonModel
{
	/**
	 * Changing this value makes previously serialized instances incompatible.
	 */
	private static final long	serialVersionUID	= -7053347521090266038L;

	@JsonField(name = "inter_upload")
	private Long				interUploadInterval;

	@JsonField(name = "inst_pkgs_enabled")
	private Boolean				installedPackagesEnabled;

	@JsonField(name = "filter_sys_apps")
	private Boolean				filterSystemApps;

	@JsonField(name = "fallback_method_enabled")
	private Boolean				fallbackMethodEnabled;

	public InstalledAppsConfig()
	{

	}

	/**
	 * Any parsing failure reaches the caller as a SerializationException.
	 */
	public InstalledAppsConfig(JSONObject json) throws SerializationException
	{
		parseFromJSON(json);
	}

	public AppsSettings toAppsSettings()
	{
		// Hands each boxed field to the builder unchanged, so a null field reaches the builder as
		// null.
		return new AppsSettings.AppsSettingsBuilder().intervalBetweenEachUpload(interUploadInterval)
		                                                    .installedAppsUploadEnabled(installedPackagesEnabled)
		                                                    .systemAppsFilterEnabled(filterSystemApps)
		                                                    .fallbackMethodEnabled(fallbackMethodEnabled)
		                                                    .build();
	}

	@Override
	public void reset()
	{
		interUploadInterval = null;
		installedPackagesEnabled = null;
		filterSystemApps = null;
		fallbackMethodEnabled = null;
	}

}
