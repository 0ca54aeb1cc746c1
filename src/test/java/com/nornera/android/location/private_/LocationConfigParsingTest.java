/*
 * Builds a LocationConfigManager by hand on a fresh ConfigProvider, feeds it one JSON response and
 * reads back each parsed setting. The manager and the provider share state: opt_out in the
 * response turns the provider from enabled to disabled. The saved config is cleared at the end
 * because it outlives the test.
 */
package com.nornera.android.location.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nornera.android.core.network.ConfigFactory;
import com.nornera.android.core.network.ConfigProvider;
import com.nornera.android.core.network.PersistentTimeProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The server's location config (LocationSdkConfig2, its vm_config read by AlgorithmConfig) turned
 * into the settings the components read; opt_out switches the consent provider off.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationConfigParsingTest
{
  @Test
  public void serverConfigBecomesSettingsAndOptOutDisablesTheSdk()
  {
    Context context = RuntimeEnvironment.getApplication();
    ConfigProvider consent = new ConfigProvider(ConfigFactory.getInstance(context));
    LocationConfigManager settings = new LocationConfigManager.LocationConfigManagerBuilder()
        .setContext(context)
        .setTimeProvider(new PersistentTimeProvider(context))
        .setConfigProvider(consent)
        .build();
    // The provider starts enabled, so the later assertFalse shows that the response disabled it.
    assertTrue(consent.isEnabled());

    String json = "{\"opt_out\":true,\"sess_upd_inter\":3600000,"
        + "\"serv_config\":{\"disabled_country_isos\":[\"BR\"]},"
        + "\"vm_config\":{\"vm_enabled\":true,\"gps_distance\":150.5,\"latency\":600000,\"radius\":300,"
        + "\"fp_buffer_size\":7,\"shopping_names\":[\"mall\"],\"mode_manager_enabled\":false,"
        + "\"stationary_transitions\":[{\"activity_type\":\"in_vehicle\",\"transition_type\":\"transition_enter\"},"
        + "{\"activity_type\":\"still\",\"transition_type\":\"transition_exit\"}]}}";
    settings.handleConfigResponse(json.getBytes(), null);

    assertTrue(settings.isOptedOut());
    assertFalse(consent.isEnabled());
    // sess_upd_inter passes through unchanged as milliseconds: 3600000 in, 3600000L out.
    assertEquals(3600000L, settings.getSessionUpdateInterval());
    assertEquals(new HashSet<>(Arrays.asList("BR")), settings.getServiceConfig().getDisabledCountryIsos());

    VisitManagerConfig visits = settings.getVisitManagerConfig();
    assertTrue(visits.isEnabled());
    // gps_distance keeps its fraction as a float, 150.5.
    assertEquals(150.5f, visits.getVisitDetectionConfig().getGpsDistanceThreshold(), 0.001f);
    assertEquals(7, visits.getVisitDetectionConfig().getFingerprintsBufferSizeLimit());
    VisitPredictionConfig prediction = visits.getVisitPredictionConfig();
    assertEquals(600000L, prediction.getDefaultSleepLatency());
    assertEquals(300, prediction.getStationaryGeofenceRadius());
    // in_vehicle with transition_enter becomes (0, 0), and still with transition_exit becomes (3,
    // 1). The result is compared as a set, so JSON order does not matter.
    assertEquals(new HashSet<>(Arrays.asList(new ActivityTransitionInfo(0, 0), new ActivityTransitionInfo(3, 1))),
        prediction.getStationaryTransitions());
    // mode_manager_enabled false disables the mode manager, while its shopping names are still
    // parsed.
    assertFalse(visits.getVisitsModeManagerConfig().isEnabled());
    assertEquals(Arrays.asList("mall"), visits.getVisitsModeManagerConfig().getShoppingMallWifiNames());
    // The saved config is process-wide: dropped so that it does not reach other tests.
    settings.sdkConfig.clear(context);
  }
}
