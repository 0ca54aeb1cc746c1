/*
 * Adapts LocationListener2 to bus events: each result is forwarded to onEvent, and errors reach an
 * empty onError, so a subclass implements only onEvent.
 */
package com.nornera.android.location;

/**
 * Receives the messages posted on the bus for the classes it is subscribed to. A direct
 * dispatchResult reaches onEvent too; errors are not expected here and are dropped.
 */
public abstract class EventListener<T>
    extends LocationListener2<T>
{

  public EventListener(BaseLocationComponent owner)
  {
    super(owner);
  }

  public abstract void onEvent(T event);

  @Override
  public void onResult(T result)
  {
    onEvent(result);
  }

  @Override
  public void onError(LocationError error)
  {
  }
}
