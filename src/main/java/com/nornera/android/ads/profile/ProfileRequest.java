package com.nornera.android.ads.profile;

import android.content.Context;

import com.nornera.android.core.CoreContext;
import com.nornera.android.core.network.ConfigProvider;
import com.nornera.android.core.network.TimeProvider;
import com.nornera.android.core.profile.Profile;
import com.nornera.android.core.profile.ProfileFactory;
import com.nornera.android.core.util.ScreenInfo;

/**
 * Builds the device profile of the app (named by its ads key) that goes with each ad request.
 */
public class ProfileRequest implements DeviceProfileProvider
{
    private final String adsKey;
    private final TimeProvider timeProvider;
    private final ScreenInfo screenInfo;
    private final ConfigProvider configProvider;

    public ProfileRequest(Builder builder)
    {
        CoreContext.setContext(builder.context);
        adsKey = builder.adsKey;
        timeProvider = builder.timeProvider;
        screenInfo = builder.screenInfo;
        configProvider = builder.configProvider;
    }

    @Override
    public Profile getProfile()
    {
        return new ProfileFactory.ProfileBuilder<Profile>()
                .setType(Profile.class)
                .setName(adsKey)
                .setStore(timeProvider)
                .setScheduler(screenInfo)
                .setCallback(configProvider)
                .build()
                .create(CoreContext.getContext());
    }

    /**
     * The profile the request parameters are built from.
     */
    public Profile getParams()
    {
        return getProfile();
    }

    /**
     * The user profile is personal data: it is sent only while the user's consent allows it.
     */
    public boolean isIncludeUserProfile()
    {
        return configProvider == null || configProvider.isEnabled();
    }

    public static class Builder
    {
        private Context context;
        private String adsKey;
        private TimeProvider timeProvider;
        private ScreenInfo screenInfo;
        private ConfigProvider configProvider;

        public Builder setContext(Context context)
        {
            this.context = context;
            return this;
        }

        public Builder setAdsKey(String adsKey)
        {
            this.adsKey = adsKey;
            return this;
        }

        public Builder setTimeProvider(TimeProvider timeProvider)
        {
            this.timeProvider = timeProvider;
            return this;
        }

        public Builder setScreenInfo(ScreenInfo screenInfo)
        {
            this.screenInfo = screenInfo;
            return this;
        }

        public Builder setConfigProvider(ConfigProvider configProvider)
        {
            this.configProvider = configProvider;
            return this;
        }

        public ProfileRequest build()
        {
            return new ProfileRequest(this);
        }
    }
}
