package com.nornera.android.location.private_;

import android.location.Location;
import android.support.annotation.Nullable;

/**
 * Cache for a single location. Allows to store the last location and to check whether a new location
 * is the same as the cached one.
 * <p/>
 * Note: this class is not thread-safe. Callers must call all public function on the same looper/thread.
 */
public class LocationCache
{

  /**
   * The cached location, may be null.
   */
  @Nullable
  private Location location;

  /**
   * Passing null clears the cache, and isSameLocation then matches only null.
   */
  public void setLocation(@Nullable Location location)
  {
    this.location = location;
  }

  /**
   * Verifies whether locations are the same by comparing their coordinates, accuracies, the time of the fix
   * and the provider.
   *
   * @param location the location to compare with the cached one
   * @return true if the locations are the same, false if not.
   */
  public boolean isSameLocation(@Nullable Location location)
  {
    // Two nulls fall through to the identity check and count as the same location.
    if (this.location == null && location != null)
    {
      return false;
    }
    else if (location == null && this.location != null)
    {
      return false;
    }
    else if (this.location == location)
    {
      return true;
    }
    else
    {
      // Exact floating-point comparison, so any tiny change in a coordinate or accuracy counts as
      // a different fix.
      if (this.location.getLatitude() != location.getLatitude())
      {return false;}
      if (this.location.getLongitude() != location.getLongitude())
      {return false;}
      if (this.location.getAccuracy() != location.getAccuracy())
      {return false;}
      if (this.location.getTime() != location.getTime())
      {return false;}
      // Providers are compared by value. If both are null, they count as the same.
      if (this.location.getProvider() != null)
      {return this.location.getProvider().equals(location.getProvider());}
      else if (location.getProvider() != null)
      {return false;}
    }
    return true;
  }
}
