// Backend replacement (see BackendServer): the charging locations of the data file ("stations", each with its charge
// points, and its PLUS points in "plus_points", which Plus keeps) and what is computed from them: the locations near a
// place (nearest first) or by id, with their connector counts and speed ranks; a location's detail with its charger
// groups, free PLUS spaces and latest comments; the charge points' status; the points of one connector type by floor;
// the driving distance between two coordinates; each user's favourite locations; the locations' likes (the data list
// "store_likes", one a user and location); and the locations' photos (the data file's "photos", files of
// stubs/images/stations served under /images/stations/).
package com.velranor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Stations {

    /** How far from the place asked about a location is still listed, in metres. */
    private static final double NEARBY = 50000;
    /** The connector codes that the app uses (ChargerGroup.ChargerType, WidgetUtils.plugTypeName) by the list's count keys. */
    private static final String[] TYPE_KEYS = {"", "type_USWallOutlet", "type_J1772", "type_CHAdeMO", "type_Tesla", "type_NEMA14_50",
            "type_TeslaRoadster", "type_Type2_Mennekes", "type_Type3", "type_BS1363", "type_Europlug", "type_UKCommando", "type_AS3112",
            "type_SAECombo_DC_CCS", "type_ThreePhase", "type_CaravanMainsSocket", "type_China_BG_T", "type_China_BG_T2", "type_CCS2"};

    /** Average driving speed in towns, in metres per second (36 km/h), for the driving time. */
    private static final double DRIVING_SPEED = 10;
    /** Roads are longer than the straight line between two points: the usual detour factor. */
    private static final double ROAD_FACTOR = 1.3;

    private final BackendServer backend;
    private final Comments comments;
    /** Favourite locations by user e-mail, in the order added. */
    final Map<String, List<JSONObject>> favourites = new LinkedHashMap<>();

    private Stations(BackendServer backend, Comments comments) {
        this.backend = backend;
        this.comments = comments;
    }

    static Stations register(BackendServer backend, Comments comments) {
        Stations stations = new Stations(backend, comments);
        backend.register("GetLOCDetail2", params -> {
            JSONObject station = stations.station(params.get("LOCID"));
            return station == null ? BackendServer.status("NoData") : BackendServer.status("OK").put("Data", stations.detail(station));
        });
        backend.register("GetAllPOCStatus", params -> {
            JSONObject station = stations.station(params.get("LOCID"));
            JSONArray data = new JSONArray();
            for (JSONObject point : station == null ? List.<JSONObject>of() : stations.points(station)) {
                data.put(new JSONObject().put("POCID", point.getString("pocID")).put("POCStatus", point.optString("status")));
            }
            return BackendServer.status("OK").put("Data", data);
        });
        backend.register("GetChargePOI", params -> {
            double lat = Double.parseDouble(params.get("latitude"));
            double lng = Double.parseDouble(params.get("longitude"));
            List<JSONObject> near = new ArrayList<>();
            JSONArray all = backend.data.getJSONArray("stations");
            for (int i = 0; i < all.length(); i++) {
                JSONObject station = all.getJSONObject(i);
                if (metres(lat, lng, station.getDouble("latitude"), station.getDouble("longitude")) <= NEARBY
                        && Search.passes(station, params, stations)) {
                    near.add(station);
                }
            }
            near.sort((a, b) -> Double.compare(metres(lat, lng, a.optDouble("latitude"), a.optDouble("longitude")),
                    metres(lat, lng, b.optDouble("latitude"), b.optDouble("longitude"))));
            return stations.list(near, params.get("userEmail"));
        });
        backend.register("GetChargePOIByID", params -> {
            JSONObject station = stations.station(params.get("LOCID"));
            return station == null ? BackendServer.status("NoData") : stations.list(List.of(station), params.get("userEmail"));
        });
        backend.register("GetPOCDetail", stations::pocDetail);
        backend.serveFiles("/images/stations/", Path.of("stubs", "images", "stations"));
        backend.register("GetDistanceMatrix", Stations::distance);
        backend.register("GetFavoriteLOCByEmail", params -> stations.favouritesOf(params.get("user_email")));
        backend.register("AddFavoriteLOC", params -> {
            List<JSONObject> list = stations.favourites.computeIfAbsent(params.get("user_email"), key -> new ArrayList<>());
            if (stations.station(params.get("LOCID")) == null || indexOf(list, params.get("LOCID")) >= 0) {
                return BackendServer.status("Failed");
            }
            list.add(new JSONObject().put("locID", params.get("LOCID")).put("country_code", params.get("countryCode")));
            return stations.favouritesOf(params.get("user_email"));
        });
        backend.register("DeleteFavoriteLOC", params -> {
            List<JSONObject> list = stations.favourites.getOrDefault(params.get("user_email"), new ArrayList<>());
            int index = indexOf(list, params.get("LOCID"));
            if (index < 0) {
                return BackendServer.status("Failed");
            }
            list.remove(index);
            return stations.favouritesOf(params.get("user_email"));
        });
        backend.register("GetStoreInfoByID", params -> stations.station(params.get("LOCID")) == null ? BackendServer.status("NoData")
                : BackendServer.status("OK").put("Data", new JSONArray().put(stations.likes(params))));
        backend.register("AddStoreLike", params -> {
            if (stations.station(params.get("LOCID")) == null || params.getOrDefault("user_email", "").isEmpty()) {
                return BackendServer.status("Failed");
            }
            // A user likes a location once: a second like is not counted again.
            if (stations.likes(params).getString("userLikeNum").equals("0")) {
                backend.list("store_likes").put(new JSONObject().put("locID", params.get("LOCID")).put("user_email", params.get("user_email")));
            }
            return BackendServer.status("OK").put("Data", stations.likes(params));
        });
        return stations;
    }

    /** The location's like count and the asking user's own likes (0 or 1), counted from the data list "store_likes". */
    private JSONObject likes(Map<String, String> params) throws JSONException {
        int total = 0;
        int own = 0;
        JSONArray likes = backend.list("store_likes");
        for (int i = 0; i < likes.length(); i++) {
            if (likes.getJSONObject(i).getString("locID").equals(params.get("LOCID"))) {
                total++;
                own += likes.getJSONObject(i).getString("user_email").equals(params.get("user_email")) ? 1 : 0;
            }
        }
        return new JSONObject().put("totalLikeNum", String.valueOf(total)).put("userLikeNum", String.valueOf(own));
    }

    JSONObject station(String locId) {
        return backend.find("stations", "locID", locId);
    }

    /** The location's charge points: its own, then its PLUS points. */
    List<JSONObject> points(JSONObject station) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = station.getJSONArray("points");
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        JSONArray plus = backend.data.optJSONArray("plus_points");
        for (int i = 0; plus != null && i < plus.length(); i++) {
            if (plus.getJSONObject(i).getString("locID").equals(station.getString("locID"))) {
                list.add(plus.getJSONObject(i));
            }
        }
        return list;
    }

    private static boolean isPlus(JSONObject point) {
        return point.has("lockID");
    }

    /** A page of locations as the map's list reads them: the paging keys and each location under "0", "1"... */
    JSONObject list(List<JSONObject> found, String email) throws JSONException {
        JSONObject data = new JSONObject().put("searchResultPageNum", "1").put("searchResultTotalPageNum", "1");
        for (int i = 0; i < found.size(); i++) {
            JSONObject station = found.get(i);
            JSONObject item = new JSONObject().put("id", station.getString("locID")).put("name", station.getString("name"))
                    .put("address", station.getString("address")).put("latitude", station.getString("latitude"))
                    .put("longitude", station.getString("longitude")).put("maxkW", station.getString("maxkW"))
                    .put("hasDC", station.getString("hasDC")).put("poitype", station.getString("poitype"))
                    .put("isFavorite", indexOf(favourites.getOrDefault(email, List.of()), station.getString("locID")) >= 0 ? "Y" : "N");
            int free = 0;
            int[] counts = new int[TYPE_KEYS.length];
            for (JSONObject point : points(station)) {
                free += "5".equals(point.optString("status")) || "1".equals(point.optString("status")) ? 1 : 0;
                counts[Integer.parseInt(point.getString("connector_type1"))]++;
                counts[Integer.parseInt(point.getString("connector_type2"))]++;
            }
            item.put("SpaceNum", String.valueOf(free));
            for (int type = 1; type < TYPE_KEYS.length; type++) {
                item.put(TYPE_KEYS[type], String.valueOf(counts[type]));
            }
            JSONObject detail = detail(station);
            for (String key : new String[]{"typeSpeedRank1", "typeSpeedRank2", "typeSpeedRank3", "commentType1", "commentTimestamp1",
                    "commentType2", "commentTimestamp2", "commentType3", "commentTimestamp3"}) {
                item.put(key, detail.getString(key));
            }
            data.put(String.valueOf(i), item);
        }
        return BackendServer.status("OK").put("Data", data);
    }

    /** The location's connector codes, fastest first (by the most kW that a point of the code gives), three at most, "0" for none. */
    private List<String> speedRanks(JSONObject station) throws JSONException {
        Map<String, Double> fastest = new LinkedHashMap<>();
        for (JSONObject point : points(station)) {
            for (String side : new String[]{"1", "2"}) {
                String code = point.getString("connector_type" + side);
                String kw = point.optString("kW" + side);
                if (!"0".equals(code)) {
                    fastest.merge(code, kw.isEmpty() ? 0 : Double.parseDouble(kw), Math::max);
                }
            }
        }
        List<String> codes = new ArrayList<>(fastest.keySet());
        codes.sort((a, b) -> Double.compare(fastest.get(b), fastest.get(a)));
        while (codes.size() < 3) {
            codes.add("0");
        }
        return codes.subList(0, 3);
    }

    /** GetLOCDetail2's Data: the stored fields, with the photos, the charge points, their groups and counts, and the last comments. */
    private JSONObject detail(JSONObject station) throws JSONException {
        JSONObject data = new JSONObject(station.toString());
        data.remove("points");
        JSONArray images = new JSONArray();
        JSONArray photos = data.optJSONArray("photos");
        for (int i = 0; photos != null && i < photos.length(); i++) {
            images.put(new JSONObject().put("ImgURL_Android", backend.url() + photos.getString(i)));
        }
        data.remove("photos");
        JSONArray pocData = new JSONArray();
        JSONArray plusData = new JSONArray();
        int emptyPlus = 0;
        for (JSONObject point : points(station)) {
            JSONObject shown = new JSONObject(point.toString());
            shown.remove("user_email");
            (isPlus(point) ? plusData : pocData).put(shown);
            if (isPlus(point) && ("1".equals(point.optString("status")) || "7".equals(point.optString("status")))) {
                emptyPlus++;
            }
        }
        List<String> ranks = speedRanks(station);
        data.put("POCData", pocData).put("PLUSData", plusData).put("emptyPLUSNum", String.valueOf(emptyPlus))
                .put("totalPLUSNum", String.valueOf(plusData.length()))
                .put("typeSpeedRank1", ranks.get(0)).put("typeSpeedRank2", ranks.get(1)).put("typeSpeedRank3", ranks.get(2))
                .put("POCGroup", groups(station, false)).put("PLUSGroup", groups(station, true)).put("LOCImages", images);
        List<JSONObject> latest = comments.newestFirst(station.getString("country_code"), station.getString("locID"));
        for (int i = 1; i <= 3; i++) {
            JSONObject comment = i <= latest.size() ? latest.get(i - 1) : null;
            data.put("commentType" + i, comment == null ? "" : comment.getString("commentType"))
                    .put("commentTimestamp" + i, comment == null ? "" : comment.getString("commentTimestamp"));
        }
        return data;
    }

    /** The points (POC or PLUS) grouped by connector types and floor: "totalNum" and the groups under "0", "1"... */
    private JSONObject groups(JSONObject station, boolean plus) throws JSONException {
        String prefix = plus ? "PLUS" : "POC";
        Map<String, List<JSONObject>> byKind = new LinkedHashMap<>();
        for (JSONObject point : points(station)) {
            if (isPlus(point) == plus) {
                byKind.computeIfAbsent(point.getString("connector_type1") + "/" + point.getString("connector_type2") + "/"
                        + point.getString("floor"), key -> new ArrayList<>()).add(point);
            }
        }
        JSONObject groups = new JSONObject().put("totalNum", String.valueOf(byKind.size()));
        int index = 0;
        for (List<JSONObject> members : byKind.values()) {
            JSONObject first = members.get(0);
            JSONObject group = new JSONObject().put("ChargerNumber", "0".equals(first.getString("connector_type2")) ? "1" : "2")
                    .put("connector_type1", first.getString("connector_type1")).put("connector_type2", first.getString("connector_type2"))
                    .put("floor", first.getString("floor")).put(prefix + "GroupTotalCount", String.valueOf(members.size()))
                    .put(prefix + "ElectricType1", first.getString("electric_type1")).put(prefix + "ElectricType2", first.getString("electric_type2"));
            for (String side : new String[]{"1", "2"}) {
                group.put(prefix + "MaxVoltage" + side, max(members, "power_voltage" + side)).put(prefix + "MaxAmp" + side, max(members, "power_amps" + side))
                        .put(prefix + "MaxkW" + side, max(members, "kW" + side));
            }
            if (plus) {
                JSONArray info = new JSONArray();
                for (JSONObject point : members) {
                    info.put(new JSONObject().put("pocID", point.getString("pocID")).put("floor", point.getString("floor"))
                            .put("position", point.getString("position")).put("status", point.optString("status"))
                            .put("chargeType", point.getString("chargeType")).put("pricePerMin", point.getString("pricePerMin"))
                            .put("pricePerkW", point.getString("pricePerkW")));
                }
                group.put("PLUSInfo", info);
            } else {
                int empty = 0;
                for (JSONObject point : members) {
                    empty += "5".equals(point.optString("status")) ? 1 : 0;
                }
                group.put("POCGroupEmptyNormalNum", String.valueOf(empty)).put("POCGroupIsTaipeiData", station.optString("isTaipeiData", "0"));
            }
            groups.put(String.valueOf(index++), group);
        }
        return groups;
    }

    private static String max(List<JSONObject> points, String field) {
        double max = 0;
        for (JSONObject point : points) {
            String value = point.optString(field);
            max = Math.max(max, value.isEmpty() ? 0 : Double.parseDouble(value));
        }
        return max == Math.floor(max) ? String.valueOf((long) max) : String.valueOf(max);
    }

    /** GetPOCDetail: the location's POC points with the connector types sent, by floor ("B2#B1"), each floor's points under "0", "1"... */
    private JSONObject pocDetail(Map<String, String> params) throws JSONException {
        JSONObject station = station(params.get("LOCID"));
        if (station == null) {
            return BackendServer.status("NoData");
        }
        Map<String, List<JSONObject>> byFloor = new LinkedHashMap<>();
        for (JSONObject point : points(station)) {
            if (!isPlus(point) && point.getString("connector_type1").equals(params.get("connector_type1"))
                    && point.getString("connector_type2").equals(params.getOrDefault("connector_type2", "0"))) {
                byFloor.computeIfAbsent(point.getString("floor"), key -> new ArrayList<>()).add(point);
            }
        }
        JSONObject data = new JSONObject().put("floor", String.join("#", byFloor.keySet()));
        for (Map.Entry<String, List<JSONObject>> floor : byFloor.entrySet()) {
            JSONObject floorObject = new JSONObject().put("Count", String.valueOf(floor.getValue().size()));
            for (int i = 0; i < floor.getValue().size(); i++) {
                JSONObject point = floor.getValue().get(i);
                floorObject.put(String.valueOf(i), new JSONObject().put("power_amps", point.getString("power_amps1"))
                        .put("kW1", point.getString("kW1")).put("electric_type", point.getString("electric_type1"))
                        .put("power_amps2", point.getString("power_amps2")).put("kW2", point.getString("kW2"))
                        .put("electric_type2", point.getString("electric_type2")).put("position", point.getString("position"))
                        .put("connector_type", point.getString("connector_type1")).put("connector_type2", point.getString("connector_type2"))
                        .put("status", point.optString("status")));
            }
            data.put(floor.getKey(), floorObject);
        }
        return BackendServer.status("OK").put("Data", new JSONArray().put(data));
    }

    /** GetDistanceMatrix: driving distance (metres) and time (seconds) between "lat,lng" origins and destinations. */
    private static JSONObject distance(Map<String, String> params) throws JSONException {
        String[] from = params.get("origins").split(",");
        String[] to = params.get("destinations").split(",");
        // The distance is estimated rather than routed, unlike the Google Distance Matrix service,
        // whose response shape this answer copies and which measures along the road network. Only
        // the first "lat,lng" pair of origins and of destinations is read, and a single element
        // comes back. For example, points 10 km apart in a straight line give 13000 m, shown as
        // "13.0 km", and 1300 s of driving.
        long metres = Math.round(metres(Double.parseDouble(from[0]), Double.parseDouble(from[1]),
                Double.parseDouble(to[0]), Double.parseDouble(to[1])) * ROAD_FACTOR);
        JSONObject element = new JSONObject().put("status", "OK")
                .put("distance", new JSONObject().put("value", metres).put("text", String.format("%.1f km", metres / 1000.0)))
                .put("duration", new JSONObject().put("value", Math.round(metres / DRIVING_SPEED)));
        return new JSONObject().put("status", "OK").put("rows", new JSONArray().put(new JSONObject().put("elements", new JSONArray().put(element))));
    }

    /** The distance in metres between two points on the earth along its surface. */
    private static double metres(double latitude1, double longitude1, double latitude2, double longitude2) {
        double lat1 = Math.toRadians(latitude1);
        double lat2 = Math.toRadians(latitude2);
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(Math.toRadians(longitude2 - longitude1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** The user's favourites by region: TW, HK and JP by their codes, the rest under Europe. */
    private JSONObject favouritesOf(String email) throws JSONException {
        JSONObject data = new JSONObject();
        for (JSONObject favourite : favourites.getOrDefault(email, List.of())) {
            String code = favourite.getString("country_code");
            String region = code.equals("TW") || code.equals("HK") || code.equals("JP") ? code : "Europe";
            if (!data.has(region)) {
                data.put(region, new JSONArray());
            }
            data.getJSONArray(region).put(favourite);
        }
        return BackendServer.status("OK").put("Data", data);
    }

    private static int indexOf(List<JSONObject> list, String locId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).optString("locID").equals(locId)) {
                return i;
            }
        }
        return -1;
    }
}
