/*
 * Persisted form of the location SDK configuration: a TimedConfig whose JSON fields mirror the
 * server response, one per section. toConfig turns it into a LocationSdkConfig and builds each
 * section only when it is present. resetDefaults restores default values while keeping or creating
 * every section object. LocationConfigManager parses server data into this class, saves it and
 * reads it back through toConfig.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.AppsSettings;
import com.nornera.android.core.network.InstalledAppsConfig;
import com.nornera.android.core.network.JsonModel.JsonField;
import com.nornera.android.core.network.ServerConfig;
import com.nornera.android.core.network.TimedConfig;

public class LocationSdkConfig2
		extends TimedConfig
{
	public static final String logTag = LogTags.getTag(LocationSdkConfig.class);
	
	/**
	 * Boxed fields stay null when their key is absent; toConfig still passes the two top-level
	 * values to the builder.
	 */
	@JsonField(name = "sess_upd_inter")
	private Long sessionUpdateInterval;
	
	@JsonField(name = "opt_out")
	private Boolean optOut;
	
	@JsonField(name = "scan_config")
	private LocationSettings2 scanConfig;
	
	@JsonField(name = "serv_config")
	private ServiceSettings servConfig;
	
	@JsonField(name = "ua_config")
	private InstalledAppsConfig uaConfig;
	
	@JsonField(name = "vm_config")
	private AlgorithmConfig vmConfig;
	
	@JsonField(name = "analytics_config")
	private ServerConfig analyticsConfig;
	
	@JsonField(name = "environment_detector_config")
	private EnvironmentDetectorConfig2 environmentDetectorConfig;
	
	public LocationSdkConfig2(Context context)
	{
		super(context, 0);
	}
	
	public LocationSdkConfig toConfig()
	{
		LocationSdkConfig.Builder builder = new LocationSdkConfig.Builder()
				.setSessionUpdateInterval(sessionUpdateInterval)
				.setOptOut(optOut);
		
		// Each section is converted only when present; a missing section leaves its builder setter
		// uncalled.
		if (analyticsConfig != null) {
			builder.setLocationAnalyticsConfig(analyticsConfig.toConfigSnapshot());
		}
		
		if (scanConfig != null) {
			ScanConfig locationSettings = scanConfig.build();
			builder.setScanConfig(locationSettings);
		}
		
		if (servConfig != null) {
			ServiceConfig serviceConfig = servConfig.build();
			builder.setServiceConfig(serviceConfig);
		}
		
		if (uaConfig != null) {
			AppsSettings appsSettings = uaConfig.toAppsSettings();
			builder.setUserApplicationsConfig(appsSettings);
		}
		
		if (vmConfig != null) {
			VisitManagerConfig visitManagerConfig = vmConfig.build();
			builder.setVisitManagerConfig(visitManagerConfig);
		}

		if (environmentDetectorConfig != null) {
			EnvironmentDetectorConfig environmentConfig = environmentDetectorConfig.toEnvironmentConfig();
			builder.setEnvironmentDetectorConfig(environmentConfig);
		}
		
		return builder.build();
	}
	
	@Override
	public void resetDefaults()
	{
		// successUploadInterval is inherited from TimedConfig, and LocationConfigManager uses it
		// as its normal refresh interval.
		successUploadInterval = TimedConfig.ONE_DAY_MS;
		sessionUpdateInterval = LocationSdkConfig.DEFAULT_SESSION_UPDATE_INTERVAL;
		optOut = false;
		
		// Existing section objects are cleared in place rather than replaced, and missing ones are
		// created, so after this call no section is null and toConfig builds all of them.
		if (scanConfig != null) {
			scanConfig.clear();
		} else {
			scanConfig = new LocationSettings2();
		}
		
		if (servConfig != null) {
			servConfig.clear();
		} else {
			servConfig = new ServiceSettings();
		}
		
		if (uaConfig != null) {
			uaConfig.reset();
		} else {
			uaConfig = new InstalledAppsConfig();
		}
		
		if (vmConfig != null) {
			vmConfig.reset();
		} else {
			vmConfig = new AlgorithmConfig();
		}
		
		if (analyticsConfig != null) {
			analyticsConfig.reset();
		} else {
			analyticsConfig = new ServerConfig();
		}
		
		if (environmentDetectorConfig != null) {
			environmentDetectorConfig.clear();
		} else {
			environmentDetectorConfig = new EnvironmentDetectorConfig2();
		}
	}
	
	/**
	 * Synchronized so that concurrent saves of the same instance do not interleave.
	 */
	@Override
	public synchronized boolean save(Context context)
	{
		return super.save(context);
	}
	
	@Override
	public String getUniqueName()
	{
		return "LocationSdkConfig";
	}
	
	/**
	 * No migration work is done on a version change.
	 */
	@Override
	protected void onUpgrade(int oldVersion, String currentVersion)
	{
		
	}
	
	@Override
	protected void onDowngrade(int oldVersion, String currentVersion)
	{
		
	}
}
