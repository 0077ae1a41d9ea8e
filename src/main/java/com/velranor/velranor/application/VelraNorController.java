/*
 * Holds the app's single Volley RequestQueue inside the Application subclass and exposes it
 * through a static instance set in onCreate. Each send method first cancels queued requests under
 * the same tag, then builds a JSON request and enqueues it under that tag. The callbacks either
 * forward to a JsonResponseListener or only log. The queue is built on first use, and when the
 * velranor.backend system property is set, every URL is rewritten to point at that backend.
 */
package com.velranor.velranor.application;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.velranor.endpoint.JsonObjectRequest;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import app.velranor.endpoint.JsonResponseListener;
import app.parking.json.Logger;

import java.util.Map;

import org.json.JSONObject;

public class VelraNorController extends Application {

    private static final String TAG = VelraNorController.class.getSimpleName();

    public static final String BACKEND_SETTING = "velranor.backend";

    /**
     * Set in onCreate and static so that services can reach the queue without holding a Context;
     * it is null until onCreate has run.
     */
    private static VelraNorController instance;

    private RequestQueue requestQueue;

    /**
     * A null or empty tag falls back to the class name, which is also what cancelRequests targets
     * when it gets none, so untagged requests cancel one another.
     */
    private <T> void addRequest(Request<T> request, String tag) {
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }

    /**
     * Does nothing before the queue exists, so cancelling never creates a queue.
     */
    private void cancelRequests(String request) {
        if (requestQueue != null) {
            requestQueue.cancelAll(TextUtils.isEmpty(request) ? TAG : request);
        }
    }

    public static synchronized VelraNorController getInstance() {
        return instance;
    }

    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The setting "velranor.backend" (a system property, e.g. http://127.0.0.1:8080) sends every
            // request's scheme and host there; unset, requests go where their URLs say.
            final String backend = System.getProperty(BACKEND_SETTING);
            requestQueue = TextUtils.isEmpty(backend) ? Volley.newRequestQueue(getApplicationContext())
                    : Volley.newRequestQueue(getApplicationContext(),
                    new HurlStack(url -> backend + url.replaceFirst("^[a-z]+://[^/]+", "")));
        }
        return requestQueue;
    }

    /**
     * Cancelling by tag first means only the latest request per tag delivers its callbacks. A null
     * response is logged but still passed to the listener.
     */
    public void sendJsonRequest(final Context context, final String url, final Map<String, String> params, final String tag, final JsonResponseListener listener) {

        // this will cancelled pending request for the TAG
        cancelRequests(tag);

        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    Logger.verbose(TAG, "No Response:" + tag);
                }
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        });
        // add request to the queue
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                3 /* maxNumRetries */, 1.0f /* backoffMultiplier */));
        // With DefaultRetryPolicy, each retry adds the current timeout times the multiplier, so
        // 1.0 doubles it and the up to four attempts get 10, 20, 40 and 80 seconds.
        addRequest(jsonObjectRequest, tag);
    }

    /**
     * Works like sendJsonRequest but overrides getHeaders with the caller's map, and keeps
     * Volley's default retry policy.
     */
    public void sendJsonRequestWithHeaders(final Context context, final String url, final Map<String, String> params,
                                           final Map<String, String> headers, final String tag, final JsonResponseListener listener) {

        // this will cancelled pending request for the TAG
        cancelRequests(tag);

        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    Logger.verbose(TAG, "No Response:" + tag);
                }
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                // The caller's map is returned as it is, replacing Volley's default empty headers.
                return headers;
            }

        };

        // add request to the queue
        addRequest(jsonObjectRequest, tag);
    }

    /**
     * A fire-and-forget variant with no listener: errors are only printed and logged, and Volley's
     * default retry policy applies.
     */
    public void sendJsonRequestIgnoringResponse(final Context context, final String url, final Map<String, String> params, final String tag) {

        // this will cancelled pending request for the TAG
        cancelRequests(tag);

        Request<JSONObject> jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    Logger.verbose(TAG, "No Response:" + tag);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Logger.verbose(TAG, "Error : " + error.toString() + " Tag:" + tag);
            }
        });

        // add request to the queue
        addRequest(jsonObjectRequest, tag);
    }

    public void sendGetRequestWithHeaders(final Context context, final String url,
                                          final Map<String, String> headers, final String tag, final JsonResponseListener listener) {

        // this will cancelled pending request for the TAG
        cancelRequests(tag);

        // Volley's stock JsonObjectRequest, given a null body, sends a GET; headers are supplied
        // the same way as in sendJsonRequestWithHeaders.
        Request<JSONObject> jsonObjectRequest = new com.android.volley.toolbox.JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response == null) {
                    Logger.verbose(TAG, "No Response:" + tag);
                }
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }

        };

        // add request to the queue
        addRequest(jsonObjectRequest, tag);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any activity or service of the app is created, so their calls to
        // getInstance find it set.
        instance = this;
    }
}
