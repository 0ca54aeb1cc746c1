package com.nornera.android.location.private_;

import com.nornera.android.core.network.AppsSettings;
import com.nornera.android.core.network.ConfigSnapshot;
import com.nornera.android.core.network.RequestCallback;

/**
 * Read access to the current location SDK config sections and the opt-out flag. Implementations
 * also receive config request callbacks.
 */
public interface LocationSettings
	extends RequestCallback
{
	ConfigSnapshot getUpdateConfig();
	
	ScanConfig getScanConfig();
	
	ServiceConfig getServiceConfig();
	
	AppsSettings getAnalyticsConfig();
	
	VisitManagerConfig getUserAgentConfig();
	
	EnvironmentDetectorConfig getVmConfig();
  
  long getSessionUpdateInterval();
	
	boolean isOptedOut();
	
	
}
