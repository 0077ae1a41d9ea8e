/*
 * Callback pair: a parsed JSON object, or a Volley error.
 */
package app.velranor.endpoint;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface JsonResponseListener {
    void onResponse(JSONObject response);
    void onErrorResponse(VolleyError error);
}
