/*
 * Holder for the factory interfaces that ObjectFactory can register.
 */
package com.nornera.android.core.util;

import android.content.Context;

public final class Factories
{

  private Factories()
  {
  }

  public interface HandlerFactory extends Factory
  {

    /**
     * Returns an untyped object built with the given error handler.
     */
    Object create(Context context, Thread.UncaughtExceptionHandler exceptionHandler);
  }
}
