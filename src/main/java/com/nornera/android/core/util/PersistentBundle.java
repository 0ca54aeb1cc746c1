/*
 * Holds string-only key/value pairs in a HashMap and converts to and from Bundle; equality and
 * hash come from the map's contents.
 */
package com.nornera.android.core.util;

import android.os.Bundle;
import android.util.Log;
import android.support.annotation.NonNull;

import com.nornera.android.core.log.LogTags;

import java.util.HashMap;

public class PersistentBundle {

  private static final String TAG = LogTags.getTag(PersistentBundle.class);

  private HashMap<String, String> map;

  public PersistentBundle(@NonNull HashMap<String, String> map) {
    this.map = new HashMap<>(map);
  }

  public PersistentBundle(@NonNull Bundle bundle) {
    map = new HashMap<>();
    for (String key : bundle.keySet()) {
      // only String values are supported
      Object obj = bundle.get(key);

      // The conversion is all or nothing: the first null or non-String value empties the map and
      // stops, so a bundle with a = "1" and b = 2 yields an empty map.
      if (obj == null || !(obj instanceof String)) {
        map = new HashMap<>();
        Log.w(TAG, "Use only Strings when converting to a" + " PersistentBundle");
        break;
      }

      map.put(key, (String) bundle.get(key));
    }
  }

  @NonNull public HashMap<String, String> getMap() {
    // Returns the internal map itself, so changes to it change this bundle.
    return map;
  }

  public int size() {
    return map.size();
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    PersistentBundle bundle = (PersistentBundle) o;

    return map != null ? map.equals(bundle.map) : bundle.map == null;
  }

  @Override public int hashCode() {
    return map != null ? map.hashCode() : 0;
  }

  public Bundle toBundle() {
    Bundle bundle = new Bundle();
    for (String key : map.keySet()) {
      // Values are stored as Serializable Strings, so they read back with getString.
      bundle.putSerializable(key, map.get(key));
    }
    return bundle;
  }
}
