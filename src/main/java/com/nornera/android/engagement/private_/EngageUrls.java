/*
 * Supplies the fixed endpoints for push registration, engage configuration and analytics. The
 * configuration and analytics endpoints are shared constants, while the push registration endpoint
 * is rebuilt through buildUrl on every call.
 */
package com.nornera.android.engagement.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.network.Endpoint;

public class EngageUrls
{

	private static final String BASE_URL = "https://sdk.notify-service.example/v4/";
	private static final Endpoint ENGAGE_CONFIG_URL = Endpoint.post("https://sdk.media-service.example/v3/engage_config");
	private static final Endpoint ANALYTICS_URL = Endpoint.post("https://sdk-analytics.notify-service.example/engage/v2");
	private static final Endpoint TRACKING_EVENT_URL = Endpoint.post(BASE_URL + "tracking/event");

	@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
	public static Endpoint getPushRegisterUrl()
	{
		// A new Endpoint is created and built on each call instead of reusing a stored constant.
		return Endpoint.post(BASE_URL + "push/register").buildUrl();
	}

	public static Endpoint getEngageConfigUrl()
	{
		return ENGAGE_CONFIG_URL;
	}

	public static Endpoint getAnalyticsUrl()
	{
		return ANALYTICS_URL;
	}
}
