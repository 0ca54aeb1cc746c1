/*
 * Takes one snapshot of device and user data and, for an opted-in user, stores it in the local
 * tailtargetdata table. doInBackground reads the baseline row (user_id 9999), which holds the
 * opt-in flag and the job interval. checkdataTosend then compares that baseline with the current
 * TailDMPDeviceMapping and builds a map of changed fields plus the fields it always sends. The map
 * is inserted as a new row marked 91553, with the oldest such row evicted once the cap is passed,
 * and the same values are written back to the 9999 row so the next run compares against them. The
 * task returns a map holding the baseline tags and a resetDevicemapIntoDB flag that is raised when
 * anything fails.
 */
package digital.tail.sdk.tail_mobile_sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.support.annotation.Keep;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Keep
class TAsyncCollectData extends AsyncTask<Object, Void, Map> {
    protected final static String TAG = "TAIL-SDK";
    /**
     * Ceiling on rows marked 91553, checked before each insert. The check is count <= 50, so a
     * table with 50 such rows still gets a plain insert and reaches 51. From then on, each insert
     * first evicts the oldest row.
     */
    protected final static int MAX_COLLECTED_DATAITENS = 50;

    /**
     * Holds the application context weakly, so the task keeps no strong reference to a Context.
     * get() can return null, and every logger call passes that result on as it is.
     */
    private final WeakReference<Context> context;

    /**
     * Current device state that is compared against the stored baseline. checkdataTosend also
     * writes into it: it sets the unencrypted user hashes when they are missing and always sets
     * the composite userHash.
     */
    private TailDMPDeviceMapping deviceMap;
    /**
     * Identifies this class in the error records passed to TailDMPLogger.
     */
    private int classNameHash = TAsyncCollectData.class.getSimpleName().hashCode();
    /**
     * Tags read from the baseline row. doInBackground resets this to "" at the start of each run
     * and fills it only when a snapshot is written, then returns it under "tags".
     */
    public String str = "Empty";

    private boolean resetDevicemapIntoDB = false;


