/*
 * Stores the application id and exposes the persistent state object that holds it.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.network.AppState;

public interface AuthenticationManager
{

  void setAuthenticationId(String applicationId);

  AppState getAuthenticationStorage();
}
