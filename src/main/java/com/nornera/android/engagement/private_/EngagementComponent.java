package com.nornera.android.engagement.private_;

import com.nornera.android.core.network.CoreComponent;
import com.nornera.android.core.network.DependencyService;

/**
 * Each getter name differs from the type it returns; the implementation maps every getter to the
 * matching field by type.
 */
public interface EngagementComponent extends DependencyService {

  CoreComponent getCoreComponent();

  RequestApi getSessionStore();

  AuthenticationManager getStorage();

  ApiValidator getStateStore();

  EngageConfigSource getDeliveryStore();

  PushController getNotificationStore();

  PushNotifier getCollector();

  EngageState getMessageStore();

  EngagementApi getDeviceStatus();

  RequirementsDiagnostics getDiagnostics();

}
