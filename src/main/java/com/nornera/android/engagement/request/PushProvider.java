/*
 * Carries a push provider's name and device token, fixed when built. The Builder collects both
 * without checks. build copies the builder's current values into a new instance, so an unset field
 * stays null and one builder can produce several providers.
 */
package com.nornera.android.engagement.request;

import com.nornera.android.core.annotations.ApiAccess;

/**
 * A push provider integration: the provider name (see PushProviders) and the device token it
 * issued. Built through its Builder, e.g. by FirebasePushProvider.Builder.
 */
@ApiAccess
public class PushProvider
{

    private final String name;
    private final String token;

    /**
     * Only the Builder can create instances, and the constructor reads the builder's fields
     * directly.
     */
    private PushProvider(Builder builder)
    {
        this.name = builder.name;
        this.token = builder.token;
    }

    public String getName()
    {
        return name;
    }

    public String getToken()
    {
        return token;
    }

    @ApiAccess
    public static class Builder
    {

        private String name;
        private String token;

        public Builder()
        {
        }

        public Builder setName(String name)
        {
            this.name = name;
            return this;
        }

        public Builder setToken(String token)
        {
            this.token = token;
            return this;
        }

        public PushProvider build()
        {
            return new PushProvider(this);
        }
    }
}
