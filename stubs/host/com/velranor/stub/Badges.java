// Backend replacement (see BackendServer): the profile's badges. GetUserBadgeInfo hands back every badge of the
// data list "badges", each marked awarded ("1") or not ("0") for the asked user from the data list "badge_awards"
// (one object an award: user_email, badge_id). The badge animations (Lottie JSON) are files of stubs/images/badges,
// served at GET /images/badges/<file>.
package com.velranor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Path;

final class Badges {

    private static final Path FILES = Path.of("stubs", "images", "badges").toAbsolutePath().normalize();

    private Badges() {
    }

    static void register(BackendServer backend) {
        backend.register("GetUserBadgeInfo", params -> {
            String email = params.getOrDefault("user_email", "");
            JSONArray awards = backend.list("badge_awards");
            JSONArray data = new JSONArray();
            JSONArray badges = backend.list("badges");
            for (int i = 0; i < badges.length(); i++) {
                JSONObject badge = new JSONObject(badges.getJSONObject(i).toString());
                boolean awarded = false;
                for (int j = 0; j < awards.length() && !awarded; j++) {
                    JSONObject award = awards.getJSONObject(j);
                    awarded = email.equals(award.optString("user_email")) && badge.getString("id").equals(award.optString("badge_id"));
                }
                data.put(badge.put("badgeCompleteImg", backend.url() + badge.getString("badgeCompleteImg"))
                        .put("badgeAwarded", awarded ? "1" : "0"));
            }
            return email.isEmpty() ? BackendServer.status("Failed") : BackendServer.status("OK").put("Data", data);
        });
        backend.serveFiles("/images/badges/", FILES);
    }
}
