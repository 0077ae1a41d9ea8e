// Backend replacement (see BackendServer): the news list, ten a page, newest first, seeded from the data file's
// "news" list, with each user's read state (an item counts as read once a page holding it was sent to that user),
// the unread count, and the news images under /images/news/ (files of stubs/images/news).
package com.velranor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class News {

    static final int PAGE_SIZE = 10;
    private static final Path IMAGES = Path.of("stubs", "images", "news");

    /** The ids of the news items that each user (by e-mail) has been sent. */
    private final Map<String, Set<String>> read = new HashMap<>();

    private News() {
    }

    static void register(BackendServer backend) {
        News news = new News();
        backend.register("GetNews", params -> news.page(backend, params));
        backend.register("GetUserActionRecord", params -> {
            Set<String> seen = news.read.getOrDefault(params.getOrDefault("userEmail", ""), Set.of());
            int unread = 0;
            for (JSONObject item : newestFirst(backend)) {
                unread += seen.contains(item.getString("id")) ? 0 : 1;
            }
            return BackendServer.status("OK").put("Data", new JSONObject().put("SystemNewsNoReadNum", String.valueOf(unread)));
        });
        backend.serveFiles("/images/news/", IMAGES);
    }

    private JSONObject page(BackendServer backend, Map<String, String> params) throws JSONException {
        List<JSONObject> all = newestFirst(backend);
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
        String email = params.getOrDefault("userEmail", "");
        Set<String> seen = read.computeIfAbsent(email, key -> new HashSet<>());
        JSONArray data = new JSONArray();
        for (JSONObject item : all.subList((page - 1) * PAGE_SIZE, Math.min(all.size(), page * PAGE_SIZE))) {
            String image = item.optString("newsImage");
            data.put(new JSONObject(item.toString()).put("newsImage", image.isEmpty() ? "" : backend.url() + image)
                    .put("isRead", seen.contains(item.getString("id")) ? "Y" : "N"));
            if (!email.isEmpty()) {
                seen.add(item.getString("id"));
            }
        }
        return BackendServer.status("OK").put("resultPageNum", String.valueOf(page))
                .put("totalResultPageNum", String.valueOf(pages)).put("Data", data);
    }

    private static List<JSONObject> newestFirst(BackendServer backend) throws JSONException {
        JSONArray array = backend.data.optJSONArray("news");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        // "yyyy-MM-dd HH:mm:ss" sorts as text in time order.
        list.sort((a, b) -> b.optString("newsDatetime").compareTo(a.optString("newsDatetime")));
        return list;
    }
}
