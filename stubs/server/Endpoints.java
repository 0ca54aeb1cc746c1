// The project's stand-in server for the tests and the example app; it is NOT part of the SDK.
// The work of each endpoint the SDK code names, by host and path. Answers are built from the
// request and settings.properties; the request itself was already recorded by StandInServer.

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

class Endpoints
{
    static final Map<String, Object> OK = Map.of();
    static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    static void answer(StandInServer.Req r) throws IOException
    {
        String hp = r.host + r.path;
        String token = r.ex.getRequestHeaders().getFirst("access_token");
        if (token != null && !r.host.equals("auth.example") && !TOKENS.contains(token))
        {
            // A token this server did not issue (or issued before a restart) is refused, as the real API would.
            StandInServer.json(r, 401, Map.of("errors", List.of("auth.invalid_token#unknown access_token")));
            return;
        }
        switch (r.host)
        {
            case "collector.example":
                tailCollector(r);
                return;
            case "tailapi.example":
                tailClientData(r);
                return;
            case "auth.example":
                token(r);
                return;
            case "adserver.example":
                if (r.path.equals("/api/v4/ad_for"))
                {
                    Ads.adFor(r);
                    return;
                }
                break;
            case "images.example":
                image(r);
                return;
            case "track.example":
            case "localhost":
                StandInServer.send(r.ex, 200, "text/plain", "");
                return;
            default:
        }
        switch (hp)
        {
            case "sdk.media-service.example/v3/engage_config":
                config(r, "engage_config", "engage_analytics_config");
                return;
            case "sdk.example/v3/location_config":
                config(r, "location_config", "analytics_config");
                return;
            case "config.example/v3/ads_config":
                config(r, "ads_config", "analytics_config");
                return;
            case "ads.example/api/v3/geofences":
                StandInServer.json(r, 200, StandInServer.section("geofences", false));
                return;
            case "visits.example/v2/notify":
            case "visits.example/v2/notify/bulk":
                visits(r);
                return;
            case "sdk-errors.vendor.example/v1":
            case "sdk.notify-service.example/v4/push/register":
            case "sdk.notify-service.example/v4/tracking/event":
            case "sdk-analytics.notify-service.example/engage/v2":
            case "sdk-analytics.example/location/v2":
            case "analytics.example/ads/v2":
                // Kept (recorded) only; the SDK does not read these answers. Settings "status.<host/path>" make them fail.
                StandInServer.json(r, Integer.parseInt(StandInServer.setting("status." + hp, "200")), OK);
                return;
            default:
        }
        StandInServer.json(r, 404, Map.of("errors", List.of("not_found#" + hp)));
    }

    /** A config answer: settings "prefix.*"; its analytics section gets the server's time as server_ts (ms). */
    @SuppressWarnings("unchecked")
    static void config(StandInServer.Req r, String prefix, String analyticsKey) throws IOException
    {
        Map<String, Object> config = StandInServer.section(prefix, false);
        if (config.get(analyticsKey) instanceof Map)
        {
            ((Map<String, Object>) config.get(analyticsKey)).putIfAbsent("server_ts", System.currentTimeMillis());
        }
        StandInServer.json(r, 200, config);
    }

