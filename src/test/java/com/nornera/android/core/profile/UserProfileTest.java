/*
 * Robolectric tests of saving, restoring and clearing a UserProfile in the app's preferences. The
 * first test also reads every preference file as raw text to check that the profile's values are
 * not stored in readable form. The second test shows that isSaved compares the birth date too, so
 * a profile with a date does not match one saved without.
 */
package com.nornera.android.core.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nornera.android.core.network.SharedPrefsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest
{

  private Application app;

  @Before
  public void setUp()
  {
    app = RuntimeEnvironment.getApplication();
    SharedPrefsManager.clearInstance(app);
  }

  @Test
  public void savedProfileIsRestoredStoredEncryptedAndCleared() throws Exception
  {
    // GregorianCalendar counts months from 0, so month 4 is May and the date is formatted as
    // "05/17/1990".
    UserProfile profile = new UserProfile(UserProfile.Gender.MALE, new GregorianCalendar(1990, 4, 17).getTime(), 25, 34);
    assertTrue(profile.save(app));

    UserProfile saved = UserProfile.getSavedProfile(app);
    assertNotNull(saved);
    assertEquals(UserProfile.Gender.MALE, saved.getGender());
    assertEquals("05/17/1990", saved.getFormattedBirthDate());
    assertEquals(25, saved.getMinAge());
    assertEquals(34, saved.getMaxAge());

    // Nothing of the profile is readable in the preference files.
    File prefsDir = new File(app.getApplicationInfo().dataDir, "shared_prefs");
    String stored = "";
    for (File file : prefsDir.listFiles())
    {
      stored += new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
    // The profile's name appears, showing it was written, while neither its gender text nor its
    // date does.
    assertTrue(stored.contains("UserProfile"));
    assertFalse(stored.contains("masculine"));
    assertFalse(stored.contains("05/17/1990"));

    assertTrue(UserProfile.clearSavedProfile(app));
    assertNull(UserProfile.getSavedProfile(app));
  }

  @Test
  public void aProfileWithABirthDateIsNotTheSavedOneWithout()
  {
    assertTrue(new UserProfile(UserProfile.Gender.FEMALE, 25, 34).save(app));
    // A profile that differs only by having a birth date does not match the one saved without it.
    assertFalse(new UserProfile(UserProfile.Gender.FEMALE, new GregorianCalendar(1990, 4, 17).getTime(), 25, 34).isSaved(app));
    assertTrue(new UserProfile(UserProfile.Gender.FEMALE, 25, 34).isSaved(app));
  }
}
