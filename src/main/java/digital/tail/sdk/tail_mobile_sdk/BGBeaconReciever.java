package digital.tail.sdk.tail_mobile_sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.annotation.Keep;
import android.util.Log;

import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.Message;
import com.google.android.gms.nearby.messages.MessageListener;

import digital.tail.sdk.tail_mobile_sdk.exception.TailDMPException;

/**
 * Receives the beacons Nearby Messages found for the subscription of TailBeaconMan and sends each,
 * with the Wi-Fi networks around, through TAsyncSendWifiAndBeaconData.
 */
@Keep
public class BGBeaconReciever extends BroadcastReceiver {
    private static final String TAG = "TAIL-SDK";
    private int classNameHash = "BGBeaconReciever".hashCode();

    @Override
    public void onReceive(final Context context, Intent intent) {
        Nearby.Messages.handleIntent(intent, new MessageListener() {
            @Override
            public void onFound(Message message) {
                try {
                    StringBuilder beaconID = new StringBuilder();
                    for (byte b : message.getContent()) {
                        beaconID.append(String.format("%02X", b));
                    }
                    Log.i(TAG, "Beacon found " + beaconID);
                    TailBeaconData beaconData = new TailBeaconData(beaconID.toString(), "" + System.currentTimeMillis());

                    TailDMP.initialize(context);
                    TailDMP.getInstance().deviceMapping.setBeaconData(beaconData);

                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    TailWifiData wifiData = new TailWifiData(wifiManager.getScanResults());
                    new TAsyncSendWifiAndBeaconData(context, beaconData, wifiData).execute();
                } catch (TailDMPException | RuntimeException e) {
                    TailDMPLogger.setMessage(e, classNameHash, context);
                }
            }
        });
    }
}
