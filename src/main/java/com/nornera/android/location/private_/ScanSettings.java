package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import com.nornera.android.core.network.JsonModel;
import com.nornera.android.core.network.SerializationException;

import org.json.JSONObject;

/**
 * JSON mirror of VisitDetectionConfig; the field names here are the server keys.
 */
public class ScanSettings extends JsonModel {

    ///////////////////////////////////////////
    // Variables
    ///////////////////////////////////////////

    @JsonField(name = "ww_enabled")
    private boolean wwEnabled;

    @JsonField(name = "relevant_time")
    private long relevantTime;

    @JsonField(name = "gps_distance")
    private float gpsDistance;

    @JsonField(name = "wifi_similarity")
    private float wifiSimilarity;

    @JsonField(name = "connected_factor")
    private int connectedFactor;

    @JsonField(name = "medium_confidence")
    private int mediumConfidence;

    @JsonField(name = "high_confidence")
    private int highConfidence;

    @JsonField(name = "act_recog_min_confidence")
    private int actRecogMinConfidence;

    /**
     * mobileNetworkRatio and fpBufferSize are boxed, so absence stays null and is passed on to the
     * builder rather than being read as 0.
     */
    @JsonField(name = "mobile_network_ratio")
    private Float mobileNetworkRatio;

    @JsonField(name = "fp_buffer_size")
    private Integer fpBufferSize;

    ///////////////////////////////////////////
    // Initialization
    ///////////////////////////////////////////

    public ScanSettings() {
    }

    public ScanSettings(JSONObject json) throws SerializationException {
        this();
        parseFromJSON(json);
    }

    /**
     * Copies every detection setting so that build() reproduces an equivalent config, e.g. for
     * storage.
     */
    public ScanSettings(@NonNull VisitDetectionConfig detectionConfig) {
        wwEnabled = detectionConfig.isWifiWeightEnabled();
        relevantTime = detectionConfig.getRelevantTime();
        gpsDistance = detectionConfig.getGpsDistanceThreshold();
        wifiSimilarity = detectionConfig.getWifiSimilarityThreshold();
        connectedFactor = detectionConfig.getConnectedFactor();
        mediumConfidence = detectionConfig.getMediumConfidenceThreshold();
        highConfidence = detectionConfig.getHighConfidenceThreshold();
        actRecogMinConfidence = detectionConfig.getActivityRecognitionMinConfidence();
        mobileNetworkRatio = detectionConfig.getMobileNetworkMinimumCommonRatio();
        fpBufferSize = detectionConfig.getFingerprintsBufferSizeLimit();
    }

    ///////////////////////////////////////////
    // Public
    ///////////////////////////////////////////

    public VisitDetectionConfig build() {
        return new VisitDetectionConfig.VisitDetectionConfigBuilder()
                .setWifiWeightEnabled(wwEnabled)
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
    }
}
