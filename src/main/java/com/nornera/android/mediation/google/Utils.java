package com.nornera.android.mediation.google;

import android.content.Context;

import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.ads.core.AdErrorReporter;
import com.nornera.android.core.profile.UserProfile;

/**
 * Shared steps of the Google mediation adapters.
 *
 * The server bundle's "parameter" of a NorneRa ad source holds the app id, optionally followed by
 * the ad unit id: "APP_ID" or "APP_ID:AD_UNIT_ID".
 */
public class Utils
{
    private static final String PARAMETER_SEPARATOR = ":";

    /**
     * Starts the ads SDK with the app id of the parameter. The SDK starts only once, so later calls
     * change nothing.
     */
    public static void setupNorneRa(Context context, String parameter)
    {
        NorneRaOptions.getInstance(context).setAdsKey(getPart(parameter, 0));
        AdErrorReporter.INSTANCE.init(context);
    }

    /**
     * @return the ad unit id of the parameter, or null when it names none
     */
    public static String getAdUnitId(String parameter)
    {
        return getPart(parameter, 1);
    }

    /**
     * Builds the NorneRa request from the host's: the ad unit, the agent that asks for the ad
     * (sent as mediation_request_agent), child-directed treatment and the user's gender and
     * birthday when the host knows them.
     */
    public static AdRequest createAdRequest(MediationAdRequest mediationAdRequest, String adUnitId, String agent)
    {
        AdRequest adRequest = new AdRequest()
                .setAdUnitId(adUnitId)
                .setRequestAgent(agent);

        if (mediationAdRequest != null)
        {
            adRequest.setTaggedForChildren(mediationAdRequest.taggedForChildDirectedTreatment()
                    == MediationAdRequest.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);

            UserProfile userProfile = new UserProfile(toGender(mediationAdRequest.getGender()),
                    mediationAdRequest.getBirthday());
            // An empty profile is left out, so the SDK falls back to the app's saved profile.
            if (userProfile.isValid())
            {
                adRequest.setUserProfile(userProfile);
            }
        }

        return adRequest;
    }

    /**
     * Maps an SDK error to the host's error codes (com.google.android.gms.ads.AdRequest).
     */
    public static int adErrorToAdMobError(AdError adError)
    {
        switch (adError)
        {
            case NO_FILL:
                return com.google.android.gms.ads.AdRequest.ERROR_CODE_NO_FILL;
            case NETWORK_ERROR:
            case TIMEOUT:
                return com.google.android.gms.ads.AdRequest.ERROR_CODE_NETWORK_ERROR;
            case INVALID_REQUEST:
                return com.google.android.gms.ads.AdRequest.ERROR_CODE_INVALID_REQUEST;
            default:
                return com.google.android.gms.ads.AdRequest.ERROR_CODE_INTERNAL_ERROR;
        }
    }

    /**
     * @return the part at index of "APP_ID:AD_UNIT_ID", or null when it is absent or empty
     */
    private static String getPart(String parameter, int index)
    {
        String[] parts = parameter == null ? new String[0] : parameter.trim().split(PARAMETER_SEPARATOR, 2);
        return index < parts.length && !parts[index].trim().isEmpty() ? parts[index].trim() : null;
    }

    private static UserProfile.Gender toGender(int gender)
    {
        switch (gender)
        {
            case com.google.android.gms.ads.AdRequest.GENDER_MALE:
                return UserProfile.Gender.MALE;
            case com.google.android.gms.ads.AdRequest.GENDER_FEMALE:
                return UserProfile.Gender.FEMALE;
            default:
                return UserProfile.Gender.UNDEFINED;
        }
    }
}
