/*
 * Arms and reacts to two repeating alarms for visit prediction: a monitoring alarm under code 6
 * and a prediction alarm under code 5, each tied to its own action string. Listeners subscribed in
 * onStart route bus events into handleAlarm, onActivityTransition, onSettingsChanged and
 * onLimitedModeChanged, and onStop unsubscribes them. The prediction alarm's latency comes either
 * from a backoff over recently fired alarm times or from the NextTriggerCalculator estimate. Those
 * times sit in a priority queue mirrored into SensorStore, with the oldest at its head, which
 * pruning and the run cap both depend on.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.ErrorReporter;
import com.nornera.android.core.network.TaskInfo;
import com.nornera.android.core.network.TimeProvider;
import com.nornera.android.location.BaseLocationComponent;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.IntentActionEvent;
import com.nornera.android.location.LocationComponentConfig;
import com.nornera.android.location.LocationReceiver;
import com.nornera.android.location.geofencing.Actions;

import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

/**
 * Controller that schedules the alarms of visit prediction.
 */
public class AlarmMonitorController
        extends BaseLocationComponent
{

    private static final String TAG = LogTags.getTag(AlarmMonitorController.class);

    /**
     * Repeat interval for every prediction alarm (code 5); the first firing is set by a separately
     * computed latency.
     */
    @VisibleForTesting
    static final long RECOVERY_INTERVAL = TimeUnit.MINUTES.toMillis(30);
    /**
     * Same 24 hours as MONITOR_INTERVAL; used for the monitoring alarm when prediction is off,
     * permission is missing or limited mode is on.
     */
    @VisibleForTesting
    static final long LONG_INTERVAL = TimeUnit.HOURS.toMillis(24); // run once every day
    @VisibleForTesting
    static final long MONITOR_INTERVAL = TimeUnit.HOURS.toMillis(24);


    private EventListener<MovingStateUpdateEvent> recognitionListener; // user state transition listener
    private EventListener<IntentActionEvent> actionListener; // receives alarm and boot actions
    @VisibleForTesting
    EventListener<VisitsModeEvent> settingsListener; // receives settings updates
    private EventListener<LimitedModeEvent> stateListener; // receives limited mode updates

    /**
     * Min-heap of alarm times in milliseconds, so peek and poll return the oldest; the capacity
     * passed at creation is only an initial size, not a limit.
     */
    @NonNull
    @VisibleForTesting
    Queue<Long> timestamps;
    @VisibleForTesting
    SensorStore store;
    @VisibleForTesting
    VisitPredictionConfig config;
    /**
     * Built once from the meaningful times of the config loaded at construction.
     */
    @VisibleForTesting
    NextTriggerCalculator intervalEstimator;

    private ErrorReporter alarmScheduler;
    private TimeProvider clock;

    /**
     * Creates a new instance of this component.
     *
     * @param context The context for this component to operate.
     * @param config The configuration implementation for this component.
     */
    public AlarmMonitorController(Context context, LocationComponentConfig config)
    {
        super(config);
        // Set before loadSettings and the SensorStore, which reads the context back from
        // CoreContext.
        CoreContext.setContext(context);
        this.config = loadSettings();
        store = new SensorStore(CoreContext.getContext());
        intervalEstimator = new NextTriggerCalculator(this.config.getMeaningfulTimes());
        actionListener = new EventListener<IntentActionEvent>(this)
        {
            @Override
            public void onEvent(IntentActionEvent event)
            {
                handleAlarm(event.getAction());
            }
        };
        recognitionListener = new EventListener<MovingStateUpdateEvent>(this)
        {
            @Override
            public void onEvent(MovingStateUpdateEvent event)
            {
                onActivityTransition(event.getState());
            }
        };
        settingsListener = new EventListener<VisitsModeEvent>(this)
        {
            @Override
            public void onEvent(VisitsModeEvent event)
            {
                // The cast requires the event to be a SettingsChangedEvent, the class this
                // listener is subscribed under in onStart.
                onSettingsChanged(((SettingsChangedEvent) event).getSettings());
            }
        };
        stateListener = new EventListener<LimitedModeEvent>(this)
        {
            @Override
            public void onEvent(LimitedModeEvent event)
            {
                onLimitedModeChanged(event);
            }
        };

        clock = SdkComponents.getTimeProvider();
        alarmScheduler = SdkComponents.getAlarmScheduler();
        // An empty queue that serves until onStart loads the stored timestamps.
        timestamps = new PriorityQueue<Long>(this.config.getMaxRunsPerInterval());
    }

    @Override
    public void onStart()
    {
        super.onStart();
        eventBus.subscribe(SettingsChangedEvent.class, settingsListener);
        eventBus.subscribe(IntentActionEvent.class, actionListener);
        eventBus.subscribe(MovingStateUpdateEvent.class, recognitionListener);
        eventBus.subscribe(LimitedModeEvent.class, stateListener);
        // Loads previously recorded alarm times, so they count toward the backoff and the run cap.
        timestamps = store.getTimestamps();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume()
    {
        // Asks for the current settings. Any reply arrives through settingsListener.
        eventBus.post(new VisitsModeRequest(1, settingsListener));
        // Both branches arm the same code 6 alarm; only the interval constant differs.
        if (isPredictionEnabled() && hasLocationPermission())
        {
            scheduleAlarm("com.nornera.android.TZFJN0TP8SSVZ739B3I5", MONITOR_INTERVAL,
                    MONITOR_INTERVAL, 6);
        }
        else
        {
            scheduleAlarm("com.nornera.android.TZFJN0TP8SSVZ739B3I5", LONG_INTERVAL,
                    LONG_INTERVAL, 6);
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop()
    {
        eventBus.unsubscribe(IntentActionEvent.class, actionListener);
        eventBus.unsubscribe(MovingStateUpdateEvent.class, recognitionListener);
        eventBus.unsubscribe(SettingsChangedEvent.class, settingsListener);
        eventBus.unsubscribe(LimitedModeEvent.class, stateListener);
        // Runs after all four unsubscriptions, so no listener receives events once release has
        // started.
        release();
    }

    @Override
    public void onRefresh()
    {
        // Cancels both alarms and stops tracking; nothing is re-armed here, so alarms return only
        // when something schedules them again, such as onResume.
        alarmScheduler.cancelAlarm(5);
        alarmScheduler.cancelAlarm(6);
        store.stopTracking();
    }

    private void onSettingsChanged(VisitPredictionConfig geofenceSettings)
    {
        // Ignored when prediction is off, permission is missing or the settings equal the current
        // ones; otherwise the new config is kept and the stored mode is replayed so the prediction
        // alarm is redone with the new latencies.
        if (isPredictionEnabled() && hasLocationPermission() && !this.config.equals(geofenceSettings))
        {
            this.config = geofenceSettings;
            onActivityTransition(store.getMode());
        }
    }

    private void handleAlarm(String action)
    {
        if (action == null)
        {
            return;
        }
        // Stays "unknown" for any action other than the three below, which suppresses the wake-up
        // event.
        String triggerSource = "unknown";
        // Remains null except for the prediction alarm.
        String flowContext = null;
        long timestamp = clock.getCurrentTime();
        switch (action)
        {
            case "com.nornera.android.YX7U1M9MF8KLAKRJMY7A":
                triggerSource = "alarm";
                // Reports the source stored when the alarm was armed, either "predictor" or
                // "meaningful_time".
                flowContext = store.getSource();
                // Uses System.currentTimeMillis, the same clock that pruneOldEvents and
                // computeNextDelay compare against.
                recordEvent(System.currentTimeMillis());
                break;

            case "com.nornera.android.TZFJN0TP8SSVZ739B3I5":
                triggerSource = "recovery_alarm";
                // Both the monitoring alarm and boot completion clear the store and re-arm the 24
                // hour monitoring alarm.
                scheduleRecovery();
                break;

            case Intent.ACTION_BOOT_COMPLETED:
                triggerSource = "boot_completed";
                scheduleRecovery();
                break;
        }

        if (!triggerSource.equals("unknown"))
        {
            eventBus.post(new WakeUpTriggerEvent(triggerSource, timestamp, flowContext));
        }
    }

    /**
     * States 2 and 4 reset the prediction schedule, states 1 and 3 arm the prediction alarm with a
     * backoff latency, and any other state changes nothing.
     */
    private void onActivityTransition(int state)
    {
        switch (state)
        {
            case 2:
            case 4:
                reset();
                break;
            case 1:
            case 3:
                store.setSource("predictor");
                // The latency from computeNextDelay sets the first firing; RECOVERY_INTERVAL sets
                // the repeat.
                scheduleAlarm("com.nornera.android.YX7U1M9MF8KLAKRJMY7A", RECOVERY_INTERVAL,
                        computeNextDelay(), 5);
                break;
        }
    }

    private void scheduleRecovery()
    {
        store.clear();
        scheduleAlarm("com.nornera.android.TZFJN0TP8SSVZ739B3I5", MONITOR_INTERVAL, MONITOR_INTERVAL,
                6);
    }

    private boolean isPredictionEnabled()
    {
        final VisitManagerConfig visitManagerConfig = SdkComponents.getLocationSettingsInstance().getVisitManagerConfig();
        // All three must hold: a visit manager config exists, it is enabled, and the config
        // provider is enabled.
        return visitManagerConfig != null && visitManagerConfig.isEnabled() && SdkComponents.getConfigProvider().isEnabled();
    }

    @NonNull
    private VisitPredictionConfig loadSettings()
    {
        final VisitManagerConfig visitManagerConfig = SdkComponents.getLocationSettingsInstance().getVisitManagerConfig();
        // Without a visit manager config, a default VisitPredictionConfig is used, so this never
        // returns null.
        return visitManagerConfig != null ? visitManagerConfig.getVisitPredictionConfig() : new VisitPredictionConfig();
    }

    @VisibleForTesting
    boolean hasLocationPermission()
    {
        return PermissionChecker.hasLocationPermission(CoreContext.getContext());
    }

    private void recordEvent(long time)
    {
        // Pruning before the add keeps only times newer than the max sleep latency; the result is
        // then written back to the store.
        pruneOldEvents();
        timestamps.add(time);
        store.setTimestamps(timestamps);
    }

    private long computeNextDelay()
    {
        long computedDelay;

        int size = timestamps.size();
        // Once the queue holds the maximum runs, wait until the oldest one ages out: with a 60
        // minute max latency and the oldest 40 minutes ago, the delay is 20 minutes before
        // clamping.
        if (size >= config.getMaxRunsPerInterval())
        {
            Long oldest = timestamps.peek();
            // No pruning happens here, so an oldest entry older than the max latency makes this
            // negative; the final clamp raises it to the default latency.
            computedDelay = oldest + config.getMaxSleepLatency() - System.currentTimeMillis();
        }
        else
        {
            int threshold = config.getExponentialThreshold();
            // With threshold 3, default 5 minutes and nonzero transit backoff: size 0 gives 5,
            // size 2 gives 10, size 3 gives 5 × 2^1 = 10, size 4 gives 20 minutes.
            computedDelay = (size >= threshold) ?
                    computeBackoffDelay(size, threshold) : computeLinearDelay(size);
        }

        // The max cap is applied first and the default floor last, so if the default latency
        // exceeds the max, the default wins.
        return Math.max(Math.min(config.getMaxSleepLatency(), computedDelay), config.getDefaultSleepLatency());
    }

    private long computeBackoffDelay(int size, int threshold)
    {
        // The exponent is size − threshold + 1, so the first backoff step already doubles the
        // default latency.
        return config.getDefaultSleepLatency() * (long) Math.pow(2, size - threshold + 1);
    }

    private long computeLinearDelay(int size)
    {
        // Size 0 is treated as 1 so the first delay equals the default; a transit backoff of 0
        // keeps every linear delay at the default.
        int check = size <= 0 ? 1 : size;
        return config.getTransitBackoff() == 0 ? config.getDefaultSleepLatency() : check * config.getDefaultSleepLatency();
    }

    private long estimateInterval()
    {
        long estimatedLatency = intervalEstimator.getNextDelay();
        // Here the floor is applied first and the max cap last, the reverse of computeNextDelay.
        return Math.min(config.getMaxSleepLatency(), Math.max(config.getDefaultSleepLatency(), estimatedLatency));
    }

    private void pruneOldEvents()
    {
        // Correct only because the heap head is the oldest entry; it stops at the first time that
        // has not expired.
        while (!timestamps.isEmpty() && isExpired(timestamps.peek()))
        {
            timestamps.poll();
        }
    }

    private boolean isExpired(long timestamp)
    {
        // A time counts as expired when it lies more than the max sleep latency before now.
        return timestamp < System.currentTimeMillis() - config.getMaxSleepLatency();
    }

    private void scheduleAlarm(String intentAction, long interval, long latency, int alarmTaskCode)
    {
        // The alarm is delivered to LocationReceiver with the given action, and its description
        // comes from Actions.describe.
        TaskInfo taskInfo = new TaskInfo.TaskInfoBuilder()
                .setAlarmCode(alarmTaskCode)
                .setAction(intentAction)
                .setDescription(Actions.describe(intentAction))
                .setInterval(interval)
                .setLatency(latency)
                .setAlarmReceivingClass(LocationReceiver.class)
                .setAlarmType(getRequestFlags()).
                        build();
        alarmScheduler.scheduleEvent(taskInfo);
    }

    private final int getRequestFlags()
    {
        // Returns 1 when wake-up alarms are disabled in the config and 0 when they are enabled;
        // the value is passed on as the alarm type.
        return !this.config.isUseWakeupAlarm() ? 1 : 0;
    }

    private void reset()
    {
        // Drops the in-memory backoff history, cancels any pending prediction alarm, clears the
        // store, then arms a new prediction alarm at the estimated interval.
        timestamps = new PriorityQueue<Long>(config.getMaxRunsPerInterval());
        alarmScheduler.cancelAlarm(5);
        store.clear();
        long interval = estimateInterval();
        // "predictor" when the estimate was cut to the max latency, "meaningful_time" otherwise;
        // handleAlarm later reports this as the flow context.
        store.setSource(interval == config.getMaxSleepLatency() ? "predictor" :
                "meaningful_time");
        scheduleAlarm("com.nornera.android.YX7U1M9MF8KLAKRJMY7A", RECOVERY_INTERVAL, interval,
                5);
    }

    private void onLimitedModeChanged(LimitedModeEvent event)
    {
        // Limited mode cancels the prediction alarm, stretches monitoring to the long interval,
        // stops tracking and stops listening for state changes; leaving it re-arms monitoring and
        // listens again.
        if (event.isLimited())
        {
            alarmScheduler.cancelAlarm(5);
            scheduleAlarm("com.nornera.android.TZFJN0TP8SSVZ739B3I5", LONG_INTERVAL, LONG_INTERVAL,
                    6);
            store.stopTracking();
            eventBus.unsubscribe(MovingStateUpdateEvent.class, recognitionListener);
        }
        else
        {
            scheduleAlarm("com.nornera.android.TZFJN0TP8SSVZ739B3I5", MONITOR_INTERVAL, MONITOR_INTERVAL,
                    6);
            eventBus.subscribe(MovingStateUpdateEvent.class, recognitionListener);
        }
    }
}
