/*
 * Runs as a system-scheduled job that gets the SDK singleton, initializing it first if needed, and
 * turns on beacon scanning when the user data stored in SQLite says so. The lookup runs off the
 * main thread, and its result is handled in onPostExecute. The job then finishes without
 * rescheduling and cancels itself. Callers outside the service register or remove the job through
 * scheduleJob, startJobService and stopJobService. All three use the fixed JOB_ID, so only one
 * such job is tracked by the system scheduler.
 */
package digital.tail.sdk.tail_mobile_sdk;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Keep;
import android.support.annotation.RequiresApi;
import android.util.Log;

import digital.tail.sdk.tail_mobile_sdk.exception.TailDMPException;

import java.util.List;

@Keep
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)

public class CheckNearByJobService extends JobService {
    private static final String TAG = "TAIL-SDK";
    private JobScheduler _jobScheduler;
    private JobInfo _build;
    private Context _context;
    private Activity refActivity;
    /**
     * Every schedule, pending-check and cancel call here uses this id. The field is not final, so
     * changing it moves later calls to a different job.
     */
    public static int JOB_ID = 515153;
    private Messenger _callback;

    /**
     * Passed with each caught exception to TailDMPLogger.setMessage to identify this class.
     */
    private int classNameHash = "CheckNearByJobService".hashCode();


    private TailDMP ref = null;
    private AsyncTask asyncOperation;
    private TailDMPDeviceMapping datamap;

    public CheckNearByJobService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the Context that scheduleJob stored, so the destroyed service no longer refers to
        // it.
        _context = null;
    }

    /**
     * Enables beacon scanning if the stored user data allows it, then
     * finishes the job without rescheduling and cancels it.
     */
    @Override
    public boolean onStartJob(final JobParameters params) {
        //init SDK if not yet initialized
        try {
            // If getInstance throws, ref keeps its null value, and the finally block falls back to
            // forceInitTailDMP.
            ref = TailDMP.getInstance();
        } catch (TailDMPException e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
        finally {
            if (ref == null)
            {
                forceInitTailDMP();
            }
            else {
                //check on sqlite
                try {
                    SQLiteDatabase database = TailDMPDb.getInstance(getApplicationContext()).getdatabase();
                    // TAsyncGetUserData reads the stored user data on a background thread;
                    // onPostExecute then runs on the main thread with the result.
                    TAsyncGetUserData dbConfig = new TAsyncGetUserData(database)
                    {
                        @Override
                        protected void onPostExecute(TailDMPData tailDMPData) {
                            super.onPostExecute(tailDMPData);
                            //start Beacon Store Engine
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    // Scanning starts only when beaconEnabled is exactly "1"; any
                                    // other value leaves scanning as it was.
                                    if (tailDMPData.beaconEnabled.equals("1")) {
                                        ref.enableBeaconScan(null);
                                    }
                            }
                        }
                    };
                    dbConfig.execute();
                } catch (Exception e) {
                    TailDMPLogger.setMessage(e,classNameHash,_context);
                }

            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Passing false tells the system not to reschedule this run.
            jobFinished(params, false);
        }

        // Cancelling JOB_ID means the job does not run again until one of the schedule methods
        // registers it anew.
        stopJobService(getApplicationContext());

        return true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the service is started directly and then killed, the system does not recreate it.
        return START_NOT_STICKY;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks the system to reschedule the job under its retry policy after it is
        // stopped early.
        if (asyncOperation != null)
            asyncOperation.cancel(true);
        return true;
    }

    public void setUICallback(Activity activity) {
        refActivity = activity;
    }

    /**
     * Initializes the SDK with the application context, then reloads device mapping from the
     * database. A failure is logged at info level and can leave ref null.
     */
    private void forceInitTailDMP() {
        try {

            TailDMP.initialize(getApplicationContext());
            ref = TailDMP.getInstance();
            ref.deviceMapping.reloadDatafromDB();
        } catch (TailDMPException e) {
            Log.i(TAG,Log.getStackTraceString(e));
        }
    }


    private void sendMessage() {
        // Sends this service to the Messenger in _callback under code 2; a RemoteException is only
        // logged.
        Message message = Message.obtain();
        message.what = 2;
        message.obj = this;
        try {
            _callback.send(message);
        } catch (RemoteException e) {
            Log.e(TAG, "Error passing service object back to activity.");
        }
    }

    /**
     * Schedules build only if no pending job has JOB_ID. For example, if the pending ids are 1 and
     * 515153, nothing happens; if only 1 is pending, JOB_ID is cancelled and build is scheduled.
     * The check looks only at JOB_ID, not at the id inside build.
     */
    public void scheduleJob(JobInfo build, Context context) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                _build = build;
                _context = context;
                _jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

                boolean isJobAlreadyRegistered = false;
                List<JobInfo> currentJobs = _jobScheduler.getAllPendingJobs();
                for (int i =0, size = currentJobs.size(); i < size; i++)
                {
                    if (currentJobs.get(i).getId() == JOB_ID)
                        isJobAlreadyRegistered = true;
                }
                if (isJobAlreadyRegistered == false) {
                    Log.d(TAG, "Scheduling job CheckNearbyJobService, wait until it starts");
                    _jobScheduler.cancel(JOB_ID);
                    _jobScheduler.schedule(_build);
                }
            } else {
                Log.e(TAG, "Unable to Schedule Nearby Job, android api version lower than 21");
            }
        } catch (Exception ex) {
            TailDMPLogger.setMessage(ex,classNameHash,context);
            Log.e(TAG, "Unable to Schedule Nearby Job");
        }
    }

    /**
     * Schedules without the pending check; JobScheduler replaces a pending job that has the same
     * id.
     */
    public void startJobService(JobInfo build, Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                _build = build;
                _jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                _jobScheduler.schedule(_build);
            } else {
                Log.e(TAG, "Unable to Schedule Nearby Job, android api version lower than 21");
            }
        } catch (Exception ex) {
            TailDMPLogger.setMessage(ex,classNameHash,context);

            Log.e(TAG, "Unable to Start Nearby Job");
        }
    }

    /**
     * Cancels the pending JOB_ID job; cancelling when none is pending is harmless.
     */
    public void stopJobService(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                _jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                _jobScheduler.cancel(JOB_ID);
            } else {
                Log.e(TAG, "Unable to Schedule Nearby Job, android api version lower than 21");
            }
        } catch (Exception ex) {
            TailDMPLogger.setMessage(ex,classNameHash,context);

            Log.e(TAG, "Error while trying to schedule Nearby service " + ex.getMessage());
        }
    }



}
