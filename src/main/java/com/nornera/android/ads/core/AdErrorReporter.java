/*
 * Starts the ads SDK once per process from the app's options. init narrows the context to the
 * application context and hands the options to the stage. Its onRun sets the core context and
 * version, the ads key, the core component and the ads components, then starts logging, config
 * fetching, the analytics listener and the activity check. The same instance is the exception
 * handler of its background task and logs failures through the registered logger under this stage.
 */
package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.ads.private_.AdEventListener;
import com.nornera.android.ads.private_.AdValidator;
import com.nornera.android.ads.private_.AdsComponentsImpl;
import com.nornera.android.ads.private_.AdsSdkPreferences;
import com.nornera.android.ads.private_.AdsServiceLocator;
import com.nornera.android.core.CoreContext;
import com.nornera.android.core.SdkConfig;
import com.nornera.android.core.SdkStage;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.network.DefaultCoreComponent;
import com.nornera.android.core.network.SdkVersionPrefs;
import com.nornera.android.core.network.Task;
import com.nornera.android.core.network.ThreadPools;

/**
 * The start of the ads SDK. It is a stage: init runs it once, and while it is enabled the SDK is
 * in a valid state. Any failure of the start, an uncaught error in an ads task or a missing
 * AdActivity disables it. It is also the category the ads SDK logs its errors under.
 */
public class AdErrorReporter extends SdkStage<Object> implements Thread.UncaughtExceptionHandler
{
    private static final String TAG = LogTags.getTag(AdErrorReporter.class);

    /**
     * A category the ads SDK logs errors under.
     */
    public static class Category extends SdkStage<Object>
    {
        public Category(String name)
        {
            super(name);
        }
    }

    public static final AdErrorReporter INSTANCE = new AdErrorReporter();

    public static final Category DEFAULT = new Category("Ads - Default");
    public static final Category ERROR = new Category("Ads - Error");
    public static final Category ERROR_CONFIG = new Category("Ads - Viewability");
    public static final Category CONFIG = new Category("Ads - Config");

    private AdErrorReporter()
    {
        super("Ads - Main");
    }

    /**
     * Starts the SDK with the options set by the app. Later calls do nothing.
     */
    public void init(Context context)
    {
        // The application context lives as long as the process, so an activity passed in is not
        // kept alive; the given context is used if there is none.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        initialize(appContext, NorneRaOptions.getInstance(appContext));
    }

    @Override
    protected void onRun(Context context, Object params)
    {
        NorneRaOptions options = (NorneRaOptions) params;
        CoreContext.setContext(context);
        SdkVersionPrefs.setSdkVersion(context, 40316);

        ClientIdProvider.setAdsKey(context, options.getAdsKey());
        // A missing key is only logged; the start goes on.
        if (!AdValidator.isRegistered(context))
        {
            DevLogger.e("Error: the ads SDK was started without an ads key");
        }

        DefaultCoreComponent coreComponent = new DefaultCoreComponent.Builder()
                .setContext(context)
                .setConfig(new AdsSdkPreferences(context).buildAdsSdkConfig().getCriticalErrorConfig())
                .build();

        AdsComponentsImpl components = new AdsComponentsImpl(context, options, coreComponent);
        // The components are registered before the logger starts and before the background task,
        // since uncaughtException reads the logger from the service locator.
        AdsServiceLocator.register(components);

        SdkConfig.LogLevels.errorUploadStage.initialize(context, null);
        coreComponent.getLogger().start();

        // The config is fetched now and then on its reload interval; the analytics session starts
        // off the main thread (it reads the advertising id).
        components.getAdsConfigManager().fetchConfig(null);
        final AdEventListener eventListener = components.getAdEventListener();
        // The task runs on the background pool with this object as its exception handler, so a
        // failure in the listener start reaches uncaughtException below.
        Task.builder()
                .setScheduler(ThreadPools.getBackgroundPool())
                .addRunnableStep(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        eventListener.start();
                    }
                })
                .setExceptionHandler(this)
                .buildAndStart();

        AdValidator.verifyActivitiesDeclared(context);
        DevLogger.i("NorneRa Ads " + SdkConfig.SDK_VERSION + " is running");
    }

    @Override
    protected void onError(Throwable throwable)
    {
        // The stage's own failure handling runs first; the log line only adds the cause for the
        // developer.
        super.onError(throwable);
        DevLogger.e("The ads SDK could not start: " + throwable);
    }

    /**
     * Ads can't be shown without the AdActivity, so the SDK turns invalid.
     */
    public void reportMissingAdActivity()
    {
        disable();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
        // The error is logged with this stage as its category.
        AdsServiceLocator.getLogger().logError(TAG, throwable, this);
    }
}
