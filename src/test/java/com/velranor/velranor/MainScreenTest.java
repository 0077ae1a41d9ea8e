/*
 * Checks the app's start and its main screen with a test backend and a last-known location in
 * Neihu set before each test; afterwards it signs out and stops the backend. openMain marks the
 * tutorial as seen, builds the main activity from a given intent and waits until the station list
 * holds 4 rows. row lays a list out over a large area and returns one row's view, and map gets the
 * GoogleMap by idling the main looper. The tests click rows, markers, tabs and notification
 * intents, read the intents the main screen starts, and feed results back with receiveResult. The
 * static helpers are open to other tests.
 */
package com.velranor.velranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;
import com.velranor.stub.BackendServer;
import com.velranor.velranor.activity.SearchChargeInfoFullCardActivity;
import com.velranor.velranor.activity.SmithLoginActivity;
import com.velranor.velranor.activity.SmithMainActivity;
import com.velranor.velranor.activity.SmithEvTodayActivity;
import com.velranor.velranor.activity.SmithPocDetailActivity;
import com.velranor.velranor.activity.SmithProfileActivity;
import com.velranor.velranor.activity.SplashActivity;
import com.velranor.velranor.activity.TutorialActivity;
import com.velranor.velranor.application.AppPreferences;
import com.velranor.velranor.application.VelraNorNotificationService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.adapter.ChargerGroupAdapter2;
import app.charging.model.ChargeStation2;
import app.charging.model.ChargerGroup;
import app.parking.json.JsonUtils;
import app.parking.json.WidgetUtils;

