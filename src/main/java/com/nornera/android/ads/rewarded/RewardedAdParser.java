/*
 * Turns an ad server JSON reply into a RewardedAdResponse. parse delegates to parseRewardedAd,
 * which accepts only the "video" content type, builds and validates a VideoAd from "ad", and
 * requires a "reward" object beside it. Any other content type, or a video without reward info,
 * throws AdvertisementException. A reply without an "ad" object yields a response with a null ad
 * and null reward info instead of an error.
 */
package com.nornera.android.ads.rewarded;

import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.ads.core.AdResponse;
import com.nornera.android.ads.core.AdResponseParser;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.models.VideoAd;
import com.nornera.android.ads.private_.AdValidator;
import com.nornera.android.core.network.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardedAdParser extends AdResponseParser
{
    @Override
    public AdResponse parse(final Context context, @NonNull final JSONObject json) throws JSONException, SerializationException, AdvertisementException
    {
        final RewardedAdParser parser = RewardedAdParser.this;
        return parser.parseRewardedAd(context, json);
    }

    public RewardedAdResponse parseRewardedAd(Context context, @NonNull JSONObject jsonObj) throws SerializationException, AdvertisementException
    {
        VideoAd videoAd = null;
        RewardInfo rewardInfo = null;

        // optString never returns null, so a missing key reaches the switch as a non-matching
        // value and goes to the default case rather than failing on null.
        String contentType = jsonObj.optString("ad_content_type");

        JSONObject adObj = jsonObj.optJSONObject("ad");
        JSONObject rewardObj = jsonObj.optJSONObject("reward");

        if (adObj != null)
        {
            switch (contentType)
            {
                case "video":
                {
                    videoAd = new VideoAd(adObj, "rewarded");
                    // Validation runs before the reward object is checked.
                    AdValidator.validateVideoAd(context, videoAd);

                    if (rewardObj != null)
                    {
                        rewardInfo = new RewardInfo(rewardObj);
                    }
                    else
                    {
                        throw new AdvertisementException("Expected reward info was not received");
                    }

                    break;
                }
                default:
                {
                    throw new AdvertisementException("Unsupported AdContentType received: " + contentType);
                }
            }
        }

        return new RewardedAdResponse(videoAd, rewardInfo);
    }
}
