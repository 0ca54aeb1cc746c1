/*
 * Read-only access to the current location configuration, one getter per section, plus the request
 * methods inherited from RequestCallback, such as fetchConfig, onFailure and reset.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.network.AppsSettings;
import com.nornera.android.core.network.ConfigSnapshot;
import com.nornera.android.core.network.RequestCallback;

public interface LocationSettings
	extends RequestCallback
{
	ConfigSnapshot getLocationAnalyticsConfig();
	
	ScanConfig getScanConfig();
	
	ServiceConfig getServiceConfig();
	
	AppsSettings getUserApplicationsConfig();
	
	VisitManagerConfig getVisitManagerConfig();
	
	EnvironmentDetectorConfig getEnvironmentDetectorConfig();
  
  long getSessionUpdateInterval();
	
	boolean isOptedOut();
	
	
}
