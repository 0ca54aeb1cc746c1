/*
 * Holds algorithm settings, each tied to a JSON key by JsonField, and converts them into one
 * VisitManagerConfig. build first turns the meaningful-time list and the two transition sets into
 * sets of built objects and maps the backoff text to an integer. It then fills three sub-configs
 * for visit detection, visit prediction and the mode manager, and nests them in the top-level
 * config. All fields are boxed, so any of them can be null, and build passes each value to its
 * builder unchanged; reset sets every field back to null so the same instance can be filled again.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.network.JsonModel;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AlgorithmConfig extends JsonModel
{

    // / Visit Manager
    @JsonField(name = "vm_enabled")
    private Boolean vmEnabled;

    /**
     * Although listed under the Visit Manager header, radius and maxRadius feed the stationary
     * geofence radii of the prediction config.
     */
    @JsonField(name = "radius")
    private Integer radius;

    @JsonField(name = "max_radius")
    private Integer maxRadius;

    /**
     * latency and maxLatency become the default and maximum sleep latency of the prediction
     * config; only refreshLatency reaches the top-level config.
     */
    @JsonField(name = "latency")
    private Long latency;

    @JsonField(name = "max_latency")
    private Long maxLatency;

    @JsonField (name = "refresh_latency")
    private Long refreshLatency;

    // / Visits Detection
    @JsonField(name = "relevant_time")
    private Long relevantTime;

    // / Visits Prediction
    @JsonField(name = "meaningful_times")
    private List<TimeOfDay> meaningfulTimes;

    /**
     * paEnabled sets proximity alerts in the prediction config, which also receives maxRuns,
     * expThreshold and the meaningful times.
     */
    @JsonField(name = "pa_enabled")
    private Boolean paEnabled;

    @JsonField(name = "max_runs")
    private Integer maxRuns;

    @JsonField(name = "exp_threshold")
    private Integer expThreshold;

    /**
     * Kept as text; getTransitBackoffType turns it into the integer code that the prediction
     * builder takes.
     */
    @JsonField(name = "transit_backoff")
    private String transitBackoff;

    // WW
    @JsonField(name = "ww_enabled")
    private Boolean wwEnabled;

    /**
     * wwEnabled, relevantTime, gpsDistance, wifiSimilarity and connectedFactor all go to the
     * detection config.
     */
    @JsonField(name = "gps_distance")
    private Float gpsDistance;

    @JsonField(name = "wifi_similarity")
    private Float wifiSimilarity;

    @JsonField(name = "connected_factor")
    private Integer connectedFactor;

    /**
     * dwellTime, transitRadius and transitMaxRadius sit under the WW header but configure the
     * transit geofence in the prediction config.
     */
    @JsonField(name = "dwell_time")
    private Long dwellTime;

    @JsonField(name = "transit_radius")
    private Double transitRadius;

    @JsonField(name = "transit_max_radius")
    private Double transitMaxRadius;

    // AR
    @JsonField(name = "medium_confidence")
    private Integer mediumConfidence;

    /**
     * Both confidence thresholds go to the detection config.
     */
    @JsonField(name = "high_confidence")
    private Integer highConfidence;

    // MM
    @JsonField(name = "grocery_names")
    private List<String> groceryNames;

    @JsonField(name = "shopping_names")
    private List<String> shoppingNames;

    /**
     * Grouped under MM, yet actRecogMinConfidence, mobileNetworkRatio and fpBufferSize feed the
     * detection config, while responsivenessDelay, tgEnabled and activityTransitionsEnabled feed
     * the prediction config.
     */
    @JsonField(name = "act_recog_min_confidence")
    private Integer actRecogMinConfidence;

    @JsonField(name = "responsiveness_delay")
    private Integer responsivenessDelay;

    @JsonField(name = "tg_enabled")
    private Boolean tgEnabled;

    @JsonField(name = "mode_manager_enabled")
    private Boolean modeManagerEnabled;

    @JsonField(name = "home_work_radius")
    private Integer homeWorkRadius;

    @JsonField(name = "home_work_latency")
    private Long homeWorkLatency;

    @JsonField(name = "shopping_malls_latency")
    private Long shoppingMallsLatency;

    @JsonField(name = "grocery_stores_similarity")
    private Float groceryStoresSimilarity;

    @JsonField(name = "activity_transitions_enabled")
    private Boolean activityTransitionsEnabled;

    /**
     * build converts this set element by element through toActivityTransition; a null set stays
     * null.
     */
    @JsonField(name = "stationary_transitions")
    private Set<ActivityTransitionConfig> stationaryTransitions;

    @JsonField(name = "transit_transitions")
    private Set<ActivityTransitionConfig> transitTransitions;

    @JsonField(name = "mobile_network_ratio")
    private Float mobileNetworkRatio;

    @JsonField(name = "fp_buffer_size")
    private Integer fpBufferSize;

    @JsonField(name = "velocity_threshold")
    private Double velocityThreshold;

    // / System Geofencing
    @JsonField(name = "sg_enabled")
    private Boolean sgEnabled;

    /**
     * sgEnabled, wakeupAlarmEnabled and geofenceDuration all go to the prediction config.
     */
    @JsonField(name = "wakeup_alarm_enabled")
    private Boolean wakeupAlarmEnabled;

    @JsonField(name = "geofence_duration")
    private Long geofenceDuration;

    public VisitManagerConfig build()
    {

        // A null list stays null rather than becoming an empty set, while an empty list gives an
        // empty set; built values that TimeOfDay2.equals treats as equal collapse into one entry,
        // so the set can be smaller than the list.
        Set<TimeOfDay2> loiMeaningfulTime = null;
        if (meaningfulTimes != null)
        {
            loiMeaningfulTime = new HashSet<TimeOfDay2>();
            for (TimeOfDay time : meaningfulTimes)
            {
                loiMeaningfulTime.add(time.build());
            }
        }

        // The same null-preserving conversion is repeated for both transition sets.
        Set<ActivityTransitionInfo> stationaryTransitionSet = null;
        if (stationaryTransitions != null)
        {
            stationaryTransitionSet = new HashSet<ActivityTransitionInfo>();
            for (ActivityTransitionConfig transition : stationaryTransitions)
            {
                stationaryTransitionSet.add(transition.toActivityTransition());
            }
        }

        Set<ActivityTransitionInfo> transitTransitionSet = null;
        if (transitTransitions != null)
        {
            transitTransitionSet = new HashSet<ActivityTransitionInfo>();
            for (ActivityTransitionConfig transition : transitTransitions)
            {
                transitTransitionSet.add(transition.toActivityTransition());
            }
        }

        // This is null when no backoff text was set, and in that case the prediction builder also
        // receives null.
        Integer transitBackoffType = getTransitBackoffType();

        // Each setter takes the raw boxed field, so a field left null reaches the builder as null,
        // and what happens then is up to that builder.
        VisitDetectionConfig visitDetectionConfig = new VisitDetectionConfig.VisitDetectionConfigBuilder().setWifiWeightEnabled(wwEnabled)
                .setRelevantTime(relevantTime)
                .setGpsDistanceThreshold(gpsDistance)
                .setWifiSimilarityThreshold(wifiSimilarity)
                .setConnectedFactor(connectedFactor)
                .setMediumConfidenceThreshold(mediumConfidence)
                .setHighConfidenceThreshold(highConfidence)
                .setActivityRecognitionMinConfidence(actRecogMinConfidence)
                .setMobileNetworkMinimumCommonRatio(mobileNetworkRatio)
                .setFingerprintsBufferSizeLimit(fpBufferSize)
                .build();

        VisitPredictionConfig visitPredictionConfig = new VisitPredictionConfig.VisitPredictionConfigBuilder().setProximityAlertEnabled(paEnabled)
                .setTransitGeofenceDwellTime(dwellTime)
                .setTransitGeofenceRadius(transitRadius)
                .setTransitGeofenceMaxRadius(transitMaxRadius)
                .setStationaryGeofenceRadius(radius)
                .setStationaryGeofenceMaxRadius(maxRadius)
                .setDefaultSleepLatency(latency)
                .setMaxSleepLatency(maxLatency)
                .setMaxRunsPerInterval(maxRuns)
                .setExponentialThreshold(expThreshold)
                .setTransitBackoff(transitBackoffType)
                .setMeaningfulTimes(loiMeaningfulTime)
                .setResponsivenessDelay(responsivenessDelay)
                .setTransitGeofenceEnabled(tgEnabled)
                .setActivityTransitionsEnabled(activityTransitionsEnabled)
                .setStationaryGeofenceEnabled(sgEnabled)
                .setUseWakeupAlarm(wakeupAlarmEnabled)
                .setGeofenceDuration(geofenceDuration)
                .setStationaryTransitions(stationaryTransitionSet)
                .setTransitTransitions(transitTransitionSet)
                .build();

        VisitsModeManagerConfig visitsModeManagerConfig = new VisitsModeManagerConfig.VisitsModeManagerConfigBuilder().setEnabled(modeManagerEnabled)
            .setHomeWorkGeofenceRadius(homeWorkRadius)
            .setHomeWorkLatency(homeWorkLatency)
            .setShoppingMallsLatency(shoppingMallsLatency)
            .setGroceryStoresWifiSimilarityThreshold(groceryStoresSimilarity)
            .setShoppingMallWifiNames(shoppingNames)
            .setGroceryStoreWifiNames(groceryNames)
            .setVelocityThreshold(velocityThreshold)
            .build();

        // The three sub-configs are built even when vmEnabled is false or null; vmEnabled and
        // refreshLatency go only to this top-level builder.
        return new VisitManagerConfig.VisitManagerConfigBuilder().setEnabled(vmEnabled)
                .setRefreshLatency(refreshLatency)
                .setVisitDetectionConfig(visitDetectionConfig)
                .setVisitPredictionConfig(visitPredictionConfig)
                .setVisitsModeManagerConfig(visitsModeManagerConfig)
                .build();

    }

    /**
     * Nulls every declared field so the instance can be refilled; a field added to the class must
     * also be cleared here, or its previous value would survive into the next build.
     */
    public void reset()
    {
        vmEnabled = null;
        radius = null;
        maxRadius = null;
        latency = null;
        maxLatency = null;
        refreshLatency = null;
        relevantTime = null;
        paEnabled = null;
        meaningfulTimes = null;
        maxRuns = null;
        expThreshold = null;
        transitBackoff = null;
        wwEnabled = null;
        gpsDistance = null;
        wifiSimilarity = null;
        connectedFactor = null;
        dwellTime = null;
        transitRadius = null;
        transitMaxRadius = null;
        mediumConfidence = null;
        highConfidence = null;
        shoppingNames = null;
        groceryNames = null;
        actRecogMinConfidence = null;
        responsivenessDelay = null;
        tgEnabled = null;
        modeManagerEnabled = null;
        homeWorkRadius = null;
        homeWorkLatency = null;
        shoppingMallsLatency = null;
        groceryStoresSimilarity = null;
        activityTransitionsEnabled = null;
        stationaryTransitions = null;
        transitTransitions = null;
        mobileNetworkRatio = null;
        fpBufferSize = null;
        velocityThreshold = null;
        sgEnabled = null;
        wakeupAlarmEnabled = null;
        geofenceDuration = null;
    }

    /**
     * Maps "constant" to 0 and "linear" to 1; any other non-null text also gives 1, and null gives
     * null. A String switch matches exactly and is case-sensitive, so "Constant" falls to the
     * default branch and yields 1.
     */
    private Integer getTransitBackoffType()
    {
        Integer transitBackoffType = null;
        if (transitBackoff != null)
        {
            switch (transitBackoff)
            {
                case "constant":
                    transitBackoffType = 0;
                    break;
                case "linear":
                    transitBackoffType = 1;
                    break;
                default:
                    transitBackoffType = 1;
                    break;
            }
        }

        return transitBackoffType;
    }

}
