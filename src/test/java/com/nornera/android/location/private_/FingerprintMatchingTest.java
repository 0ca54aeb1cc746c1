/*
 * Tests MatchResolver on its own, without starting the SDK. Fingerprints are built with the at,
 * wifi, cells and gps helpers and fed to process along with a state that the caller passes in. The
 * history lives in VisitsStorage2 over the application context. A second resolver built over the
 * same store therefore carries on from the first one's history, while reset starts a resolver
 * afresh. Each rule wraps one matcher and an int, and the int is passed on as is.
 */
package com.nornera.android.location.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stay and exit decisions of the visit detection: MatchResolver over the Wi-Fi, mobile network
 * and GPS matchers, with its history kept in VisitsStorage2.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintMatchingTest
{
    private Context context;
    private VisitDetectionConfig config;
    private VisitsStorage2 store;

    @Before
    public void setUp()
    {
        context = RuntimeEnvironment.getApplication();
        // A default VisitDetectionConfig supplies the thresholds the matchers are built with.
        config = new VisitDetectionConfig();
        store = new VisitsStorage2(context);
    }

    /**
     * Each call builds a new resolver, but every resolver shares the same store field, which is
     * how the restart in the first test works.
     */
    private MatchResolver resolver()
    {
        Set<ScanMatcher> rules = new HashSet<>();
        rules.add(new WifiScanMatcher(Collections.<Matcher<WifiScan>>singletonList(new WifiMatcher(config)), 3));
        rules.add(new MobileNetworkMatcher(Collections.<Matcher<MobileNetworkScan>>singletonList(
                new MobileNetworkMatcher2(config.getMobileNetworkMinimumCommonRatio())), 2));
        rules.add(new GpsScanMatcher(Collections.<Matcher<GpsScan>>singletonList(
                new GpsDistanceMatcher(config.getGpsDistanceThreshold())), 1));
        return new MatchResolver.Builder().setContext(context).setStore(store).setRules(rules).setConfig(config).build();
    }

    private static WifiScan wifi(String... bssids)
    {
        List<AccessPointMeasure> measures = new ArrayList<>();
        for (String bssid : bssids)
        {
            measures.add(new AccessPointMeasure.AccessPointMeasureBuilder()
                    .setBssid(bssid).setSsid("net-" + bssid).setLevel(-60).setFrequency(2412).build());
        }
        // All scans carry timestamp 1, so timing comes only from the fingerprint's elapsed and
        // current timestamps.
        return new WifiScan.WifiScanBuilder().setAccessPointMeasures(measures).setTimestamp(1L).build();
    }

    private static MobileNetworkScan cells(int... cellIds)
    {
        Collection<CellTowerInfo> towers = new ArrayList<>();
        for (int cellId : cellIds)
        {
            CellTowerInfo tower = new CellTowerInfo();
            tower.setCellId(cellId);
            tower.setAreaCode(7);
            tower.setMcc(724);
            tower.setMnc(5);
            tower.setSignalStrength(-70);
            towers.add(tower);
        }
        return new MobileNetworkScan(towers, 1L);
    }

    private static GpsScan gps(double latitude, double longitude)
    {
        return new GpsScan.GpsScanBuilder()
                .setGpsFix(new GpsFix.GpsFixBuilder().setLatitude(latitude).setLongitude(longitude).build())
                .setAccuracy(20f)
                .setTimestamp(1L)
                .build();
    }

    private static Fingerprint at(long elapsed, WifiScan wifi, MobileNetworkScan cells, GpsScan gps)
    {
        // The current timestamp is 1,000,000 plus the elapsed time; for example, at(261000) gives
        // 1,261,000.
        return new Fingerprint.FingerprintBuilder().setElapsedTimestamp(elapsed).setCurrentTimestamp(1000000 + elapsed)
                .setWifiScan(wifi).setMobileNetworkScan(cells).setGpsScan(gps).build();
    }

    private static boolean hasEntry(StateUpdateResult result, String key, String value)
    {
        // Matches by equals on both key and value, so a metadata value must be an exact string
        // such as "0.5".
        return result.getMetadata().contains(new MetadataEntry(key, value));
    }

    @Test
    public void wifiHistoryGivesAVisitAfterTheRelevantTimeAndAnExitWhenTwoScansDiffer()
    {
        MatchResolver resolver = resolver();
        // First scan is held, the second one (2 of 4 networks shared) repeats it
        assertEquals(1, resolver.process(at(1000, wifi("a", "b", "c"), null, null), 1).getState());
        StateUpdateResult repeat = resolver.process(at(61000, wifi("a", "b", "d"), null, null), 1);
        assertEquals(1, repeat.getState());
        assertTrue(hasEntry(repeat, "noise_match_result", "match"));
        assertTrue(hasEntry(repeat, "wifi_similarity", "0.5"));

        // Still the same place 200 s after the first scan (relevant time 180 s): a visit
        StateUpdateResult visit = resolver.process(at(201000, wifi("a", "c", "e"), null, null), 1);
        assertEquals(2, visit.getState());
        assertTrue(visit.getCanGenerateVisit());
        assertFalse(visit.getCanGenerateExit());

        // A restarted detection resumes from the stored history: an unknown place is held...
        MatchResolver restarted = resolver();
        // The restarted resolver is given 2, the state of the visit, because it takes its current
        // state from its caller.
        StateUpdateResult held = restarted.process(at(261000, wifi("x", "y", "z"), null, null), 2);
        assertEquals(3, held.getState());
        assertTrue(hasEntry(held, "environment_match_result", "mismatch"));
        // ...and a second unknown place, unlike the held one, is an exit
        StateUpdateResult exit = restarted.process(at(321000, wifi("p", "q", "r"), null, null), 3);
        assertEquals(1, exit.getState());
        assertTrue(exit.getCanGenerateExit());
        // 1,261,000 is the current timestamp of the held scan at elapsed 261000, not that of the
        // scan at 321000 that triggers the exit.
        assertEquals(Long.valueOf(1261000), exit.getExitDetectionTimestamp());
    }

    @Test
    public void mobileNetworkMatchesSharedTowersAndLeavesSingleDifferentTowersUndecided()
    {
        MatchResolver resolver = resolver();
        // The towers differ only in cell id; area code, MCC, MNC and signal strength are the same
        // for every tower.
        resolver.process(at(1000, null, cells(1, 2), null), 1);
        StateUpdateResult same = resolver.process(at(2000, null, cells(1, 2), null), 1);
        assertTrue(hasEntry(same, "matcher_type", "mobile_network"));
        assertTrue(hasEntry(same, "result", "match"));
        assertTrue(hasEntry(same, "mobile_network_similarity", "1.0"));

        // Starts from state 1 with no fingerprints.
        resolver.reset(1, Collections.<Fingerprint>emptyList());
        resolver.process(at(3000, null, cells(3), null), 1);
        // Two single towers with no cell in common yield "unknown" rather than a mismatch, and the
        // state becomes 3.
        StateUpdateResult undecided = resolver.process(at(4000, null, cells(4), null), 1);
        assertEquals(3, undecided.getState());
        assertTrue(hasEntry(undecided, "noise_match_result", "unknown"));
    }

    @Test
    public void theMatcherWithTheHigherWeightDecides()
    {
        MatchResolver resolver = resolver();
        // Wi-Fi agrees (3 networks: medium confidence) but the accurate fixes are ~5.5 km apart
        // (high confidence): the GPS mismatch wins
        resolver.process(at(1000, wifi("a", "b", "c"), null, gps(-23.5500, -46.6300)), 1);
        StateUpdateResult moved = resolver.process(at(2000, wifi("a", "b", "c"), null, gps(-23.6000, -46.6300)), 1);
        assertTrue(hasEntry(moved, "matcher_type", "gps_match"));
        assertTrue(hasEntry(moved, "noise_match_result", "mismatch"));
        assertEquals(1, moved.getState());

        // Fixes 100 m apart are the same place whatever Wi-Fi says
        resolver.reset(1, Collections.<Fingerprint>emptyList());
        resolver.process(at(3000, wifi("a"), null, gps(-23.5500, -46.6300)), 1);
        // 0.0009° of latitude is about 0.0009 × 111,195 m ≈ 100 m, while the Wi-Fi scans share no
        // network.
        StateUpdateResult near = resolver.process(at(4000, wifi("z"), null, gps(-23.5509, -46.6300)), 1);
        assertTrue(hasEntry(near, "noise_match_result", "match"));
        assertTrue(hasEntry(near, "matcher_type", "gps_match"));
        assertEquals(1, near.getState());
    }
}
