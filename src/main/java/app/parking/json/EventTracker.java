/*
 * Sends analytics events to a dashboard endpoint as key/value parameters. Both methods build the
 * same map: API key, event key, a current timestamp, optional email and device token, a country
 * that defaults to "TW", and a fixed "Android" OS value. trackWithValues adds up to three optional
 * event values. The request goes through the app controller, and its outcome is only passed to
 * Logger.
 */
package app.parking.json;

import android.content.Context;
import android.text.TextUtils;

import app.velranor.endpoint.VelraNorEndpoint;
import app.velranor.endpoint.JsonResponseListener;

import com.velranor.velranor.application.AppPreferences;
import com.velranor.velranor.application.VelraNorController;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EventTracker {


    /**
     * Null or empty email and token are left out of the map rather than sent empty; the country is
     * always sent, since an empty one becomes "TW".
     */
    public static void track(Context context, String eventKey,
                             String userEmail, String country, String deviceToken) {

        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("eventKey", eventKey);
        params.put("eventTimestamp", WidgetUtils.currentDateTime());
        if (!TextUtils.isEmpty(userEmail)) {
            params.put("userEmail", userEmail);
        }
        country = TextUtils.isEmpty(country) ? "TW" : country;
        params.put("userCountry", country);
        if (!TextUtils.isEmpty(deviceToken)) {
            params.put("deviceToken", deviceToken);
        }
        params.put("deviceOS", "Android");

        // The fourth argument is the endpoint URL with the event key appended, separate from the
        // literal URL passed second.
        VelraNorController.getInstance().sendJsonRequest(context,
                "https://dashboard.app-host.example/Event/SetEventTracker.php",
                params,
                VelraNorEndpoint.CHARGE_SMITH_EVENT_TRACKER_URL.getUrl() + eventKey,
                new EventResponseListener());
    }

    /**
     * Each event value is added only when non-empty, so the server receives between zero and three
     * of them.
     */
    public static void trackWithValues(Context context, String eventKey, String eventValue1, String eventValue2, String eventValue3,
                                       String userEmail, String country, String deviceToken) {

        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("eventKey", eventKey);
        if (!TextUtils.isEmpty(eventValue1)) {
            params.put("eventValue1", eventValue1);
        }
        if (!TextUtils.isEmpty(eventValue2)) {
            params.put("eventValue2", eventValue2);
        }
        if (!TextUtils.isEmpty(eventValue3)) {
            params.put("eventValue3", eventValue3);
        }
        params.put("eventTimestamp", WidgetUtils.currentDateTime());
        if (!TextUtils.isEmpty(userEmail)) {
            params.put("userEmail", userEmail);
        }
        country = TextUtils.isEmpty(country) ? "TW" : country;
        params.put("userCountry", country);
        if (!TextUtils.isEmpty(deviceToken)) {
            params.put("deviceToken", deviceToken);
        }
        params.put("deviceOS", "Android");

        // String concatenation turns a null eventValue1 into the text "null" in this appended key,
        // even though the map omits it.
        VelraNorController.getInstance().sendJsonRequest(context,
                "https://dashboard.app-host.example/Event/SetEventTracker.php",
                params,
                VelraNorEndpoint.CHARGE_SMITH_EVENT_TRACKER_URL.getUrl() + eventKey + eventValue1,
                new EventResponseListener());

    }

    /**
     * Both callbacks only log; failures are neither retried nor reported to the caller.
     */
    private static class EventResponseListener implements JsonResponseListener {
        @Override
        public void onResponse(JSONObject response) {
            Logger.verbose("EventTrackerUtils", "[SentEventResponse] status:" + JsonUtils.getStatusFromJson(response));
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.verbose("EventTrackerUtils", "[SentEventResponse] Failed");
        }
    }
}
