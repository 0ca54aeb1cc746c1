/*
 * Runs visit detection end to end, with Robolectric shadows standing in for Wi-Fi, GPS and the
 * clock. The test sets up a connected network and an enabled GPS provider and starts the SDK. It
 * then subscribes an anonymous component to MovingStateUpdateEvent and VisitResult on the running
 * event bus, and both land in the shared received queue. wakeUpAt fires the prediction alarm
 * through LocationReceiver and feeds GPS fixes until a moving state arrives; the clock is advanced
 * between the calls. Uploads to the visits host after the mark are checked through Received.
 */
package com.nornera.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;

import com.nornera.android.location.private_.MovingStateUpdateEvent;
import com.nornera.android.location.private_.VisitResult;
import com.nornera.android.location.private_.VisitsStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.Received;

/**
 * Visit detection, from the SDK's start: each visits prediction alarm makes the SDK scan
 * Wi-Fi and GPS (fed through the shadows); the second scan at the same place, past the relevant
 * time, is a visit, sent to the visits notify endpoint, and the place of the answer is kept; the
 * same at another place exits that visit.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitDetectionTest
{
  /**
   * Action of the intent that wakeUpAt hands straight to LocationReceiver.
   */
  private static final String PREDICTION_ALARM = "com.nornera.android.YX7U1M9MF8KLAKRJMY7A";

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * The listeners add to this queue. ArrayBlockingQueue.add throws IllegalStateException once 20
   * events are waiting unread.
   */
  private final BlockingQueue<Object> received = new ArrayBlockingQueue<Object>(20);

  @Test
  public void alarmsScanWifiAndGpsThenAVisitIsSentAndItsPlaceKept() throws Exception
  {
    // The Wi-Fi scan receiver requires the permission "", which only the system (the sender of the
    // scan broadcasts) holds; here the app sends them, so it gets it.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE, "");
    WifiManager wifiManager = app.getSystemService(WifiManager.class);
    wifiManager.setWifiEnabled(true);
    // Connected to the first place's first network.
    WifiInfo connection = ShadowWifiInfo.newInstance();
    shadowOf(connection).setBSSID("02:00:00:00:00:01");
    shadowOf(connection).setNetworkId(1);
    shadowOf(wifiManager).setConnectionInfo(connection);
    shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

    InLocoOptions options = InLocoOptions.getInstance(app);
    options.setLocationKey("visits-app-key");
    options.setRequiresUserPrivacyConsent(true);
    options.givePrivacyConsent(true);
    InLoco.init(app, options);
    // As in the other tests, the listeners belong to an anonymous BaseLocationComponent that is
    // started with onStart before any subscription is made.
    LocationComponentConfig eventBus = LocationComponentConfig.getRunning();
    BaseLocationComponent observer = new BaseLocationComponent(eventBus) { };
    observer.onStart();
    for (Class<? extends LocationMessage> type : new Class[] { MovingStateUpdateEvent.class, VisitResult.class })
    {
      eventBus.subscribe(type, new EventListener<Object>(observer)
      {
        @Override
        public void onEvent(Object event)
        {
          received.add(event);
        }
      });
    }

    long since = Received.mark();
    // First scan: an unknown place, held (in transit).
    shadowOf(wifiManager).setScanResults(accessPoints("02:00:00:00:00:01", "02:00:00:00:00:02", "02:00:00:00:00:03"));
    // The GPS fix and the scan results must both be set before wakeUpAt, because the alarm makes
    // the SDK read them.
    MovingStateUpdateEvent first = wakeUpAt(-23.5505);
    assertEquals(1, first.getState());
    assertEquals("02:00:00:00:00:01",
        first.getCurrentFingerprint().getWifiScan().getAccessPointMeasures().iterator().next().getBssid());
    assertNotNull(first.getCurrentFingerprint().getGpsScan());

    // Four minutes later the same place is seen again: stationary, a visit.
    ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
    assertEquals(2, wakeUpAt(-23.5505).getState());
    // Waits for a request to the visits notify path made after the mark. The checks below show the
    // body carries a scanned network (:02), not just the connected one, plus the fix and the
    // location key.
    Received.Request notify = Received.await("visits.example", "/v2/notify", since);
    assertTrue(notify.body, notify.body.contains("\"event_type\":\"visit\""));
    assertTrue(notify.body, notify.body.contains("\"bssid\":\"02:00:00:00:00:02\""));
    assertTrue(notify.body, notify.body.contains("\"gps_fix\":{\"lat\":-23.5505"));
    assertTrue(notify.body, notify.body.contains("\"app_id\":\"visits-app-key\""));
    // Waits up to 10 s for the VisitResult from the bus. Its event id is needed below to match the
    // exit to this visit.
    VisitResult result = (VisitResult) received.poll(10, TimeUnit.SECONDS);
    assertEquals("visit", result.getEventType());
    // The stand-in's place is the user's work place: the visits mode keeps it.
    for (int i = 0; i < 50 && !new VisitsStorage(app).isHomeWork(); i++)
    {
      Thread.sleep(100);
    }
    // The loop above polls up to 50 times at 100 ms (about 5 s), because the flag is stored after
    // the visit result arrives. A fresh VisitsStorage is built on each check so that it reads what
    // has been stored.
    assertTrue(new VisitsStorage(app).isHomeWork());
    // The Wi-Fi scan reached the place rules before the visit: its network is learned as work's.
    assertEquals("02:00:00:00:00:01", new VisitsStorage(app).loadWorkWifi().getBssid());

    // Elsewhere (2 km south, other networks; the last Wi-Fi scan is too old to be reused): first
    // held, then stationary there, which exits the first visit and visits the new place.
    Thread.sleep(2100);
    shadowOf(wifiManager).setScanResults(accessPoints("02:00:00:00:00:0a", "02:00:00:00:00:0b"));
    // -23.5705 is 0.02° south of -23.5505, about 0.02 × 111 km ≈ 2.2 km, and the scan has none of
    // the first place's networks.
    assertEquals(3, wakeUpAt(-23.5705).getState());
    ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
    assertEquals(2, wakeUpAt(-23.5705).getState());
    Received.Request bulk = Received.await("visits.example", "/v2/notify/bulk", since);
    assertTrue(bulk.body, bulk.body.contains("\"event_type\":\"exit\""));
    assertTrue(bulk.body, bulk.body.contains("\"visit_id\":\"" + result.getEventId() + "\""));
    // Splitting on the key gives one more piece than it has occurrences, since the key never ends
    // the JSON. For example, a body with two visit ids splits into 3 pieces, so the count is 2.
    assertEquals(2, bulk.body.split("\"visit_id\"").length - 1);
  }

  /**
   * Delivers the visits prediction alarm and answers the scans it asks for, as the system would:
   * the Wi-Fi scan results broadcast and a GPS fix; returns the moving state that follows.
   */
  private MovingStateUpdateEvent wakeUpAt(double latitude) throws InterruptedException
  {
    // The alarm intent is delivered directly to the receiver, with no AlarmManager involved.
    new LocationReceiver().onReceive(app, new Intent(PREDICTION_ALARM));
    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(latitude);
    fix.setLongitude(-46.6333);
    fix.setAccuracy(10);
    // Each of up to 100 tries stamps the fix with the current wall and elapsed times so it is not
    // stale, simulates it, and idles the main looper so callbacks posted there run. It then waits
    // 100 ms for an event. Any VisitResult polled here is consumed and not kept.
    for (int i = 0; i < 100; i++)
    {
      fix.setTime(System.currentTimeMillis());
      fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
      shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
      shadowOf(Looper.getMainLooper()).idle();
      Object event = received.poll(100, TimeUnit.MILLISECONDS);
      if (event instanceof MovingStateUpdateEvent)
      {
        return (MovingStateUpdateEvent) event;
      }
    }
    // About 10 s without a moving state fails the test.
    throw new AssertionError("no detection");
  }

  private static List<ScanResult> accessPoints(String... bssids)
  {
    List<ScanResult> results = new ArrayList<ScanResult>();
    for (String bssid : bssids)
    {
      ScanResult result = new ScanResult();
      result.BSSID = bssid;
      // The SSID is built from the last two characters, so "02:00:00:00:00:0a" gives "net-0a".
      result.SSID = "net-" + bssid.substring(bssid.length() - 2);
      result.level = -55;
      result.frequency = 2437;
      // ScanResult.timestamp is in microseconds since boot, hence the elapsed milliseconds times
      // 1000.
      result.timestamp = SystemClock.elapsedRealtime() * 1000;
      results.add(result);
    }
    return results;
  }
}
