package com.nornera.android.ads.private_;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.provider.CalendarContract;

import com.nornera.android.ads.AdsTestSupport;
import com.nornera.android.ads.FullscreenTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import stubs.Received;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ubee:// actions an ad's link may name (play a video, store a picture, add a calendar
 * event), then the recurrence rule text they put in the calendar intent.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionResolverTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp()
    {
        AdsTestSupport.register(app);
    }

    @Test
    public void playVideoOpensAVideoPlayer() throws Exception
    {
        String url = "ubee://playVideo?url=https%3A%2F%2Fimages.example%2Fclip.mp4";
        assertFalse(ActionResolver.canHandleAction(app, url));
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("https");
        filter.addDataType("video/*");
        FullscreenTestSupport.installApp("com.example.player", filter);

        assertTrue(ActionResolver.handleAction(app, url));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("https://images.example/clip.mp4", intent.getDataString());
        assertTrue(intent.getType(), intent.getType().startsWith("video/"));
    }

    /** The device's media provider: it scans a file into the gallery and answers its content URI. */
    public static class MediaScannerStandIn extends ContentProvider
    {
        @Override
        public Bundle call(String method, String arg, Bundle extras)
        {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return "scan_file".equals(method) && new File(arg).isFile() ? out : null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    @Test
    public void storePictureAsksDownloadsSavesAndNotifies() throws Exception
    {
        String url = "ubee://storePicture?url=https%3A%2F%2Fimages.example%2Fpicture.png%3Fwidth%3D8%26height%3D8";
        assertFalse(ActionResolver.canHandleAction(app, url));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaScannerStandIn.class, "media");
        long since = Received.mark();

        assertTrue(ActionResolver.handleAction(app, url));
        FullscreenTestSupport.launch(FullscreenTestSupport.nextStartedIntent());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AdsTestSupport.awaitBody("images.example", "/picture.png", since);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AdsTestSupport.await("the saved picture's notification", 10000, () -> !shadowOf(manager).getAllNotifications().isEmpty());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("content", open.getData().getScheme());
        assertEquals(app.getPackageName() + ".com.nornera.android.ads.provider", open.getData().getAuthority());
        assertTrue(open.getType(), open.getType().startsWith("image/"));
    }

    @Test
    public void createCalendarEventInsertsTheEventWithItsRecurrence() throws Exception
    {
        String url = "ubee://createCalendarEvent?description=Sale&start=2026-12-24T10:00:00%2B0000"
                + "&end=2026-12-24T11:00:00%2B0000&location=Shop&frequency=weekly&interval=2&daysInWeek=1,3"
                + "&expires=2027-01-31T00:00:00%2B0000&exceptionDates=2026-12-31T10:00:00%2B0000&status=cancelled";
        assertFalse(ActionResolver.canHandleAction(app, url));
        IntentFilter filter = new IntentFilter(Intent.ACTION_INSERT);
        filter.addDataScheme("content");
        FullscreenTestSupport.installApp("com.example.calendar", filter);

        assertTrue(ActionResolver.handleAction(app, url));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals("Sale", intent.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(1798106400000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals("FREQ=WEEKLY;UNTIL=20270131T000000+0000;INTERVAL=2;BYDAY=MO,WE,;",
                intent.getStringExtra(CalendarContract.Events.RRULE));
        assertEquals("20261231T100000+0000,", intent.getStringExtra(CalendarContract.Events.EXDATE));
        assertEquals(CalendarContract.Events.STATUS_CANCELED, intent.getIntExtra(CalendarContract.Events.STATUS, -1));
    }

    @Test
    public void recurrenceRulesFollowTheirFrequency() throws Exception
    {
        assertEquals("FREQ=MONTHLY;INTERVAL=1;BYMONTHDAY=1,-2,;", rrule("frequency=monthly&daysInMonth=1,-1"));
        assertEquals("FREQ=YEARLY;INTERVAL=1;BYYEARDAY=1,61,-2,;BYMONTH=12,;", rrule("frequency=yearly&daysInYear=1,60,-1&monthsInYear=12"));
        assertEquals("FREQ=DAILY;INTERVAL=3;", rrule("frequency=daily&interval=3&daysInWeek=1"));
    }

    private static String rrule(String query) throws Exception
    {
        CalendarEvent event = CalendarEvent.fromMap(com.nornera.android.core.util.QueryParser.parseQuery(
                "description=x&start=2026-12-24&" + query));
        return event.getRecurrence() == null ? null : RecurrenceRuleBuilder.buildRrule(event.getRecurrence());
    }
}
