/*
 * Holds the video-specific part of an ad and converts it to and from JSON on top of BaseAd.
 * parseFromJSON lets the base class read its fields first, then reads each optional video key,
 * building VideoTrackingUrls and NativeAdContent from nested objects. parseToJSON extends the base
 * JSON with the same key names, so an ad written out can be read back. The getters expose the
 * parsed values, and isVideo and getAdContentType mark the ad as video.
 */
package com.nornera.android.ads.models;

import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.private_.NativeAdContent;
import com.nornera.android.ads.private_.VideoTrackingUrls;
import com.nornera.android.core.network.SerializationException;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAd extends BaseAd {
    /**
     * The String and boxed Integer fields stay null when their key is absent, so callers must
     * check for null; they are public and can be set directly.
     */
    @VisibleForTesting
    public String videoUrl;
    @VisibleForTesting
    public Integer videoDuration;
    @VisibleForTesting
    public String postRollMarkup;
    @VisibleForTesting
    public String preRollMarkup;
    @VisibleForTesting
    public Integer timeToSkip;
    private VideoTrackingUrls trackingUrls;
    /**
     * The two flags default to false when their keys are missing.
     */
    private boolean autoplaySoundEnabled;
    private boolean stream;
    private NativeAdContent banner;

    public VideoAd(JSONObject jsonObject, String adUnitType) throws SerializationException {
        super(jsonObject, adUnitType);
    }

    @Override
    public void parseFromJSON(JSONObject jsonObject) throws SerializationException {
        super.parseFromJSON(jsonObject);
        try {
            // A missing key leaves its field at its current value, so JSON without
            // "video_duration" keeps videoDuration null. A key of the wrong type, such as
            // "video_duration": "abc", makes getInt throw and ends parsing.
            if (jsonObject.has("video_url")) {
                videoUrl = jsonObject.getString("video_url");
            }

            if (jsonObject.has("video_duration")) {
                videoDuration = jsonObject.getInt("video_duration");
            }

            if (jsonObject.has("time_to_skip")) {
                timeToSkip = jsonObject.getInt("time_to_skip");
            }

            if (jsonObject.has("post_roll_markup")) {
                postRollMarkup = jsonObject.getString("post_roll_markup");
            }

            if (jsonObject.has("pre_roll_markup")) {
                preRollMarkup = jsonObject.getString("pre_roll_markup");
            }

            if (jsonObject.has("autoplay_sound_enabled")) {
                autoplaySoundEnabled = jsonObject.getBoolean("autoplay_sound_enabled");
            }

            if (jsonObject.has("stream")) {
                stream = jsonObject.getBoolean("stream");
            }

            if (jsonObject.has("video_tracking_urls")) {
                // The nested object is passed whole to VideoTrackingUrls, and a value that is not
                // an object makes getJSONObject throw.
                trackingUrls = new VideoTrackingUrls(jsonObject.getJSONObject("video_tracking_urls"));
            }

            if (jsonObject.has("video_banner")) {
                banner = new NativeAdContent(jsonObject.getJSONObject("video_banner"));
            }
        } catch (JSONException e) {
            // Every JSONException, from any key, is rethrown as a SerializationException that
            // carries the original stack trace, so the failing get call can still be located.
            SerializationException e2 = new SerializationException("Invalid JSONMapping for VideoAd");
            e2.setStackTrace(e.getStackTrace());
            throw e2;
        }
    }

    @Override
    public JSONObject parseToJSON() {
        // Starts from the base class's JSON, so these keys are added to the object that already
        // holds the base keys.
        JSONObject jsonObject = super.parseToJSON();
        try {
            // Null fields are left out entirely, which matches parseFromJSON treating a missing
            // key as unset.
            if (videoUrl != null) {
                jsonObject.put("video_url", videoUrl);
            }
            if (videoDuration != null) {
                jsonObject.put("video_duration", videoDuration);
            }
            if (timeToSkip != null) {
                jsonObject.put("time_to_skip", timeToSkip);
            }
            if (postRollMarkup != null) {
                jsonObject.put("post_roll_markup", postRollMarkup);
            }
            if (preRollMarkup != null) {
                jsonObject.put("pre_roll_markup", preRollMarkup);
            }
            // The flags are always written, even when false, so an ad parsed from JSON without
            // "stream" is written back with "stream": false.
            jsonObject.put("autoplay_sound_enabled", autoplaySoundEnabled);
            jsonObject.put("stream", stream);
            if (trackingUrls != null) {
                jsonObject.put("video_tracking_urls", trackingUrls.parseToJSON());
            }
            if (banner != null) {
                jsonObject.put("video_banner", banner.parseToJSON());
            }
        } catch (Exception e) {
        }
        return jsonObject;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getPostRollMarkup() {
        return postRollMarkup;
    }

    public String getPreRollMarkup() {
        return preRollMarkup;
    }

    public Integer getVideoDuration() {
        return videoDuration;
    }

    public Integer getTimeToSkip() {
        return timeToSkip;
    }

    public VideoTrackingUrls getTrackingUrls() {
        return trackingUrls;
    }

    @Nullable
    public NativeAdContent getBanner() {
        return banner;
    }

    public boolean isAutoplaySoundEnabled() {
        return autoplaySoundEnabled;
    }

    public boolean isStream() {
        return stream;
    }

    @Override
    public String getAdContentType() {
        return "video";
    }

    @Override
    public boolean isVideo() {
        return true;
    }

}
