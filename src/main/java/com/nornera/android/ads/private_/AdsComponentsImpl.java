/*
 * Builds and holds the ads SDK's services behind the AdsComponents interface. The constructor
 * takes the shared services from the CoreComponent, then creates each ads service in dependency
 * order: the device profile request, the AdsCore, the requester that uses the profile, the config
 * handler that fetches through the requester, the event tracker that reads the config handler, and
 * the notification handler over AdsCore. It finishes by pushing consent and signing settings,
 * taken from the options and the loaded config, into the shared services. The getters only return
 * the instances made here.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.ads.core.AdsCore;
import com.nornera.android.ads.core.AdsCoreImpl;
import com.nornera.android.ads.core.AdsRequester;
import com.nornera.android.ads.core.AdsRequesterImpl;
import com.nornera.android.ads.notification.NotificationHandler;
import com.nornera.android.ads.notification.NotificationHandlerImpl;
import com.nornera.android.core.profile.ProfileRequest;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.network.ConfigProvider;
import com.nornera.android.core.network.CoreComponent;
import com.nornera.android.core.network.Signer;
import com.nornera.android.core.network.TimeProvider;
import com.nornera.android.core.util.ScreenInfo;

public class AdsComponentsImpl implements AdsComponents
{
    /**
     * All fields are set once in the constructor and only read afterwards.
     */
    private CoreComponent coreComponents;
    private AdsCore adsCore;
    private AdsRequester requester;
    private AdContentProvider adsConfigManager;

    private AdEventListener adEventListener;

    private NotificationHandler notificationManager;


    public AdsComponentsImpl(Context context, NorneRaOptions options, CoreComponent coreComponents)
    {
        this.coreComponents = coreComponents;

        // Data access
        Logger logger = coreComponents.getLogger();
        // The time provider serves the profile and config and is also the clock for ad events.
        TimeProvider timeProvider = coreComponents.getTimeProvider();
        Signer signer = coreComponents.getSigner();
        ScreenInfo screenInfo = coreComponents.getScreenInfo();
        // This one ConfigProvider goes to the profile request, to the config handler as its
        // privacy consent store and to the event tracker as its ad id provider, so opt-out flags
        // set on it are seen by all three.
        ConfigProvider privacyConsentHandler = coreComponents.getConfigProvider();

        // Device profile provider
        ProfileRequest deviceProfileProvider = new ProfileRequest.Builder()
                .setContext(context)
                .setProfileName(options.getAdsKey())
                .setTimeProvider(timeProvider)
                .setScreenInfo(screenInfo)
                .setConfigProvider(privacyConsentHandler).build();

        this.adsCore = new AdsCoreImpl();

        // Requester handler
        AdsRequesterImpl.Builder requesterBuilder = new AdsRequesterImpl.Builder();
        // Built before the config handler, which receives it and sends its config fetches through
        // it.
        this.requester = requesterBuilder
                .setContext(context)
                .setOptions(options)
                .setSigner(signer)
                .setLogger(logger)
                .setProfileProvider(deviceProfileProvider)
                .build();

        // AdsConfigManager
        this.adsConfigManager = new AdsConfigHandler.Builder()
                .setContext(context)
                .setLogger(logger)
                .setTimeProvider(timeProvider)
                .setSigner(signer)
                .setRequester(requester)
                .setPrivacyConsentStore(privacyConsentHandler)
                .build();

        // AdEventListener
        this.adEventListener = new AdEventTracker.Builder()
                .setContext(context)
                .setAdConfigProvider(adsConfigManager)
                .setLogger(logger)
                .setClock(timeProvider)
                .setSigner(signer)
                .setDeviceProfileProvider(deviceProfileProvider)
                .setAdIdProvider(privacyConsentHandler)
                .build();

        // NotificationManager
        this.notificationManager = new NotificationHandlerImpl(context, adsCore, logger);

        // Handle privacy consent options
        privacyConsentHandler.setLocalOptOut(!options.hasGivenPrivacyConsent(), false);
        // Local opt-out is the inverse of the given consent. Remote opt-out is read from the
        // config handler's settings as built from its store at construction, because no fetch has
        // been started at this point; this line must therefore follow the handler's creation.
        privacyConsentHandler.setRemoteOptOut(adsConfigManager.isOptOut(), false);
        privacyConsentHandler.setConsentRequired(options.isUserPrivacyConsentRequired());

        // Configure the signer from the analytics config
        signer.setEnabled(adsConfigManager.getAnalyticsConfig().isRequestSigningEnabled());

    }

    @Override
    public CoreComponent getCoreComponents()
    {
        return coreComponents;
    }

    @Override
    public AdEventListener getAdEventListener()
    {
        return adEventListener;
    }

    @Override
    public AdContentProvider getAdsConfigManager()
    {
        return adsConfigManager;
    }

    @Override
    public NotificationHandler getNotificationManager()
    {
        return notificationManager;
    }

    @Override
    public AdsCore getAdsCore()
    {
        return adsCore;
    }

    @Override
    public AdsRequester getRequester()
    {
        return requester;
    }
}
