/*
 * Holds the tracking URL lists for video ad events, read from and written to JSON. Each annotated
 * list is mapped by JsonModel through its JSON key; the progress URLs, an array of objects, are
 * handled by hand after the base mapping in both directions. Reading throws SerializationException
 * on a malformed progress entry, while writing only logs a progress failure and returns the rest.
 */
package com.nornera.android.ads.private_;

import android.util.Log;

import com.nornera.android.core.network.JsonModel;
import com.nornera.android.core.network.SerializationException;
import com.nornera.android.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoTrackingUrls extends JsonModel
{

    @JsonField(name = "video_click_thru_urls")
    private List<String> videoClickThruUrls;

    @JsonField(name = "video_impression_urls")
    private List<String> videoImpressionUrls;

    @JsonField(name = "video_started_urls")
    private List<String> videoStartedUrls;

    @JsonField(name = "video_first_quartile_urls")
    private List<String> videoFirstQuartileUrls;

    @JsonField(name = "video_midpoint_urls")
    private List<String> videoMidpointUrls;

    @JsonField(name = "video_third_quartile_urls")
    private List<String> videoThirdQuartileUrls;

    @JsonField(name = "video_completed_urls")
    private List<String> videoCompletedUrls;

    @JsonField(name = "video_playing_urls")
    private List<String> videoPlayingUrls;

    @JsonField(name = "video_paused_urls")
    private List<String> videoPausedUrls;

    @JsonField(name = "video_error_urls")
    private List<String> videoErrorUrls;

    @JsonField(name = "video_mute_urls")
    private List<String> videoMuteUrls;

    @JsonField(name = "video_unmute_urls")
    private List<String> videoUnmuteUrls;

    @JsonField(name = "video_skip_urls")
    private List<String> videoSkipUrls;

    @JsonField(name = "video_restart_urls")
    private List<String> videoRestartUrls;

    @JsonField(name = "video_time_spent_viewing_urls")
    private List<String> videoTimeSpentViewingUrls;

    /**
     * Not annotated, so JsonModel skips it; each pair holds a progress URL and its time, both kept
     * as strings.
     */
    private List<Pair<String, String>> videoProgressUrls;

    public VideoTrackingUrls(JSONObject json) throws SerializationException
    {
        super();
        parseFromJSON(json);
    }

    @Override
    public void parseFromJSON(JSONObject json) throws SerializationException
    {
        // The base mapping runs first, so the annotated lists are already filled even if progress
        // parsing then fails.
        super.parseFromJSON(json);

        try
        {
            // Without the key the progress list is left as it was, which after the constructor is
            // null.
            if (json.has("video_progress_urls"))
            {
                parseProgressUrls(json.getJSONArray("video_progress_urls"));
            }

        }
        catch (JSONException e)
        {
            throw new SerializationException("Invalid JSONMapping for VideoTrackingUrls", e);
        }
    }

    @Override
    public JSONObject parseToJSON() throws SerializationException
    {
        JSONObject json = super.parseToJSON();

        try
        {
            if (videoProgressUrls != null)
            {
                // The key is written only when progress URLs exist, so a null list comes back as
                // an absent key.
                json.put("video_progress_urls", buildProgressUrlsJson());
            }

        }
        catch (JSONException e)
        {
            // A failure here is logged and the JSON is returned without the progress array instead
            // of throwing.
            Log.w("VideoTrackingUrls", "VideoTrackingUrls JSONMapping has failed",
                    e);
        }

        return json;
    }

    private void parseProgressUrls(JSONArray json) throws JSONException
    {
        // Replaces any earlier list; one entry that is not an object or lacks either key throws
        // JSONException and stops the whole parse.
        videoProgressUrls = new ArrayList<Pair<String, String>>();

        for (int i = 0; i < json.length(); i++)
        {
            JSONObject object = json.getJSONObject(i);

            // For example, an entry with video_progress_url "a" and video_progress_time "5"
            // becomes the pair ("a", "5"); the time is not parsed as a number.
            videoProgressUrls.add(new Pair<String, String>(
                    object.getString("video_progress_url"), object
                            .getString("video_progress_time")));
        }
    }

    private JSONArray buildProgressUrlsJson() throws JSONException
    {
        JSONArray json = new JSONArray();

        // Keeps list order and writes the same two keys that parseProgressUrls reads, so the array
        // round-trips.
        for (Pair<String, String> item : videoProgressUrls)
        {
            JSONObject object = new JSONObject();

            object.put("video_progress_url", item.getFirst());
            object.put("video_progress_time", item.getSecond());

            json.put(object);
        }

        return json;
    }

    /**
     * The getters return the stored lists themselves, not copies.
     */
    public List<String> getVideoClickThruUrls()
    {
        return videoClickThruUrls;
    }

    public List<String> getVideoImpressionUrls()
    {
        return videoImpressionUrls;
    }

    public List<String> getVideoStartedUrls()
    {
        return videoStartedUrls;
    }

    public List<String> getVideoFirstQuartileUrls()
    {
        return videoFirstQuartileUrls;
    }

    public List<String> getVideoMidpointUrls()
    {
        return videoMidpointUrls;
    }

    public List<String> getVideoThirdQuartileUrls()
    {
        return videoThirdQuartileUrls;
    }

    public List<String> getVideoCompletedUrls()
    {
        return videoCompletedUrls;
    }

    public List<String> getVideoPlayingUrls()
    {
        return videoPlayingUrls;
    }

    public List<String> getVideoPausedUrls()
    {
        return videoPausedUrls;
    }

    public List<String> getVideoErrorUrls()
    {
        return videoErrorUrls;
    }

    public List<String> getVideoMuteUrls()
    {
        return videoMuteUrls;
    }

    public List<String> getVideoUnmuteUrls()
    {
        return videoUnmuteUrls;
    }

    public List<String> getVideoSkipUrls()
    {
        return videoSkipUrls;
    }

    public List<String> getVideoRestartUrls()
    {
        return videoRestartUrls;
    }

    public List<String> getVideoTimeSpentViewingUrls()
    {
        return videoTimeSpentViewingUrls;
    }

    /**
     *
     * @return List of {@link Pair}, containing video_progress_url as first and
     * video_progress_time as second.
     */
    public List<Pair<String, String>> getVideoProgressUrls()
    {
        return videoProgressUrls;
    }

}
