/*
 * Holder for the no-argument Creator factory.
 */
package com.nornera.android.core.util;

public final class ObjectBuilder
{

  private ObjectBuilder()
  {
  }

  public interface Creator<T> extends Factory
  {

    T create();
  }
}
