/*
 * Wraps the user id the app supplies, stored as given without any check, null included, and never
 * changed afterwards.
 */
package com.nornera.android.engagement.user;

import com.nornera.android.core.annotations.ApiAccess;

/**
 * The app's user for InLoco Engagement, identified by the id the app gives.
 */
@ApiAccess
public class EngageUser
{

    private final String userId;

    public EngageUser(String userId)
    {
        this.userId = userId;
    }

    public String getUserId()
    {
        return userId;
    }
}
