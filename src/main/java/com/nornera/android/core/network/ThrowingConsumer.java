package com.nornera.android.core.network;

/**
 * Adapts a void consumer to a step action, so the step always outputs null.
 */
public abstract class ThrowingConsumer<ParameterType> implements ThrowingFunction
{

    public Void consume(ParameterType t) throws Throwable
    {
        accept(t);
        return null;
    }

    /**
     * Performs this operation on the given argument.
     *
     * @param t the input argument
     */
    public abstract void accept(ParameterType t) throws Throwable;

    @Override
    public Object apply(Object o) throws Throwable
    {
        return consume((ParameterType) o);
    }

}
