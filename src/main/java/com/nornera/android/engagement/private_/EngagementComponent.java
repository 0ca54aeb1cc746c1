/*
 * Dependency container for the engagement services, with one getter per shared instance, from the
 * core component and request API through the push controller, notifier, analytics and diagnostics.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.network.CoreComponent;
import com.nornera.android.core.network.DependencyService;

public interface EngagementComponent extends DependencyService {

  CoreComponent getCoreComponent();

  RequestApi getRequestApi();

  AuthenticationManager getAuthenticationManager();

  ApiValidator getApiValidator();

  EngageConfigSource getConfigSource();

  PushController getPushController();

  PushNotifier getPushNotifier();

  EngageState getDeviceRegistry();

  EngagementApi getAnalyticsManager();

  RequirementsDiagnostics getDiagnostics();

}
