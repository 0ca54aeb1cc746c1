/*
 * Starts the ads SDK and checks what the start sets up: the error reporter is enabled, each
 * service-locator slot holds its concrete implementation, the config request goes out with the ads
 * key, and an ad-load event is uploaded. The mark is taken before the start, so the config fetch
 * is counted, and fast mode is set on RetryableTask before any task runs.
 */
package com.nornera.android.ads;

import android.app.Application;

import com.nornera.android.ads.core.AdErrorReporter;
import com.nornera.android.ads.core.AdsCoreImpl;
import com.nornera.android.ads.core.AdsRequesterImpl;
import com.nornera.android.ads.notification.NotificationHandlerImpl;
import com.nornera.android.ads.private_.AdEventTracker;
import com.nornera.android.ads.private_.AdsConfigHandler;
import com.nornera.android.ads.private_.AdsServiceLocator;
import com.nornera.android.core.util.RetryableTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Received;

import static org.junit.Assert.assertTrue;

/**
 * The start of the ads SDK. Surefire runs each test class in its own JVM, so the once-per-process
 * start runs here whatever ran before.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsStartTest
{
    @Test
    public void startCreatesTheComponentsFetchesTheConfigAndSendsTheQueuedEvents() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        final long since = Received.mark();
        RetryableTask.setFastMode(true);
        // The key and the consent are set before init, and the config request and the event's
        // app_id then carry that key.
        NorneRaOptions.getInstance(app).setAdsKey(AdsTestSupport.ADS_KEY).givePrivacyConsent(true);

        AdErrorReporter.INSTANCE.init(app);

        assertTrue(AdErrorReporter.INSTANCE.isEnabled());
        assertTrue(AdsServiceLocator.getAdsCore() instanceof AdsCoreImpl);
        assertTrue(AdsServiceLocator.getRequester() instanceof AdsRequesterImpl);
        assertTrue(AdsServiceLocator.getAdsConfigManager() instanceof AdsConfigHandler);
        assertTrue(AdsServiceLocator.getAdEventListener() instanceof AdEventTracker);
        assertTrue(AdsServiceLocator.getNotificationManager() instanceof NotificationHandlerImpl);

        AdsTestSupport.awaitBody("config.example", "/v3/ads_config", since, "ads_key=" + AdsTestSupport.ADS_KEY);

        // An event recorded now is queued and sent once the session's upload starts.
        AdsServiceLocator.getAdEventListener().onAdLoad(null, 1234, false);
        AdsTestSupport.awaitBody("analytics.example", "/ads/v2", since, "\"ad_load\"", "\"load_duration\":1234",
                "\"app_id\":\"" + AdsTestSupport.ADS_KEY + "\"");
    }
}
