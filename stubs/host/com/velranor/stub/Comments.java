// Backend replacement (see BackendServer): the comments on locations, kept in memory per location, their photos' views
// and likes, and the files of the Firebase Storage stand-in, served under /storage/ from its folder (its download URLs
// point there).
package com.velranor.stub;

import com.google.firebase.storage.FirebaseStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Comments {

    /** Comments by country code and location id, oldest first. */
    private final Map<String, List<JSONObject>> byLocation = new HashMap<>();
    private int lastId;
    private int lastImageId;
    /** Per photo id: how often it was opened, and who liked it. */
    private final Map<String, Integer> views = new HashMap<>();
    private final Map<String, Set<String>> likes = new HashMap<>();

    private Comments() {
    }

    static Comments register(BackendServer backend) {
        Comments comments = new Comments();
        backend.register("AddLOCCommentWithImage", comments::add);
        backend.register("AddLOCComment", comments::add);
        backend.register("GetLOCComment", params ->
                BackendServer.status("OK").put("Data", new JSONArray(comments.newestFirst(params.get("country_code"), params.get("id")))));
        backend.register("GetLastCommentImage", params -> {
            JSONObject images = new JSONObject();
            for (JSONObject comment : comments.newestFirst(params.get("countryCode"), params.get("LOCID"))) {
                for (int i = 1; i <= 3; i++) {
                    if (!comment.getString("imageID" + i).isEmpty()) {
                        images.put(String.valueOf(images.length() + 1), new JSONObject().put("imageID", comment.getString("imageID" + i))
                                .put("imageURL", comment.getString("imageURL" + i)).put("UID", comment.getString("uid"))
                                .put("Comment", comment.getString("comment")).put("CommentTimestamp", comment.getString("commentTimestamp")));
                    }
                }
            }
            return BackendServer.status("OK").put("Data", new JSONObject().put("Images", images));
        });
        backend.register("ViewLOCCommentImage", params -> {
            comments.views.merge(params.get("imageID"), 1, Integer::sum);
            return comments.photo(params);
        });
        backend.register("LikeLOCCommentImage", params -> {
            comments.likes.computeIfAbsent(params.get("imageID"), key -> new HashSet<>()).add(params.get("userEmail"));
            return comments.photo(params);
        });
        backend.register("EditLOCComment", params -> {
            JSONObject comment = comments.own(params);
            if (comment == null) {
                return BackendServer.status("Failed");
            }
            comment.put("comment", params.getOrDefault("comment", ""));
            return BackendServer.status("OK");
        });
        backend.register("DeleteLOCComment", params -> {
            JSONObject comment = comments.own(params);
            if (comment == null) {
                return BackendServer.status("Failed");
            }
            comments.byLocation.values().forEach(list -> list.remove(comment));
            return BackendServer.status("OK");
        });
        backend.serveFiles("/storage/", FirebaseStorage.FOLDER.toPath());
        return comments;
    }

    /** The location's comments, newest first. */
    List<JSONObject> newestFirst(String countryCode, String locId) {
        List<JSONObject> list = new ArrayList<>(byLocation.getOrDefault(countryCode + "/" + locId, List.of()));
        Collections.reverse(list);
        return list;
    }

    /** A photo's counts as the app reads them: views, likes and whether the user sent liked it ("0" yes, "1" no, as the app's flags go). */
    private JSONObject photo(Map<String, String> params) throws JSONException {
        Set<String> liked = likes.getOrDefault(params.get("imageID"), Set.of());
        return BackendServer.status("OK").put("Data", new JSONObject().put("imageID", params.get("imageID"))
                .put("viewCount", String.valueOf(views.getOrDefault(params.get("imageID"), 0)))
                .put("likeCount", String.valueOf(liked.size())).put("isUserliked", liked.contains(params.get("userEmail")) ? "0" : "1"));
    }

    /** How many comments the user with this e-mail has written. */
    int countBy(String email) {
        int count = 0;
        for (List<JSONObject> list : byLocation.values()) {
            for (JSONObject comment : list) {
                count += email.equals(comment.optString("userEmail")) ? 1 : 0;
            }
        }
        return count;
    }

    private JSONObject add(Map<String, String> params) throws JSONException {
        String email = params.get("userEmail");
        if (email == null || email.isEmpty() || params.get("LOCID") == null || params.get("commentType") == null) {
            return BackendServer.status("Failed");
        }
        JSONObject comment = new JSONObject().put("id", String.valueOf(++lastId)).put("userEmail", email)
                .put("uid", params.getOrDefault("uid", "")).put("comment", params.getOrDefault("comment", ""))
                .put("commentTimestamp", Plus.gmt(new Date()))
                .put("commentType", params.get("commentType")).put("POCIDs", params.getOrDefault("POCIDs", ""));
        for (int i = 1; i <= 3; i++) {
            String url = params.getOrDefault("imageURL" + i, "");
            comment.put("imageURL" + i, url).put("imageID" + i, url.isEmpty() ? "" : String.valueOf(++lastImageId));
        }
        byLocation.computeIfAbsent(params.get("countryCode") + "/" + params.get("LOCID"), key -> new ArrayList<>()).add(comment);
        return BackendServer.status("OK");
    }

    /** The comment with the id sent, if the uid sent is its writer's. */
    private JSONObject own(Map<String, String> params) throws JSONException {
        for (List<JSONObject> list : byLocation.values()) {
            for (JSONObject comment : list) {
                if (comment.getString("id").equals(params.get("commentID"))) {
                    return comment.getString("uid").equals(params.get("uid")) ? comment : null;
                }
            }
        }
        return null;
    }
}
