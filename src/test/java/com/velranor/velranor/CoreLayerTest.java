/*
 * Exercises the app's lower layer against a backend started fresh for each test: event tracking,
 * JSON requests sent through the VelraNorController singleton, cancelling by tag, the error path,
 * and DataProtector encryption. The network tests share one pattern. A request goes out with a
 * Listener that stores whichever callback arrives in a field, and TestBackend.waitUntil then waits
 * for that field to be set. Robolectric supplies the application context that every call receives.
 */
package com.velranor.velranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.VolleyError;
import com.velranor.stub.AndroidKeyStoreStandIn;
import com.velranor.stub.BackendServer;
import com.velranor.velranor.application.VelraNorController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import app.charging.model.UserProfile;
import app.parking.json.EventTracker;
import app.parking.json.JsonUtils;
import app.security.DataProtector;
import app.velranor.endpoint.JsonResponseListener;
import app.velranor.endpoint.VelraNorEndpoint;

@RunWith(RobolectricTestRunner.class)
public class CoreLayerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // A new backend per test keeps events and records from one test out of the next test's
        // assertions.
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop(backend);
    }

    @Test
    public void trackedEventsReachTheBackend() throws Exception {
        EventTracker.track(context, "open_map", "driver@velranor.example", "", "token-1");
        EventTracker.trackWithValues(context, "search", "Taipei", null, "3", "", "JP", "");
        // Both events are recorded, but the order in which they arrive is not fixed, so the lines
        // below pick the open_map event by its key rather than by its index.
        TestBackend.waitUntil(() -> backend.events().size() == 2);

        Map<String, String> first = backend.events().get(0).get("eventKey").equals("open_map")
                ? backend.events().get(0) : backend.events().get(1);
        assertEquals("driver@velranor.example", first.get("userEmail"));
        // The country TW is not among the arguments of the first call, so the expectation is that
        // a country gets filled in for it.
        assertEquals("TW", first.get("userCountry"));
        assertEquals("token-1", first.get("deviceToken"));
        Map<String, String> second = first == backend.events().get(0) ? backend.events().get(1) : backend.events().get(0);
        assertEquals("Taipei", second.get("eventValue1"));
        // A null value leaves its key out of the recorded event rather than sending it empty;
        // likewise no userEmail key is recorded for this call.
        assertFalse(second.containsKey("eventValue2"));
        assertEquals("3", second.get("eventValue3"));
        assertFalse(second.containsKey("userEmail"));
        assertEquals("JP", second.get("userCountry"));
    }

    @Test
    public void sendJsonRequestDeliversTheBackendsAnswer() throws Exception {
        Listener listener = new Listener();
        send("driver@velranor.example", "profile-tag", listener);
        TestBackend.waitUntil(() -> listener.response != null);

        // The answer is parsed with the same JsonUtils helper the app uses, so this checks the raw
        // backend JSON end to end.
        UserProfile profile = JsonUtils.getUserInfoByEmailFromJson(listener.response);
        assertEquals("Lin Driver", profile.getName());
        assertEquals("Tesla", profile.getCarBrand());
    }

    @Test
    public void aSecondSendWithTheSameTagCancelsThePendingOne() throws Exception {
        String tag = VelraNorEndpoint.CHARGE_SMITH_GET_USER_INFO_BY_EMAIL_API_URL.getUrl();
        Listener first = new Listener();
        Listener second = new Listener();
        send("driver@velranor.example", tag, first);
        // The second request reuses the first one's tag, and its unknown email makes the backend
        // answer NoData, so the two responses can be told apart.
        send("nobody@velranor.example", tag, second);
        TestBackend.waitUntil(() -> second.response != null);
        // The pause gives the first request's callback time to show up before the assertions that
        // neither of its fields was ever set.
        Thread.sleep(300);
        TestBackend.waitUntil(() -> true);

        assertEquals("NoData", JsonUtils.getStatusFromJson(second.response));
        assertNull(first.response);
        assertNull(first.error);
    }

    @Test
    public void anUnreachableHostReachesOnErrorResponse() throws Exception {
        int closedPort;
        // Binding to port 0 takes a free port, and closing the socket at the end of the try leaves
        // nothing listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The URL passed in send is unchanged, so this test expects the controller to take its
        // host from this property, making the connection to the closed port fail.
        System.setProperty(VelraNorController.BACKEND_SETTING, "http://127.0.0.1:" + closedPort);
        Listener listener = new Listener();
        send("driver@velranor.example", "profile-tag", listener);
        TestBackend.waitUntil(() -> listener.error != null);
        assertNull(listener.response);
    }

    @Test
    public void dataProtectorRoundTripsAndRejectsAChangedCiphertext() {
        // Installed before any DataProtector is built, because the constructor runs against the
        // keystore.
        AndroidKeyStoreStandIn.install();
        DataProtector protector = new DataProtector(context);
        String secret = protector.encrypt("card 4242", 101);
        assertNotEquals("", secret);
        // A second instance decrypts what the first encrypted, so the key outlives the object that
        // created it; the same number 101 is passed on both sides.
        assertEquals("card 4242", new DataProtector(context).decrypt(secret, 101));

        byte[] bytes = Base64.decode(secret, Base64.DEFAULT);
        // Flipping the lowest bit of the last byte changes the ciphertext by one bit; decrypt then
        // returns an empty string instead of throwing.
        bytes[bytes.length - 1] ^= 1;
        assertEquals("", protector.decrypt(Base64.encodeToString(bytes, Base64.DEFAULT), 101));
    }

    /**
     * Every request goes to the same GetUserInfoByEmail URL with one user_email parameter; only
     * the tag and the listener vary between tests.
     */
    private void send(String email, String tag, JsonResponseListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("user_email", email);
        VelraNorController.getInstance().sendJsonRequest(context,
                "https://api.service.example/V2/GetUserInfoByEmail.php", params, tag, listener);
    }

    /**
     * Both fields stay null until a callback runs, so a null pair means neither callback ever ran.
     */
    private static class Listener implements JsonResponseListener {
        JSONObject response;
        VolleyError error;

        @Override
        public void onResponse(JSONObject response) {
            this.response = response;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            this.error = error;
        }
    }
}
