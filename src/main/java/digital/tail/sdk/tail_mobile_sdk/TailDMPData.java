package digital.tail.sdk.tail_mobile_sdk;

import android.support.annotation.Keep;

/**
 * One row of tailtargetdata as read by the tasks. Fields start empty, so a missing row reads as "".
 */
@Keep
class TailDMPData {
    public String apiVersion = "";
    public String userHash = "";
    public String userHashCPF = "";
    public String userHashTel = "";
    public String userHashEmail = "";
    public String advertisingId = "";
    public String tags = "";
    public String latitude = "";
    public String longitude = "";
    public String lastLatitude = "";
    public String lastLongitude = "";
    public String language = "";
    public String timezone = "";
    public String os = "";
    public String device = "";
    public String manufacture = "";
    public String model = "";
    public String hardware = "";
    public String brand = "";
    public String product = "";
    public String apps = "";
    public String carrierName = "";
    public String lastrequest = "";
    public String accountID = "";
    public String currentApp = "";
    public String activity = "";
    public String updateCollectJobTime = "";
    public String updateSendJobTime = "";
    public String tailSDKVersion = "";
    public String sendDataWifiOnly = "";
    public String optin = "";
    public String beaconID = "";
    public String beaconEnabled = "";
    public String ssid = "";
    public String bssid = "";
    public String capabilities = "";
    public String levels = "";
    public String frequency = "";
}
