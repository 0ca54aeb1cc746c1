/*
 * Brings up the location SDK whenever the service is started. Repeated starts are harmless because
 * startComponents returns the running bus. START_NOT_STICKY keeps the system from recreating it
 * after a kill, and binding is refused.
 */
package com.nornera.android.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.nornera.android.location.private_.LogCategory;

/**
 * The optional service of the location SDK: started by the system or the app, it runs the SDK's
 * stages so the location components are going.
 */
public class NorneRaService
    extends Service
{

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    LogCategory.sdkStage.initialize(getApplicationContext());
    LocationComponentConfig.startComponents(getApplicationContext());
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    return null;
  }
}
