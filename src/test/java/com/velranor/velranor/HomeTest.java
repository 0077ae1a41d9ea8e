/*
 * Opens the main screen through MainScreenTest.openMain, with a fresh backend, a newly created
 * Firebase user and MainScreenTest.standInNeihu applied before each test, and checks its home
 * block against what the backend serves and stores. Steps shared with other screens reuse their
 * tests' helpers: LoginTest links a car at sign-up and LocCommentTest picks a gallery photo. row
 * forces a measure and layout pass so view holders exist without a real window, and idle advances
 * the main looper by 50 ms. Submitted stations are read back from the backend's new_locs list.
 */
package com.velranor.velranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;
import com.velranor.stub.BackendServer;
import com.velranor.velranor.activity.SmithMainActivity;
import com.velranor.velranor.view.AnimationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.UUID;

/** The main screen's home block: banners and events, the car tab, reporting a new station. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(UUID.randomUUID() + "@velranor.example", "secret1");
        MainScreenTest.standInNeihu();
    }

    @After
    public void tearDown() {
        // Each setUp creates and signs in a new user, so signing out here keeps the next test from
        // starting with this one.
        FirebaseAuth.getInstance().signOut();
        TestBackend.stop(backend);
    }

    private SmithMainActivity openMain() throws Exception {
        return MainScreenTest.openMain(new Intent());
    }

    private static View row(RecyclerView list, int position) {
        // Measures the list exactly 1080 wide and at most 1000 tall, then lays it out so holders
        // get bound; a position outside that area still has no holder, and the itemView lookup
        // then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void theBannersAndEventsShowOnTheMainScreen() throws Exception {
        SmithMainActivity main = openMain();
        RecyclerView banners = main.findViewById(R.id.main_banner);
        RecyclerView events = main.findViewById(R.id.main_events);
        // The adapters are set only once the data has arrived, so a non-null adapter marks the end
        // of loading.
        TestBackend.waitUntil(() -> banners.getAdapter() != null && events.getAdapter() != null);
        assertEquals(2, banners.getAdapter().getItemCount());
        // The bitmap banner shows once its picture arrives, the Lottie one once its animation is read.
        TestBackend.waitUntil(() -> {
            idle();
            return row(banners, 0).findViewById(R.id.item_bitmap).getVisibility() == View.VISIBLE
                    && ((ImageView) row(banners, 0).findViewById(R.id.item_bitmap)).getDrawable() != null
                    && ((AnimationView) row(banners, 1).findViewById(R.id.item_lottie)).getComposition() != null;
        });
        // The animated banner keeps its bitmap view hidden; only the picture banner shows it.
        assertEquals(View.GONE, row(banners, 1).findViewById(R.id.item_bitmap).getVisibility());
        RecyclerView dots = main.findViewById(R.id.main_banner_indicator);
        // The indicator shows one dot per banner.
        assertEquals(2, dots.getAdapter().getItemCount());

        // Newest first; a tap opens the post.
        assertEquals(2, events.getAdapter().getItemCount());
        assertEquals("Free charging weekend at Neihu", ((TextView) row(events, 0).findViewById(R.id.title)).getText().toString());
        // Events are listed newest first, so row 1 is the older event, whose page the tap opens.
        row(events, 1).performClick();
        assertEquals("https://www.velranor.example/events/freeway", shadowOf(main).getNextStartedActivity().getStringExtra("web_url"));
        // A tap on the picture banner opens its event page.
        row(banners, 0).performClick();
        assertEquals("https://www.velranor.example/events/night", shadowOf(main).getNextStartedActivity().getStringExtra("web_url"));
    }

    @Test
    public void aTeslaLinkedAtSignUpShowsOnTheCarTabWithItsRange() throws Exception {
        String email = UUID.randomUUID() + "@velranor.example";
        LoginTest.signUpWithALinkedTesla(backend, email);
        // The backend's user record counts linked cars in carBindingNum, and the screen is opened
        // only once that count reads "1".
        TestBackend.waitUntil(() -> "1".equals(backend.user(email).optString("carBindingNum")));
        SmithMainActivity main = openMain();

        main.findViewById(R.id.main_tab_car).performClick();
        TestBackend.waitUntil(() -> ((TextView) main.findViewById(R.id.main_car_range)).getText().length() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_car).getVisibility());
        // The car tab replaces the home feed rather than showing beside it.
        assertEquals(View.GONE, main.findViewById(R.id.main_home_feed).getVisibility());
        // 100 miles of range is 161 km.
        assertEquals("Blue: range 161 km", ((TextView) main.findViewById(R.id.main_car_range)).getText().toString());
        // A one-element array lets the map callback's lambda hand the map out.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) main.findViewById(R.id.car_info_map)).getMapAsync(ready -> map[0] = ready);
        // The car and, from the device's last location, the user.
        TestBackend.waitUntil(() -> map[0] != null && map[0].getMarkers().size() == 2);
        Marker car = map[0].getMarkers().get(0);
        assertEquals(R.drawable.icon_car_location, car.getIcon().resourceId);
        assertEquals(25.0330, car.getPosition().latitude, 1e-9);
        // The camera starts centred on the car, not on the user.
        assertEquals(25.0330, map[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(25.0785, map[0].getMarkers().get(1).getPosition().latitude, 1e-9);

        // The location button frames the car and the user.
        main.findViewById(R.id.car_info_location).performClick();
        // The framing centres between the two markers: (25.0330 + 25.0785) / 2 = 25.05575.
        assertEquals((25.0330 + 25.0785) / 2, map[0].getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void aNewStationIsReportedInTwoStepsWithAPhotoAndStored() throws Exception {
        SmithMainActivity main = openMain();
        main.findViewById(R.id.main_report_station).performClick();
        ((EditText) main.findViewById(R.id.find_charge_station_name)).setText("  Dazhi Library  ");
        row(main.findViewById(R.id.find_charge_station_floor_recycler_view), 1).performClick();
        ((EditText) main.findViewById(R.id.find_charge_station_other_floor)).setText("B3");
        ((EditText) main.findViewById(R.id.find_charge_station_other_floor)).setText("");
        // A photo in the second slot, from the gallery, cropped as the comment page's are.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        row(main.findViewById(R.id.find_charge_station_upload_picture_recycler_view), 1).performClick();
        LocCommentTest.pickFromGallery(main);
        idle();
        // The first next moves to the second step; the second next, after the charge points,
        // submits.
        main.findViewById(R.id.main_report_next).performClick();

        // Step 2: two charge points, the first with a CCS1 and a J1772 connector.
        ((EditText) row(main.findViewById(R.id.find_new_loc_poc), 0).findViewById(R.id.poc_position)).setText("A01");
        RecyclerView connectors = row(main.findViewById(R.id.find_new_loc_poc), 0).findViewById(R.id.poc_connector);
        row(connectors, 1).performClick();
        row(connectors, 5).performClick();
        // Adds a second charge point row, which row 1 then reaches.
        main.findViewById(R.id.find_charge_station_position_add).performClick();
        ((EditText) row(main.findViewById(R.id.find_new_loc_poc), 1).findViewById(R.id.poc_position)).setText("A02");
        ((EditText) main.findViewById(R.id.find_charge_station_feedback)).setText("Behind the library");
        main.findViewById(R.id.main_report_next).performClick();

        TestBackend.waitUntil(() -> backend.list("new_locs").length() == 1);
        JSONObject station = backend.list("new_locs").getJSONObject(0);
        assertEquals("Dazhi Library", station.getString("name"));
        assertEquals("B2", station.getString("floor"));
        assertEquals(25.0785, station.getDouble("latitude"), 1e-9);
        assertEquals("Behind the library", station.getString("feedback"));
        JSONArray points = station.getJSONArray("points");
        assertEquals(2, points.length());
        assertEquals("A01", points.getJSONObject(0).getString("position"));
        // The two selected connectors are stored as one string joined by '#'.
        assertEquals("13#2", points.getJSONObject(0).getString("connectors"));
        assertEquals("A02", points.getJSONObject(1).getString("position"));
        String photo = station.getJSONArray("images").getString(0);
        // The photo is uploaded to the backend's storage under NewLOC_Images, and the address is
        // served back with status 200.
        assertTrue(photo.startsWith(backend.url() + "/storage/NewLOC_Images/"));
        assertEquals(200, ((HttpURLConnection) new URL(photo).openConnection()).getResponseCode());
        // After a submit succeeds the screen returns to the home feed.
        TestBackend.waitUntil(() -> main.findViewById(R.id.main_home_feed).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aStationWithoutANameIsRefusedAndTheFormStays() throws Exception {
        SmithMainActivity main = openMain();
        main.findViewById(R.id.main_report_station).performClick();
        // With no name, the second next shows a dialog instead of submitting: nothing is stored
        // and the form stays open.
        main.findViewById(R.id.main_report_next).performClick();
        main.findViewById(R.id.main_report_next).performClick();
        TestBackend.waitUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        assertEquals(0, backend.list("new_locs").length());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_report).getVisibility());
        assertNotNull(main.findViewById(R.id.find_new_loc_poc));
    }
}
