/*
 * Exercises four core utility classes under Robolectric: DefaultScreenInfo's dp and px conversion
 * and its screen-state listener, MemoryBitmapCache's size limit, IntentFactory's intents, and
 * QueryParser's decoding. Each test builds its object from the Application that setUp fetches, so
 * the tests share no objects with each other.
 */
package com.nornera.android.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;

import com.nornera.android.core.network.Size;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Screen info, bitmap cache and intents, each through its core class.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreUtilTest
{

  private Application app;

  @Before
  public void setUp()
  {
    // The Application is fetched per test, because Robolectric sets up a new one for each test
    // method.
    app = RuntimeEnvironment.getApplication();
  }

  /**
   * The xhdpi qualifier gives density 2, so every dp value doubles: the rect (10, 20, 30, 40)
   * becomes (20, 40, 60, 80), and the dp width is the px width halved, with one unit allowed for
   * rounding.
   */
  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  public void screenInfoConvertsAndFollowsScreenState()
  {
    ScreenInfo screen = new DefaultScreenInfo(app);
    assertEquals(2f, screen.getDensity(), 0f);
    Size px = screen.getScreenSizePx(app);
    Size dp = screen.getScreenSizeDp(app);
    assertEquals(px.width / 2, dp.width, 1);
    Rect out = new Rect();
    screen.convertRectDpToPx(new Rect(10, 20, 30, 40), out);
    assertEquals(new Rect(20, 40, 60, 80), out);

    // Starts at true, so the later assertFalse shows the listener really ran and was passed
    // screenOn false.
    final AtomicBoolean state = new AtomicBoolean(true);
    assertTrue(screen.addListener(new ScreenStateListener()
    {
      @Override
      public void onScreenStateChanged(boolean screenOn)
      {
        state.set(screenOn);
      }
    }));
    // Sending the broadcast only queues it; idling the main looper delivers it before the asserts
    // read the flag and isScreenOn.
    app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(state.get());
    assertFalse(screen.isScreenOn());
  }

  @Test
  public void bitmapCacheKeepsEntriesWithinItsLimit()
  {
    BitmapCache cache = new MemoryBitmapCache(app);
    Bitmap small = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    // On a first put under this key, put returns null.
    assertNull(cache.put("a", small));
    assertSame(small, cache.get("a"));

    // A bitmap bigger than the whole cache is not kept (the limit is at most 10 MB).
    cache.put("big", Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888));
    // A 2000 x 2000 ARGB_8888 bitmap takes 4 bytes per pixel, which is 16,000,000 bytes, so it
    // cannot fit under a limit of at most 10 MB and get returns null.
    assertNull(cache.get("big"));

    // After clear, even the small entry that fitted is gone.
    cache.clear();
    assertNull(cache.get("a"));
  }

  @Test
  public void intentsOpenFromNonActivityContextsInANewTask()
  {
    Intent view = IntentFactory.createViewIntent(app, "https://ads.example/landing");
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals(Uri.parse("https://ads.example/landing"), view.getData());
    // The intent is built from an Application, not an Activity, and Android requires
    // FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity context.
    assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

    Intent video = IntentFactory.createVideoIntent(app, "https://ads.example/clip.mp4");
    // Here the .mp4 URL gives the type video/mp4, and the .png file URI gives image/png.
    assertEquals("video/mp4", video.getType());
    Intent image = IntentFactory.createImageIntent(app, Uri.parse("file:///sdcard/Pictures/ad.png"));
    assertEquals("image/png", image.getType());
    // This app has no launcher activity, so there is no launch intent.
    assertNull(IntentFactory.getLaunchIntent(app));
  }

  @Test
  public void queryValuesKeepTheirEncodedAndInnerSeparators()
  {
    // The raw query has an encoded & (%26), an encoded % (%25) and a literal trailing = in the
    // token. Each of them must stay inside its own value.
    HashMap<String, Object> params = QueryParser.parseQuery("title=Fish%20%26%20Chips&off=50%25&token=YWI=");
    assertEquals("Fish & Chips", params.get("title"));
    assertEquals("50%", params.get("off"));
    assertEquals("YWI=", params.get("token"));
    // Exactly three keys: the decoded & did not start a new pair, and the token's = did not split
    // its value.
    assertEquals(3, params.size());
  }
}
