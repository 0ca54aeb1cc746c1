/*
 * Turns a UserProfile into a JSONObject through the JsonModel base. toJson copies the profile's
 * formatted birth date, gender value and age bounds into the annotated fields. parseToJSON then
 * writes them under the names given in each @JsonField.
 */
package com.nornera.android.location.private_;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.core.network.JsonModel;
import com.nornera.android.core.network.SerializationException;
import com.nornera.android.core.profile.UserProfile;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

public class UserProfileJson extends JsonModel
{

    // /////////////////////////////////////////////////////////////////////////
    // Constants
    // /////////////////////////////////////////////////////////////////////////

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);

    // /////////////////////////////////////////////////////////////////////////
    // Helper Variables
    // /////////////////////////////////////////////////////////////////////////

    private boolean hasProfile;

    // /////////////////////////////////////////////////////////////////////////
    // JSON Fields
    // /////////////////////////////////////////////////////////////////////////

    @JsonField(name = "gender")
    private String gender;

    /**
     * Taken already formatted from the profile, so no date parsing or formatting happens in this
     * class.
     */
    @JsonField(name = "birthdate")
    private String birthDate;

    @JsonField(name = "min_age")
    private int minAge;

    @JsonField(name = "max_age")
    private int maxAge;

    // /////////////////////////////////////////////////////////////////////////
    // Constructors
    // /////////////////////////////////////////////////////////////////////////

    public UserProfileJson()
    {

    }

    /**
     * A null profile sets hasProfile to false and leaves every JSON field at its default: null
     * strings and zero ages.
     */
    private UserProfileJson(@Nullable UserProfile profile)
    {

        hasProfile = profile != null;

        if (hasProfile)
        {
            birthDate = profile.getFormattedBirthDate();
            // A profile whose getGender() returns null throws NullPointerException here, out of
            // toJson.
            gender = profile.getGender().getValue();
            minAge = profile.getMinAge();
            maxAge = profile.getMaxAge();
        }

    }

    // /////////////////////////////////////////////////////////////////////////
    // Serialization Methods
    // /////////////////////////////////////////////////////////////////////////

    public static JSONObject toJson(@NonNull UserProfile profile) throws SerializationException
    {
        UserProfileJson json = new UserProfileJson(profile);
        return json.parseToJSON();
    }

}
