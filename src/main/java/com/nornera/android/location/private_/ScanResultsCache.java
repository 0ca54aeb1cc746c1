package com.nornera.android.location.private_;

import android.net.wifi.ScanResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Cache for a set of Wi-Fi Scan Results. Allows to store the last known results of a Wi-Fi scan
 * and compare new results with them.
 * <p/>
 * Note: this class is not thread-safe. Callers must call all public function on the same looper/thread.
 */
public class ScanResultsCache
{

  /**
   * List of scanned Wi-Fi APs, converted to entries.
   */
  @Nullable
  private List<WifiScanEntry> results;

  /**
   * A null list clears the cache. Otherwise entries are converted right away and the input list is
   * not kept.
   */
  public void setResults(@Nullable List<ScanResult> scanResults)
  {
    if (scanResults != null)
    {
      this.results = convertResults(scanResults);
    }
    else
    {
      this.results = null;
    }
  }

  /**
   * Verifies whether results are the same by comparing their converted entries.
   *
   * @param otherResults the results to compare with the cached ones
   * @return true if both collections are the same, false if not.
   */
  public boolean isSameResults(@Nullable List<ScanResult> otherResults)
  {
    // A cached null matches only a null input. An empty list is a real set that differs from null.
    if (this.results == null && otherResults != null)
    {
      return false;
    }
    else if (otherResults == null && this.results != null)
    {
      return false;
    }
    else if (this.results == null)
    {
      return true;
    }
    else
    {
      List<WifiScanEntry> convertedResults = convertResults(otherResults);
      // Comparison is in list order, so the same APs in another order count as different results.
      return this.results.equals(convertedResults);
    }
  }

  private List<WifiScanEntry> convertResults(@NonNull List<ScanResult> scanResults)
  {
    List<WifiScanEntry> convertedResults = new ArrayList<WifiScanEntry>();
    for (ScanResult res : scanResults)
    {
      convertedResults.add(WifiScanEntry.fromScanResult(res));
    }
    return convertedResults;
  }

}
