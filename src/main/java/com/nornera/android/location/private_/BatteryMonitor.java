/*
 * Tracks battery health and power connection as a lifecycle component and publishes a new
 * BatteryEvent only when a reading differs from the last one published. Changes arrive from two
 * broadcast receivers and from IntentActionEvent posts on the event bus. Each path ends in
 * updateHealth or updatePlugged, which read the current sticky battery intent and tag it with the
 * action code. onStart and onResume register the receivers, onPause and onStop remove them, and
 * the two registered flags keep registers and unregisters paired.
 */
package com.nornera.android.location.private_;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.location.BaseLocationComponent;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.IntentActionEvent;
import com.nornera.android.location.LocationComponentConfig;

public class BatteryMonitor
    extends BaseLocationComponent
{
  private static final String                  logTag                 = LogTags.getTag(BatteryMonitor.class);
	
	@VisibleForTesting
	BatteryLowReceiver     batteryLowReceiver;
	@SuppressWarnings("WeakerAccess") @VisibleForTesting
	PowerConnectionReceiver      powerReceiver;
	@VisibleForTesting
	boolean                      batteryReceiverRegistered;
	@VisibleForTesting
	boolean                      powerReceiverRegistered;
	/**
	 * Last published event; updateState compares against it so an identical reading is not sent
	 * twice.
	 */
	@SuppressWarnings("WeakerAccess") @VisibleForTesting
	BatteryEvent                 lastBatteryInfo;
	private LocationEventListener2 dispatcher;
	private EventListener<IntentActionEvent> batteryListener;
	
	public BatteryMonitor(Context context, LocationComponentConfig componentConfig)
	{
		super(componentConfig);
		
		CoreContext.setContext(context);
		
		batteryLowReceiver = new BatteryLowReceiver();
		powerReceiver = new PowerConnectionReceiver();
		dispatcher = SdkComponents.getTrackerInstance();
		batteryListener = new EventListener<IntentActionEvent>(this)
		{
			@Override
			public void onEvent(IntentActionEvent data)
			{
				onBatteryAction(data.getAction());
			}
		};
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Forwards IntentActionEvent actions into onBatteryAction, the same path the receivers
		// use.
		eventBus.subscribe(IntentActionEvent.class, batteryListener);
		registerReceivers();
	}
	
	@Override
	public void onResume()
	{
		// A resume after a pause registers again what the pause removed.
		if (!powerReceiverRegistered)
		{
			registerReceivers();
		}
		refreshBatteryInfo();
	}
	
	@Override
	public void onStop()
	{
		refreshBatteryInfo();
		unregisterReceivers();
		eventBus.unsubscribe(IntentActionEvent.class, batteryListener);
		release();
	}
	
	@Override
	public void onPause()
	{
		unregisterReceivers();
	}
	
	private void registerReceivers()
	{
		IntentFilter receiverFilter = new IntentFilter();
		receiverFilter.addAction(Intent.ACTION_BATTERY_LOW);
		receiverFilter.addAction(Intent.ACTION_BATTERY_OKAY);
		// Broadcasts are delivered on this component's worker handler rather than the main thread.
		CoreContext.getContext().registerReceiver(batteryLowReceiver, receiverFilter, "", eventBus.getWorker(this).getHandler());
		batteryReceiverRegistered = true;
		
		receiverFilter = new IntentFilter();
		receiverFilter.addAction(Intent.ACTION_POWER_CONNECTED);
		receiverFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		CoreContext.getContext().registerReceiver(powerReceiver, receiverFilter, "", eventBus.getWorker(this).getHandler());
		powerReceiverRegistered = true;
	}
	
	private void unregisterReceivers()
	{
		// The flags prevent a second unregister, for example onPause followed by onStop, since
		// Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered.
		if (powerReceiverRegistered) {
			CoreContext.getContext().unregisterReceiver(powerReceiver);
			powerReceiverRegistered = false;
		}
		if (batteryReceiverRegistered) {
			CoreContext.getContext().unregisterReceiver(batteryLowReceiver);
			batteryReceiverRegistered = false;
		}
	}
	
	private void updateState(BatteryEvent batteryInfo)
	{
    // A null event or one equal to lastBatteryInfo is dropped; any other event becomes the new
    // baseline before it is posted to the event bus and then to the tracker.
    if (batteryInfo != null && !batteryInfo.equals(lastBatteryInfo)) {
      lastBatteryInfo = batteryInfo;
      eventBus.post(batteryInfo);
      dispatcher.onBatteryEvent(batteryInfo);
    }
	}
	
	private void refreshBatteryInfo()
	{
		updateState(new BatteryEvent(readBatteryInfo()));
	}
	
	@Nullable
	@VisibleForTesting
	protected BatteryInfo readBatteryInfo()
	{
		IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns its
		// last intent without keeping a registration; null means none has been sent.
		Intent batteryStatus = CoreContext.getContext().registerReceiver(null, filter);
		
		if (batteryStatus != null) {
			return BatteryInfo.fromIntent(batteryStatus);
		}
		return null;
	}
	
	private void updatePlugged(int plugState)
	{
		// Each action triggers a fresh read, so the event pairs the action code with the battery
		// state at that moment.
		updateState(new BatteryEvent(readBatteryInfo()).setPowerConnection(plugState));
	}
	
	private void updateHealth(int health)
	{
		updateState(new BatteryEvent(readBatteryInfo()).setBatteryState(health));
	}
	
	// Battery state: 1 low, 2 okay. Power connection: 3 connected, 4 disconnected.
	@VisibleForTesting
  void onBatteryAction(String action)
  {
    if (action == null) {
      return;
    }
    // Actions other than the four listed fall through and are ignored.
    switch (action) {
      case Intent.ACTION_BATTERY_LOW:
      case Intent.ACTION_BATTERY_OKAY:
        int value = (action.equals(Intent.ACTION_BATTERY_OKAY)) ? 2 : 1;
        updateHealth(value);
        break;
      case Intent.ACTION_POWER_CONNECTED:
      case Intent.ACTION_POWER_DISCONNECTED:
        value = (action.equals(Intent.ACTION_POWER_CONNECTED)) ? 3 : 4;
        updatePlugged(value);
        break;
    }
  }
	
	class BatteryLowReceiver
			extends BroadcastReceiver
	{
		
		public BatteryLowReceiver()
		{
		}
		
		@Override
		public void onReceive(Context context, final Intent intent)
		{
      // The work is handed to this component's worker through the event bus instead of running
      // inside onReceive.
      eventBus.post(BatteryMonitor.this, new Runnable() {
        @Override
        public void run()
        {
          if (intent != null) {
            // Any action other than ACTION_BATTERY_LOW, a null one included, counts as okay.
            int value = Intent.ACTION_BATTERY_LOW.equals(intent.getAction()) ? 1 : 2;
            updateHealth(value);
          }
        }
      });
		}
	}
	
	class PowerConnectionReceiver
			extends BroadcastReceiver
	{
		
		public PowerConnectionReceiver()
		{
		}
		
		@Override
    public void onReceive(Context context, final Intent intent)
		{
      eventBus.post(BatteryMonitor.this, new Runnable() {
        @Override
        public void run()
        {
          if (intent != null) {
            // Any action other than ACTION_POWER_CONNECTED, a null one included, counts as
            // disconnected.
            int value = Intent.ACTION_POWER_CONNECTED.equals(intent.getAction()) ? 3 : 4;
            updatePlugged(value);
          }
        }
      });
		}
	}
}
