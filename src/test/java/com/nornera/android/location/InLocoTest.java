/*
 * Drives the SDK through its public entry points under Robolectric and checks the analytics
 * traffic that Received records. initSdk starts the SDK before every test with consent required
 * but not yet given. The test then gives consent, waits for the alarm and for the server config,
 * tracks an event and withdraws consent, and confirms each step by searching the uploaded bodies.
 * awaitUpload is package-visible because UserSessionTest reuses it for its own uploads.
 */
package com.nornera.android.location;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.nornera.android.location.private_.LogCategory;
import com.nornera.android.location.private_.SdkComponents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import stubs.Received;

/**
 * The location SDK's jobs from its public entry. The SDK starts once per process (its stages are
 * static), so every test starts it the same way and checks state the start leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class InLocoTest
{
  private Context context;

  @Before
  public void initSdk() throws Exception
  {
    context = RuntimeEnvironment.getApplication();
    InLocoOptions options = InLocoOptions.getInstance(context);
    options.setLocationKey("location-app-key");
    options.setRequiresUserPrivacyConsent(true);
    InLoco.init(context, options);
  }

  @Test
  public void initRunsTheStagesFetchesConfigAndReportsEventsAndConsent() throws Exception
  {
    for (LogCategory.InitStage stage : LogCategory.allStages)
    {
      // The stage's name is the failure message, so a stage that is not initialized or not enabled
      // is named in the report.
      assertTrue(stage.getName(), stage.isInitialized() && stage.isEnabled());
    }
    // Consent given after the start starts the components and arms the daily place alarm (22).
    InLoco.givePrivacyConsent(context, true);
    // Polls every 100 ms, at most 100 times (about 10 s), because the alarm may appear after
    // givePrivacyConsent returns; the assertions below give the verdict, and the loop only saves
    // time.
    for (int i = 0; i < 100 && !SdkComponents.getAlarmScheduler().hasAlarm(22); i++)
    {
      Thread.sleep(100);
    }
    assertNotNull(LocationComponentConfig.getRunning());
    assertTrue(SdkComponents.getAlarmScheduler().hasAlarm(22));
    // The server's config arrives (its analytics section carries the server's time).
    for (int i = 0; i < 100 && SdkComponents.getLocationSettingsInstance().getLocationAnalyticsConfig().getServerTimestamp() == 0; i++)
    {
      Thread.sleep(100);
    }
    // A zero timestamp means no config has arrived yet, so the loop above waits until it turns
    // positive or about 10 s pass.
    assertTrue(SdkComponents.getLocationSettingsInstance().getLocationAnalyticsConfig().getServerTimestamp() > 0);

    // awaitUpload ignores every request before this mark. The same mark is reused for the consent
    // uploads below, so any upload after the event was tracked can satisfy those checks.
    long since = Received.mark();
    InLoco.trackEvent(context, "purchase", Collections.singletonMap("item", "book"));
    assertTrue(awaitUpload(since, "\"event_name\":\"purchase\""));

    // Consent withdrawn: the new status is reported (a privacy event goes out whatever the consent).
    InLoco.givePrivacyConsent(context, false);
    assertFalse(InLoco.hasGivenPrivacyConsent(context));
    assertTrue(awaitUpload(since, "\"local_opt_out\":true"));
    assertTrue(awaitUpload(since, "\"data_collection_status\":\"local_opt_out\""));
  }

  /**
   * Waits up to 10 s for an analytics upload whose body holds the text.
   */
  static boolean awaitUpload(long since, String text) throws InterruptedException
  {
    // Each of the 100 passes re-lists every upload to the analytics host and path since the mark
    // and sleeps 100 ms when none matches, which bounds the wait to about 10 s. It returns false
    // instead of throwing, so the caller's assertTrue reports the failure.
    for (int i = 0; i < 100; i++)
    {
      for (Received.Request upload : Received.list("sdk-analytics.example", "/location/v2", since))
      {
        if (upload.body.contains(text))
        {
          return true;
        }
      }
      Thread.sleep(100);
    }
    return false;
  }
}
