/*
 * Adapts an action with no input and no result to ThrowingFunction, always returning null.
 */
package com.nornera.android.core.network;

public abstract class ThrowingRunnable implements ThrowingFunction
{

    public Void invoke(Void nothing) throws Throwable
    {
        run();
        return null;
    }

    /**
     * Runs the action, which may throw.
     */
    public abstract void run() throws Throwable;

    @Override
    public Object apply(Object input) throws Throwable
    {
        // Any non-null input fails the Void cast with ClassCastException.
        return invoke((Void) input);
    }

}
