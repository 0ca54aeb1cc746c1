/*
 * Starts the SDK with consent already given and screen tracking on, then drives two activities
 * through their lifecycles with Robolectric's ActivityController. The analytics uploads are
 * checked with InLocoTest.awaitUpload. The mark is taken after init, so only uploads that follow
 * the activity changes can match.
 */
package com.nornera.android.location;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.Received;

/**
 * User and screen sessions, from the SDK's start with screen tracking on: the screens the
 * app shows and its whole foreground session are reported to the location analytics.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSessionTest
{
  @Test
  public void screensAndTheUserSessionAreReportedWhenTheAppLeavesTheForeground() throws Exception
  {
    Application app = RuntimeEnvironment.getApplication();
    InLocoOptions options = InLocoOptions.getInstance(app);
    options.setLocationKey("sessions-app-key");
    options.setRequiresUserPrivacyConsent(true);
    options.givePrivacyConsent(true);
    options.setScreenTrackingEnabled(true);
    InLoco.init(app, options);
    long since = Received.mark();

    // home pauses before list starts and stops after it, the order the system uses when one screen
    // replaces another. Then list pauses and stops too, so no activity is left in the foreground.
    ActivityController<Activity> home = Robolectric.buildActivity(Activity.class).setup();
    home.pause();
    ActivityController<ListActivity> list = Robolectric.buildActivity(ListActivity.class).setup();
    home.stop();
    list.pause().stop();

    // The expected screen names are the activities' class names; each of the three waits can take
    // up to 10 s.
    assertTrue(InLocoTest.awaitUpload(since, "\"screen_name\":\"android.app.Activity\""));
    assertTrue(InLocoTest.awaitUpload(since, "\"screen_name\":\"android.app.ListActivity\""));
    assertTrue(InLocoTest.awaitUpload(since, "\"event_type\":\"user_session_event\""));
  }
}
