/*
 * Adapts an error callback to ThrowingFunction for task failure steps; apply passes the throwable
 * to handle and returns null.
 */
package com.nornera.android.core.network;

public abstract class ErrorHandler implements ThrowingFunction<Throwable, Void>
{

    public Void apply(Throwable throwable) throws Throwable
    {
        handle(throwable);
        return null;
    }

    public abstract void handle(Throwable throwable) throws Throwable;

}
