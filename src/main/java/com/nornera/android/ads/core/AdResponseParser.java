/*
 * Turns the JSON answer to an ad request into an AdResponse. The content type picks the ad model,
 * which is validated before it is kept, and an optional activity object becomes the refresh delay.
 * A missing ad object yields a response with no ad rather than an error.
 */
package com.nornera.android.ads.core;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.models.BaseAd;
import com.nornera.android.ads.models.DisplayAd;
import com.nornera.android.ads.models.NativeAd;
import com.nornera.android.ads.models.NotificationAd;
import com.nornera.android.ads.models.VideoAd;
import com.nornera.android.ads.private_.AdValidator;
import com.nornera.android.core.network.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an ad_for answer: {"ad_content_type", "ad_unit_type", "ad": {...}, "activity": {"delay"}}.
 * The ad is built for its content type and validated; an unknown content type or an invalid ad
 * throws AdvertisementException.
 */
public class AdResponseParser
{
    public AdResponse parse(Context context, @NonNull JSONObject json) throws JSONException, SerializationException, AdvertisementException
    {
        // optString gives an empty string for a missing key, so an ad object without a content
        // type falls to the default branch and throws.
        String contentType = json.optString("ad_content_type");
        String adUnitType = json.optString("ad_unit_type");
        JSONObject adObj = json.optJSONObject("ad");
        BaseAd ad = null;

        if (adObj != null)
        {
            switch (contentType)
            {
                case "display":
                {
                    DisplayAd displayAd = new DisplayAd(adObj, adUnitType);
                    // Validation throws before the assignment, so an invalid ad never reaches the
                    // response.
                    AdValidator.validateDisplayAd(displayAd);
                    ad = displayAd;
                    break;
                }
                case "native":
                {
                    NativeAd nativeAd = new NativeAd(adObj);
                    AdValidator.validateNativeAd(nativeAd);
                    ad = nativeAd;
                    break;
                }
                case "notification":
                {
                    NotificationAd notificationAd = new NotificationAd(adObj);
                    AdValidator.validateNotificationAd(notificationAd);
                    ad = notificationAd;
                    break;
                }
                case "video":
                {
                    VideoAd videoAd = new VideoAd(adObj, adUnitType);
                    AdValidator.validateVideoAd(context, videoAd);
                    ad = videoAd;
                    break;
                }
                default:
                {
                    throw new AdvertisementException("Unsupported AdContentType received: " + contentType);
                }
            }
        }

        JSONObject activityObj = json.optJSONObject("activity");
        // An activity object without a delay makes getLong throw JSONException; an activity of
        // {"delay": 30000} gives a delay of 30000 ms.
        ActivityReading activity = activityObj != null ? new ActivityReading(activityObj.getLong("delay")) : null;

        return new AdResponse(ad, activity);
    }
}
