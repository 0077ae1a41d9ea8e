// Backend replacement (see BackendServer): the EV Today posts of the data file's "ev_today" list, ten a page, newest
// first, each page with the user's bookmarked post ids; bookmarks (of these posts and of the main screen's
// "home_events") kept per user in the data list "ev_today_bookmarks" (AddFavoriteEVToday, DeleteFavoriteEVToday,
// GetFavoriteEVTodayByEmail: the bookmarked posts and home events, ten a page, latest bookmark first); the devices'
// messaging tokens kept in the data list "device_tokens" (AddDeviceToken); the post images under /images/ev_today/
// (files of stubs/images/ev_today).
package com.velranor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class EvToday {

    static final int PAGE_SIZE = 10;
    private static final Path IMAGES = Path.of("stubs", "images", "ev_today");

    private EvToday() {
    }

    static void register(BackendServer backend) {
        backend.register("GetEVTodayList", params -> {
            List<JSONObject> posts = newestFirst(backend);
            JSONArray favorites = new JSONArray();
            for (JSONObject bookmark : bookmarks(backend, params.getOrDefault("userEmail", ""))) {
                favorites.put(new JSONObject().put("postID", bookmark.getString("postID")));
            }
            return page(backend, params, posts, data -> new JSONObject().put("POST", data).put("Favorite", favorites));
        });
        backend.register("GetFavoriteEVTodayByEmail", params -> {
            List<JSONObject> posts = new ArrayList<>();
            for (JSONObject bookmark : bookmarks(backend, params.getOrDefault("userEmail", ""))) {
                JSONObject post = backend.find("ev_today", "id", bookmark.getString("postID"));
                // A bookmarked home event is an EV Today post too.
                post = post != null ? post : backend.find("home_events", "id", bookmark.getString("postID"));
                if (post != null) {
                    posts.add(0, post);
                }
            }
            return posts.isEmpty() ? BackendServer.status("NoData") : page(backend, params, posts, data -> data);
        });
        backend.register("AddFavoriteEVToday", params -> {
            String email = params.getOrDefault("userEmail", "");
            String postId = params.getOrDefault("postID", "");
            if (email.isEmpty() || (backend.find("ev_today", "id", postId) == null && backend.find("home_events", "id", postId) == null)) {
                return BackendServer.status("Failed");
            }
            if (indexOf(backend, email, postId) >= 0) {
                return BackendServer.status("Exist");
            }
            backend.list("ev_today_bookmarks").put(new JSONObject().put("user_email", email).put("postID", postId));
            return BackendServer.status("OK");
        });
        backend.register("DeleteFavoriteEVToday", params -> {
            int index = indexOf(backend, params.getOrDefault("userEmail", ""), params.getOrDefault("postID", ""));
            if (index < 0) {
                return BackendServer.status("NoData");
            }
            backend.list("ev_today_bookmarks").remove(index);
            return BackendServer.status("OK");
        });
        backend.register("AddDeviceToken", params -> {
            String token = params.getOrDefault("deviceToken", "");
            if (token.isEmpty()) {
                return BackendServer.status("Failed");
            }
            JSONObject device = backend.find("device_tokens", "deviceToken", token);
            if (device == null) {
                device = new JSONObject().put("deviceToken", token);
                backend.list("device_tokens").put(device);
            }
            // A token names one device: it now belongs to the user signed in there (or to none).
            device.put("user_email", params.getOrDefault("userEmail", "")).put("deviceOS", params.getOrDefault("deviceOS", ""));
            return BackendServer.status("OK");
        });
        backend.serveFiles("/images/ev_today/", IMAGES);
    }

    private interface Wrap {
        Object data(JSONArray page) throws JSONException;
    }

    private static JSONObject page(BackendServer backend, Map<String, String> params, List<JSONObject> all, Wrap wrap)
            throws JSONException {
        int pages = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int page;
        try {
            page = Integer.parseInt(params.getOrDefault("resultPageNum", "1"));
        } catch (NumberFormatException e) {
            return BackendServer.status("Failed");
        }
        if (page < 1 || page > pages) {
            return BackendServer.status("NoData");
        }
        JSONArray data = new JSONArray();
        for (JSONObject post : all.subList((page - 1) * PAGE_SIZE, Math.min(all.size(), page * PAGE_SIZE))) {
            JSONObject item = new JSONObject();
            for (String field : new String[]{"id", "title", "category", "postURL", "source"}) {
                item.put(field, post.optString(field));
            }
            String image = post.optString("imageURL");
            data.put(item.put("imageURL", image.isEmpty() ? "" : backend.url() + image));
        }
        return BackendServer.status("OK").put("resultPageNum", String.valueOf(page))
                .put("totalResultPageNum", String.valueOf(pages)).put("Data", wrap.data(data));
    }

    private static List<JSONObject> newestFirst(BackendServer backend) throws JSONException {
        JSONArray array = backend.list("ev_today");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        // "yyyy-MM-dd HH:mm:ss" sorts as text in time order.
        list.sort((a, b) -> b.optString("postDatetime").compareTo(a.optString("postDatetime")));
        return list;
    }

    /** The user's bookmarks in the order they were made (none for an empty e-mail). */
    private static List<JSONObject> bookmarks(BackendServer backend, String email) throws JSONException {
        JSONArray all = backend.list("ev_today_bookmarks");
        List<JSONObject> own = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            if (!email.isEmpty() && email.equals(all.getJSONObject(i).getString("user_email"))) {
                own.add(all.getJSONObject(i));
            }
        }
        return own;
    }

    private static int indexOf(BackendServer backend, String email, String postId) throws JSONException {
        JSONArray all = backend.list("ev_today_bookmarks");
        for (int i = 0; i < all.length(); i++) {
            JSONObject bookmark = all.getJSONObject(i);
            if (!email.isEmpty() && email.equals(bookmark.getString("user_email")) && postId.equals(bookmark.getString("postID"))) {
                return i;
            }
        }
        return -1;
    }
}
