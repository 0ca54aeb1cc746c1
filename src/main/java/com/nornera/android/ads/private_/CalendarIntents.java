/*
 * Builds an ACTION_INSERT intent on the calendar events URI, adding only the fields the given
 * event supplies.
 */
package com.nornera.android.ads.private_;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.support.annotation.NonNull;

public final class CalendarIntents
{

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @NonNull
    public static Intent createCalendarIntent(CalendarEvent event)
    {
        Intent intent = new Intent(Intent.ACTION_INSERT).setData(Events.CONTENT_URI);
        // NEW_TASK lets the intent be started from a non-Activity context; NO_HISTORY keeps the
        // calendar screen out of the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);

        // A null event yields the bare insert intent. Otherwise a start date is required, since a
        // null start throws NullPointerException, while every other field is optional.
        if (event != null)
        {
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStart().getTime());
            if (event.getEnd() != null)
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEnd().getTime());
            // The event's description is put under Events.TITLE and its summary under
            // Events.DESCRIPTION.
            if (event.getDescription() != null)
                intent.putExtra(Events.TITLE, event.getDescription());
            if (event.getSummary() != null)
                intent.putExtra(Events.DESCRIPTION, event.getSummary());
            if (event.getLocation() != null)
                intent.putExtra(Events.EVENT_LOCATION, event.getLocation());
            if (event.getStatus() != null)
            {
                // Events.STATUS holds a code, not the text; "pending" has no code of its own and
                // counts as tentative.
                int status = event.getStatus().equals("confirmed") ? Events.STATUS_CONFIRMED
                        : event.getStatus().equals("cancelled") ? Events.STATUS_CANCELED : Events.STATUS_TENTATIVE;
                // Any status other than confirmed or cancelled, such as an unrecognized word, also
                // ends as tentative.
                intent.putExtra(Events.STATUS, status);
            }
            if (event.getTransparency() != null)
            {
                // "opaque" maps to 0, which is Events.AVAILABILITY_BUSY; any other value maps to
                // 1, AVAILABILITY_FREE.
                int availability = !event.getTransparency().equals("opaque") ? 1 : 0;
                intent.putExtra(Events.AVAILABILITY, availability);
            }
            if (event.getRecurrence() != null)
            {
                // A recurrence sets both the rule and its exception dates, each formatted by its
                // own helper from the same recurrence object.
                intent.putExtra(Events.RRULE, RecurrenceRuleBuilder.buildRrule(event.getRecurrence()));
                intent.putExtra(Events.EXDATE, ExceptionDatesFormatter.formatExceptionDates(event.getRecurrence()));
            }
        }
        return intent;
    }
}
