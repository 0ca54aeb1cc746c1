// The project's stand-in server for the tests and the example app; it is NOT part of the SDK.
// The ad server's ad_for: answers one ad of the requested unit type, built from the request
// (ad_unit_type, unit_size, development_params) and the "ads.*" settings. Its tracking URLs point
// at https://track.example/ads/<event>?ad_request_id=<id>, which answers 200 and is recorded.

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Ads
{
    static final String[] VIDEO_EVENTS = {"click_thru", "impression", "started", "first_quartile", "midpoint",
            "third_quartile", "completed", "playing", "paused", "error", "mute", "unmute", "skip", "restart",
            "time_spent_viewing"};

    /**
     * Answer: {"ad_content_type": display|native|video|notification, "ad": {...},
     * "reward": {item, amount, reward_url} (rewarded only), "activity": {"delay": ms}}.
     * The content type of a unit type is setting ads.content.<unit> (default: native -> native,
     * rewarded -> video, notification -> notification, others -> display).
     */
    @SuppressWarnings("unchecked")
    static void adFor(StandInServer.Req r) throws IOException
    {
        Map<String, Object> q = (Map<String, Object>) r.json();
        String unit = String.valueOf(q.get("ad_unit_type"));
        try
        {
            Thread.sleep(Long.parseLong(StandInServer.setting("ads.delay_ms", "0")));
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
        String unitId = r.params.getOrDefault("ad_unit_id", "");
        String error = StandInServer.setting("ads.error", "");
        if (!unitId.isEmpty() && List.of(StandInServer.setting("ads.bad_unit_ids", "bad-unit").split(",")).contains(unitId))
        {
            error = "invalid_request";
        }
        if (!error.isEmpty())
        {
            StandInServer.json(r, error.equals("invalid_request") ? 400 : 404, Map.of("errors", List.of("ads." + error)));
            return;
        }
        String type = StandInServer.setting("ads.content." + unit,
                unit.equals("native") || unit.equals("notification") ? unit : unit.equals("rewarded") ? "video" : "display");
        Map<String, Object> dev = (Map<String, Object>) q.getOrDefault("development_params", Map.of());
        String id = "req-" + StandInServer.seq.get();
        String track = "https://track.example/ads/";
        String tq = "?ad_request_id=" + id;
        String title = StandInServer.setting("ads.title", "Stand-in ad") + " (" + unit + ")";

        Map<String, Object> ad = new LinkedHashMap<>();
        ad.put("campaign_id", "campaign-" + id);
        ad.put("creative_id", dev.get("test_creative_id") != null ? String.valueOf(dev.get("test_creative_id")) : "creative-" + id);
        ad.put("ad_request_id", id);
        Object size = q.get("unit_size");
        if (size == null)
        {
            String[] wh = StandInServer.setting("ads.size." + unit, "320x50").split("x");
            size = Map.of("width", Long.parseLong(wh[0]), "height", Long.parseLong(wh[1]));
        }
        ad.put("size", size);
        ad.put("responsive", false);
        ad.put("click_destination_urls", Map.of("main", track + "landing" + tq));
        ad.put("viewability_url", track + "viewability" + tq);
        ad.put("page_view_urls", List.of(track + "page_view" + tq));
        ad.put("click_url", track + "click" + tq);
        ad.put("back_to_application_url", track + "back_to_app" + tq + "&elapsed=");
        String markup = dev.get("test_html") != null ? String.valueOf(dev.get("test_html"))
                : "<html><body><a href=\"" + track + "landing" + tq + "\">" + title + "</a></body></html>";
        String icon = "https://images.example/icon.png?w=44&h=44";
        String image = "https://images.example/image.png?w=512&h=256";
        switch (type)
        {
            case "native":
                ad.put("title", title);
                ad.put("description", "An ad built by the stand-in server for " + unit);
                ad.put("highlight_text", "Stand-in");
                ad.put("icon_url", icon);
                ad.put("image_url", image);
                ad.put("call_to_action", "Open");
                ad.put("rating", 4.5);
                break;
            case "notification":
                ad.put("title", title);
                ad.put("description", "An ad built by the stand-in server for " + unit);
                ad.put("markup", markup);
                ad.put("icon_url", icon);
                ad.put("image_url", image);
                break;
            case "video":
                ad.put("video_url", "https://images.example/video.mp4");
                ad.put("video_duration", Long.parseLong(StandInServer.setting("ads.video.duration", "15")));
                ad.put("time_to_skip", Long.parseLong(StandInServer.setting("ads.video.time_to_skip", "5")));
                ad.put("post_roll_markup", markup);
                Map<String, Object> urls = new LinkedHashMap<>();
                for (String e : VIDEO_EVENTS)
                {
                    urls.put("video_" + e + "_urls", List.of(track + "video_" + e + tq));
                }
                List<Object> progress = new ArrayList<>();
                progress.add(Map.of("video_progress_url", track + "video_progress" + tq, "video_progress_time", "00:00:05"));
                urls.put("video_progress_urls", progress);
                ad.put("video_tracking_urls", urls);
                break;
            default:
                ad.put("markup", markup);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("ad_unit_type", unit);
        out.put("ad_content_type", type);
        out.put("ad", ad);
        if (unit.equals("rewarded"))
        {
            out.put("reward", Map.of("item", StandInServer.setting("ads.reward.item", "coins"),
                    "amount", Long.parseLong(StandInServer.setting("ads.reward.amount", "10")),
                    "reward_url", track + "reward" + tq + "&item=[item]&amount=[amount]"));
        }
        out.put("activity", Map.of("delay", Long.parseLong(StandInServer.setting("ads.activity.delay", "30000"))));
        StandInServer.json(r, 200, out);
    }
}