    public TAsyncCollectData(Context context, TailDMPDeviceMapping deviceMap) {

        this.context = new WeakReference<Context>(context.getApplicationContext());
        this.deviceMap = deviceMap;


    }
    /**
     * Joins the identifiers longer than one character with ';' in email, CPF, phone order, and
     * returns "" if any argument is null. Each kept value gets a ';' prefix and the leading one is
     * cut at the end. For example, email "a@b", CPF "" and phone "5511" give ";a@b;5511", then
     * "a@b;5511". Three one-character values give "".
     */
    private String generateCompositeUserHash(String email, String cpf, String tel){
        String compositeUserHash ="";

        if (email != null && cpf != null && tel != null) {
            if (!(email.length() > 1)) {
                compositeUserHash = "";
            } else {
                compositeUserHash = compositeUserHash+";" + email;
            }

            if (cpf.length() > 1) {
                compositeUserHash = compositeUserHash+";" + cpf;
            }

            if (tel.length() > 1) {
                compositeUserHash = compositeUserHash+";" + tel;
            }

            if (compositeUserHash.length() > 0) {
                compositeUserHash = compositeUserHash.substring(1);//Remove the ";"
            }
        }
        return compositeUserHash;
    }
    /**
     * With a baseline row, puts the device map's value only where it differs from the stored
     * column. The three user hashes, advertisingId, tags (as ""), timezone, currentApp,
     * lastRequest, accountID and activity are put on every call. With null data, it puts a full
     * snapshot of the device map. In both cases it then derives the composite userHash from the
     * map. Each equals is called on the stored value, so a null column throws; the catch logs it
     * and returns only the keys put so far.
     */
    private Map checkdataTosend(TailDMPData data, TailDMPDeviceMapping deviceMap){

        Map compactmap = new HashMap();

        try {
            if(data!=null){

                //======apiVersion
                if (!data.apiVersion.equals(deviceMap.getApiVersion())) {
                    compactmap.put("apiVersion", deviceMap.getApiVersion());
                }

                //======userHashTel
                if (!data.userHashTel.equals(deviceMap.getUserHashTel())) {
                    // If the device map has no phone hash yet, it takes the stored one unencrypted
                    // and that stored value is sent; otherwise the device map's value is sent. The
                    // email and CPF blocks below follow the same rule.
                    if(deviceMap.getUserHashTel() == null){
                        deviceMap.setUserHashTelNotEncrypted(data.userHashTel);
                        compactmap.put("userHashTel",data.userHashTel);
                    }else {
                        compactmap.put("userHashTel", deviceMap.getUserHashTel());
                    }
                }else {
                    // Unchanged hashes are still put, so the composite hash below sees all three
                    // parts.
                    compactmap.put("userHashTel",data.userHashTel);
                }
                //======userHashEmail
                if (!data.userHashEmail.equals(deviceMap.getUserHashEmail())) {
                    if(deviceMap.getUserHashEmail() == null){
                        deviceMap.setUserHashEmailNotEncrypted(data.userHashEmail);
                        compactmap.put("userHashEmail",data.userHashEmail);
                    }else{
                        compactmap.put("userHashEmail", deviceMap.getUserHashEmail());
                    }
                }else {
                    compactmap.put("userHashEmail",data.userHashEmail);
                }
                //======userHashCPF
                if (!data.userHashCPF.equals(deviceMap.getUserHashCPF())) {
                    if(deviceMap.getUserHashCPF() == null){
                        deviceMap.setUserHashCPFNotEncrypted(data.userHashCPF);
                        compactmap.put("userHashCPF",data.userHashCPF);
                    }else{
                        compactmap.put("userHashCPF", deviceMap.getUserHashCPF());
                    }
                }else {
                    compactmap.put("userHashCPF",data.userHashCPF);
                }
                //======advertisingId
                if (!data.advertisingId.equals(deviceMap.getAdvertisingId())) {
                    compactmap.put("advertisingId", deviceMap.getAdvertisingId());
                } else {
                    compactmap.put("advertisingId",data.advertisingId);
                }
                //=======tags
                deviceMap.getTagsJSONFormated();
                compactmap.put("tags","");
                //======latitude
                if(deviceMap.getLatitude() !=null) {
                    if (!data.latitude.equals(deviceMap.getLatitude())) {
                        compactmap.put("latitude", "" + deviceMap.getLatitude());
                        compactmap.put("lastLatitude", data.latitude);//last location last used
                    }
                }
                //======longitude
                if (deviceMap.getLongitude() != null) {
                    if (!data.longitude.equals(deviceMap.getLongitude())) {
                        compactmap.put("longitude", "" + deviceMap.getLongitude());
                        compactmap.put("lastLongitude", data.longitude);//last location last used
                    }
                }
                //======language
                if (!data.language.equals(deviceMap.getLanguage())) {
                    compactmap.put("language", deviceMap.getLanguage());
                }
                //======timezone
                if(!data.timezone.equals(deviceMap.getTimezone())) {
                    compactmap.put("timezone", deviceMap.getTimezone());
                }else{
                    compactmap.put("timezone", deviceMap.getTimezone());
                }
                if(!data.os.equals(deviceMap.getOs())) {
                    compactmap.put("os",deviceMap.getOs());
                }
                // Apps are compared as the JSON text the device map produces, so the stored column
                // must hold exactly that formatted text to count as unchanged.
                String appsJsonStr = deviceMap.getAppsJSONFormated();
                if(!data.apps.equals(appsJsonStr)) {
                    compactmap.put("apps", appsJsonStr);
                }
                if(!data.brand.equals(deviceMap.getBrand())) {
                    compactmap.put("brand", deviceMap.getBrand());
                }
                if(!data.product.equals(deviceMap.getProduct())) {
                    compactmap.put("product", deviceMap.getProduct());
                }
                if(!data.device.equals(deviceMap.getDevice())) {
                    compactmap.put("device", deviceMap.getDevice());
                }
                if(!data.hardware.equals(deviceMap.getHardware())) {
                    compactmap.put("hardware",deviceMap.getHardware());
                }
                if(!data.manufacture.equals(deviceMap.getManufacturer())) {
                    compactmap.put("manufacturer",deviceMap.getManufacturer());
                }
                if(!data.model.equals(deviceMap.getModel())) {
                    compactmap.put("model",deviceMap.getModel());
                }
                if(!data.carrierName.equals(deviceMap.getCarrierName())) {
                    compactmap.put("carrierName",deviceMap.getCarrierName());
                }
                // These keys are put on every call. lastRequest is the current epoch time in
                // milliseconds as a string, and the eviction query later orders rows by it.
                compactmap.put("currentApp",deviceMap.getCurrentApp());
                compactmap.put("lastRequest",""+(new Date().getTime()));
                compactmap.put("accountID",deviceMap.getAccountID());
                // An empty activity in the device map falls back to the stored activity, so the
                // field is not cleared.
                if(deviceMap.getActivity().isEmpty()){
                    compactmap.put("activity", data.activity);
                }else{
                    compactmap.put("activity", deviceMap.getActivity());
                }

            }else{
                // With no baseline to compare against, every field comes from the device map.
                // Coordinates are turned into strings by concatenation, so a null coordinate
                // becomes "null".
                compactmap.put("apiVersion",deviceMap.getApiVersion());
                compactmap.put("userHashCPF",deviceMap.getUserHashCPF());
                compactmap.put("userHashEmail",deviceMap.getUserHashEmail());
                compactmap.put("userHashTel",deviceMap.getUserHashTel());
                compactmap.put("advertisingId",deviceMap.getAdvertisingId());

                //=======tags
                String tagsjsonStr = deviceMap.getTagsJSONFormated();
                tagsjsonStr = tagsjsonStr.trim();
                compactmap.put("tags",tagsjsonStr);

                compactmap.put("latitude",""+deviceMap.getLatitude());
                compactmap.put("lastLatitude",""+deviceMap.getLastLatitude());
                compactmap.put("longitude",""+deviceMap.getLongitude());
                compactmap.put("lastLongitude",""+deviceMap.getLastLongitude());
                compactmap.put("language",deviceMap.getLanguage());
                compactmap.put("timezone",deviceMap.getTimezone());
                compactmap.put("os",deviceMap.getOs());
                compactmap.put("apps",deviceMap.getAppsJSONFormated());
                compactmap.put("brand",deviceMap.getBrand());
                compactmap.put("product",deviceMap.getProduct());
                compactmap.put("device",deviceMap.getDevice());
                compactmap.put("hardware",deviceMap.getHardware());
                compactmap.put("manufacturer",deviceMap.getManufacturer());
                compactmap.put("model",deviceMap.getModel());
                compactmap.put("carrierName",deviceMap.getCarrierName());
                compactmap.put("accountID",deviceMap.getAccountID());
                compactmap.put("currentApp",deviceMap.getCurrentApp());
                compactmap.put("activity",deviceMap.getActivity());
                compactmap.put("lastRequest",""+new Date().getTime());

            }

            //Composite hash
            String compositeHash = generateCompositeUserHash((String) compactmap.get("userHashEmail"),
                    (String) compactmap.get("userHashCPF"),
                    (String) compactmap.get("userHashTel"));
            // The composite is written back to the device map as well as put under "userHash".
            deviceMap.setUserHash(compositeHash);
            compactmap.put("userHash",compositeHash);

        }catch(Exception ex){
            TailDMPLogger.setMessage(ex,this.classNameHash,context.get());

        }

        return compactmap;
    }
    private boolean hasDB(){
        return this.db != null ? true :false;
    }
    /**
     * Handle from the TailDMPDb singleton, set at the start of doInBackground and used for every
     * later query in it.
     */
    private SQLiteDatabase db =null;
    /**
     * Runs on a worker thread and ignores its parameters. It returns "resetDevicemapIntoDB", which
     * is true only when the outer catch ran, and "tags", which holds the baseline tags or "".
     */
    @Override
    protected Map doInBackground(Object[] p) {
        Log.i(TAG,"==| Trying to collect data");
        str = "";
        Map returnMap = new HashMap();
        // Defaults, so the caller finds both keys even when the run fails.
        returnMap.put("resetDevicemapIntoDB",false);
        returnMap.put("tags","");
        boolean optin = false;
        try {

            TailDMPData storedData = null;
            Cursor mCursor = null;
            try {

                this.db = TailDMPDb.getInstance(this.context.get()).getdatabase();
                storedData = new TailDMPData();
                // Row 9999 is the baseline: the values written last, plus the opt-in flag and the
                // job intervals. If several rows match, the loop keeps the values of the last one.
                mCursor = db.rawQuery("SELECT * FROM tailtargetdata WHERE user_id = 9999;", null);

                if (mCursor.moveToFirst()) {
                    optin = false;
                    do {
                        storedData.apiVersion = mCursor.getString(mCursor.getColumnIndex("apiVersion"));
                        storedData.userHashCPF = mCursor.getString(mCursor.getColumnIndex("userHashCPF"));
                        storedData.userHashEmail = mCursor.getString(mCursor.getColumnIndex("userHashEmail"));
                        storedData.userHashTel = mCursor.getString(mCursor.getColumnIndex("userHashTel"));
                        storedData.advertisingId = mCursor.getString(mCursor.getColumnIndex("advertisingId"));
                        storedData.tags = mCursor.getString(mCursor.getColumnIndex("tags"));
                        storedData.latitude = mCursor.getString(mCursor.getColumnIndex("latitude"));
                        storedData.longitude = mCursor.getString(mCursor.getColumnIndex("longitude"));
                        storedData.language = mCursor.getString(mCursor.getColumnIndex("language"));
                        storedData.timezone = mCursor.getString(mCursor.getColumnIndex("timezone"));
                        storedData.os = mCursor.getString(mCursor.getColumnIndex("os"));
                        storedData.device = mCursor.getString(mCursor.getColumnIndex("device"));
                        storedData.manufacture = mCursor.getString(mCursor.getColumnIndex("manufacturer"));
                        storedData.model = mCursor.getString(mCursor.getColumnIndex("model"));
                        storedData.hardware = mCursor.getString(mCursor.getColumnIndex("hardware"));
                        storedData.brand = mCursor.getString(mCursor.getColumnIndex("brand"));
                        storedData.product = mCursor.getString(mCursor.getColumnIndex("product"));
                        storedData.apps = mCursor.getString(mCursor.getColumnIndex("apps"));
                        storedData.carrierName = mCursor.getString(mCursor.getColumnIndex("carrierName"));
                        storedData.lastrequest = mCursor.getString(mCursor.getColumnIndex("lastRequest"));
                        storedData.accountID = mCursor.getString(mCursor.getColumnIndex("accountID"));
                        storedData.activity = mCursor.getString(mCursor.getColumnIndex("activity"));
                        storedData.lastLatitude = mCursor.getString(mCursor.getColumnIndex("lastLatitude"));
                        storedData.lastLongitude = mCursor.getString(mCursor.getColumnIndex("lastLongitude"));

                        storedData.updateCollectJobTime = mCursor.getString(mCursor.getColumnIndex("updateCollectJobTime"));
                        storedData.updateSendJobTime = mCursor.getString(mCursor.getColumnIndex("updateSendJobTime"));
                        // Only the exact string "1" counts as opted in. A null column throws here;
                        // the inner catch logs it and opt-in stays false.
                        optin = mCursor.getString(mCursor.getColumnIndex("optin")).equals("1") ? true :false;
                    } while (mCursor.moveToNext());
                }

            }catch(Exception ex){
                Log.e(TAG,"Error while trying to get data from database "+ex.getMessage());
                TailDMPLogger.setMessage(ex,classNameHash,context.get());
            }finally {
                // Closing in finally releases the cursor even when reading a column fails.
                if (mCursor != null && !mCursor.isClosed()) {
                    mCursor.close();
                }
            }

            //We cant post empty accountId
            if(storedData.accountID.isEmpty()){
                // The throw goes to the outer catch, which returns resetDevicemapIntoDB as true.
                resetDevicemapIntoDB = true;
                throw new Exception("Must reload devicemapping");
            }

                //check what has changed compared to the devicemap
                Map mapdatatosend = checkdataTosend(storedData, deviceMap);

                // The comparison has already run and updated deviceMap, but only an opted-in user
                // gets rows written.
                if(optin) {
                    // An empty map, for example when checkdataTosend failed before putting any
                    // key, writes nothing.
                    if (mapdatatosend.size() > 0) {


                        // values is the full new row. Columns found in the map get their value,
                        // with null stored as "". The other columns get "", except the first,
                        // which gets the marker. values2 holds only the map's keys and updates the
                        // baseline row, so the next run compares against what was just collected.
                        ContentValues values = new ContentValues();
                        ContentValues values2 = new ContentValues();

                        // Copy of the field list without the two job-interval columns, so neither
                        // the new row nor the baseline update touches the intervals.
                        List<String> dbvalues = new ArrayList<>(TailDMPDb.dbfields);
                        dbvalues.remove("updateCollectJobTime");
                        dbvalues.remove("updateSendJobTime");

                        for (int i = 0; i < dbvalues.size(); i++) {
                            if (!mapdatatosend.containsKey(dbvalues.get(i))) {
                                if (i == 0) {
                                    // 91553 is the same value that the count and eviction queries
                                    // below match in user_id.
                                    values.put(dbvalues.get(i), "91553");//default, static mark
                                } else {
                                    values.put(dbvalues.get(i), "");//All beside default mark must be empty
                                }
                            } else {
                                String insertdata = "";
                                if (mapdatatosend.get(dbvalues.get(i)) == null) {
                                    insertdata = "";
                                } else {
                                    insertdata = mapdatatosend.get(dbvalues.get(i)).toString();
                                }
                                values.put(dbvalues.get(i), insertdata);
                                values2.put(dbvalues.get(i), insertdata);
                            }
                        }

                        Cursor cursor = null;
                        try {

                            // Counts the snapshot rows already stored under the marker.
                            cursor = db.rawQuery("SELECT COUNT(*) FROM tailtargetdata WHERE user_id = 91553", null);

                            // If the count query returns no row, collectedCount stays "" and
                            // parseInt throws. The catch then logs the error and nothing is
                            // inserted.
                            String collectedCount = "";
                            if (cursor.moveToFirst()) {
                                collectedCount = String.valueOf(cursor.getInt(0));
                            }
                            cursor.close();
                            // The insert and the 9999 update are committed together. Both branches
                            // end the transaction on success; the catch below ends it on failure.
                            db.beginTransaction();
                            // With a count of 50 the insert goes ahead and the table reaches 51.
                            // With 51 the oldest row is evicted first, so the count stays at 51.
                            if (Integer.parseInt(collectedCount) <= MAX_COLLECTED_DATAITENS) {//Max 50
                                db.insertOrThrow("tailtargetdata", null, values);
                                db.update("tailtargetdata", values2, "user_id = 9999", null);

                                db.setTransactionSuccessful();
                                db.endTransaction();

                            } else {
                                String lastRequest = "";
                                //Get the oldest lastRequest
                                cursor = db.rawQuery("SELECT * FROM tailtargetdata WHERE user_id = 91553 ORDER BY lastRequest ASC LIMIT 1", null);
                                while (cursor.moveToNext()) {
                                    lastRequest = cursor.getString(cursor.getColumnIndex("lastRequest"));
                                }
                                cursor.close();

                                //Delete the oldest entry
                                String deleteQuery = "DELETE FROM tailtargetdata WHERE user_id = 91553 AND lastRequest = ?";

                                // The delete matches by lastRequest value, so every marked row
                                // sharing that timestamp is removed, not just one.
                                db.execSQL(deleteQuery, new Object[]{lastRequest});
                                db.insertOrThrow("tailtargetdata", null, values);
                                db.update("tailtargetdata", values2, "user_id = 9999", null);

                                db.setTransactionSuccessful();
                                db.endTransaction();

                            }

                        } catch (Exception ex) {
                            // Ends a transaction that a failed insert, update or delete left open.
                            // Without setTransactionSuccessful, the changes roll back, so the new
                            // snapshot and the baseline update either both happen or neither does.
                            if (db.inTransaction()) {
                                db.endTransaction();
                            }
                            TailDMPLogger.setMessage(ex, classNameHash, context.get());
                            Log.e(TAG, "TAsyncCollectData - Error while trying to add values to database");
                        }


                        // These are the baseline tags as read before this run's update.
                        str = storedData.tags;

                        // updateCollectJobTime is added to the current epoch milliseconds, so
                        // 900000 puts the logged time 15 minutes ahead. A non-numeric value throws
                        // to the outer catch, which flags a reset even though the snapshot is
                        // already written.
                        long intervalcollectjob = Integer.parseInt(storedData.updateCollectJobTime);

                        long mills = new Date().getTime();
                        intervalcollectjob = (mills + intervalcollectjob);
                        Date resultdate = new Date((intervalcollectjob));

                        Log.i(TAG, "End of operation, if scheduled, we expect to run next Collect data job at: " + new SimpleDateFormat("HH:mm:ss:SSS", Locale.getDefault()).format(resultdate));
                    }
                }else{
                    Log.e(TAG,"To Collect data the User must be optin.");
                }



        }
        catch(Exception ex){
            // Any failure outside the inner catches ends here, including the empty accountID
            // check.
            returnMap.put("resetDevicemapIntoDB",true);

            Log.e(TAG, "ERROR: Unable to collect Data");
            TailDMPLogger.setMessage(ex,classNameHash,context.get());
        }

            // Put after the try, so "tags" is set whether or not the run failed; after an early
            // failure it is still "".
            returnMap.put("tags",str);

          //Async return
        return returnMap;
    }



    @Override
    protected void onPostExecute(Map map) {
        super.onPostExecute(map);
    }

    private boolean checkConnection() {
        return true;
    }


}