/** The start: splash, tutorial and the main screen with the stations near the user. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        standInNeihu();
    }

    /** The user stands in Neihu, with the location permission granted. */
    static void standInNeihu() {
        // Sets the last known GPS fix to latitude 25.0785, longitude 121.5745; the card test later
        // finds 25.0785 in the car_location extra.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.0785);
        here.setLongitude(121.5745);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void tearDown() {
        // Signing out keeps a user created in one test from being current in the next.
        FirebaseAuth.getInstance().signOut();
        TestBackend.stop(backend);
    }

    /** The main screen for a user who has seen the tutorial, once its list holds the nearby stations. */
    static SmithMainActivity openMain(Intent intent) throws Exception {
        // The tutorial flag is written straight into the app's preferences file, so the main
        // screen opens on its list; the launcher test shows the tutorial starting when the flag is
        // unset.
        RuntimeEnvironment.getApplication().getSharedPreferences(AppPreferences.getPreferencesName(), Context.MODE_PRIVATE).edit().putBoolean("key_show_tutorial", false).apply();
        SmithMainActivity main = Robolectric.buildActivity(SmithMainActivity.class, intent).setup().get();
        // Waits until the list has four rows, the station count that every test here relies on.
        TestBackend.waitUntil(() -> list(main) != null && list(main).getAdapter() != null && list(main).getAdapter().getItemCount() == 4);
        return main;
    }

    static RecyclerView list(Activity main) {
        return main.findViewById(R.id.list_search_loc_by_group_map_View);
    }

    /** The row at this position, once the list is laid out on a large screen. */
    static View row(RecyclerView list, int position) {
        // Measured unspecified and laid out over 4000 by 4000 so the rows up to the requested
        // position get view holders; the lookup finds none for a row that is not laid out.
        list.measure(0, 0);
        list.layout(0, 0, 4000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static GoogleMap map(Activity main) {
        // One-element array that carries the map out of the callback; idling the main looper lets
        // getMapAsync deliver it, and null is returned if it does not.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) main.findViewById(R.id.search_loc_by_group_map)).getMapAsync(ready -> map[0] = ready);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    @Test
    public void theLauncherLeadsThroughTheTutorialToTheStationsNearestFirst() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1.5 s of main-looper time lets the splash's delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent home = shadowOf(splash).getNextStartedActivity();
        // The splash starts an intent with the home category rather than naming the main class.
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        SmithMainActivity first = Robolectric.buildActivity(SmithMainActivity.class, home).setup().get();
        // With the tutorial flag unset, the first main screen finishes and starts the tutorial.
        assertTrue(first.isFinishing());
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        // Skipping the tutorial starts the main screen again, which this time shows the list.
        tutorial.findViewById(R.id.icon_skip).performClick();
        SmithMainActivity main = Robolectric.buildActivity(SmithMainActivity.class, shadowOf(tutorial).getNextStartedActivity()).setup().get();

        TestBackend.waitUntil(() -> list(main) != null && list(main).getAdapter() != null && list(main).getAdapter().getItemCount() == 4);
        // Row 0 is the nearest station, and the first marker carries the same title.
        assertEquals("Neihu Riverside Hotel", ((TextView) row(list(main), 0).findViewById(R.id.title)).getText().toString());
        assertEquals(4, map(main).getMarkers().size());
        assertEquals("Neihu Riverside Hotel", map(main).getMarkers().get(0).getTitle());
    }

    @Test
    public void aStationOpensItsCardFromTheListOrASecondMarkerTapAndTheCardsResultComesBack() throws Exception {
        SmithMainActivity main = openMain(new Intent());
        // Row 1 opens the card for result, with the row index, the station and the user's location
        // as extras.
        row(list(main), 1).performClick();
        Intent card = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SearchChargeInfoFullCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(1, card.getIntExtra("search_item", -1));
        ChargeStation2 station = (ChargeStation2) card.getSerializableExtra("search_info");
        assertEquals(25.0785, card.getDoubleArrayExtra("car_location")[0], 1e-9);

        // The card's list is taken from its own extra, station 1 is marked as a favourite, and the
        // list is sent back as the card's result.
        List<ChargeStation2> back = (List<ChargeStation2>) card.getSerializableExtra("search_item_list");
        back.get(1).setFavorite(true);
        shadowOf(main).receiveResult(card, Activity.RESULT_OK, new Intent().putExtra("search_item_list", (java.io.Serializable) back));
        ChargeStation2 shown = ((List<ChargeStation2>) card.getSerializableExtra("search_item_list")).get(1);
        assertEquals(station.getId(), shown.getId());
        assertTrue(row(list(main), 1).findViewById(R.id.btn_favorite).getBackground() != null);

        GoogleMap map = map(main);
        // The same marker is tapped twice; the card intent read afterwards must belong to that
        // marker's station.
        map.clickMarker(map.getMarkers().get(2));
        map.clickMarker(map.getMarkers().get(2));
        Intent second = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(map.getMarkers().get(2).getTitle(), ((ChargeStation2) second.getSerializableExtra("search_info")).getName());
    }

    @Test
    public void theListsFavouriteAsksToSignInThenIsKeptForTheUser() throws Exception {
        SmithMainActivity main = openMain(new Intent());
        // While signed out, the favourite button starts the login screen for result instead of
        // saving.
        row(list(main), 0).findViewById(R.id.btn_favorite).performClick();
        assertEquals(SmithLoginActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Creating the account signs a user in, so the second tap saves the favourite.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(UUID.randomUUID() + "@velranor.example", "secret1");
        String email = WidgetUtils.currentUserEmail();
        row(list(main), 0).findViewById(R.id.btn_favorite).performClick();
        TestBackend.waitUntil(() -> {
            // The main looper is idled on each poll so the app's posted save work runs; polling
            // goes on until the user's favourites include station 1003, the first row.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                return TestBackend.post(backend, "GetFavoriteLOCByEmail", "user_email", email).toString().contains("\"1003\"");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void twoNotificationsTapsEachOpenTheirOwnTarget() throws Exception {
        VelraNorNotificationService service = Robolectric.setupService(VelraNorNotificationService.class);
        // Each message posts a notification; the tap intents are collected by title below.
        service.onMessageReceived(new RemoteMessage.Builder("fcm").setData(Map.of("type", "SHARE_POI", "title", "Shared",
                "poiID", "2048", "countrycode", "TW")).build());
        Thread.sleep(5); // a later millisecond: an id of its own
        service.onMessageReceived(new RemoteMessage.Builder("fcm").setData(Map.of("type", "EV_TODAY", "title", "EV Today",
                "url", "https://news.example/post/3")).build());
        Map<String, Intent> taps = new HashMap<>();
        // Each notification's content intent is unwrapped to the intent it would deliver and
        // stored under the notification's title.
        for (Notification shown : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            taps.put(shown.extras.getString(Notification.EXTRA_TITLE), shadowOf(shown.contentIntent).getSavedIntent());
        }
        // The share intent makes the main screen start the card of shared station 2048, which the
        // backend names "VelraNor PLUS Garage".
        SmithMainActivity main = openMain(taps.get("Shared"));
        TestBackend.waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent card = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("VelraNor PLUS Garage", ((ChargeStation2) card.getSerializableExtra("search_info")).getName());
        // The EV Today tap opens the news page for result with the post's URL.
        SmithMainActivity evToday = openMain(taps.get("EV Today"));
        assertEquals("https://news.example/post/3", shadowOf(evToday).getNextStartedActivityForResult().intent.getStringExtra("url"));
    }

    @Test
    public void theCardsChargerGroupsOnTheMainScreenOpenThePointsOfTheStationLastOpened() throws Exception {
        SmithMainActivity main = openMain(new Intent());
        // Opening row 0's card makes station 1003 the last one opened; the card intent is consumed
        // so that the next started intent is the detail page.
        row(list(main), 0).performClick();
        shadowOf(main).getNextStartedActivityForResult();
        // The charger groups of station 1003 come from the backend's detail answer and are shown
        // in a list built here with the main screen as its context.
        JSONObject answer = TestBackend.post(backend, "GetLOCDetail2", "LOCID", "1003", "country_code", "TW");
        List<ChargerGroup> groups = JsonUtils.getLocDetailFromJson(main, answer).getPocDetailInfo();
        RecyclerView list = new RecyclerView(main);
        list.setLayoutManager(new LinearLayoutManager(main));
        list.setAdapter(new ChargerGroupAdapter2(main, groups, "TW"));
        RecyclerView connectors = row(list, 0).findViewById(R.id.list_charger_connector);
        // Tapping the first connector of the first group makes the main screen start the point
        // detail page, carrying station 1003 and connector type 2.
        row(connectors, 0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SmithPocDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1003", detail.getStringExtra("loc_id"));
        assertEquals(2, detail.getIntExtra("connector_type1", 0));
    }

    @Test
    public void theTabsOpenEvTodayAndTheProfileWhoseResultsPickTheProfileOrAnAddressToLookAround() throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(UUID.randomUUID() + "@velranor.example", "secret1");
        // Address 1 lies at 25.0355, 121.5665, away from Neihu, so choosing it loads the stations
        // around that address.
        TestBackend.post(backend, "AddUserAddress", "user_email", WidgetUtils.currentUserEmail(), "addressNumber", "1", "name", "Office",
                "address", "Songgao Rd, Taipei", "latitude", "25.0355", "longitude", "121.5665");
        SmithMainActivity main = openMain(new Intent());
        main.findViewById(R.id.main_tab_ev_today).performClick();
        Intent evToday = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SmithEvTodayActivity.class.getName(), evToday.getComponent().getClassName());
        // An EV Today result with smith_tab_select 2 makes the main screen start the profile.
        shadowOf(main).receiveResult(evToday, Activity.RESULT_OK, new Intent().putExtra("smith_tab_select", 2));
        Intent profile = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(SmithProfileActivity.class.getName(), profile.getComponent().getClassName());

        // Tab 0 with address 1 moves the search to that address, and the first row becomes the
        // station nearest to it.
        shadowOf(main).receiveResult(profile, Activity.RESULT_OK, new Intent().putExtra("smith_tab_select", 0).putExtra("user_address_num", "1"));
        TestBackend.waitUntil(() -> "Xinyi Mall B2 Charging".equals(((TextView) row(list(main), 0).findViewById(R.id.title)).getText().toString()));
        // Tab 1 shows the car view on the main screen.
        shadowOf(main).receiveResult(profile, Activity.RESULT_OK, new Intent().putExtra("smith_tab_select", 1));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_car).getVisibility());
    }

    @Test
    public void notificationsOpenTheEvTodayPostAndTheSystemNews() throws Exception {
        // An EV_TODAY intent opens the post page at once; SYSTEM_NEWS opens the profile with the
        // news id in news_info.
        SmithMainActivity main = openMain(new Intent().putExtra("type", "EV_TODAY").putExtra("url", "https://news.example/post/3"));
        Intent evToday = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("https://news.example/post/3", evToday.getStringExtra("url"));
        SmithMainActivity news = openMain(new Intent().putExtra("type", "SYSTEM_NEWS").putExtra("news_id", "7"));
        Intent profile = shadowOf(news).getNextStartedActivityForResult().intent;
        assertEquals(SmithProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("7", profile.getStringExtra("news_info"));
    }
}
