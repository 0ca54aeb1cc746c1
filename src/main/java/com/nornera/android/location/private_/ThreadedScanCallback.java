/*
 * Receives LE scan callbacks and posts each one as a Runnable through the provider's dispatcher
 * instead of handling it on the calling thread. When the task runs, it hands the call to the
 * inherited delegate with the same arguments. The dispatcher is read from the provider once, at
 * construction.
 */
package com.nornera.android.location.private_;

import android.bluetooth.le.ScanResult;

import com.nornera.android.location.BaseLocationComponent;
import com.nornera.android.location.LocationComponentConfig;

import java.util.List;

/**
 * An implementation of the LE scan callback that forwards callbacks through the component's dispatcher.
 */
public class ThreadedScanCallback
    extends BluetoothScanCallback
{

//-------------------------------------------------------------------------------------------
  /* - Members and Initializers --------------------------------------------------------------- */
//-------------------------------------------------------------------------------------------

  private BaseLocationComponent provider;
  private LocationComponentConfig dispatcher;

  public ThreadedScanCallback(BaseLocationComponent provider)
  {
    super();
    this.provider = provider;
    // Cached here, so a later change of dispatcher in the provider is not picked up.
    this.dispatcher = provider.getDispatcher();
  }

//-------------------------------------------------------------------------------------------
  /* - Custom Callbacks ----------------------------------------------------------------------- */
//-------------------------------------------------------------------------------------------

  @Override
  public void onScanResult(final int callbackType, final ScanResult result)
  {
    // The arguments are final so the anonymous Runnable can capture them; the delegate call
    // happens only when the posted task runs.
    dispatcher.post(provider, new Runnable()
    {
      @Override
      public void run()
      {
        delegate.onScanResult(callbackType, result);
      }
    });
  }

  @Override
  public void onBatchScanResults(final List<ScanResult> results)
  {
    dispatcher.post(provider, new Runnable()
    {
      @Override
      public void run()
      {
        // The results list is passed by reference, not copied, so changes made to it before the
        // task runs reach the delegate.
        delegate.onBatchScanResults(results);
      }
    });
  }

  @Override
  public void onScanFailed(final int errorCode)
  {
    dispatcher.post(provider, new Runnable()
    {
      @Override
      public void run()
      {
        delegate.onScanFailed(errorCode);
      }
    });
  }

}
