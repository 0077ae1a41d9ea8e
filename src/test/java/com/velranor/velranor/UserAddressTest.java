package com.velranor.velranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.velranor.stub.BackendServer;
import com.velranor.stub.GeocoderStandIn;
import com.velranor.velranor.activity.UserAddressActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.parking.json.WidgetUtils;

/** The saved addresses, started as the profile starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderStandIn.class)
public class UserAddressTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new server per test, so no test sees addresses saved by another.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        // A random e-mail keeps each test's account apart from any other made in the same run.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(UUID.randomUUID() + "@velranor.example", "secret1");
        // Only this address resolves, to latitude 25.033 and longitude 121.565; "Nowhere Lane 0"
        // in the third test is left unknown on purpose.
        GeocoderStandIn.addPlace("7 Xinyi Rd, Taipei", 25.033, 121.565, "TW", "Taiwan");
    }

    @After
    public void tearDown() {
        TestBackend.stop(backend);
    }

    @Test
    public void anAddedAddressIsListedAndPicked() throws Exception {
        // With nothing saved, row 0 shows the add label, and its control opens the edit form once
        // the looper runs the click.
        UserAddressActivity activity = launch();
        assertEquals(app.getString(R.string.profile_add_user_address), rowName(activity, R.id.list_user_address_index, 0));
        row(activity, R.id.list_user_address_index, 0).findViewById(R.id.user_address_control).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.user_address_name_edit)).setText("Home");
        ((EditText) activity.findViewById(R.id.user_address_address_edit)).setText("7 Xinyi Rd, Taipei");
        activity.findViewById(R.id.user_address_edit_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Home", rowName(activity, R.id.list_user_address_index, 0));
        // Leaving the screen reports user_address_update as true, so the caller knows the list
        // changed.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("user_address_update", false));

        // A fresh screen has only the backend to load from, so this row showing "Home" proves the
        // save reached it; the wait idles the looper until the answer arrives.
        UserAddressActivity again = launch();
        TestBackend.waitUntil(() -> "Home".equals(rowName(again, R.id.list_user_address_index, 0)));
        assertEquals("7 Xinyi Rd, Taipei", ((TextView) row(again, R.id.list_user_address_index, 0).findViewById(R.id.user_address_detail)).getText().toString());
        // Tapping a saved row picks it: RESULT_OK with slot "1" and the geocoded latitude "25.033"
        // as a string.
        row(again, R.id.list_user_address_index, 0).findViewById(R.id.user_address_control).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        Intent picked = shadowOf(again).getResultIntent();
        assertEquals("1", picked.getStringExtra("user_address_num"));
        assertEquals("25.033", picked.getStringExtra("user_address_latitude"));
    }

    @Test
    public void aDeletedAddressIsGone() throws Exception {
        // Saved through the app's own request queue before the screen opens; address number 2
        // lands in row index 1.
        Map<String, String> params = new HashMap<>();
        params.putAll(ofUser());
        params.put("addressNumber", "2");
        params.put("name", "Office");
        params.put("address", "1 Songren Rd, Taipei");
        TestBackend.send(app, "AddUserAddress", params);
        UserAddressActivity activity = launch();
        TestBackend.waitUntil(() -> "Office".equals(rowName(activity, R.id.list_user_address_index, 1)));

        // The edit toggle shows the second list, whose row control asks for confirmation in an
        // AlertDialog; the positive button confirms the delete.
        activity.findViewById(R.id.user_address_index_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        row(activity, R.id.list_user_address_edit, 1).findViewById(R.id.user_address_control).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The emptied slot falls back to the add label.
        assertEquals(app.getString(R.string.profile_add_user_address), rowName(activity, R.id.list_user_address_index, 1));
        // A failed lookup counts as not yet, so the poll goes on until the 15-second limit instead
        // of ending on the first error.
        TestBackend.waitUntil(() -> {
            try {
                return TestBackend.send(app, "GetUserAddress", ofUser()).getJSONArray("Data").length() == 0;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void anEmptyNameOrAnUnknownAddressIsNotSaved() throws Exception {
        UserAddressActivity activity = launch();
        // A name of only spaces is refused: the name field shows its hint as the error and the
        // form stays open.
        row(activity, R.id.list_user_address_index, 0).findViewById(R.id.user_address_control).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.user_address_name_edit)).setText("   ");
        ((EditText) activity.findViewById(R.id.user_address_address_edit)).setText("7 Xinyi Rd, Taipei");
        activity.findViewById(R.id.user_address_edit_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.user_address_name_hint),
                ((TextInputLayout) activity.findViewById(R.id.user_address_name_text)).getError().toString());
        assertTrue(activity.findViewById(R.id.user_address_edit_save).isShown());

        // An address that the geocoder doesn't find is not saved either.
        ((EditText) activity.findViewById(R.id.user_address_name_edit)).setText("Gym");
        ((EditText) activity.findViewById(R.id.user_address_address_edit)).setText("Nowhere Lane 0");
        // A geocoder miss shows the not-found notice in a custom toast dialog and keeps the form
        // open; the empty Data array confirms neither attempt was saved.
        activity.findViewById(R.id.user_address_edit_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView notice = ShadowDialog.getLatestDialog().findViewById(R.id.custom_toast_text);
        assertEquals(app.getString(R.string.user_address_not_found), notice.getText().toString());
        assertTrue(activity.findViewById(R.id.user_address_edit_save).isShown());
        assertEquals(0, TestBackend.send(app, "GetUserAddress", ofUser()).getJSONArray("Data").length());
    }

    /**
     * A new map on each call, so callers such as the delete test can add their own fields.
     */
    private static Map<String, String> ofUser() {
        Map<String, String> params = new HashMap<>();
        params.put("user_email", WidgetUtils.currentUserEmail());
        return params;
    }

    /**
     * setup() takes the activity through create, start and resume, as the profile's start would.
     */
    private UserAddressActivity launch() {
        return Robolectric.buildActivity(UserAddressActivity.class, new Intent(app, UserAddressActivity.class)).setup().get();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so only
     * rows already bound can be read.
     */
    private static android.view.View row(Activity activity, int listId, int index) {
        RecyclerView list = activity.findViewById(listId);
        return list.findViewHolderForAdapterPosition(index).itemView;
    }

    private static String rowName(Activity activity, int listId, int index) {
        return ((TextView) row(activity, listId, index).findViewById(R.id.user_address_name)).getText().toString();
    }

}
