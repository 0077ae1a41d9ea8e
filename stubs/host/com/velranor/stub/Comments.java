// Backend replacement (see BackendServer): the comments on locations, kept in memory per location, and the files of
// the Firebase Storage stand-in, served under /storage/ from its folder (its download URLs point there).
package com.velranor.stub;

import com.google.firebase.storage.FirebaseStorage;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Comments {

    /** Comments by country code and location id, oldest first. */
    private final Map<String, List<JSONObject>> byLocation = new HashMap<>();
    private int lastId;
    private int lastImageId;

    private Comments() {
    }

    static Comments register(BackendServer backend, HttpServer server) {
        Comments comments = new Comments();
        backend.register("AddLOCCommentWithImage", comments::add);
        backend.register("GetLOCComment", params -> {
            List<JSONObject> list = comments.byLocation.getOrDefault(params.get("country_code") + "/" + params.get("id"), List.of());
            JSONArray newestFirst = new JSONArray();
            for (int i = list.size() - 1; i >= 0; i--) {
                newestFirst.put(list.get(i));
            }
            return BackendServer.status("OK").put("Data", newestFirst);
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
        server.createContext("/storage/", Comments::serveFile);
        return comments;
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
                .put("commentTimestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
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

    private static void serveFile(HttpExchange exchange) throws IOException {
        File folder = FirebaseStorage.FOLDER.getCanonicalFile();
        File file = new File(folder, exchange.getRequestURI().getPath().substring("/storage/".length())).getCanonicalFile();
        boolean found = file.toPath().startsWith(folder.toPath()) && file.isFile();
        byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
        System.out.println("[backend] storage " + exchange.getRequestURI().getPath() + " -> " + body.length + " bytes");
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
