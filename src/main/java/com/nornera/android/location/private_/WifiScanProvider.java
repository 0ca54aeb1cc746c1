package com.nornera.android.location.private_;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.network.TimeProvider;
import com.nornera.android.core.util.DeadlineTimer;
import com.nornera.android.core.util.LockedTask;
import com.nornera.android.location.EventListener;
import com.nornera.android.location.LocationComponentConfig;
import com.nornera.android.location.LocationError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Provides Wi-Fi scan events to requesting listeners and posts each new scan on the bus. Reuses the last
 * results when they are still recent.
 */
public class WifiScanProvider
    extends com.nornera.android.location.BaseLocationComponent
{

//-------------------------------------------------------------------------------------------
  /* - Log Tag -------------------------------------------------------------------------- */
//-------------------------------------------------------------------------------------------

  public static final String TAG = com.nornera.android.core.log.LogTags.getTag(WifiScanProvider.class);

  /**
   * Maximum age of wifi scan results (milliseconds). Older results are not cached when the provider starts.
   */
  private static long maxResultAge = TimeUnit.MINUTES.toMillis(60);

  /**
   * Time window that considers last scan recent (milliseconds). If a request arrives in this window, and there
   * are recent results, the last results will be used.
   */
  private static long recentScanWindow = TimeUnit.SECONDS.toMillis(2);

//-------------------------------------------------------------------------------------------
  /* - Members --------------------------------------------------------------------------------- */
//-------------------------------------------------------------------------------------------

  @VisibleForTesting
  ScanReceiver scanReceiver;
  /**
   * Listeners waiting for the scan in flight. Being a set, a listener that asks twice before
   * results arrive is served only once.
   */
  private Set<ActivityListener> pendingRequests;
  /**
   * True between a successful startScan and the scan result, the timeout or an error. While it is
   * set, new requests only queue, so at most one scan runs at a time.
   */
  private boolean waitingForScan;
  private DeadlineTimer timeoutTimer;
  private LocationSettings locationSettings;
  private TimeProvider clock;
  private LocationEventListener2 eventReporter;
  private ActivityDetector wifiState;
  /**
   * Tracks whether scanReceiver is registered, so onPause and onStop unregister only once.
   */
  @VisibleForTesting
  boolean receiverRegistered;
  private EventListener<ResultEvent> resultListener;

  /*
   * Caching
   */
  @VisibleForTesting
  ScanResultsCache scanResultsCache;
  /**
   * Last event built, reused for requests within the recent scan window and for
   * flushPendingResults. Null until a valid event has been built.
   */
  private WifiScanEvent lastScanEvent;


//-------------------------------------------------------------------------------------------
  /* - Constructors and Initializers ---------------------------------------------------------- */
//-------------------------------------------------------------------------------------------

  public WifiScanProvider(Context context, LocationComponentConfig dispatcher)
  {
    super(dispatcher);
    CoreContext.setContext(context);
    // Components
    scanReceiver = new ScanReceiver();
    pendingRequests = new HashSet<ActivityListener>();
    waitingForScan = false;
    locationSettings = SdkComponents.getLocationSettingsInstance();
    clock = SdkComponents.getTimeProvider();
    eventReporter = SdkComponents.getTrackerInstance();
    wifiState = SdkComponents.getActivityDetectorInstance();
    // Listeners
    resultListener = new EventListener<ResultEvent>(this)
    {
      @Override
      public void onEvent(ResultEvent event)
      {
        // Each ResultEvent carries one listener asking for Wi-Fi results.
        handleListener(event.getListener());
      }
    };
    // Caching
    scanResultsCache = new ScanResultsCache();
  }

  /**
   * Registers listeners and, when the Wi-Fi state is ready, registers the scan receiver and builds an event from
   * the current scan results.
   */
  // Lifecycle ---------------------------------------------------------------------------------------------------------------------

  @Override
  public void onStart()
  {
    super.onStart();
    // Listeners
    eventBus.subscribe(ResultEvent.class, resultListener);
    //
    if (wifiState.isReady())
    {
      registerScanReceiver();
      WifiConnectionInfo connectionInfo = wifiState.getConnectionInfo();
      Boolean fiveGHzSupported = wifiState.isFiveGHzBandSupported();
      //
      List<ScanResult> scanResults = wifiState.getScanResults();
      // The cache is compared first, so a set already seen does not rebuild lastScanEvent on every
      // start.
      if (!scanResultsCache.isSameResults(scanResults))
      {
        // new results are available
        if (wifiState.hasScanResults())
        {
          // convert & update the cache
          scanResultsCache.setResults(scanResults);
          // Results are cached before the age check, so a stale set is still recorded as seen even
          // when no event is built from it.
          List<NetworkScanResult> convertedResults = convertScanResults(scanResults);
          Long latestScanResultTimestamp = getLatestTimestamp(convertedResults);
          // create a new wifi scan event and save it for the next requests
          if (convertedResults != null && connectionInfo != null && isWithinMaxAge(latestScanResultTimestamp))
          {
            // The event keeps the newest AP timestamp, not the current time, so its age reflects
            // when the scan really happened.
            lastScanEvent = new WifiScanEvent.Builder()
                .setScanResults(convertedResults)
                .setConnectedInfo(connectionInfo)
                .setTimestamp(latestScanResultTimestamp)
                .setFiveGHzBandSupported(fiveGHzSupported)
                .build();
          } // else: invalid scan result
        }
        else if(isPeriodicScanEnabled() && connectionInfo != null)
        {
          // With no scan results but a connection and periodic scan enabled, the event holds only
          // the connected AP, stamped with the current time.
          lastScanEvent = new WifiScanEvent.Builder()
              .setScanResults(buildConnectedResult(connectionInfo))
              .setConnectedInfo(connectionInfo)
              .setTimestamp(clock.getCurrentTime())
              .setFiveGHzBandSupported(fiveGHzSupported)
              .build();
        } //else: no new set and no connected bssid to report.
      }
    }
  }

  @Override
  public void flushPendingResults()
  {
    // Sends the last event to every pending listener without clearing them. Does nothing if no
    // event was ever built.
    if (lastScanEvent != null)
    {
      // The set is copied so that later changes to pendingRequests do not affect this delivery.
      eventBus.dispatchResult(lastScanEvent, new HashSet<ActivityListener>(pendingRequests));
    }
  }

  @Override
  public void onStop()
  {
    // Drop all pending requests.
    pendingRequests.clear();
    waitingForScan = false;
    //
    if (timeoutTimer != null)
    {
      // Cancels any pending timeout so it cannot fire after the provider has stopped.
      timeoutTimer.cancel();
    }
    if (receiverRegistered)
    {
      unregisterScanReceiver();
    }
    //
    eventBus.unsubscribe(ResultEvent.class, resultListener);
    release();
  }

  @Override
  public void onPause()
  {
    if (receiverRegistered)
    {
      unregisterScanReceiver();
    }
  }

  @Override
  public void onResume()
  {
    // Registers again what onPause removed.
    if (!receiverRegistered && wifiState.isReady())
    {
      registerScanReceiver();
    }
  }

  // Scan Results Conversion -----------------------------------------------------------------------------------------------------------

  @Nullable
  private List<NetworkScanResult> convertScanResults(@Nullable List<ScanResult> scanResults)
  {
    if (scanResults != null)
    {
      return convertScanResults(scanResults, this.wifiState.getConnectionInfo());
    }
    return null;
  }

  /**
   * Marks an entry as connected only when its BSSID equals the connected BSSID. With no connection
   * info, every entry is unconnected.
   */
  @VisibleForTesting
  static List<NetworkScanResult> convertScanResults(List<ScanResult> scanResults, WifiConnectionInfo connectionInfo)
  {
    List<NetworkScanResult> convertedResults = new ArrayList<NetworkScanResult>();
    //
    String connectedBssid = null;
    if (connectionInfo != null)
    {
      connectedBssid = connectionInfo.getBssid();
    }
    boolean connectedAp;
    for (ScanResult scanResult : scanResults)
    {
      connectedAp = false;
      if (connectedBssid != null && connectedBssid.equals(scanResult.BSSID))
      {
        connectedAp = true;
      }
      convertedResults.add(NetworkScanResult.fromScanResult(scanResult, connectedAp));
    }
    return convertedResults;
  }

  /**
   * Returns the largest timestamp among entries that have one, or null when the list is null,
   * empty or has no timestamps.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  private Long getLatestTimestamp(List<NetworkScanResult> scanResultList)
  {
    Long ts = null;
    if (scanResultList != null && scanResultList.size() > 0)
    {
      for (NetworkScanResult scanResult : scanResultList)
      {
        if (scanResult.hasTimestamp())
        {
          // Timestamps are compared against 0 when none has been seen yet, so negative timestamps
          // collapse to 0.
          ts = Math.max(scanResult.getTimestamp(), (ts != null) ? ts : 0L);
        }
      }
    }
    return ts;
  }

  //-------------------------------------------------------------------------------------------
  /* - Pending Requests Handling ----------------------------------------------------------------- */
  //-------------------------------------------------------------------------------------------

  private void handleListener(ActivityListener listener)
  {
    long currentTimestamp = clock.getCurrentTime();
    // Example: with a 2000 ms window, an event stamped at 10000 is reused for a request at 12000
    // but not at 12001.
    if (lastScanEvent != null && (currentTimestamp - lastScanEvent.getTimestamp()) <= getRecentScanWindow())
    {
      // last scan is still recent and available, deliver immediately
      eventBus.dispatchResult(lastScanEvent, Collections.singletonList(listener));
      // Reused events are reported to eventReporter just like fresh ones.
      eventReporter.onWifiScanEvent(lastScanEvent);
    }
    else
    {
      // Either there are no previous results or they've expired. If no scan is underway, perform a new scan.
      if (!waitingForScan)
      {
        pendingRequests.add(listener);
        if (wifiState.startScan())
        {
          waitingForScan = true;
          // The timeout only fails requests while a scan is still awaited, so a timeout arriving
          // after handleScanResults or deliverError does nothing.
          LockedTask scanTimeoutTask = new LockedTask()
          {
            @Override
            public void execute()
            {
              if (waitingForScan && !pendingRequests.isEmpty())
              {
                // Timeout reached
                deliverError(LocationError.ofTimeout(4));
              } // else: ignore, scan already completed or canceled.
            }
          };
          timeoutTimer = new DeadlineTimer(eventBus.getWorker(this), scanTimeoutTask);
          // The timeout length comes from the scan config, or the default when there is none.
          timeoutTimer.schedule(getScanTimeout());
        } // else: perform scan failed
        else
        {
          // startScan returned false, so the queued listener, and any others pending, get a
          // failure at once.
          deliverError(LocationError.ofFailure(4));
        }
      }
      else
      {
        // Just queue the request. It will be notified when the scan result arrives.
        pendingRequests.add(listener);
      }
    }
  }

  /**
   * Fails all pending listeners and resets the waiting state, so the next request starts a new
   * scan.
   */
  private void deliverError(LocationError errorEvent)
  {
    eventBus.dispatchError(errorEvent, new HashSet<ActivityListener>(pendingRequests));
    eventReporter.onLocationError(errorEvent);
    //
    waitingForScan = false;
    pendingRequests.clear();
  }

  /**
   * Reads the scan results, caches them and serves pending listeners. If there are no results, sends
   * back an error.
   */
  @VisibleForTesting
  void handleScanResults()
  {
    // The flag is cleared and the timer cancelled first, so the timeout task sees no scan in
    // flight and does not send a second reply.
    waitingForScan = false;
    if (timeoutTimer != null)
    {
      // release and prevent deferred timeout from running
      timeoutTimer.cancel();
    }
    // get results
    List<ScanResult> scanResults = wifiState.getScanResults();
    // An identical set means no new scan data, so listeners get an unchanged-results error and
    // lastScanEvent is left alone.
    if (scanResultsCache.isSameResults(scanResults))
    {
      // results unchanged since the last cached set
      LocationError errorEvent = LocationError.ofUnchangedResults(4);
      eventBus.dispatchError(errorEvent, new HashSet<ActivityListener>(pendingRequests));
      eventReporter.onLocationError(errorEvent);
      //
      pendingRequests.clear();
    }
    else
    {
      // determine what information is available
      WifiConnectionInfo connectionInfo = wifiState.getConnectionInfo();
      Boolean fiveGHzSupported = wifiState.isFiveGHzBandSupported();
      //
      boolean newResults = wifiState.hasScanResults();
      Collection<NetworkScanResult> convertedResults = convertScanResults(scanResults);
      boolean validScanResults = newResults && convertedResults != null;
      // A connected-only event is built only when there are no scan results, periodic scanning is
      // enabled and connection info exists.
      boolean createConnectedEvent = !newResults && isPeriodicScanEnabled() && connectionInfo != null;
      boolean validConnectedInfo = createConnectedEvent;
      //
      if (!validScanResults && !validConnectedInfo)
      {
        // No results or connections to report
        LocationError errorEvent = LocationError.ofFailure(4);
        eventBus.dispatchError(errorEvent, new HashSet<ActivityListener>(pendingRequests));
        eventReporter.onLocationError(errorEvent);
        //
        pendingRequests.clear();
      }
      else
      {
        // Results available and valid: update the cache and stamp the event with the current time.
        scanResultsCache.setResults(scanResults);
        // Unlike onStart, a fresh scan is stamped with the current time rather than with the
        // newest AP timestamp.
        long currentTs = clock.getCurrentTime();
        lastScanEvent = new WifiScanEvent.Builder()
            .setScanResults((validScanResults) ? convertedResults : buildConnectedResult(connectionInfo))
            .setConnectedInfo(connectionInfo)
            .setTimestamp(currentTs)
            .setFiveGHzBandSupported(fiveGHzSupported)
            .build();
        eventBus.dispatchResult(lastScanEvent, new HashSet<ActivityListener>(pendingRequests));
        eventBus.post(lastScanEvent);
        eventReporter.onWifiScanEvent(lastScanEvent);
        //
        pendingRequests.clear();
      }
    }
  }

  //-------------------------------------------------------------------------------------------
  /* - Scan Results Management ------------------------------------------------------------------ */
  //-------------------------------------------------------------------------------------------

  /**
   * Registers the broadcast receiver that listens for scan results and Wi-Fi state changes.
   */
  @VisibleForTesting
  protected void registerScanReceiver()
  {
    IntentFilter i = new IntentFilter();
    i.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    i.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    // The receiver runs on the component worker's handler, so callbacks stay on the same thread as
    // the rest of this class.
    CoreContext.getContext().registerReceiver(scanReceiver, i, "", eventBus.getWorker(this).getHandler());
    receiverRegistered = true;
  }

  private void unregisterScanReceiver()
  {
    // Guards against unregistering twice, which Android reports with an IllegalArgumentException.
    if (receiverRegistered)
    {
      CoreContext.getContext().unregisterReceiver(scanReceiver);
      receiverRegistered = false;
    }
  }

  /**
   * Returns the current value of the time window defined as "recent" by the scan provider
   * (milliseconds). When there is a request during this window and results are available, they
   * are delivered immediately.
   *
   * @return the recent scan window in milliseconds
   */
  @VisibleForTesting
  protected long getRecentScanWindow()
  {
    return recentScanWindow;
  }

  // Broadcast Receivers  ----------------------------------------------------------------------------------------------------------

  /**
   * Scan Results Receiver
   */
  class ScanReceiver
      extends BroadcastReceiver
  {

    @Override
    public void onReceive(Context context, final Intent intent)
    {
      eventBus.post(WifiScanProvider.this, new Runnable()
      {
        @Override
        public void run()
        {
          // A state-change broadcast triggers handling only when Wi-Fi was disabled. Any other
          // broadcast, such as scan results, always triggers it.
          if (intent.hasExtra(WifiManager.EXTRA_WIFI_STATE))
          {
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            if (wifiState == WifiManager.WIFI_STATE_DISABLED)
            {
              handleScanResults();
            }
          }
          else
          {
            handleScanResults();
          }
        }
      });
    }
  }

  //-------------------------------------------------------------------------------------------
  /* - Settings Fetching ----------------------------------------------------------------------- */
  //-------------------------------------------------------------------------------------------

  @VisibleForTesting
  protected long getScanTimeout()
  {
    long interval = ScanConfig.DEFAULT_WIFI_SCAN_TIMEOUT;
    ScanConfig scanConfig = locationSettings.getScanConfig();
    if (scanConfig != null)
    {
      interval = scanConfig.getWifiScanTimeout();
    }
    return interval;
  }

  // Scan Results Caching  ----------------------------------------------------------------------------------------------------------

  /**
   * Returns the current value for periodic scan configuration
   *
   * @return current value, or false if there is no configuration yet.
   */
  private boolean isPeriodicScanEnabled()
  {
    boolean result = false;
    ScanConfig scanConfig = locationSettings.getScanConfig();
    if (scanConfig != null)
    {
      result = scanConfig.isWifiLocationEnabled();
    }
    return result;
  }

  private boolean isWithinMaxAge(Long timestamp)
  {
    // Example: with a 60-minute limit, a timestamp exactly 3600000 ms old is rejected. A null
    // timestamp is always rejected.
    return timestamp != null && maxResultAge > (clock.getCurrentTime() - timestamp);
  }

  // Connected Access Points -------------------------------------------------------------------------------------------------------

  private Collection<NetworkScanResult> buildConnectedResult(@NonNull WifiConnectionInfo connectionInfo)
  {
    // A single entry describing the connected AP, always marked as connected.
    Collection<NetworkScanResult> scanResults = new ArrayList<NetworkScanResult>();
    scanResults.add(new NetworkScanResult.Builder().setBssid(connectionInfo.getBssid())
        .setSsid(connectionInfo.getSsid())
        .setLevel(connectionInfo.getLevel())
        .setFrequency(connectionInfo.getFrequency())
        .setConnected(true)
        .build());
    return scanResults;
  }

}
