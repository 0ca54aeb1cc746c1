/*
 * Starts the SDK with limited mode already stored and with the app requiring consent and giving
 * it. It then checks that a location in Germany no longer yields limited mode, and that
 * withdrawing consent switches the config provider off. It reuses LimitedModeTest's geocoder
 * shadow and static helpers, so both tests see the same German answer.
 */
package com.nornera.android.location.private_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.nornera.android.core.network.ConfigProvider;
import com.nornera.android.location.InLoco;
import com.nornera.android.location.InLocoOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Limited mode stored by an earlier run is left where the server limits no country; the app's
 * own consent requirement stays, so withdrawing consent still stops the SDK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LimitedModeTest.GermanGeocoder.class)
public class LimitedModeExitTest
{
  @Test
  public void leavingLimitedModeKeepsTheAppsConsentRequirement() throws Exception
  {
    Context context = RuntimeEnvironment.getApplication();
    // Stored before init so that the SDK starts in the mode an earlier run left behind.
    new LimitedModeStorage(context).setLimitedMode(true);
    InLocoOptions options = InLocoOptions.getInstance(context);
    options.setLocationKey("location-app-key");
    options.setRequiresUserPrivacyConsent(true);
    options.givePrivacyConsent(true);
    InLoco.init(context, options);
    // Waits for the start's config fetch, so the check below runs against the server's config
    // rather than the stored one.
    LimitedModeTest.awaitConfig();

    assertFalse(LimitedModeTest.limitedModeEventOfALocationInGermany(context).isLimited());
    InLoco.givePrivacyConsent(context, false);
    // Polls for up to 5 s (50 x 100 ms) until the provider is disabled; the assertion after the
    // loop checks the final status whether or not the loop timed out.
    for (int i = 0; i < 50 && SdkComponents.getConfigProvider().isEnabled(); i++)
    {
      Thread.sleep(100);
    }
    assertEquals(ConfigProvider.ConsentStatus.NOT_GIVEN, SdkComponents.getConfigProvider().getStatus());
  }
}
