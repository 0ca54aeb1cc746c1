/*
 * Holds the app's ads settings in one process-wide instance, created on first request under the
 * class lock; the setters chain, and the values live only in memory.
 */
package com.nornera.android.ads;

import android.content.Context;

import com.nornera.android.core.annotations.ApiAccess;

/**
 * The app's settings for the ads SDK: its ads key and the user's privacy consent. Set them before
 * the first ad is loaded; the SDK starts with them then.
 */
@ApiAccess
public class NorneRaOptions
{
    private static NorneRaOptions instance;

    private String adsKey;
    private boolean privacyConsentGiven;
    private boolean privacyConsentRequired;

    private NorneRaOptions()
    {
    }

    public static synchronized NorneRaOptions getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new NorneRaOptions();
        }
        return instance;
    }

    /**
     * Null until setAdsKey is called; the SDK start passes it on to the client id provider.
     */
    public String getAdsKey()
    {
        return adsKey;
    }

    public NorneRaOptions setAdsKey(String adsKey)
    {
        this.adsKey = adsKey;
        return this;
    }

    /**
     * False until givePrivacyConsent(true) is called.
     */
    public boolean hasGivenPrivacyConsent()
    {
        return privacyConsentGiven;
    }

    public NorneRaOptions givePrivacyConsent(boolean consentGiven)
    {
        this.privacyConsentGiven = consentGiven;
        return this;
    }

    /**
     * False until set; kept apart from whether consent was given.
     */
    public boolean isUserPrivacyConsentRequired()
    {
        return privacyConsentRequired;
    }

    public NorneRaOptions setRequiresUserPrivacyConsent(boolean required)
    {
        this.privacyConsentRequired = required;
        return this;
    }
}
