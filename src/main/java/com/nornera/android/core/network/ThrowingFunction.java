/*
 * Function that may throw any Throwable; TaskStep actions use this type.
 */
package com.nornera.android.core.network;

public interface ThrowingFunction<ParameterType, ReturnType>
{

    ReturnType apply(ParameterType t) throws Throwable;

}
