/*
 * Opens the EV Journey records screen with no check-ins, posts two check-ins through the
 * controller in the way the station card sends them, then pauses and resumes the screen so it
 * reloads. The screen groups check-ins by month: each row of the outer list holds a nested list of
 * that month's check-ins, which checkIns reaches. Deleting through a row's edit button and its
 * confirmation dialog must update both the nested list and the month counts.
 */
package com.velranor.velranor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.firebase.auth.FirebaseAuth;
import com.velranor.stub.BackendServer;
import com.velranor.velranor.activity.SmithJourneyRecordActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import app.parking.json.WidgetUtils;
import app.velranor.endpoint.JsonResponseListener;

/** The EV Journey records, as the profile opens them, of check-ins that the station card sent. */
@RunWith(RobolectricTestRunner.class)
public class JourneyTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(UUID.randomUUID() + "@velranor.example", "secret1");
    }

    @After
    public void tearDown() {
        TestBackend.stop(backend);
    }

    @Test
    public void checkInsAreListedByMonthAndOneIsDeleted() throws Exception {
        ActivityController<SmithJourneyRecordActivity> controller = Robolectric.buildActivity(SmithJourneyRecordActivity.class,
                new Intent(app, SmithJourneyRecordActivity.class)).setup();
        RecyclerView months = controller.get().findViewById(R.id.list_journey_record_loc);
        TestBackend.waitUntil(() -> months.getAdapter() != null);
        // A new user starts with no months at all, not with an empty month.
        assertEquals(0, months.getAdapter().getItemCount());

        checkIn("1024");
        checkIn("2048");
        // The check-ins were added after setup, so only a pause and resume makes the screen load
        // them again.
        controller.pause().resume();
        TestBackend.waitUntil(() -> months.getAdapter().getItemCount() == 1 && checkIns(months) != null
                && checkIns(months).getChildCount() == 2);
        View month = months.getChildAt(0);
        // The month label is compared in GMT with an unpadded month, for example "year/3" for
        // March, so the screen is expected to format it the same way.
        SimpleDateFormat gmt = new SimpleDateFormat("yyyy/M", Locale.US);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        assertEquals(gmt.format(new Date()), text(month, R.id.journey_record_loc_year));
        assertEquals("2 this month · 2 in all", text(month, R.id.journey_record_loc_user_data));

        checkIns(months).getChildAt(0).findViewById(R.id.btn_edit_more).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the delete, both the "this month" and the "in all" counts drop from 2 to 1.
        TestBackend.waitUntil(() -> months.getChildCount() == 1
                && "1 this month · 1 in all".equals(text(months.getChildAt(0), R.id.journey_record_loc_user_data)));
        assertEquals(1, checkIns(months).getAdapter().getItemCount());
    }

    private static RecyclerView checkIns(RecyclerView months) {
        // Returns null while no month row exists, so the wait conditions can test for null before
        // reading children.
        return months.getChildCount() == 0 ? null : months.getChildAt(0).findViewById(R.id.list_journey_record_loc_by_month);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The check-in that the station card sends when its quick report opens. */
    private void checkIn(String locId) throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("APIKey", "YOUR_API_KEY");
        // The check-in is filed under the email WidgetUtils reports for the current user; the
        // records screen is expected to list it for that user.
        data.put("userEmail", WidgetUtils.currentUserEmail());
        data.put("LOCID", locId);
        data.put("countryCode", "TW");
        boolean[] done = new boolean[1];
        com.velranor.velranor.application.VelraNorController.getInstance().sendJsonRequest(app,
                "https://service.plugfinder.example/V2/AddEVJourney.php", data, "AddEVJourney" + locId, new JsonResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // An error never sets done, so the wait below ends only when a response
                        // arrives.
                        done[0] = true;
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        TestBackend.waitUntil(() -> done[0]);
    }
}
