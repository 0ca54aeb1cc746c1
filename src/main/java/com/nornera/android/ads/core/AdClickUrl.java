/*
 * Describes one ad click target and compares clicks by it. create finds the deeplink for a clicked
 * URL by looking the URL up among the ad's click destinations. openedUrl is set afterwards and is
 * left out of equals and hashCode, so two clicks on the same target stay equal whatever they
 * opened.
 */
package com.nornera.android.ads.core;

import android.support.annotation.Nullable;

import com.nornera.android.ads.models.BaseAd;

import java.io.Serializable;
import java.util.Map;

/**
 * The destination of one click: the URL clicked and the deeplink the ad names for it, plus the
 * URL the click finally opened.
 */
public class AdClickUrl implements Serializable
{
    private static final long serialVersionUID = 4711092358375527213L;

    private final String url;
    private final String deeplinkUrl;
    private String openedUrl;

    private AdClickUrl(String url, String deeplinkUrl)
    {
        this.url = url;
        this.deeplinkUrl = deeplinkUrl;
    }

    /**
     * A clicked URL that is one of the ad's click destinations takes the deeplink of the same key.
     * Without a URL the ad's first destination and first deeplink are used.
     */
    public static AdClickUrl create(BaseAd ad, @Nullable String url)
    {
        if (url == null)
        {
            return new AdClickUrl(ad.getFirstContentUrl(), ad.getFirstDeeplinkUrl());
        }
        String deeplink = null;
        Map<String, String> destinations = ad.getClickDestinationUrls();
        if (destinations != null)
        {
            // The first entry in map iteration order whose value equals the URL wins; destinations
            // {k1: u} with url u give ad.getDeeplinkUrl("k1"). A URL found nowhere, or an ad
            // without destinations, gets a null deeplink.
            for (Map.Entry<String, String> entry : destinations.entrySet())
            {
                if (url.equals(entry.getValue()))
                {
                    deeplink = ad.getDeeplinkUrl(entry.getKey());
                    break;
                }
            }
        }
        return new AdClickUrl(url, deeplink);
    }

    public String getUrl()
    {
        return url;
    }

    @Nullable
    public String getDeeplinkUrl()
    {
        return deeplinkUrl;
    }

    public void setOpenedUrl(String openedUrl)
    {
        this.openedUrl = openedUrl;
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
        AdClickUrl that = (AdClickUrl) o;
        // Null fields compare equal to null, so two objects with a null url and a null deeplink
        // are equal.
        return (url != null ? url.equals(that.url) : that.url == null)
                && (deeplinkUrl != null ? deeplinkUrl.equals(that.deeplinkUrl) : that.deeplinkUrl == null);
    }

    @Override
    public int hashCode()
    {
        // Combines the same two fields equals uses, with multiplier 31, so equal objects always
        // hash alike.
        int result = url != null ? url.hashCode() : 0;
        return 31 * result + (deeplinkUrl != null ? deeplinkUrl.hashCode() : 0);
    }
}
