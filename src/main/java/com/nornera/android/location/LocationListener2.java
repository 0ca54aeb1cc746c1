/*
 * The owner picks the worker that runs the callbacks, and unregister drops listeners by owner. A
 * listener whose owner has no worker is never called.
 */
package com.nornera.android.location;

/**
 * Receives one result or one error for a request. Callbacks run on the owner component's worker.
 */
public abstract class LocationListener2<T>
{

  private final BaseLocationComponent owner;

  public LocationListener2(BaseLocationComponent owner)
  {
    this.owner = owner;
  }

  public BaseLocationComponent getOwner()
  {
    return owner;
  }

  public abstract void onResult(T result);

  public abstract void onError(LocationError error);
}
