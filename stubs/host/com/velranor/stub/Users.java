// Backend replacement (see BackendServer): the event tracker and the user account endpoints.
package com.velranor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;

final class Users {

    /** The fields of a user that GetUserInfoByEmail hands back. */
    static final String[] PROFILE_FIELDS = {"user_email", "user_name", "user_pwd", "car_brand", "car_model",
            "user_countrycode", "user_phone", "isVerify", "phone_OS", "car_info_id", "source", "user_picture_url",
            "creationDate", "carBindingNum", "gender", "birthday", "isVerifyEmail"};

    private Users() {
    }

    static void register(BackendServer backend) {
        backend.register("SetEventTracker", params -> {
            backend.events.add(new LinkedHashMap<>(params));
            return BackendServer.status("OK").put("eventKey", params.get("eventKey"));
        });
        backend.register("GetUserInfoByEmail", params -> {
            JSONObject user = backend.find("users", "user_email", params.get("user_email"));
            if (user == null) {
                return BackendServer.status("NoData");
            }
            JSONObject profile = new JSONObject();
            for (String field : PROFILE_FIELDS) {
                profile.put(field, user.optString(field, ""));
            }
            return BackendServer.status("OK").put("Data", new JSONArray().put(profile));
        });
        backend.register("CheckUserEmail", params -> {
            JSONObject user = backend.find("users", "user_email", params.get("user_email"));
            return user == null ? BackendServer.status("NoData")
                    : BackendServer.status("OK").put("Data", new JSONObject().put("source", user.optString("source", "0")));
        });
        // Creates the user on the first call for an e-mail; later calls change the fields sent.
        backend.register("UpdateUserInfo", params -> {
            String email = params.get("user_email");
            if (email == null || email.isEmpty()) {
                return BackendServer.status("Failed");
            }
            JSONObject user = backend.find("users", "user_email", email);
            if (user == null) {
                user = new JSONObject();
                backend.data.getJSONArray("users").put(user);
            }
            for (String field : PROFILE_FIELDS) {
                if (params.containsKey(field)) {
                    user.put(field, params.get(field));
                }
            }
            return BackendServer.status("OK");
        });
        backend.register("GetCarInfoList", params -> BackendServer.status("OK").put("Data", backend.data.getJSONArray("cars")));
    }
}
