/*
 * Keeps the application id in a persistent AppState opened under a fixed storage name, with every
 * access going through the shared CoreContext.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.network.AppState;

public class DefaultAuthenticationManager implements AuthenticationManager
{

  private AppState authenticationStorage;

  /**
   * The context is stored first because initAuthenticationStorage reads it back from CoreContext.
   */
  public DefaultAuthenticationManager(Context context)
  {
    CoreContext.setContext(context);
    initAuthenticationStorage();
  }

  @Override
  public void setAuthenticationId(String applicationId)
  {
    authenticationStorage.updateAppId(CoreContext.getContext(), applicationId);
  }

  @Override
  public AppState getAuthenticationStorage()
  {
    return this.authenticationStorage;
  }

  /**
   * Each call swaps in a freshly created AppState, which later getAuthenticationStorage and
   * setAuthenticationId calls then use.
   */
  public AppState initAuthenticationStorage()
  {
    authenticationStorage = AppState.AppStateFactory.create(CoreContext.getContext(), "EngagementAuthenticationId");
    return authenticationStorage;
  }
}
