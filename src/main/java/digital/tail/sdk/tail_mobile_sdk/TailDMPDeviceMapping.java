package digital.tail.sdk.tail_mobile_sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * What the SDK knows about the device and its user: the device fields read from the system, the
 * identifiers set by the app (user identifiers are kept as SHA-256 hashes) and the values kept in the
 * current row of the database.
 */
@Keep
class TailDMPDeviceMapping {
    protected static final String TAG = "TAIL-SDK";
    private static final String TAIL_API_ENDPOINT = "https://collector.example/mobile";
    private int classNameHash = "TailDMPDeviceMapping".hashCode();

    private Context context;
    private String accountID = "";
    private String advertisingId = "";
    private String currentApp = "";
    private String activity = "";
    private String tags = "";
    private String latitude = "";
    private String longitude = "";
    private String lastLatitude = "";
    private String lastLongitude = "";
    /* null until set by the app or read from the database */
    private String userHash;
    private String userHashCPF;
    private String userHashTel;
    private String userHashEmail;
    private TailBeaconData beaconData;

    TailDMPDeviceMapping(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Reads the stored identifiers of the current row (user_id 9999), then the last known location
     * when the app holds the location permission.
     */
    public void reloadDatafromDB() {
        Cursor cursor = null;
        try {
            cursor = TailDMPDb.getInstance(context).getdatabase().rawQuery("SELECT * FROM tailtargetdata WHERE user_id = 9999;", null);
            boolean hasRow = cursor.moveToFirst();
            accountID = column(cursor, hasRow, "accountID");
            advertisingId = column(cursor, hasRow, "advertisingId");
            activity = column(cursor, hasRow, "activity");
            tags = column(cursor, hasRow, "tags");
            userHash = column(cursor, hasRow, "userHash");
            userHashCPF = column(cursor, hasRow, "userHashCPF");
            userHashTel = column(cursor, hasRow, "userHashTel");
            userHashEmail = column(cursor, hasRow, "userHashEmail");
            latitude = column(cursor, hasRow, "latitude");
            longitude = column(cursor, hasRow, "longitude");
        } catch (Exception e) {
            TailDMPLogger.setMessage(e, classNameHash, context);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        readLastLocation();
    }

    private void readLastLocation() {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Location location = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                        .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (location != null) {
                    lastLatitude = latitude;
                    lastLongitude = longitude;
                    latitude = "" + location.getLatitude();
                    longitude = "" + location.getLongitude();
                }
            }
        } catch (Exception e) {
            TailDMPLogger.setMessage(e, classNameHash, context);
        }
    }

    private static String column(Cursor cursor, boolean hasRow, String name) {
        return hasRow ? orEmpty(cursor.getString(cursor.getColumnIndex(name))) : "";
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /** SHA-256 of the value as lowercase hex; "" stays "". */
    private String hash(String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(value.trim().getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            TailDMPLogger.setMessage(e, classNameHash, context);
            return "";
        }
    }

    public String getEndPointURL() {
        return TAIL_API_ENDPOINT;
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public String getCurrentApp() {
        return currentApp;
    }

    public void setCurrentApp(String currentApp) {
        this.currentApp = currentApp;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getTagsJSONFormated() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = new Gson().toJson(tags);
    }

    /** The package names of the installed applications, as a JSON array. */
    public String getAppsJSONFormated() {
        List<String> apps = new ArrayList<>();
        try {
            for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
                apps.add(info.packageName);
            }
        } catch (Exception e) {
            TailDMPLogger.setMessage(e, classNameHash, context);
        }
        return new Gson().toJson(apps);
    }

    public String getCarrierName() {
        try {
            return orEmpty(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName());
        } catch (Exception e) {
            Log.e(TAG, "Unable to get the carrier name");
            return "";
        }
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLastLatitude() {
        return lastLatitude;
    }

    public String getLastLongitude() {
        return lastLongitude;
    }

    public String getApiVersion() {
        return "" + Build.VERSION.SDK_INT;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    public String getOs() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public String getDevice() {
        return Build.DEVICE;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getHardware() {
        return Build.HARDWARE;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getProduct() {
        return Build.PRODUCT;
    }

    public String getUserHash() {
        return userHash;
    }

    public void setUserHash(String userHash) {
        this.userHash = userHash;
    }

    public String getUserHashCPF() {
        return userHashCPF;
    }

    public void setUserHashCPF(String cpf) {
        this.userHashCPF = hash(cpf);
    }

    public void setUserHashCPFNotEncrypted(String userHashCPF) {
        this.userHashCPF = userHashCPF;
    }

    public String getUserHashTel() {
        return userHashTel;
    }

    public void setUserHashTel(String tel) {
        this.userHashTel = hash(tel);
    }

    public void setUserHashTelNotEncrypted(String userHashTel) {
        this.userHashTel = userHashTel;
    }

    public String getUserHashEmail() {
        return userHashEmail;
    }

    public void setUserHashEmail(String email) {
        this.userHashEmail = hash(email);
    }

    public void setUserHashEmailNotEncrypted(String userHashEmail) {
        this.userHashEmail = userHashEmail;
    }

    public TailBeaconData getBeaconData() {
        return beaconData;
    }

    public void setBeaconData(TailBeaconData beaconData) {
        this.beaconData = beaconData;
    }
}
