/*
 * Runs the PLUS smart-lock charging screen against a stub backend with a signed-in user, and
 * checks both the screen and the backend's stored records. Before each test the backend starts and
 * a fresh random user signs in; after each test the backend stops. The open helper builds the
 * screen's intent from a fixed list of three points and a car location, so each test chooses a
 * point and whether the car is at the station or far from it. Tests click the start and stop
 * buttons, poll view or backend state with TestBackend.waitUntil, and then read point and bill
 * records by key.
 */
package com.velranor.velranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.squareup.picasso.PicassoProvider;
import com.velranor.stub.BackendServer;
import com.velranor.velranor.activity.SearchChargeInfoFullCardActivity;
import com.velranor.velranor.activity.SmithPlusActivity;
import com.velranor.velranor.view.LockNotNearbyDialog;
import com.velranor.velranor.view.OcppFailDialog;
import com.velranor.velranor.view.OcppStartDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import app.charging.model.ChargePoint2;
import app.parking.json.WidgetUtils;

/** PLUS smart-lock charging, started as the station card starts it, against the backend's PLUS points. */
@RunWith(RobolectricTestRunner.class)
public class PlusTest {

    /**
     * Station coordinates. They are always passed as the destination, and tests that stand at the
     * station also pass them as the car location; the card test reuses them for the station card's
     * intent.
     */
    static final double[] STATION = {25.0478, 121.5170};
    /**
     * A car position away from STATION, used to trigger the not-nearby checks.
     */
    private static final double[] FAR_AWAY = {22.6273, 120.3014};

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private String email;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        // What the device does from Picasso's manifest entry (the build's manifest is not merged with the libraries').
        Robolectric.setupContentProvider(PicassoProvider.class, "com.velranor.velranor.com.squareup.picasso");
        // Every test gets a new user, so backend records found by this email cannot belong to an
        // earlier test.
        email = signIn();
    }

    @After
    public void tearDown() {
        TestBackend.stop(backend);
    }

    @Test
    public void anOcppStartOnAFreePointPutsItInUseWithLiveInfo() throws Exception {
        SmithPlusActivity activity = open("plus-3", STATION);
        activity.findViewById(R.id.btn_plus_start).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof OcppStartDialog);

        // The start completes asynchronously, so the test polls until the info text reports
        // charging instead of asserting at once.
        TestBackend.waitUntil(() -> text(activity, R.id.plus_using_info).contains("Charging"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.plus_using_layout).getVisibility());
        assertTrue(text(activity, R.id.plus_using_position).startsWith("A03 · Floor B1"));
        assertTrue(text(activity, R.id.plus_using_info).contains("400 V · 125 A"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        JSONObject point = backend.record("plus_points", "pocID", "plus-3");
        // Status 2 goes with the point being held by this user's email. The other tests read
        // status 1 before a start and after a lock-up.
        assertEquals(2, point.getInt("status"));
        assertEquals(email, point.getString("user_email"));
    }

    @Test
    public void aSecondStartOnTheSamePointIsRefused() throws Exception {
        open("plus-3", STATION).findViewById(R.id.btn_plus_start).performClick();
        TestBackend.waitUntil(() -> backend.record("plus_points", "user_email", email) != null);

        // A second sign-in makes a different user current. The next screen therefore acts as
        // someone else while the point still belongs to the first email.
        signIn();
        SmithPlusActivity second = open("plus-3", STATION);
        second.findViewById(R.id.btn_plus_start).performClick();
        TestBackend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof OcppFailDialog);
        assertEquals(View.VISIBLE, second.findViewById(R.id.plus_choose_layout).getVisibility());
        // The refused start leaves the point's owner unchanged.
        assertEquals(email, backend.record("plus_points", "pocID", "plus-3").getString("user_email"));
    }

    @Test
    public void lockingUpGivesTheBillAtThePointsRatesAndTheCardThenRefusesPlus() throws Exception {
        SmithPlusActivity activity = open("plus-1", STATION);
        activity.findViewById(R.id.btn_plus_start).performClick();
        TestBackend.waitUntil(() -> activity.findViewById(R.id.plus_using_layout).getVisibility() == View.VISIBLE);
        assertTrue(WidgetUtils.hasPlusUsingTime(app));
        JSONObject point = backend.record("plus_points", "pocID", "plus-1");
        // The bill ID is read while charging so the bill record can be found after the stop.
        String billId = point.getString("billID");
        // 90 minutes at 0.5 per minute plus a service fee of 10.
        point.put("startTime", gmt(System.currentTimeMillis() - 90 * 60000L - 5000));

        activity.findViewById(R.id.btn_plus_stop).performClick();
        TestBackend.waitUntil(() -> activity.findViewById(R.id.plus_bill_layout).getVisibility() == View.VISIBLE);
        assertTrue(text(activity, R.id.plus_bill_info).contains("Time: 90 min"));
        // 90 minutes × 0.5 = 45, plus the fee of 10, gives the Total: $55 checked here and the
        // bill's totalPrice of 55.
        assertTrue(text(activity, R.id.plus_bill_info).endsWith("Total: $55"));
        JSONObject bill = backend.record("bills", "billID", billId);
        assertEquals("55", bill.getString("totalPrice"));
        assertEquals("1", bill.getString("paymentCompleted"));
        assertEquals(email, bill.getString("user_email"));
        // After lock-up the point's status is back to 1.
        assertEquals(1, backend.record("plus_points", "pocID", "plus-1").getInt("status"));

        activity.findViewById(R.id.btn_plus_feedback_nice).performClick();
        TestBackend.waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("plus_feedback_nice", false));
        // The bill is not fetched again. This check relies on record returning the backend's
        // stored object, as the earlier startTime write does too.
        assertEquals("1", bill.getString("commentType"));

        // The card, without the wallet having been opened, refuses PLUS until the bill is paid.
        assertFalse(WidgetUtils.hasPlusUsingTime(app));
        // The unpaid flag turns on asynchronously, so it is awaited before the card is built. The
        // card's PLUS button then shows the unpaid-bill alert and starts no activity.
        TestBackend.waitUntil(() -> WidgetUtils.hasUnpaidBill(app));
        SearchChargeInfoFullCardActivity card = Robolectric.buildActivity(SearchChargeInfoFullCardActivity.class,
                StationCardTest.cardIntent("2048", "VelraNor PLUS Garage", STATION[0], STATION[1])).setup().get();
        TestBackend.waitUntil(() -> card.findViewById(R.id.btn_start_to_use_plus).getVisibility() == View.VISIBLE);
        card.findViewById(R.id.btn_start_to_use_plus).performClick();
        assertNull(shadowOf(card).getNextStartedActivityForResult());
        assertEquals(app.getString(R.string.payment_record_bill_not_pay_alert_content),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void farFromTheStationAnOcppStartAndALockUpShowTheNotNearbyDialog() throws Exception {
        SmithPlusActivity activity = open("plus-3", FAR_AWAY);
        activity.findViewById(R.id.btn_plus_start).performClick();
        // Far from the station, the start shows the not-nearby dialog with the start-charging
        // message, and the point's status stays 1.
        assertNotNearby(activity.getString(R.string.plus_start_charging_gps_error));
        assertEquals(1, backend.record("plus_points", "pocID", "plus-3").getInt("status"));

        // Unlocking is not bound to the place; locking up is.
        SmithPlusActivity lock = open("plus-1", FAR_AWAY);
        lock.findViewById(R.id.btn_plus_start).performClick();
        TestBackend.waitUntil(() -> lock.findViewById(R.id.plus_using_layout).getVisibility() == View.VISIBLE);
        lock.findViewById(R.id.btn_plus_stop).performClick();
        // The stop from far away shows the lock-up message, and the point keeps this user's email.
        assertNotNearby(lock.getString(R.string.plus_lock_up_gps_error));
        assertEquals(email, backend.record("plus_points", "pocID", "plus-1").getString("user_email"));
    }

    /**
     * Passes only when the newest dialog is a showing LockNotNearbyDialog whose hint text equals
     * the given message.
     */
    private static void assertNotNearby(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LockNotNearbyDialog && dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(R.id.plus_gps_error_hint)).getText().toString());
    }

    /** The intent of the station card's openPlusActivity(pocId), the car at the given place. */
    static SmithPlusActivity open(String pocId, double[] car) {
        // Tests use plus-1 for the lock flow and plus-3 for the OCPP start. The Gson JSON of this
        // list becomes plus_poc_list, and plus_poc_id selects which point the screen opens.
        List<ChargePoint2> points = Arrays.asList(
                new ChargePoint2("plus-1", "L-101", "-1", 2, 32, "AC", "A01", "B1", 1, "4", "Wallbox", "Pulsar", "0", "0", "0.5", "0", "0", "7"),
                new ChargePoint2("plus-2", "L-102", "OCPP-102", 7, 32, "AC", "A02", "B1", 1, "4", "台達電", "AC Mini", "0", "1", "0", "8", "0", "7"),
                new ChargePoint2("plus-3", "-1", "OCPP-103", 13, 125, "DC", "A03", "B1", 1, "4", "eTreego", "DC 50", "0", "1", "0", "12", "0", "50"));
        // Only car_location varies between tests; destination_location is always STATION.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmithPlusActivity.class).putExtra("plus_poc_list", new Gson().toJson(points))
                .putExtra("plus_poc_id", pocId).putExtra("plus_name", "VelraNor PLUS Garage").putExtra("loc_id", "2048")
                .putExtra("plus_limited_time", "4").putExtra("country_code", "TW").putExtra("device_token", "token-1")
                .putExtra("car_location", car).putExtra("destination_location", STATION);
        // setup() runs the activity through create, start and resume, so the screen is ready for
        // clicks when it is returned.
        return Robolectric.buildActivity(SmithPlusActivity.class, intent).setup().get();
    }

    private static String signIn() {
        // A random UUID in the address gives every call a new account.
        String email = UUID.randomUUID() + "@velranor.example";
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        return email;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Formats a time as "yyyy-MM-dd HH:mm:ss" in GMT, the form written into the point's startTime.
     */
    private static String gmt(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(time));
    }
}
