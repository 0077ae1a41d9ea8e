// Backend replacement (see BackendServer): the account settings endpoints: the user's record counts (the comments
// that the user wrote and the journeys stored for the user), the user's saved addresses (kept per user in the data
// list "addresses", one per slot number) and unlinking the user's car (the car maker's server is not rebuilt: the
// user's stored binding count is cleared).
package com.velranor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class Settings {

    /** The address fields that GetUserAddress hands back. */
    private static final String[] ADDRESS_FIELDS = {"addressNumber", "name", "latitude", "longitude", "address"};

    private Settings() {
    }

    static void register(BackendServer backend, Comments comments) {
        backend.register("GetUserRecordCount", params -> {
            String email = params.get("user_email");
            if (email == null || email.isEmpty()) {
                return BackendServer.status("Failed");
            }
            int journeys = 0;
            JSONArray list = backend.data.optJSONArray("journeys");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject journey = list.optJSONObject(i);
                if (journey != null && email.equals(journey.optString("user_email"))) {
                    journeys++;
                }
            }
            return BackendServer.status("OK").put("userReportCount", String.valueOf(comments.countBy(email)))
                    .put("userEVJourneyCount", String.valueOf(journeys));
        });
        backend.register("GetUserAddress", params -> {
            List<JSONObject> own = addresses(backend, params.get("user_email"));
            own.sort(Comparator.comparing(address -> address.optString("addressNumber")));
            JSONArray data = new JSONArray();
            for (JSONObject address : own) {
                JSONObject item = new JSONObject();
                for (String field : ADDRESS_FIELDS) {
                    item.put(field, address.optString(field, ""));
                }
                data.put(item);
            }
            return BackendServer.status("OK").put("Data", data);
        });
        // A slot that holds an address already gets the new one.
        backend.register("AddUserAddress", params -> {
            String email = params.get("user_email");
            String number = params.get("addressNumber");
            if (email == null || email.isEmpty() || number == null || number.isEmpty()
                    || params.getOrDefault("name", "").isEmpty() || params.getOrDefault("address", "").isEmpty()) {
                return BackendServer.status("Failed");
            }
            remove(backend, email, number);
            JSONObject address = new JSONObject().put("user_email", email);
            for (String field : new String[]{"addressNumber", "name", "latitude", "longitude", "address", "country_code", "country_name"}) {
                address.put(field, params.getOrDefault(field, ""));
            }
            if (backend.data.optJSONArray("addresses") == null) {
                backend.data.put("addresses", new JSONArray());
            }
            backend.data.getJSONArray("addresses").put(address);
            return BackendServer.status("OK");
        });
        backend.register("DeleteUserAddress", params ->
                BackendServer.status(remove(backend, params.get("user_email"), params.get("addressNumber")) ? "OK" : "NoData"));
        backend.register("DeleteCarBinding", params -> {
            JSONObject user = backend.find("users", "user_email", params.get("user_email"));
            if (user == null) {
                return BackendServer.status("NoData");
            }
            user.put("carBindingNum", "0");
            return BackendServer.status("OK");
        });
    }

    /** The stored addresses of the user. */
    private static List<JSONObject> addresses(BackendServer backend, String email) {
        List<JSONObject> own = new ArrayList<>();
        JSONArray list = backend.data.optJSONArray("addresses");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject address = list.optJSONObject(i);
            if (address != null && email != null && email.equals(address.optString("user_email"))) {
                own.add(address);
            }
        }
        return own;
    }

    /** Removes the user's address in the slot; false when there was none. */
    private static boolean remove(BackendServer backend, String email, String number) throws JSONException {
        JSONArray list = backend.data.optJSONArray("addresses");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject address = list.getJSONObject(i);
            if (address.optString("user_email").equals(email) && address.optString("addressNumber").equals(number)) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }
}
