package com.nornera.android.location.private_;

import com.nornera.android.core.network.JsonModel;
import com.nornera.android.core.network.SerializationException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * JSON mirror of VisitPredictionConfig. The boxed fields distinguish an absent value (null) from
 * false or 0.
 */
public class TrackingSettings extends JsonModel {

    ///////////////////////////////////////////
    // Variables
    ///////////////////////////////////////////

    @JsonField(name = "tg_enabled")
    private Boolean tgEnabled;

    @JsonField(name = "pa_enabled")
    private boolean paEnabled;

    @JsonField(name = "dwell_time")
    private long dwellTime;

    @JsonField(name = "transit_radius")
    private double transitRadius;

    @JsonField(name = "transit_max_radius")
    private double transitMaxRadius;

    @JsonField(name = "radius")
    private int radius;

    @JsonField(name = "max_radius")
    private int maxRadius;

    @JsonField(name = "latency")
    private long latency;

    @JsonField(name = "max_latency")
    private long maxLatency;

    @JsonField(name = "max_runs")
    private int maxRuns;

    @JsonField(name = "exp_threshold")
    private int expThreshold;

    @JsonField(name = "transit_backoff")
    private int transitBackoff;

    @JsonField(name = "responsiveness_delay")
    private Integer responsivenessDelay;

    @JsonField(name = "activity_transitions_enabled")
    private Boolean activityTransitionsEnabled;

    @JsonField(name = "sg_enabled")
    private Boolean sgEnabled;

    @JsonField(name = "wakeup_alarm_enabled")
    private Boolean wakeupAlarmEnabled;

    @JsonField(name = "geofence_duration")
    private Long geofenceDuration;

    @JsonField(name = "meaningful_times")
    private List<TimeOfDay> meaningfulTimes;

    @JsonField(name = "stationary_transitions")
    private Set<ActivityTransitionModel> stationaryTransitions;

    @JsonField(name = "transit_transitions")
    private Set<ActivityTransitionModel> transitTransitions;

    ///////////////////////////////////////////
    // Initialization
    ///////////////////////////////////////////

    public TrackingSettings() {
    }

    public TrackingSettings(JSONObject json) throws SerializationException {
        this();
        parseFromJSON(json);
    }

    /**
     * The three collection getters are iterated directly, so they must not return null here.
     */
    public TrackingSettings(VisitPredictionConfig predictionConfig) {
        tgEnabled = predictionConfig.isTransitGeofenceEnabled();
        paEnabled = predictionConfig.isProximityAlertEnabled();
        dwellTime = predictionConfig.getTransitGeofenceDwellTime();
        transitRadius = predictionConfig.getTransitGeofenceRadius();
        transitMaxRadius = predictionConfig.getTransitGeofenceMaxRadius();
        radius = predictionConfig.getStationaryGeofenceRadius();
        maxRadius = predictionConfig.getStationaryGeofenceMaxRadius();
        latency = predictionConfig.getDefaultSleepLatency();
        maxLatency = predictionConfig.getMaxSleepLatency();
        maxRuns = predictionConfig.getMaxRunsPerInterval();
        expThreshold = predictionConfig.getExponentialThreshold();
        transitBackoff = predictionConfig.getTransitBackoff();
        activityTransitionsEnabled = predictionConfig.isActivityTransitionsEnabled();
        sgEnabled = predictionConfig.isStationaryGeofenceEnabled();
        responsivenessDelay = predictionConfig.getResponsivenessDelay();
        wakeupAlarmEnabled = predictionConfig.isUseWakeupAlarm();
        geofenceDuration = predictionConfig.getGeofenceDuration();

        // meaningfulTimes is kept as a List for JSON, but build() turns it into a Set, so
        // duplicate times collapse into one.
        meaningfulTimes = new ArrayList<>();
        for (TimeOfDay2 timeOfDay : predictionConfig.getMeaningfulTimes()){
            meaningfulTimes.add(new TimeOfDay(timeOfDay));
        }

        stationaryTransitions = new HashSet<>();
        for (ActivityTransitionInfo geofenceTransition : predictionConfig.getStationaryTransitions()){
            stationaryTransitions.add(new ActivityTransitionModel(geofenceTransition));
        }

        transitTransitions = new HashSet<>();
        for (ActivityTransitionInfo geofenceTransition : predictionConfig.getTransitTransitions()){
            transitTransitions.add(new ActivityTransitionModel(geofenceTransition));
        }
    }

    ///////////////////////////////////////////
    // Public
    ///////////////////////////////////////////

    public VisitPredictionConfig build() {
        // A missing JSON list stays null instead of becoming an empty set, so the builder can tell
        // absent apart from empty.
        Set<TimeOfDay2> meaningfulTimes2 = null;
        if (meaningfulTimes != null) {
            meaningfulTimes2 = new HashSet<>();
            for (TimeOfDay timeOfDay : meaningfulTimes) {
                meaningfulTimes2.add(timeOfDay.build());
            }
        }

        Set<ActivityTransitionInfo> stationaryTransition2 = null;
        if (stationaryTransitions != null) {
            stationaryTransition2 = new HashSet<>();
            for (ActivityTransitionModel geofenceTransition : stationaryTransitions) {
                stationaryTransition2.add(geofenceTransition.toActivityTransition());
            }
        }

        Set<ActivityTransitionInfo> transitTransition2 = null;
        if (transitTransitions != null) {
            transitTransition2 = new HashSet<>();
            for (ActivityTransitionModel geofenceTransition : transitTransitions) {
                transitTransition2.add(geofenceTransition.toActivityTransition());
            }
        }
        return new VisitPredictionConfig.VisitPredictionConfigBuilder()
                .setTransitGeofenceEnabled(tgEnabled)
                .setProximityAlertEnabled(paEnabled)
                .setTransitGeofenceDwellTime(dwellTime)
                .setTransitGeofenceRadius(transitRadius)
                .setTransitGeofenceMaxRadius(transitMaxRadius)
                .setStationaryGeofenceRadius(radius)
                .setStationaryGeofenceMaxRadius(maxRadius)
                .setDefaultSleepLatency(latency)
                .setMaxSleepLatency(maxLatency)
                .setMaxRunsPerInterval(maxRuns)
                .setExponentialThreshold(expThreshold)
                .setTransitBackoff(transitBackoff)
                .setResponsivenessDelay(responsivenessDelay)
                .setActivityTransitionsEnabled(activityTransitionsEnabled)
                .setStationaryGeofenceEnabled(sgEnabled)
                .setUseWakeupAlarm(wakeupAlarmEnabled)
                .setGeofenceDuration(geofenceDuration)
                .setMeaningfulTimes(meaningfulTimes2)
                .setStationaryTransitions(stationaryTransition2)
                .setTransitTransitions(transitTransition2)
                .build();
    }
}