    /**
     * Tail collector: data upload "?v=2&accountID=..", config request "..&config=1&timestamp=..".
     * The config answer is the flat object of settings "tail.config.*" (string values: the SDK writes
     * the keys as DB columns), plus timeToLive = timestamp + tail.ttlMillis.
     */
    static void tailCollector(StandInServer.Req r) throws IOException
    {
        if (r.path.equals("/mobile") && r.body.startsWith("{"))
        {
            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>) r.json();
            StandInServer.tailUploads.computeIfAbsent(String.valueOf(data.get("accountID")), k -> new CopyOnWriteArrayList<>()).add(data);
        }
        if (r.path.equals("/mobile") && "1".equals(r.params.get("config")))
        {
            Map<String, Object> config = new LinkedHashMap<>(StandInServer.section("tail.config", true));
            long ts = Long.parseLong(r.params.getOrDefault("timestamp", "" + System.currentTimeMillis()));
            config.put("timeToLive", "" + (ts + Long.parseLong(StandInServer.setting("tail.ttlMillis", "0"))));
            StandInServer.json(r, 200, config);
        }
        else
        {
            StandInServer.send(r.ex, 200, "text/plain", "OK");
        }
    }

    /**
     * Tail client data (the public field TAsyncGetClientData.TAIL_API_CLIENT_ENDPOINT, set by tests to
     * https://tailapi.example/api/v2/dmp): answers what was kept for the account and advertising id.
     */
    static void tailClientData(StandInServer.Req r) throws IOException
    {
        @SuppressWarnings("unchecked")
        Map<String, Object> q = (Map<String, Object>) r.json();
        String account = String.valueOf(q.get("accountID"));
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> up : StandInServer.tailUploads.getOrDefault(account, List.of()))
        {
            if (String.valueOf(q.get("advertisingId")).equals(String.valueOf(up.get("advertisingId"))))
            {
                mine.add(up);
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("accountID", account);
        out.put("advertisingId", q.get("advertisingId"));
        out.put("uploads", mine.size());
        if (!mine.isEmpty())
        {
            out.put("data", mine.get(mine.size() - 1));
        }
        StandInServer.json(r, 200, out);
    }

    /** Token endpoint (any path on auth.example): Basic auth "appId:secret" gives an access token. */
    static void token(StandInServer.Req r) throws IOException
    {
        String auth = r.ex.getRequestHeaders().getFirst("Authorization");
        String user = null;
        if (auth != null && auth.startsWith("Basic "))
        {
            try
            {
                String b64 = auth.substring(6).trim().replaceAll("=+$", "");
                user = new String(Base64.getDecoder().decode(b64 + "===".substring(0, (4 - b64.length() % 4) % 4)));
            }
            catch (IllegalArgumentException e)
            {
                user = null;
            }
        }
        if (user == null || !user.contains(":") || user.endsWith(":"))
        {
            StandInServer.json(r, 401, Map.of("errors", List.of("auth.invalid_credentials#Basic appId:secret required")));
            return;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        String token = "token-" + user.substring(0, user.indexOf(':')) + "-" + StandInServer.seq.get();
        TOKENS.add(token);
        out.put("access_token", token);
        out.put("expires_in", Long.parseLong(StandInServer.setting("token.expires_in", "3600")));
        StandInServer.json(r, 200, out);
    }

    /**
     * Visits notify (single record or {"visits":[..]}): one result per visit, with the visit's own
     * type and id, the location of its first GPS fix, and the place of settings "visits.place.*".
     */
    @SuppressWarnings("unchecked")
    static void visits(StandInServer.Req r) throws IOException
    {
        Map<String, Object> in = (Map<String, Object>) r.json();
        List<Object> visits = in.containsKey("visits") ? (List<Object>) in.get("visits") : List.of(in);
        List<Object> results = new ArrayList<>();
        for (Object o : visits)
        {
            Map<String, Object> v = (Map<String, Object>) o;
            Map<String, Object> res = new LinkedHashMap<>();
            res.put("event_type", v.get("event_type"));
            res.put("event_id", v.get("visit_id"));
            List<Object> gps = (List<Object>) v.get("gps_scans");
            if (gps != null && !gps.isEmpty())
            {
                Map<String, Object> scan = (Map<String, Object>) gps.get(0);
                Map<String, Object> fix = (Map<String, Object>) scan.getOrDefault("gps_fix", Map.of());
                Map<String, Object> loc = new LinkedHashMap<>();
                loc.put("latitude", fix.get("lat"));
                loc.put("longitude", fix.get("lng"));
                loc.put("accuracy", scan.get("gps_acc"));
                loc.put("timestamp", scan.get("gps_ts"));
                res.put("location", loc);
            }
            Map<String, Object> place = StandInServer.section("visits.place", false);
            if (!place.isEmpty())
            {
                res.put("places", List.of(place));
            }
            results.add(res);
        }
        StandInServer.json(r, 200, Map.of("results", results));
    }

    /** A solid PNG of the size the URL asks (query width/height or w/h), else settings image.size. */
    static void image(StandInServer.Req r) throws IOException
    {
        if (r.path.endsWith(".mp4"))
        {
            StandInServer.send(r.ex, 200, "video/mp4", new byte[16]);
            return;
        }
        String[] def = StandInServer.setting("image.size", "44x44").split("x");
        int w = Integer.parseInt(r.params.getOrDefault("width", r.params.getOrDefault("w", def[0])));
        int h = Integer.parseInt(r.params.getOrDefault("height", r.params.getOrDefault("h", def[1])));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(new Color(0x3366cc));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        StandInServer.send(r.ex, 200, "image/png", out.toByteArray());
    }
}
