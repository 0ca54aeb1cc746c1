/*
 * Holds one reference in a volatile field, so a set on one thread is seen by later gets on other
 * threads; it starts null unless a value is given.
 */
package com.nornera.android.core.util;

/**
 * A mutable reference, also usable as a lock to wait on.
 */
public class ValueHolder<T>
{

  private volatile T value;

  public ValueHolder()
  {
  }

  public ValueHolder(T value)
  {
    this.value = value;
  }

  public T get()
  {
    return value;
  }

  public void set(T value)
  {
    this.value = value;
  }
}
