package digital.tail.sdk.tail_mobile_sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Keep;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SQLite store of the SDK. Table tailtargetdata holds the current state in the row user_id 9999 and
 * the collected history in rows user_id 91553; table tailtargeterror holds the internal error log.
 * Every value is stored and read as a string.
 */
@Keep
class TailDMPDb extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "tailtarget.db";
    private static final int DATABASE_VERSION = 1;

    /** Columns of tailtargetdata; user_id must stay first. */
    static final List<String> dbfields = Collections.unmodifiableList(Arrays.asList(
            "user_id", "apiVersion", "userHash", "userHashCPF", "userHashTel", "userHashEmail",
            "advertisingId", "tags", "latitude", "longitude", "lastLatitude", "lastLongitude",
            "language", "timezone", "os", "device", "manufacturer", "model", "hardware", "brand",
            "product", "apps", "carrierName", "lastRequest", "accountID", "currentApp", "activity",
            "updateCollectJobTime", "updateSendJobTime", "tailSDKVersion", "sendDataWifiOnly", "optin",
            "beaconID", "beaconEnabled", "ssid", "bssid", "capabilities", "levels", "frequency",
            "errorList", "wifiToScan", "timeToLive", "configData"));

    /** Defaults of the columns the tasks parse or compare; every other column defaults to "". */
    private static final Map<String, String> defaults = new HashMap<>();
    static {
        defaults.put("updateCollectJobTime", "900000");     // 15 min
        defaults.put("updateSendJobTime", "21600000");      // 6 h
        defaults.put("tailSDKVersion", TailDMP.SDK_VERSION);
        defaults.put("sendDataWifiOnly", "0");
        defaults.put("optin", "0");
        defaults.put("beaconEnabled", "0");
        defaults.put("timeToLive", "0");
    }

    static TailDMPDb instance;
    private Context context;

    private TailDMPDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized TailDMPDb getInstance(Context context) {
        if (instance == null) {
            instance = new TailDMPDb(context.getApplicationContext());
        }
        return instance;
    }

    public SQLiteDatabase getdatabase() {
        return getWritableDatabase();
    }

    /** Stores the detected activity in the current row. */
    public void updateActivity(String activity) {
        Map<String, String> map = new HashMap<>();
        map.put("activity", activity);
        new TAsyncUpdateActivity(getdatabase(), context).execute(map);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE tailtargetdata (");
        for (int i = 0; i < dbfields.size(); i++) {
            String def = defaults.containsKey(dbfields.get(i)) ? defaults.get(dbfields.get(i)) : "";
            sql.append(i > 0 ? ", " : "").append(dbfields.get(i)).append(" TEXT DEFAULT '").append(def).append("'");
        }
        db.execSQL(sql.append(")").toString());
        db.execSQL("CREATE TABLE tailtargeterror (error_id INTEGER, cause TEXT DEFAULT '', errorHashId TEXT DEFAULT '', "
                + "stacktrace TEXT DEFAULT '', os TEXT DEFAULT '', brand TEXT DEFAULT '', currentApp TEXT DEFAULT '', "
                + "tailSDKVersion TEXT DEFAULT '', accountID TEXT DEFAULT '')");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
