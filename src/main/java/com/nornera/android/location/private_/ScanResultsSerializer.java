/*
 * Turns the results of a WifiScanResultsEvent into a map with the single key "scan_results". Its
 * value is a list of per-result maps produced by WifiScanResultSerializer.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanResultsSerializer
{

  private Collection<BluetoothScanResult> scanResults;

  //-------------------------------------------------------------------------------------------
  /* - Constructors ------------------------------------------------------------------------- */
  //-------------------------------------------------------------------------------------------

  public ScanResultsSerializer(@NonNull WifiScanResultsEvent event)
  {
    // Keeps the event's collection reference, so results added to it later appear in toMap; a null
    // collection fails when toMap calls size.
    this.scanResults = event.getResults();
  }

  //-------------------------------------------------------------------------------------------
  /* - Conversions ---------------------------------------------------------------------------- */
  //-------------------------------------------------------------------------------------------

  public Map<String, Serializable> toMap()
  {
    Map<String, Serializable> params = new HashMap<String, Serializable>();
    //
    List<Map<String, Serializable>> results = new ArrayList<Map<String, Serializable>>(scanResults.size());
    // Null entries are skipped, so the list can be shorter than the collection: three entries with
    // one null give two maps.
    for (BluetoothScanResult res : scanResults)
    {
      if(res != null)
      {
        results.add(new WifiScanResultSerializer(res).toMap());
      }
    }
    // The cast holds because the list is an ArrayList, which is Serializable.
    params.put("scan_results", (Serializable) results);
    return params;
  }

}
