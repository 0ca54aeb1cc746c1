package digital.tail.sdk.tail_mobile_sdk;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import digital.tail.sdk.tail_mobile_sdk.exception.TailDMPException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry of the SDK. initialize builds the device mapping from the database and starts the tasks:
 * device identity, activity tracking, then, once the identity is known, the periodic job that
 * collects, uploads (fetching the SDK configuration) and sends the error log.
 */
@Keep
public class TailDMP {
    static final String SDK_VERSION = "2";

    static TailDMP instance;

    TailDMPDeviceMapping deviceMapping;
    private Context context;
    private TailDMPActivityTracker activityTracker;
    private TailBeaconMan beaconMan;
    private Handler handler = new Handler(Looper.getMainLooper());
    private int classNameHash = "TailDMP".hashCode();

    private final Runnable collectJob = new Runnable() {
        @Override
        public void run() {
            collectAndSend();
            new TAsyncGenerateLogToSend(context).execute();
            handler.postDelayed(this, collectJobTime());
        }
    };

    private TailDMP(Context context) {
        this.context = context.getApplicationContext();
        deviceMapping = new TailDMPDeviceMapping(this.context);
        deviceMapping.reloadDatafromDB();
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new TailDMP(context);
            instance.start();
        }
    }

    public static TailDMP getInstance() throws TailDMPException {
        if (instance == null) {
            throw new TailDMPException("TailDMP is not initialized, call TailDMP.initialize(context) first");
        }
        return instance;
    }

    private void start() {
        new TAsyncAdvID(context) {
            @Override
            protected void onPostExecute(String advertisingId) {
                deviceMapping.setAdvertisingId(advertisingId);
            }
        }.execute();
        new TAsyncCurrentApp(context) {
            @Override
            protected void onPostExecute(String currentApp) {
                deviceMapping.setCurrentApp(currentApp);
                // runs after the advertising id task: the first job starts with the device identity known
                handler.post(collectJob);
            }
        }.execute();
        saveDeviceMapping();
        activityTracker = new TailDMPActivityTracker(context, deviceMapping);
        activityTracker.startActivityTracking();
    }

    private void saveDeviceMapping() {
        new TAsyncAddData(TailDMPDb.getInstance(context).getdatabase(), context).execute(deviceMapping);
    }

    private long collectJobTime() {
        Cursor cursor = TailDMPDb.getInstance(context).getdatabase()
                .rawQuery("SELECT updateCollectJobTime FROM tailtargetdata WHERE user_id = 9999;", null);
        try {
            return cursor.moveToFirst() ? Long.parseLong(cursor.getString(0)) : 15 * 60 * 1000;
        } catch (NumberFormatException e) {
            return 15 * 60 * 1000;
        } finally {
            cursor.close();
        }
    }

    /**
     * Collects the snapshot, then uploads all data, with the tags taken from the current row, asking
     * for the SDK configuration; the answer is applied once its time-to-live passed.
     */
    private void collectAndSend() {
        new TAsyncCollectData(context, deviceMapping) {
            @Override
            protected void onPostExecute(Map map) {
                resetDevicemapIntoDB(Boolean.TRUE.equals(map.get("resetDevicemapIntoDB")));
                TAsyncSendALLJSON send = new TAsyncSendALLJSON(context, deviceMapping, true) {
                    @Override
                    protected void onPostExecute(Map map) {
                        resetDevicemapIntoDB("YES".equals(map.get("reloadDevicemap")));
                        applyConfig((String) map.get("result"));
                    }
                };
                String tags = (String) map.get("tags");
                send.sendtag = tags != null && !tags.isEmpty();
                send.tagToSend = tags;
                send.execute();
            }
        }.execute();
    }

    private void applyConfig(String result) {
        if (result != null && !result.trim().isEmpty()) {
            try {
                Map<String, String> config = new Gson().fromJson(result, new TypeToken<Map<String, String>>() { }.getType());
                new TAsyncUpdateData(TailDMPDb.getInstance(context).getdatabase(), context).execute(config);
            } catch (RuntimeException e) {
                TailDMPLogger.setMessage(e, classNameHash, context);
            }
        }
    }

    /** The tasks ask for it when the current row lacks the account id: the device mapping is written again. */
    private void resetDevicemapIntoDB(boolean asked) {
        if (asked) {
            saveDeviceMapping();
        }
    }

    public void setAccountID(String accountID) {
        deviceMapping.setAccountID(accountID);
        saveDeviceMapping();
    }

    /** Uploads and collection only run for a user who opted in. */
    public void setPrivacyStatus(PrivacyStatus status) {
        Map<String, String> map = new HashMap<>();
        map.put("optin", status == PrivacyStatus.OPT_IN ? "1" : "0");
        new TAsyncUpdateData(TailDMPDb.getInstance(context).getdatabase(), context).execute(map);
    }

    /** The tags are sent with the next upload. */
    public void setTags(List<String> tags) {
        deviceMapping.setTags(tags);
        new TAsyncAddOrUpdateTag(TailDMPDb.getInstance(context).getdatabase(), context).execute(deviceMapping.getTagsJSONFormated());
    }

    public void setUserEmail(String email) {
        deviceMapping.setUserHashEmail(email);
        saveDeviceMapping();
    }

    public void setUserCPF(String cpf) {
        deviceMapping.setUserHashCPF(cpf);
        saveDeviceMapping();
    }

    public void setUserTel(String tel) {
        deviceMapping.setUserHashTel(tel);
        saveDeviceMapping();
    }

    /** Starts reporting the beacons around; with an activity, a periodic job takes over while it is stopped. */
    public void enableBeaconScan(Activity activity) {
        if (beaconMan == null) {
            beaconMan = new TailBeaconMan(context);
        }
        beaconMan.buildClient(activity);
        Map<String, String> map = new HashMap<>();
        map.put("beaconEnabled", "1");
        new TAsyncUpdateData(TailDMPDb.getInstance(context).getdatabase(), context).execute(map);
    }

    public void disableBeaconScan() {
        if (beaconMan != null) {
            beaconMan.shutdown();
        }
        Map<String, String> map = new HashMap<>();
        map.put("beaconEnabled", "0");
        new TAsyncUpdateData(TailDMPDb.getInstance(context).getdatabase(), context).execute(map);
    }
}
