package com.nornera.android.core.network;

/**
 * Adapts a callable to a step action. Its input must be null or the cast to Void fails.
 */
public abstract class ThrowingCallable<ReturnType> implements ThrowingFunction
{

    public ReturnType invoke(Void nothing) throws Throwable
    {
        return call();
    }

    /**
     * Computes a result, or throws an exception if unable to do so.
     *
     * @return computed result
     * @throws Throwable if unable to compute a result
     */
    public abstract ReturnType call() throws Throwable;

    @Override
    public Object apply(Object input) throws Throwable
    {
        return invoke((Void) input);
    }

}
