package com.nornera.android.location.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/**
 * The detection and prediction modes survive a restart through their stored JSON form
 * (ScanSettings, TrackingSettings), as LocationController2 reloads them.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitsStorageTest
{
    @Test
    public void detectionAndPredictionModesAreReadBackAsSaved()
    {
        VisitsStorage storage = new VisitsStorage(RuntimeEnvironment.getApplication());
        assertNull(storage.loadDetectionMode());

        VisitDetectionConfig detection = new VisitDetectionConfig.VisitDetectionConfigBuilder()
                .setWifiWeightEnabled(true)
                .setWifiSimilarityThreshold(0.05f)
                .setFingerprintsBufferSizeLimit(4)
                .build();
        VisitPredictionConfig prediction = new VisitPredictionConfig.VisitPredictionConfigBuilder()
                .setStationaryGeofenceRadius(4000)
                .setMeaningfulTimes(new HashSet<>(Arrays.asList(new TimeOfDay2(11, 30), new TimeOfDay2(14, 0))))
                .setStationaryTransitions(Collections.singleton(new ActivityTransitionInfo(3, 1)))
                .build();
        storage.saveDetectionMode(detection);
        storage.savePredictionMode(prediction);
        storage.saveHomeWifi(new WifiKey("aa:bb", "home"));

        VisitsStorage restarted = new VisitsStorage(RuntimeEnvironment.getApplication());
        assertEquals(detection, restarted.loadDetectionMode());
        assertEquals(prediction, restarted.loadPredictionMode());
        assertEquals(new WifiKey("aa:bb", "home"), restarted.loadHomeWifi());
    }
}
