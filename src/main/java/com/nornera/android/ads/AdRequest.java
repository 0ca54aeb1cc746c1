/*
 * Holds the optional settings of one ad request as a mutable bean; each setter returns the request
 * so calls can be chained, and every field stays null or false until set.
 */
package com.nornera.android.ads;

import com.nornera.android.core.annotations.ApiAccess;
import com.nornera.android.core.profile.UserProfile;

import java.util.Locale;

/**
 * The optional parameters of an ad request.
 */
@ApiAccess
public class AdRequest
{
    private UserProfile userProfile;
    private String adUnitId;
    private boolean taggedForChildren;
    private String requestAgent;
    private Locale locale;
    private boolean nativeListConfigEnabled;
    private String testHtml;
    private String creativeId;

    public AdRequest()
    {
    }

    public UserProfile getUserProfile()
    {
        return userProfile;
    }

    /**
     * The request keeps a reference to the given profile, not a copy.
     */
    public AdRequest setUserProfile(UserProfile userProfile)
    {
        this.userProfile = userProfile;
        return this;
    }

    public String getAdUnitId()
    {
        return adUnitId;
    }

    public AdRequest setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
        return this;
    }

    public boolean getTaggedForChildren()
    {
        return taggedForChildren;
    }

    public AdRequest setTaggedForChildren(boolean taggedForChildren)
    {
        this.taggedForChildren = taggedForChildren;
        return this;
    }

    /**
     * The mediation host that asks for the ad, if any.
     */
    public String getRequestAgent()
    {
        return requestAgent;
    }

    public AdRequest setRequestAgent(String requestAgent)
    {
        this.requestAgent = requestAgent;
        return this;
    }

    public Locale getLocale()
    {
        return locale;
    }

    /**
     * Passing null leaves the locale unset, the same as never calling this.
     */
    public AdRequest setLocale(Locale locale)
    {
        this.locale = locale;
        return this;
    }

    public boolean isNativeListConfigEnabled()
    {
        return nativeListConfigEnabled;
    }

    public AdRequest setNativeListConfigEnabled(boolean nativeListConfigEnabled)
    {
        this.nativeListConfigEnabled = nativeListConfigEnabled;
        return this;
    }

    /**
     * Markup the server answers as the ad, for testing.
     */
    public String getTestHtml()
    {
        return testHtml;
    }

    public AdRequest setTestHtml(String testHtml)
    {
        this.testHtml = testHtml;
        return this;
    }

    /**
     * The creative the server answers, for testing.
     */
    public String getCreativeId()
    {
        return creativeId;
    }

    public AdRequest setCreativeId(String creativeId)
    {
        this.creativeId = creativeId;
        return this;
    }

    /**
     * Only the unit id, child tag, agent and locale are printed; the profile, the native list flag
     * and the test values are left out.
     */
    @Override
    public String toString()
    {
        return "AdRequest{adUnitId=" + adUnitId
                + ", taggedForChildren=" + taggedForChildren
                + ", requestAgent=" + requestAgent
                + ", locale=" + locale + '}';
    }
}
