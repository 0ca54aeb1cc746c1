/*
 * Memberless marker annotation, recorded in class files but not readable at runtime.
 */
package com.nornera.android.core.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface ApiAccess
{
}
