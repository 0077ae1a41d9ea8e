package com.velranor.velranor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.content.Context;

import com.android.volley.VolleyError;
import com.squareup.picasso.PicassoProvider;
import com.velranor.stub.BackendServer;
import com.velranor.velranor.application.AppPreferences;
import com.velranor.velranor.application.VelraNorController;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.velranor.endpoint.JsonResponseListener;

/** Starts the backend replacement for a test and points the app's setting at it. */
public final class TestBackend {

    private TestBackend() {
    }

    public static BackendServer start() throws Exception {
        BackendServer backend = BackendServer.start(0);
        System.setProperty(VelraNorController.BACKEND_SETTING, backend.url());
        // What the device does at start and Robolectric leaves out: install the manifest's content providers.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.velranor.velranor.com.squareup.picasso");
        return backend;
    }

    public static void stop(BackendServer backend) {
        System.clearProperty(VelraNorController.BACKEND_SETTING);
        backend.stop();
    }

    /** Posts form fields (name, value, ...) to an endpoint as another device would, and returns the answer. */
    public static JSONObject post(BackendServer backend, String endpoint, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + "/V2/" + endpoint + ".php").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Sends a request through the app's own queue, as its screens do, and returns the answer. */
    public static JSONObject send(Context context, String endpoint, Map<String, String> params) throws Exception {
        params.put("APIKey", AppPreferences.getApiKey());
        JSONObject[] answer = new JSONObject[1];
        VelraNorController.getInstance().sendJsonRequest(context, "https://service.plugfinder.example/V2/" + endpoint + ".php",
                params, endpoint + System.nanoTime(), new JsonResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        answer[0] = response;
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        waitUntil(() -> answer[0] != null);
        return answer[0];
    }

    /** Runs the main looper until the condition holds, as the device would while answers arrive. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
