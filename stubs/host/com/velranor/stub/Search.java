// Backend replacement (see BackendServer): the main screen's search and filters, computed from the stored stations
// (Stations): suggestions for a typed name (SearchAllByName: the user's favourites and history, the districts and the
// stations whose name or address holds it), the stations by name (SearchLOCByName) or by group (SearchLOCByGroup:
// Favorite or a poitype), each user's search history (AddSearchLOCHistory, newest first) and the count of each
// searched keyword (UpdateSearchKeyword). A region ("TW", "HK", "JP" or "Europe", as favourites are grouped) limits
// every search; the filter keys of the map's filter dialog limit GetChargePOI and the searches by name and group.
package com.velranor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Search {

    /** The connector codes of the filter's connector keys (WidgetUtils.plugTypeName's codes). */
    private static final Map<String, String> CONNECTOR_KEYS = Map.of("type_Tesla", "4", "type_SAECombo_DC_CCS", "13",
            "type_CHAdeMO", "3", "type_CCS2", "18", "type_Type2_Mennekes", "7", "type_J1772", "2");

    private final BackendServer backend;
    private final Stations stations;
    /** Location ids that each user picked from a search, newest first. */
    private final Map<String, List<String>> history = new HashMap<>();
    private final Map<String, Integer> keywords = new LinkedHashMap<>();

    private Search(BackendServer backend, Stations stations) {
        this.backend = backend;
        this.stations = stations;
    }

    static void register(BackendServer backend, Stations stations) {
        Search search = new Search(backend, stations);
        backend.register("SearchAllByName", search::all);
        backend.register("SearchLOCByName", params -> stations.list(search.found(params, station ->
                contains(station.getString("name"), params.get("keyword"))), params.get("userEmail")));
        backend.register("SearchLOCByGroup", params -> stations.list(search.found(params, station -> "Favorite".equals(params.get("group"))
                ? search.isFavourite(params.get("userEmail"), station) : station.getString("poitype").equals(params.get("group"))),
                params.get("userEmail")));
        backend.register("AddSearchLOCHistory", params -> {
            if (stations.station(params.get("LOCID")) == null || params.get("userEmail") == null || params.get("userEmail").isEmpty()) {
                return BackendServer.status("Failed");
            }
            List<String> ids = search.history.computeIfAbsent(params.get("userEmail"), key -> new ArrayList<>());
            ids.remove(params.get("LOCID"));
            ids.add(0, params.get("LOCID"));
            return BackendServer.status("OK");
        });
        backend.register("UpdateSearchKeyword", params -> {
            String keyword = params.getOrDefault("keyword", "").trim();
            if (keyword.isEmpty()) {
                return BackendServer.status("Failed");
            }
            int count = search.keywords.merge(keyword, 1, Integer::sum);
            return BackendServer.status("OK").put("Data", new JSONObject().put("keyword", keyword).put("count", String.valueOf(count)));
        });
    }

    private interface Rule {
        boolean test(JSONObject station) throws JSONException;
    }

    /** The stored stations of the region asked about that the rule and the filter keys let through. */
    private List<JSONObject> found(Map<String, String> params, Rule rule) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = backend.data.getJSONArray("stations");
        for (int i = 0; i < all.length(); i++) {
            JSONObject station = all.getJSONObject(i);
            if (inRegion(station, params.get("countryCode")) && passes(station, params, stations) && rule.test(station)) {
                list.add(station);
            }
        }
        return list;
    }

    /**
     * Whether the map's filter keys (sent as "1"/"0"; a key not sent counts as "1") let the station through: its speed
     * level (ShowDCHigh, ShowDCLow, ShowACHigh, ShowACLow, by the app's own rule of ChargeStation2.getLocSpeedType),
     * at least one of its connectors not turned off, and with onlyReservation "1" only stations that take reservations.
     */
    static boolean passes(JSONObject station, Map<String, String> params, Stations stations) throws JSONException {
        boolean dc = "1".equals(station.optString("hasDC"));
        double kw = station.optString("maxkW").isEmpty() ? 0 : Double.parseDouble(station.getString("maxkW"));
        String level = dc ? (kw >= 60 ? "ShowDCHigh" : "ShowDCLow") : (kw >= 7.6 ? "ShowACHigh" : "ShowACLow");
        if ("0".equals(params.get(level))) {
            return false;
        }
        if ("1".equals(params.get("onlyReservation")) && !"1".equals(station.optString("canReserve"))) {
            return false;
        }
        boolean anyConnector = false;
        for (JSONObject point : stations.points(station)) {
            for (String code : new String[]{point.getString("connector_type1"), point.getString("connector_type2")}) {
                if (!"0".equals(code)) {
                    anyConnector |= !"0".equals(params.get(keyOf(code)));
                }
            }
        }
        return anyConnector;
    }

    private static String keyOf(String code) {
        for (Map.Entry<String, String> entry : CONNECTOR_KEYS.entrySet()) {
            if (entry.getValue().equals(code)) {
                return entry.getKey();
            }
        }
        return "";
    }

    /** TW, HK and JP by their codes, the rest as Europe; no region asked about means all. */
    private static boolean inRegion(JSONObject station, String region) {
        String code = station.optString("country_code");
        return region == null || region.isEmpty() || region.equals(code)
                || region.equals("Europe") && !code.equals("TW") && !code.equals("HK") && !code.equals("JP");
    }

    private static boolean contains(String text, String keyword) {
        return keyword != null && !keyword.trim().isEmpty() && text.toLowerCase().contains(keyword.trim().toLowerCase());
    }

    private boolean isFavourite(String email, JSONObject station) throws JSONException {
        for (JSONObject favourite : stations.favourites.getOrDefault(email, List.of())) {
            if (favourite.getString("locID").equals(station.getString("locID"))) {
                return true;
            }
        }
        return false;
    }

    /** The suggestions for a typed name, in the parser's sections: Favorite, History, Area, LOC. */
    private JSONObject all(Map<String, String> params) throws JSONException {
        String keyword = params.get("keyword");
        String email = params.getOrDefault("userEmail", "");
        JSONArray favourites = new JSONArray();
        JSONArray picked = new JSONArray();
        JSONArray locations = new JSONArray();
        Map<String, double[]> areas = new LinkedHashMap<>();
        Map<String, Integer> areaCounts = new HashMap<>();
        JSONArray all = backend.data.getJSONArray("stations");
        for (int i = 0; i < all.length(); i++) {
            JSONObject station = all.getJSONObject(i);
            if (!inRegion(station, params.get("countryCode"))) {
                continue;
            }
            double lat = station.getDouble("latitude");
            double lng = station.getDouble("longitude");
            for (String part : station.getString("address").split(",")) {
                if (part.trim().endsWith("District") && contains(part, keyword)) {
                    double[] box = areas.computeIfAbsent(part.trim(), key -> new double[]{lat, lat, lng, lng});
                    box[0] = Math.max(box[0], lat);
                    box[1] = Math.min(box[1], lat);
                    box[2] = Math.max(box[2], lng);
                    box[3] = Math.min(box[3], lng);
                    areaCounts.merge(part.trim(), 1, Integer::sum);
                }
            }
            if (!contains(station.getString("name"), keyword) && !contains(station.getString("address"), keyword)) {
                continue;
            }
            JSONObject item = new JSONObject().put("id", station.getString("locID")).put("name", station.getString("name"))
                    .put("address", station.getString("address")).put("latitude", station.getString("latitude"))
                    .put("longitude", station.getString("longitude")).put("poitype", station.getString("poitype"))
                    .put("country_code", station.getString("country_code"));
            if (isFavourite(email, station)) {
                favourites.put(item);
            } else if (history.getOrDefault(email, List.of()).contains(station.getString("locID"))) {
                picked.put(item);
            } else {
                locations.put(item);
            }
        }
        JSONArray areaList = new JSONArray();
        for (Map.Entry<String, double[]> area : areas.entrySet()) {
            double[] box = area.getValue();
            areaList.put(new JSONObject().put("latitude_max", String.valueOf(box[0])).put("latitude_min", String.valueOf(box[1]))
                    .put("longitude_max", String.valueOf(box[2])).put("longitude_min", String.valueOf(box[3]))
                    .put("areaName", area.getKey()).put("LOCNum", String.valueOf(areaCounts.get(area.getKey()))));
        }
        return BackendServer.status("OK").put("Data", new JSONObject().put("Favorite", favourites).put("History", picked)
                .put("Area", areaList).put("LOC", locations));
    }
}
