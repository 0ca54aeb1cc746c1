/*
 * Holds a user's birth date, gender and age range as a JSON model whose save, restore and clear
 * are delegated to PersistentJsonModel, built with version 0 and a cryptography flag of true.
 * Setters normalise input: a future birth date becomes null, a null gender becomes UNDEFINED and
 * negative ages become 0, so 0 means no age. parseToJSON writes only the fields that are set, and
 * parseFromJSON resets any absent field to its default. Dates travel as month/day/year text, so
 * equality compares birth dates by day, letting a profile read back from JSON match the one
 * written despite the lost time of day.
 */
package com.nornera.android.core.profile;

import android.content.Context;
import android.support.annotation.Nullable;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.network.PersistentJsonModel;
import com.nornera.android.core.network.SerializationException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for user information.
 * <p/>
 * User profile data can be saved locally, restored and cleared.
 */
@ApiAccess
public class UserProfile extends PersistentJsonModel
{
    /**
     * Age meaning no age given; setAgeRange raises anything lower to it and parseToJSON leaves
     * such ages out.
     */
    public static final int AGE_UNDEFINED = 0;

    private static final String        UNIQUE_NAME = "UserProfile";
    private static final int           VERSION     = 0;
    private static final boolean       CRYPTOGRAPHY_ENABLED = true;
    /**
     * Shared for formatting, parsing and comparing, and it keeps no time of day, so two moments on
     * the same day format to the same text.
     */
    private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);

    private static final long serialVersionUID = -1436729049804573382L;

    /**
     * Wire values for Gender, used by getValue, toString and the JSON "gender" field.
     */
    private static final String VALUE_GENDER_MALE      = "masculine";
    private static final String VALUE_GENDER_FEMALE    = "feminine";
    private static final String VALUE_GENDER_UNDEFINED = "undefined";

    /**
     * {@link UserProfile} gender.
     */
    public enum Gender
    {
        MALE(VALUE_GENDER_MALE),
        FEMALE(VALUE_GENDER_FEMALE),
        UNDEFINED(VALUE_GENDER_UNDEFINED);

        private final String value;

        Gender(String value)
        {
            this.value = value;
        }

        /**
         * Any text other than the male or female value, including "undefined", maps to UNDEFINED;
         * a null value throws NullPointerException from the string switch.
         */
        public static Gender genderFromValue(String value)
        {
            switch (value)
            {
                case VALUE_GENDER_MALE:
                    return MALE;
                case VALUE_GENDER_FEMALE:
                    return FEMALE;
                default:
                    return UNDEFINED;
            }
        }

        public String getValue()
        {
            return value;
        }

        @Override
        public String toString()
        {
            return value;
        }
    }

    private Date                 birthDate;
    private Gender               gender;
    private int                  minAge;
    private int                  maxAge;

    public UserProfile()
    {
        // Blank profile with nothing set; the static helpers use it as the target for restoring or
        // clearing.
        this(Gender.UNDEFINED, null, AGE_UNDEFINED, AGE_UNDEFINED);
    }

    public UserProfile(Gender gender, @Nullable Date birthDate)
    {
        this(gender, birthDate, AGE_UNDEFINED, AGE_UNDEFINED);
    }

    public UserProfile(Gender gender, int minAge, int maxAge)
    {
        this(gender, null, minAge, maxAge);
    }

    public UserProfile(Gender gender, @Nullable Date birthDate, int minAge, int maxAge)
    {
        // Goes through the setters so constructor arguments get the same normalisation.
        super(VERSION, CRYPTOGRAPHY_ENABLED);
        setGender(gender);
        setBirthDate(birthDate);
        setAgeRange(minAge, maxAge);
    }

    @Nullable
    public static UserProfile getSavedProfile(Context context)
    {
        UserProfile savedProfile = new UserProfile();
        // A failed restore yields null rather than a blank profile.
        if (!savedProfile.restore(context))
        {
            return null;
        }
        return savedProfile;
    }

    public static boolean clearSavedProfile(Context context)
    {
        // Clears the stored copy through a throwaway instance and returns the base class's success
        // flag.
        return new UserProfile().clear(context);
    }

    @Nullable
    public Date getBirthdate()
    {
        return birthDate;
    }

    public String getFormattedBirthDate()
    {
        // Expects a birth date to be set; parseToJSON calls this only when one is.
        return sDateFormat.format(birthDate);
    }

    public void setBirthDate(@Nullable Date birthDate)
    {
        // A birth date later than now is not rejected but stored as null.
        if ((birthDate != null) && (birthDate.getTime() > System.currentTimeMillis()))
        {
            this.birthDate = null;
        }
        else
        {
            this.birthDate = birthDate;
        }
    }

    public Gender getGender()
    {
        return gender;
    }

    public void setGender(Gender gender)
    {
        this.gender = (gender == null) ? Gender.UNDEFINED : gender;
    }

    public void setAgeRange(int minAge, int maxAge)
    {
        // Example: (-5, 30) stores 0 and 30; min is not checked against max.
        this.minAge = Math.max(AGE_UNDEFINED, minAge);
        this.maxAge = Math.max(AGE_UNDEFINED, maxAge);
    }

    public int getMinAge()
    {
        return minAge;
    }

    public int getMaxAge()
    {
        return maxAge;
    }

    @Override
    public JSONObject parseToJSON() throws SerializationException
    {
        JSONObject json = new JSONObject();

        try
        {
            // Only set fields are written, so a default profile serialises to an empty object.
            if (birthDate != null)
            {
                json.put("birthdate", getFormattedBirthDate());
            }

            if ((gender != null) && (gender != Gender.UNDEFINED))
            {
                json.put("gender", gender.getValue());
            }

            if (minAge > 0)
            {
                json.put("min_age", minAge);
            }

            if (maxAge > 0)
            {
                json.put("max_age", maxAge);
            }
        }
        catch (JSONException jsonException)
        {
            throw new SerializationException("UserProfile mapping has failed", jsonException);
        }

        return json;
    }

    @Override
    public void parseFromJSON(JSONObject json) throws SerializationException
    {
        try
        {
            // Absent keys fall back to defaults so no value from this object's earlier state
            // survives parsing.
            minAge = json.optInt("min_age", AGE_UNDEFINED);
            maxAge = json.optInt("max_age", AGE_UNDEFINED);

            if (json.has("birthdate"))
            {
                birthDate = sDateFormat.parse(json.getString("birthdate"));
            }
            else
            {
                birthDate = null;
            }

            if (json.has("gender"))
            {
                gender = Gender.genderFromValue(json.getString("gender"));
            }
            else
            {
                gender = Gender.UNDEFINED;
            }
        }
        catch (JSONException | ParseException e)
        {
            // Both malformed JSON and an unparseable date surface as SerializationException with
            // the original message.
            throw new SerializationException(e.getMessage(), e);
        }
    }

    @Override
    public boolean save(Context context)
    {
        return super.save(context);
    }

    @Override
    public boolean restore(Context context)
    {
        return super.restore(context);
    }

    @Override
    public boolean clear(Context context)
    {
        // Fields reset only after the stored copy is cleared, so a failed clear leaves this object
        // unchanged.
        boolean success = super.clear(context);
        if (success)
        {
            birthDate = null;
            gender = Gender.UNDEFINED;
            minAge = AGE_UNDEFINED;
            maxAge = AGE_UNDEFINED;
        }
        return success;
    }

    public boolean isSaved(Context context)
    {
        // Compares against a freshly restored copy; when nothing can be restored, equals(null)
        // makes this false.
        return this.equals(getSavedProfile(context));
    }

    public boolean isValid()
    {
        // Any one field makes the profile valid, but the age range counts only when both bounds
        // are above zero, since && binds tighter than ||.
        return birthDate != null || gender != Gender.UNDEFINED || minAge > AGE_UNDEFINED && maxAge > AGE_UNDEFINED;
    }

    @Override
    public String toString()
    {
        // Ex: [Birthdate:MM/dd/yyyy] [Gender:masculine] [Age Range:18-25]
        return String.format(
                Locale.US,
                "[Birthdate:%s] [Gender:%s] [Age Range:%s-%s]",

                birthDate != null ? sDateFormat.format(birthDate) : null,
                gender,
                minAge,
                maxAge
        );
    }

    private boolean compareDates(Date birthdate1, Date birthdate2)
    {
        // Same-day check via the shared formatter; both dates must be non-null.
        return sDateFormat.format(birthdate1).equals(sDateFormat.format(birthdate2));
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        UserProfile that = (UserProfile) o;

        // Two null dates match, one null does not, and two non-null dates match when they fall on
        // the same day.
        if (birthDate != null ? (that.birthDate == null || !compareDates(birthDate, that.birthDate)) : that.birthDate != null)
        {
            return false;
        }
        if (gender != that.gender)
        {
            return false;
        }
        if (minAge != that.minAge)
        {
            return false;
        }
        return (maxAge == that.maxAge);
    }

    @Override
    public int hashCode()
    {
        int result = birthDate != null ? birthDate.hashCode() : 0;
        result = 31 * result + minAge;
        result = 31 * result + maxAge;
        result = 31 * result + (gender != null ? gender.hashCode() : 0);
        return result;
    }

    @Override
    public String getUniqueName()
    {
        // Every instance returns this same constant.
        return UNIQUE_NAME;
    }

    @Override
    protected void onUpgrade(int oldVersion, String data)
    {
    }

    @Override
    protected void onDowngrade(int newVersion, String data)
    {

    }
}
