/*
 * Push provider choices, each carrying the identifier that toString returns instead of the
 * constant name, so FIREBASE prints as google_fcm.
 */
package com.nornera.android.engagement;

import com.nornera.android.core.annotations.ApiAccess;

/**
 * Enum with available provider integrations for InLoco Engage.
 */
@ApiAccess
public enum PushProviders {
    AMAZON_SNS("aws_sns"),
    FIREBASE("google_fcm"),
    WEBHOOK("webhook");

    private String name;

    PushProviders( String name )
    {
        this.name = name;
    }


    @Override
    public String toString()
    {
        return name;
    }
}
