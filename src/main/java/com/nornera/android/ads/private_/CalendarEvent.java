package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.network.ExtendedDateFormats;
import com.nornera.android.core.util.ValueConverter;

import java.security.InvalidParameterException;
import java.util.Date;
import java.util.Map;

/**
 * Represents an event to be inserted in the Calendar app.
 */
public class CalendarEvent
{
    /**
     * An id for the event.
     */
    @Nullable
    private String identifier;

    /**
     * Explanation or information about the task or day to be displayed as the description of this event.
     */
    private String description;

    /**
     * Location for event.
     */
    @Nullable
    private String location;

    /**
     * Brief text description of the event.
     */
    @Nullable
    private String summary;

    /**
     * The event start date and time that indicates when the event begins.
     */
    private Date start;

    /**
     * The event end date and time that represents the end of the event.
     */
    @Nullable
    private Date end;

    /**
     * Defines the state of the event. It can be one of: "cancelled", "confirmed", "pending" or "tentative".
     */
    @Nullable
    private String status;

    /**
     * Defines the transparency of the event. It can be either "opaque" or "transparent".
     */
    @Nullable
    private String transparency;

    /**
     * Defines the recurrence of an event.
     */
    @Nullable
    private RecurrenceRule recurrence;

    /**
     * Reminder of the event.
     */
    @Nullable
    private String reminder;


    /**
     * Creates a {@link CalendarEvent} from a map of strings.
     * <p/>
     * Only field description and start are required. start field has to be parseable by the
     * ExtendedDateFormats
     *
     * @param map the strings mapped to the calendar event fields.
     *
     * @return created {@link CalendarEvent} with populated fields.
     *
     * @throws IllegalArgumentException if start or description is missing.
     */
    public static CalendarEvent fromMap(@NonNull Map<String, Object> map)
    {
        // All setters run before the required-field check. setStatus, setTransparency and
        // RecurrenceRule.fromMap can throw InvalidParameterException before it is reached.
        CalendarEvent event = new CalendarEvent();
        event.setDescription(ValueConverter.asString(map.get("description")));
        event.setLocation(ValueConverter.asString(map.get("location")));
        event.setSummary(ValueConverter.asString(map.get("summary")));
        event.setStart(ValueConverter.asDate(map.get("start"), ExtendedDateFormats.getPatterns()));
        event.setEnd(ValueConverter.asDate(map.get("end"), ExtendedDateFormats.getPatterns()));
        event.setTransparency(ValueConverter.asString(map.get("transparency")));
        event.setStatus(ValueConverter.asString(map.get("status")));
        // The recurrence reads from the same flat map as the event, so its keys share one
        // namespace with the event keys. A RecurrenceRule is always attached, even when the map
        // has no frequency.
        event.setRecurrence(RecurrenceRule.fromMap(map));
        event.setReminder(ValueConverter.asString(map.get("reminder")));

        // InvalidParameterException from the setters extends IllegalArgumentException, so one
        // catch of IllegalArgumentException covers both failures.
        if (!event.hasRequiredFields())
        {
            throw new IllegalArgumentException("Missing required fields: 'start' or 'description'");
        }
        return event;
    }


    /**
     * Gets the event description.
     *
     * @return the event description.
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * Sets a description for the event.
     *
     * @param description who explains what the event is for.
     */
    public void setDescription(final String description)
    {
        this.description = description;
    }

    /**
     * Date on which the event starts.
     *
     * @return date of the event.
     */
    public Date getStart()
    {
        return start;
    }

    /**
     * Sets the date on which the event takes place.
     *
     * @param start the date of the event.
     */
    public void setStart(final Date start)
    {
        this.start = start;
    }

    /**
     * Date on which the event finishes.
     *
     * @return the date on which the event finishes.
     */
    public Date getEnd()
    {
        return end;
    }

    /**
     * Sets the date on which the event finishes on.
     *
     * @param end the date on which the event finishes on.
     */
    public void setEnd(final Date end)
    {
        this.end = end;
    }

    /**
     * Description of the location in which the event takes place.
     *
     * @return the event location.
     */
    public String getLocation()
    {
        return location;
    }

    /**
     * Sets the location in which the event takes place.
     *
     * @param location the location in which the event takes place.
     */
    public void setLocation(final String location)
    {
        this.location = location;
    }

