/*
 * Persists the ads SDK's server settings as a JSON-mapped TimedConfig and converts them into an
 * AdsSdkConfig. resetDefaults restores the version and opt-out flag and empties the two nested
 * sections; buildAdsSdkConfig passes on only the sections that are present.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.core.network.JsonModel;
import com.nornera.android.core.network.TimedConfig;
import com.nornera.android.core.network.ServerConfig;

public class AdsSdkPreferences extends TimedConfig {


    @JsonModel.JsonField(name = "viewability_config")
    private ViewabilityConfigStore viewabilityConfig;

    @JsonModel.JsonField(name = "opt_out")
    private Boolean optOut;

    @JsonModel.JsonField(name = "analytics_config")
    private ServerConfig analyticsConfig;

    public AdsSdkPreferences(Context ctx)
    {
        super(ctx, 0);
    }

    @Override
    public void resetDefaults()
    {
        // Existing section objects are reset in place rather than replaced; missing ones are
        // created fresh.
        this.version = initialVersion;
        this.optOut = false;

        if (analyticsConfig != null)
        {
            analyticsConfig.reset();
        }
        else
        {
            analyticsConfig = new ServerConfig();
        }

        if (viewabilityConfig != null)
        {
            viewabilityConfig.resetValues();
        }
        else
        {
            viewabilityConfig = new ViewabilityConfigStore();
        }

    }

    @Override
    public synchronized boolean save(Context  ctx)
    {
        return super.save(ctx);
    }

    @Override
    protected void onUpgrade(int migrationVersion, String currentVersion)
    {
    }

    @Override
    protected void onDowngrade(int migrationVersion, String currentVersion)
    {
    }


    public AdsSdkConfig buildAdsSdkConfig()
    {
        AdsSdkConfig.AdsSdkConfigBuilder builder = new AdsSdkConfig.AdsSdkConfigBuilder().withOptOut(optOut);

        // A missing section is left off the builder, so AdsSdkConfig falls back to its own
        // defaults for it.
        if (analyticsConfig != null)
        {
            builder.withAnalyticsConfig(analyticsConfig.toConfigSnapshot());
        }

        if (viewabilityConfig != null)
        {
            builder.withViewabilityConfig(viewabilityConfig.toViewabilityConfig());
        }

        return builder.build();
    }




    @Override
    public String getUniqueName() {
        return "AdsSdkConfig";
    }
}
