/*
 * Memberless marker annotation kept at runtime, so reflection can detect it.
 */
package com.nornera.android.core.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface RuntimeAccess
{
}