    /**
     * Gets a small title for the event.
     *
     * @return event title.
     */
    public String getSummary()
    {
        return summary;
    }

    /**
     * Sets the event title.
     *
     * @param summary the event title.
     */
    public void setSummary(final String summary)
    {
        this.summary = summary;
    }

    /**
     * Gets the event status.
     *
     * @return one of "cancelled", "confirmed", "pending" or "tentative".
     */
    public String getStatus()
    {
        return status;
    }

    /**
     * Sets an status associated with the event.
     * Valid values are "confirmed", "tentative", "pending" and "cancelled".
     *
     * @param status of the event.
     */
    void setStatus(@Nullable final String status)
    {
        // Null is accepted and clears the status. Any other value must match exactly, so
        // "Confirmed" throws.
        if (status == null || status.equals("cancelled") ||
                status.equals("confirmed") || status.equals("pending")
                || status.equals("tentative"))
        {
            this.status = status;
        }
        else
        {
            throw new InvalidParameterException("Invalid parameter: " + status + ". " +
                    "Expected values: 'cancelled', 'confirmed', 'pending' or 'tentative'.");
        }
    }

    /**
     * Gets the transparency setting for the event.
     *
     * @return "opaque", "transparent" or null.
     */
    public String getTransparency()
    {
        return transparency;
    }

    /**
     * Sets the transparency setting for the event.
     *
     * @param transparency "opaque", "transparent" or null.
     */
    void setTransparency(@Nullable final String transparency)
    {
        // Null clears the value. Otherwise only the two lowercase values are accepted.
        if (transparency == null || transparency.equals("opaque") ||
                transparency.equals("transparent"))
        {
            this.transparency = transparency;
        }
        else
        {
            throw new InvalidParameterException("Invalid parameter: " + transparency + ". Expected values: 'opaque' or 'transparent'.");
        }
    }

    /**
     * Gets the recurrence params for the event
     *
     * @return recurrence rule
     */
    public RecurrenceRule getRecurrence()
    {
        return recurrence;
    }

    /**
     * Sets a recurrence rule for the event.
     *
     * @param recurrence the rule for recurrence of the event.
     */
    void setRecurrence(final RecurrenceRule recurrence)
    {
        this.recurrence = recurrence;
    }

    /**
     * Sets a reminder for the event.
     *
     * @param reminder the reminder of the event.
     */
    void setReminder(final String reminder)
    {
        this.reminder = reminder;
    }

    /**
     * Only start and description are required. end, summary, location and recurrence may be null.
     */
    public boolean hasRequiredFields()
    {
        return getStart() != null && getDescription() != null;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        final CalendarEvent event = (CalendarEvent) o;
        // Every field takes part, and two nulls count as equal. hashCode combines the same fields,
        // so equal events hash equally.
        if (identifier != null ? !identifier.equals(event.identifier) : event.identifier != null)
        {
            return false;
        }
        if (description != null ? !description.equals(event.description) : event.description != null)
        {
            return false;
        }
        if (location != null ? !location.equals(event.location) : event.location != null)
        {
            return false;
        }
        if (summary != null ? !summary.equals(event.summary) : event.summary != null)
        {
            return false;
        }
        if (start != null ? !start.equals(event.start) : event.start != null)
        {
            return false;
        }
        if (end != null ? !end.equals(event.end) : event.end != null)
        {
            return false;
        }
        if (status != null ? !status.equals(event.status) : event.status != null)
        {
            return false;
        }
        if (transparency != null ? !transparency.equals(event.transparency) : event.transparency != null)
        {
            return false;
        }
        if (recurrence != null ? !recurrence.equals(event.recurrence) : event.recurrence != null)
        {
            return false;
        }
        return !(reminder != null ? !reminder.equals(event.reminder) : event.reminder != null);
    }

    @Override
    public int hashCode()
    {
        // Same fields as equals, combined with the usual 31 multiplier. Keep both methods in step
        // when adding a field.
        int result = identifier != null ? identifier.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        result = 31 * result + (start != null ? start.hashCode() : 0);
        result = 31 * result + (end != null ? end.hashCode() : 0);
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (transparency != null ? transparency.hashCode() : 0);
        result = 31 * result + (recurrence != null ? recurrence.hashCode() : 0);
        result = 31 * result + (reminder != null ? reminder.hashCode() : 0);
        return result;
    }
}
