// Backend replacement (see BackendServer): EV Journey check-ins. AddEVJourney (sent by the station card) stores one in
// the data list "journeys" with the user's e-mail and the station's name, DC and PLUS marks and icon, read from the
// data list "stations" by locID when it holds that station ("0" marks DC and PLUS, as the app reads them); GetEVJourneyListWithoutRank hands a user's check-ins back a
// year a page (newest year first), by month; DeleteEVJourney removes one of the user's own.
package com.velranor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;

final class Journeys {

    private Journeys() {
    }

    static void register(BackendServer backend) {
        backend.register("AddEVJourney", params -> {
            String email = params.getOrDefault("userEmail", "");
            String locId = params.getOrDefault("LOCID", "");
            if (email.isEmpty() || locId.isEmpty()) {
                return BackendServer.status("Failed");
            }
            JSONObject station = backend.find("stations", "locID", locId);
            if (station == null) {
                station = new JSONObject();
            }
            SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            JSONArray journeys = list(backend);
            int lastId = 0;
            for (int i = 0; i < journeys.length(); i++) {
                lastId = Math.max(lastId, Integer.parseInt(journeys.getJSONObject(i).getString("id")));
            }
            journeys.put(new JSONObject().put("id", String.valueOf(lastId + 1)).put("user_email", email)
                    .put("LOCID", locId).put("countryCode", params.getOrDefault("countryCode", ""))
                    .put("name", station.optString("name")).put("isDC", "1".equals(station.optString("hasDC")) ? "0" : "1")
                    .put("isPLUS", "1".equals(station.optString("hasLock")) || "1".equals(station.optString("hasOCPP")) ? "0" : "1")
                    .put("ImgURL_Android", station.optString("ImgURL_Android"))
                    .put("checkInTimestamp", gmt.format(new Date())));
            return BackendServer.status("OK");
        });
        backend.register("GetEVJourneyListWithoutRank", params -> {
            List<JSONObject> own = own(backend, params.getOrDefault("userEmail", ""));
            TreeSet<String> years = new TreeSet<>();
            for (JSONObject journey : own) {
                years.add(journey.getString("checkInTimestamp").substring(0, 4));
            }
            List<String> newestYearFirst = new ArrayList<>(years.descendingSet());
            int page;
            try {
                page = Integer.parseInt(params.getOrDefault("resultPageNum", "1"));
            } catch (NumberFormatException e) {
                return BackendServer.status("Failed");
            }
            if (page < 1 || page > newestYearFirst.size()) {
                return BackendServer.status("NoData");
            }
            String year = newestYearFirst.get(page - 1);
            JSONObject months = new JSONObject();
            for (int month = 1; month <= 12; month++) {
                String prefix = String.format(Locale.US, "%s-%02d", year, month);
                JSONObject records = new JSONObject();
                for (JSONObject journey : own) {
                    if (journey.getString("checkInTimestamp").startsWith(prefix)) {
                        JSONObject record = new JSONObject();
                        for (String field : new String[]{"id", "name", "isDC", "isPLUS", "checkInTimestamp", "ImgURL_Android"}) {
                            record.put(field, journey.optString(field));
                        }
                        records.put(String.valueOf(records.length() + 1), record);
                    }
                }
                if (records.length() > 0) {
                    months.put(String.valueOf(month), new JSONObject().put("thisMonthCount", String.valueOf(records.length()))
                            .put("userCount", String.valueOf(own.size())).put("userRecord", records));
                }
            }
            return BackendServer.status("OK").put("resultPageNum", String.valueOf(page))
                    .put("totalResultPageNum", String.valueOf(newestYearFirst.size())).put("year", year).put("Data", months);
        });
        backend.register("DeleteEVJourney", params -> {
            String email = params.getOrDefault("userEmail", "");
            JSONArray journeys = list(backend);
            for (int i = 0; i < journeys.length(); i++) {
                JSONObject journey = journeys.getJSONObject(i);
                if (journey.getString("id").equals(params.get("journeyID")) && journey.getString("user_email").equals(email)) {
                    journeys.remove(i);
                    return BackendServer.status("OK");
                }
            }
            return BackendServer.status("Failed");
        });
    }

    private static JSONArray list(BackendServer backend) throws JSONException {
        if (backend.data.optJSONArray("journeys") == null) {
            backend.data.put("journeys", new JSONArray());
        }
        return backend.data.getJSONArray("journeys");
    }

    /** The user's check-ins, newest first. */
    private static List<JSONObject> own(BackendServer backend, String email) throws JSONException {
        List<JSONObject> own = new ArrayList<>();
        JSONArray journeys = list(backend);
        for (int i = 0; i < journeys.length(); i++) {
            if (!email.isEmpty() && email.equals(journeys.getJSONObject(i).getString("user_email"))) {
                own.add(journeys.getJSONObject(i));
            }
        }
        own.sort((a, b) -> b.optString("checkInTimestamp").compareTo(a.optString("checkInTimestamp")));
        return own;
    }
}
