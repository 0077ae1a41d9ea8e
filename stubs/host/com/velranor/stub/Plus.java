// Backend replacement (see BackendServer): PLUS smart-lock charging. The charge points are the data list
// "plus_points"; a session lowers a point's parking lock and/or starts its OCPP charger, and ending it writes a bill
// to the data list "bills" (unpaid: payment is a billing service). The locks and chargers are machines that the PLUS
// server commands: here each point only keeps their state (lockState, chargerStatus) and, while in use, the session
// (user_email, billID, startTime); a running charger meters its rated kW. Parking photos are files of stubs/plus served under /plus/.
package com.velranor.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class Plus {

    private static final Path PHOTOS = Path.of("stubs", "plus");

    private final BackendServer backend;
    private int lastBillId = 1000;

    private Plus(BackendServer backend) {
        this.backend = backend;
    }

    static Plus register(BackendServer backend) {
        Plus plus = new Plus(backend);
        backend.register("PLUSUnlock", params -> plus.start(params, false));
        backend.register("StartEVPlus", params -> plus.start(params, true));
        backend.register("PLUSLock", params -> plus.stop(params, false));
        backend.register("StopEVPlus", params -> plus.stop(params, true));
        backend.register("CheckUsingPLUS", plus::using);
        backend.register("GetPLUSRealTimeInfo", plus::realTimeInfo);
        backend.register("GetPLUSParkingLot", params -> {
            JSONArray photos = new JSONArray();
            JSONArray all = backend.data.getJSONArray("plus_parking_photos");
            for (int i = 0; i < all.length(); i++) {
                JSONObject photo = all.getJSONObject(i);
                if (photo.getString("locID").equals(params.get("LOCID"))) {
                    photos.put(new JSONObject().put("imageURL", backend.url() + "/plus/" + photo.getString("file")));
                }
            }
            return BackendServer.status("OK").put("Data", photos);
        });
        backend.register("AddPLUSComment", params -> {
            JSONObject bill = backend.find("bills", "billID", params.get("billID"));
            if (bill == null || !bill.getString("user_email").equals(params.get("userEmail"))) {
                return BackendServer.status("Failed");
            }
            bill.put("commentType", params.getOrDefault("commentType", ""));
            return BackendServer.status("OK");
        });
        backend.serveFiles("/plus/", PHOTOS);
        return plus;
    }

    /** Takes a free point for the user: lowers its lock (unlock) or starts its OCPP charger (StartEVPlus). */
    private JSONObject start(Map<String, String> params, boolean ocpp) throws Exception {
        String email = params.get("userEmail");
        JSONObject point = backend.find("plus_points", "pocID", params.get("POCID"));
        if (email == null || email.isEmpty() || point == null || session(email) != null) {
            return BackendServer.status("Failed");
        }
        boolean hasLock = has(point, "lockID");
        boolean hasCharger = has(point, "OCPPID");
        int status = point.getInt("status");
        if ((status != 1 && status != 7) || (ocpp ? !hasCharger : !hasLock)) {
            return BackendServer.status("Failed : the charge point is in use or has no such device");
        }
        String billId = String.valueOf(++lastBillId);
        point.put("status", 2).put("user_email", email).put("billID", billId).put("startTime", gmt(new Date()))
                .put("deviceToken", params.getOrDefault("deviceToken", ""));
        if (hasLock) {
            point.put("lockState", "down");
        }
        if (hasCharger) {
            point.put("chargerStatus", "Charging");
        }
        return BackendServer.status("OK").put("Data", new JSONObject().put("StartTime", point.getString("startTime"))
                .put("HasLock", hasLock ? "1" : "0").put("LockNum", point.getString("lockID")).put("billID", billId));
    }

    /** Ends the user's session: raises the lock (PLUSLock) or stops the charger (StopEVPlus), and writes the bill. */
    private JSONObject stop(Map<String, String> params, boolean ocpp) throws Exception {
        String email = params.get("userEmail");
        JSONObject point = session(email);
        if (point == null || (ocpp ? !has(point, "OCPPID") : !has(point, "lockID"))) {
            return BackendServer.status("Failed");
        }
        JSONObject usage = usage(point, new Date());
        String billId = point.getString("billID");
        String startTime = point.getString("startTime");
        point.put("status", 1).put("lockState", "up").put("chargerStatus", "Available");
        point.remove("user_email");
        point.remove("billID");
        point.remove("startTime");
        if (!backend.data.has("bills")) {
            backend.data.put("bills", new JSONArray());
        }
        backend.data.getJSONArray("bills").put(new JSONObject().put("id", billId).put("billID", billId)
                .put("user_email", email).put("LOCName", point.getString("name"))
                .put("POCPosition", point.getString("position")).put("LockNum", point.getString("lockID"))
                .put("connectorType", point.getString("connector_type1")).put("ChargerkW", point.getString("kW1"))
                .put("chargeType", point.getString("chargeType")).put("pricePerMin", point.getString("pricePerMin"))
                .put("pricePerkW", point.getString("pricePerkW")).put("startTime", startTime)
                .put("endTime", usage.getString("endTime")).put("usingTime", usage.getString("usingTime"))
                .put("usingPowerkW", usage.getString("usingPowerkW")).put("discount", point.getString("discount"))
                .put("totalPrice", usage.getString("totalPrice")).put("paymentCompleted", "1")
                .put("paymentMsg", "Not paid yet").put("card_info_type", "").put("card_info_last_four", "")
                .put("chargeServiceFee", point.getString("chargeServiceFee")).put("overTimeFee", "0")
                .put("invoiceType", "0").put("electricType", point.getString("electric_type1"))
                .put("chargingNetwork", "VelraNor PLUS"));
        return BackendServer.status("OK").put("Data", new JSONObject().put("chargeType", point.getString("chargeType"))
                .put("pricePerMin", point.getString("pricePerMin")).put("pricePerkW", point.getString("pricePerkW"))
                .put("usingTime", usage.getString("usingTime")).put("usingPowerkW", usage.getString("usingPowerkW"))
                .put("discount", point.getString("discount")).put("totalPrice", usage.getString("totalPrice"))
                .put("chargeServiceFee", point.getString("chargeServiceFee")));
    }

    /** The user's session in use; isUsingPLUS "0" means in use, "1" none (as the app's parsers read it). */
    private JSONObject using(Map<String, String> params) throws Exception {
        JSONObject point = session(params.get("userEmail"));
        if (point == null) {
            return BackendServer.status("OK").put("isUsingPLUS", "1");
        }
        return BackendServer.status("OK").put("isUsingPLUS", "0").put("Data", new JSONObject()
                .put("locID", point.getString("locID")).put("pocID", point.getString("pocID"))
                .put("lockID", point.getString("lockID")).put("OCPPID", point.getString("OCPPID"))
                .put("deviceID", point.getString("lockID")).put("usingTimestamp", point.getString("startTime"))
                .put("floor", point.getString("floor")).put("position", point.getString("position"))
                .put("latitude", point.getString("latitude")).put("longitude", point.getString("longitude"))
                .put("connector_type", point.getString("connector_type1"))
                .put("limitedTimeHours", point.getString("limitedTimeHours")).put("name", point.getString("name"))
                .put("billID", point.getString("billID")));
    }

    private JSONObject realTimeInfo(Map<String, String> params) throws Exception {
        JSONObject point = session(params.get("userEmail"));
        if (point == null) {
            return BackendServer.status("NoData");
        }
        Date now = new Date();
        JSONObject usage = usage(point, now);
        boolean charging = "Charging".equals(point.optString("chargerStatus"));
        return BackendServer.status("OK").put("Data", new JSONObject()
                .put("ChargerStatus", point.optString("chargerStatus", ""))
                .put("nowVoltage", charging ? point.getString("power_voltage1") : "0")
                .put("nowCurrent", charging ? point.getString("power_amps1") : "0")
                .put("nowUsingPower", usage.getString("usingPowerkW")).put("totalPrice", usage.getString("totalPrice"))
                .put("chargeType", point.getString("chargeType")).put("pricePerMin", point.getString("pricePerMin"))
                .put("pricePerkW", point.getString("pricePerkW")).put("updatedAt", gmt(now)));
    }

    /**
     * The session's use until the given time: whole minutes, the energy that the charger (if any) metered at its
     * rated kW, and the price from the point's rates: chargeType "0" per minute, "1" per kWh, any other free; plus
     * the service fee, less the discount, never below 0, rounded to whole units.
     */
    static JSONObject usage(JSONObject point, Date end) throws Exception {
        long minutes = Math.max(0, (end.getTime() - parseGmt(point.getString("startTime"))) / 60000);
        double kWh = has(point, "OCPPID") ? Double.parseDouble(point.getString("kW1")) * minutes / 60.0 : 0;
        kWh = Math.round(kWh * 100) / 100.0;
        double price = 0;
        if ("0".equals(point.getString("chargeType"))) {
            price = Double.parseDouble(point.getString("pricePerMin")) * minutes;
        } else if ("1".equals(point.getString("chargeType"))) {
            price = Double.parseDouble(point.getString("pricePerkW")) * kWh;
        }
        price += Double.parseDouble(point.getString("chargeServiceFee")) - Double.parseDouble(point.getString("discount"));
        return new JSONObject().put("usingTime", String.valueOf(minutes)).put("usingPowerkW", String.valueOf(kWh))
                .put("totalPrice", String.valueOf(Math.max(0, Math.round(price)))).put("endTime", gmt(end));
    }

    /** The point that the user has in use (it holds the session: user_email, billID, startTime), or null. */
    private JSONObject session(String email) {
        return email == null || email.isEmpty() ? null : backend.find("plus_points", "user_email", email);
    }

    /** A lock or charger id that is there: not empty and not "-1", as the app reads them. */
    private static boolean has(JSONObject point, String field) {
        String id = point.optString(field, "");
        return !id.isEmpty() && !"-1".equals(id);
    }

    static String gmt(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    private static long parseGmt(String date) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.parse(date).getTime();
    }
}
