/*
 * Exercises the main screen's search box, tag list and filter dialog on a stub backend, with the
 * main screen opened through MainScreenTest's helpers after standInNeihu. Small helpers read a
 * list's item count, a row's title, and the map behind the search results. Each test acts through
 * the views, polls until results arrive, and then checks result titles, the opened station card's
 * intent, and the map's camera or markers.
 */
package com.velranor.velranor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.velranor.stub.BackendServer;
import com.velranor.velranor.activity.SmithMainActivity;
import com.velranor.velranor.view.LocationFilterDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.charging.model.ChargeStation2;

/** The main screen's search (by name, by tag) and its filter dialog. */
@RunWith(RobolectricTestRunner.class)
public class SearchFilterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private SmithMainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        MainScreenTest.standInNeihu();
        main = MainScreenTest.openMain(new Intent());
    }

    @After
    public void tearDown() {
        TestBackend.stop(backend);
    }

    private static int count(RecyclerView list) {
        // Returning -1 tells a missing list or adapter apart from an empty one, so polls comparing
        // against a count keep waiting until the list exists.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static View row(RecyclerView list, int position) {
        return MainScreenTest.row(list, position);
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.title)).getText().toString();
    }

    private static GoogleMap map(Activity main) {
        // The array holds the map given to the getMapAsync callback. Idling the main looper lets
        // that callback run before returning; if it has not run, null is returned.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) main.findViewById(R.id.search_loc_by_group_map)).getMapAsync(ready -> map[0] = ready);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    @Test
    public void aNameTypedSuggestsDistrictsAndStationsAndAPickedStationIsShownOnTheMapWithItsCard() throws Exception {
        ((EditText) main.findViewById(R.id.main_search_text)).setText("zhongshan");
        RecyclerView results = main.findViewById(R.id.main_search_results);
        // "zhongshan" yields two suggestions: a district first, then a station.
        TestBackend.waitUntil(() -> results.getVisibility() == View.VISIBLE && count(results) == 2);
        assertEquals("Zhongshan District", title(results, 0));
        row(results, 1).performClick();

        // Picking the station starts its card for result with the station in the search_info
        // extra. The result list then hides and the map camera moves to the station's latitude.
        TestBackend.waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        ChargeStation2 opened = (ChargeStation2) shadowOf(main).getNextStartedActivityForResult().intent.getSerializableExtra("search_info");
        assertEquals("Zhongshan Park Charging", opened.getName());
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(25.052, map(main).getCameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void aTagListsTheStationsOfItsGroup() throws Exception {
        RecyclerView tags = main.findViewById(R.id.main_search_tags);
        // Row 1 of the tag list is the hotel tag, and its group holds one station.
        assertEquals(main.getString(R.string.main_hotel), ((TextView) row(tags, 1).findViewById(R.id.tag_name)).getText().toString());
        row(tags, 1).performClick();
        RecyclerView results = main.findViewById(R.id.main_search_results);
        TestBackend.waitUntil(() -> results.getVisibility() == View.VISIBLE);
        assertEquals(1, count(results));
        assertEquals("Neihu Riverside Hotel", title(results, 0));
    }

    @Test
    public void theConnectorFilterHidesStationsWithoutTheChosenConnectorAndKeepsTheLastOneOn() throws Exception {
        main.findViewById(R.id.main_filter_button).performClick();
        LocationFilterDialog dialog = (LocationFilterDialog) ShadowDialog.getLatestDialog();
        ViewPager pages = dialog.findViewById(R.id.loc_filter_tabs_viewpager);
        // The reservation page is the pager's third.
        assertEquals(3, pages.getAdapter().getCount());
        // Idling lets the pager build its pages so the connector list can be found.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView connectors = dialog.findViewById(R.id.loc_filter_connector_list);
        // Only CHAdeMO (the third) stays on; turning it off as well is refused, as the last connector.
        for (int position : new int[]{0, 1, 3, 4, 5, 2}) {
            row(connectors, position).performClick();
        }
        dialog.findViewById(R.id.btn_confirm).performClick();

        // After confirm, one station remains in the list and one marker on the map.
        TestBackend.waitUntil(() -> count(main.findViewById(R.id.list_search_loc_by_group_map_View)) == 1);
        assertEquals("Zhongshan Park Charging", title(main.findViewById(R.id.list_search_loc_by_group_map_View), 0));
        assertEquals(1, map(main).getMarkers().size());
    }
}
