// Backend replacement (see BackendServer): the main screen's home block. GetBannerInfo answers the data file's
// "banners" of the asked country (a bitmap or, type "2", a Lottie animation, each file a URL on this server);
// GetEventInfo answers the "home_events" posts, newest first, with the ones that the user keeps among the EV Today
// bookmarks ("ev_today_bookmarks"); FindNewLOC checks and stores a station that a user reports, with the URLs of its
// photos (imageURL1..imageURL3), in the data list "new_locs" (pending review). The files are served under
// /images/home/ (files of stubs/images/home).
package com.velranor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Home {

    private static final Path FILES = Path.of("stubs", "images", "home");

    private Home() {
    }

    static void register(BackendServer backend) {
        backend.register("GetBannerInfo", params -> {
            JSONArray data = new JSONArray();
            for (JSONObject banner : items(backend, "banners")) {
                if (banner.optString("countryCode").equals(params.getOrDefault("countryCode", "TW"))) {
                    data.put(new JSONObject().put("bannerName", banner.getString("bannerName"))
                            .put("bannerType", banner.getString("bannerType"))
                            .put("bannerFileURLAndroid", backend.url() + banner.getString("bannerFile"))
                            .put("bannerEventURL", banner.getString("bannerEventURL")));
                }
            }
            return data.length() == 0 ? BackendServer.status("NoData") : BackendServer.status("OK").put("Data", data);
        });
        backend.register("GetEventInfo", params -> {
            List<JSONObject> events = items(backend, "home_events");
            events.sort((a, b) -> b.optString("eventDate").compareTo(a.optString("eventDate")));
            JSONArray posts = new JSONArray();
            for (JSONObject event : events) {
                posts.put(new JSONObject(event.toString()).put("imageURL", backend.url() + event.getString("imageURL")));
            }
            JSONArray favorites = new JSONArray();
            String email = params.getOrDefault("userEmail", "");
            for (JSONObject bookmark : items(backend, "ev_today_bookmarks")) {
                if (!email.isEmpty() && email.equals(bookmark.optString("user_email"))) {
                    favorites.put(new JSONObject().put("postID", bookmark.getString("postID")));
                }
            }
            return BackendServer.status("OK").put("resultPageNum", "1").put("totalResultPageNum", "1")
                    .put("Data", new JSONObject().put("POST", posts).put("Favorite", favorites));
        });
        backend.register("FindNewLOC", params -> findNewLoc(backend, params));
        backend.serveFiles("/images/home/", FILES);
    }

    /** A reported station: a name, a place, each charge point's position and connector codes ("13#2"), photo URLs. */
    private static JSONObject findNewLoc(BackendServer backend, Map<String, String> params) throws JSONException {
        String name = params.getOrDefault("LOCName", "").trim();
        double latitude;
        double longitude;
        int count;
        try {
            latitude = Double.parseDouble(params.getOrDefault("latitude", ""));
            longitude = Double.parseDouble(params.getOrDefault("longitude", ""));
            count = Integer.parseInt(params.getOrDefault("POCNum", "0"));
        } catch (NumberFormatException e) {
            return BackendServer.status("Failed");
        }
        if (name.isEmpty() || count < 1 || count > 10 || Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            return BackendServer.status("Failed");
        }
        JSONArray points = new JSONArray();
        for (int i = 1; i <= count; i++) {
            points.put(new JSONObject().put("position", params.getOrDefault("POCPosition" + i, ""))
                    .put("connectors", params.getOrDefault("POCConnector" + i, "")));
        }
        JSONArray images = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            if (!params.getOrDefault("imageURL" + i, "").isEmpty()) {
                images.put(params.get("imageURL" + i));
            }
        }
        JSONArray reported = backend.list("new_locs");
        String id = "N" + (reported.length() + 1);
        reported.put(new JSONObject().put("newLOCID", id).put("name", name).put("floor", params.getOrDefault("floor", ""))
                .put("latitude", latitude).put("longitude", longitude).put("country_code", params.getOrDefault("countryCode", ""))
                .put("user_email", params.getOrDefault("userEmail", "")).put("feedback", params.getOrDefault("feedback", ""))
                .put("points", points).put("images", images).put("state", "pending"));
        return BackendServer.status("OK").put("Data", new JSONObject().put("newLOCID", id));
    }

    private static List<JSONObject> items(BackendServer backend, String name) throws JSONException {
        JSONArray array = backend.data.optJSONArray(name);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }
}
