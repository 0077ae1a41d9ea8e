/*
 * Shows charging stations as markers on a Google map alongside a horizontal list of the same
 * stations, and keeps the two in sync. Markers are keyed by station id in markerMap, so
 * refreshMarkers adds only markers for ids it has not seen. Tapping a marker enlarges its icon,
 * moves the camera and scrolls the list to it, and tapping the same highlighted marker again opens
 * the station detail in the activity. Swiping the list routes through onMarkerClick with
 * cameraFollow cleared, so a swipe highlights a station without opening it. Markers appear only
 * once onMapReady has stored the map, because refreshMarkers skips while googleMap is null.
 */
package app.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;
import com.velranor.velranor.activity.SmithMainActivity;
import com.velranor.velranor.view.CircularRecycleLayoutManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.adapter.SearchLocMapAdapter;
import app.charging.model.ChargeStation2;
import app.parking.json.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class SearchMapFragment extends Fragment
        implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
    /**
     * The station whose marker currently has the big icon; together with selectedMarker it decides
     * whether a click is a repeat click.
     */
    private ChargeStation2 clickedStation;
    private ChargeStation2 selectedStation;
    /**
     * List position of the highlighted station, handed to showStationDetail along with the list.
     */
    private int selectedIndex;
    /**
     * One marker per station id; entries are never removed, so a station keeps its first marker
     * even if the list is replaced.
     */
    private HashMap<String, Marker> markerMap = new HashMap<>();
    private MapView mapView;
    private GoogleMap googleMap;

    private Marker selectedMarker;
    private Marker firstMarker;

    private RecyclerView recyclerView;
    private SearchLocMapAdapter adapter;
    private com.velranor.velranor.view.CircularRecycleLayoutManager layoutManager;
    /**
     * True after a marker tap and false after a list swipe; onMarkerClick opens the detail only on
     * a repeat click while this is true.
     */
    private boolean cameraFollow = true;
    private boolean skipInitialMove = false;

    private List<ChargeStation2> stations;
    private String searchKeyword;
    private String filterTag;

    private View rootView;

    public SearchMapFragment() {
    }

    @SuppressLint("ValidFragment")
    private SearchMapFragment(List<ChargeStation2> stations, String searchKeyword, String filterTag) {
        this.stations = stations;
        this.searchKeyword = searchKeyword;
        this.filterTag = filterTag;
    }

    /**
     * The list is kept by reference, so addStations appends to the caller's list.
     */
    public static SearchMapFragment newInstance(List<ChargeStation2> stations, String searchKeyword, String filterTag) {
        return new SearchMapFragment(stations, searchKeyword, filterTag);
    }

    /**
     * A null position is logged and ignored. The camera moves only once googleMap is set, and
     * isAnimation chooses animateCamera over moveCamera.
     */
    private void moveCameraTo(LatLng latLng, boolean isAnimation) {
        if (latLng == null) {
            Logger.verbose("FragmentSearchMapView", "[refreshMapPosition] Position no data");
            return;
        }

        // The camera always goes to zoom 15.5, facing north with no tilt, whatever the current
        // view.
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(latLng);
        builder.zoom(15.5f);
        builder.bearing(0f);
        builder.tilt(0f);

        if (googleMap != null) {
            if (isAnimation) {
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
            } else {
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map reference is stored first, so moveCameraTo and refreshMarkers work from here on.
        this.googleMap = googleMap;
        Logger.verbose("FragmentSearchMapView", "[onMapReady] success:" + this.googleMap);

        try {
            // A style that fails to parse, or a missing style resource, is only logged, and the
            // map keeps its default look.
            boolean success = googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.smith));
            if (!success) {
                Logger.verbose("FragmentSearchMapView", "Style parsing failed.");
            }
        } catch (Resources.NotFoundException nfe) {
            Logger.verbose("FragmentSearchMapView", "Can't find style. Error: " + nfe.toString());
        }

        // setMyLocationEnabled(true) is called only when coarse location permission is granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.googleMap.setMyLocationEnabled(true);
        }
        // The built-in location button, compass and map toolbar are hidden whatever the permission
        // state.
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.getUiSettings().setCompassEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);

        this.googleMap.setOnMarkerClickListener(this);
        // Markers requested before the map was ready were skipped, so they are added here.
        refreshMarkers();
    }

    /**
     * Merges by id. If stations holds ids A and B and adds holds B and C, only C is appended. The
     * merge runs only when the current list already has entries, but the adapter refresh and
     * marker pass run for any non-empty adds.
     */
    public void addStations(List<ChargeStation2> adds) {
        if (adds != null && !adds.isEmpty()) {
            if (stations != null && !stations.isEmpty()) {
                boolean update = false;
                for (ChargeStation2 add : adds) {
                    update = true;
                    for (ChargeStation2 station : stations) {
                        if (add.getId().equals(station.getId())) {
                            update = false;
                        }
                    }
                    if (update) {
                        stations.add(add);
                    }
                }
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            refreshMarkers();
        }
    }

    /**
     * Replaces the list and hands it to the adapter. A null list is ignored. Old markers stay on
     * the map, and only ids not yet in markerMap get new ones.
     */
    public void setStations(List<ChargeStation2> stations) {
        if (stations != null) {
            this.stations = stations;
            if (adapter != null) {
                adapter.setPois(stations);
            }
            refreshMarkers();
        }
    }

    /**
     * Walks the list in order and creates a small-icon marker for each non-null station whose id
     * has no marker yet. Calling it again with an unchanged list adds nothing.
     */
    public void refreshMarkers() {
        if (googleMap != null && stations != null && !stations.isEmpty()) {
            for (int i = 0; i < stations.size(); i++) {
                ChargeStation2 station = stations.get(i);
                if (station == null) continue;
                String id = station.getId();
                Marker markerModel = markerMap.get(id);
                if (markerModel == null) {
                    Marker marker = googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(station.getLatitude(), station.getLongitude()))
                            .title(station.getName())
                            .icon(createSmallMarkerIcon(station, filterTag)));
                    markerMap.put(id, marker);
                    // Only when the first station's marker is created in this pass does the camera
                    // jump there, without animation, and mark it as the selected station. A later
                    // refresh that adds only other ids leaves the camera where it is.
                    if (i == 0) {
                        moveCameraTo(marker.getPosition(), false);
                        firstMarker = marker;
                        selectedStation = station;
                        cameraFollow = true;
                    }
                }
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Views are found in rootView, so onCreateView must have run first.
        mapView = rootView.findViewById(R.id.search_loc_by_group_map);
        recyclerView = rootView.findViewById(R.id.list_search_loc_by_group_map_View);

        if (mapView != null) {
            // The MapView must receive these lifecycle calls from the fragment; onResume, onPause,
            // onLowMemory and onDestroy forward the rest.
            mapView.onCreate(savedInstanceState);
            mapView.onResume();
        }

        try {
            // Errors from map initialization are printed and the map request still goes ahead.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mapView != null) {
            Logger.verbose("FragmentSearchMapView", "[onMapReady] getMapAsync");
            mapView.getMapAsync(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_loc_by_group_map_view, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupRecyclerView();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    /**
     * Always animates to the tapped marker. Example: tap X while nothing is highlighted, and X
     * gets the big icon and the list scrolls to it. Tap X again and the station detail opens. Tap
     * Y instead, and X returns to its small icon before Y is highlighted.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker == null) {
            Logger.verbose("FragmentSearchMapView", "[onMarkerClick] marker is null");
            return false;
        }

        moveCameraTo(marker.getPosition(), true);

        if (clickedStation != null) {
            if (marker.equals(selectedMarker)) {
                // After a list swipe cameraFollow is false, so reaching the highlighted marker
                // that way does not open the detail; the flag is set back to true below.
                if (cameraFollow) {
                    // A second click on the highlighted marker opens the station
                    SmithMainActivity activity = getActivity() instanceof SmithMainActivity ? (SmithMainActivity) getActivity() : null;
                    if (activity != null) {
                        activity.showStationDetail(clickedStation, selectedIndex, stations);
                    }
                    return true;
                }
            } else {
                if (selectedMarker != null) {
                    selectedMarker.setIcon(createSmallMarkerIcon(clickedStation, filterTag));
                    selectedMarker = null;
                }
            }
            cameraFollow = true;
        }

        // Only markers found in markerMap go on to change the selection; any other marker only
        // moves the camera.
        String markerKey = getKeyForMarker(markerMap, marker);
        if (markerKey != null) {
            if (stations != null && !stations.isEmpty()) {
                int clickPosition = 0;
                // Matches by title against station name, not by id, so if two stations share a
                // name the later one wins. If no name matches, the list scrolls to position 0 and
                // the highlight is not changed.
                for (int i = 0; i < stations.size(); i++) {
                    ChargeStation2 station = stations.get(i);
                    if (station == null) continue;
                    if (marker.getTitle().equals(station.getName())) {
                        selectedIndex = i;
                        clickPosition = i;
                        marker.setIcon(createBigMarkerIcon(station, filterTag));
                        selectedMarker = marker;
                        clickedStation = station;
                        cameraFollow = true;
                    }
                }
                recyclerView.smoothScrollToPosition(clickPosition);
            }
        }
        return true;
    }

    /**
     * Linear reverse lookup that returns the first id whose marker equals value, or null when none
     * does.
     */
    private String getKeyForMarker(HashMap<String, Marker> map, Marker value) {
        try {
            for (String str : map.keySet()) {
                if (Objects.equals(map.get(str), value)) {
                    return str;
                }
            }
        } catch (Exception e) {
            Logger.verbose("FragmentSearchMapView", "[getStringKeyFromValue] Exception:" + e.toString());
        }
        return null;
    }

    /**
     * Chooses the large icon in this order: mall, hotel, supercharger, stations whose connectors
     * are all Tesla, then by speed level. DC_HIGH, DC_LOW and AC_HIGH have their own icons, and
     * any other level uses the plain AC icon.
     */
    private BitmapDescriptor createBigMarkerIcon(ChargeStation2 station, String filterTag) {
        ChargeStation2.PoiCategory poiType = station.getPoiType();
        int resId = 0;
        switch (poiType) {
            case MALL:
                resId = R.drawable.icon_main_department_b;
                break;
            case HOTEL:
                resId = R.drawable.icon_main_hotel_b;
                break;
            default:
                ChargeStation2.SpeedLevel speedLevel = station.getLocSpeedType();
                if (ChargeStation2.PoiCategory.SUPERCHARGER.equals(poiType)) {
                    resId = R.drawable.icon_main_super_tesla_b;
                } else if (station.getIsHasAllTeslaConnector()) {
                    resId = R.drawable.icon_main_tesla_b;
                } else {
                    switch (speedLevel) {
                        case DC_HIGH: resId = R.drawable.icon_main_dc_plus_b; break;
                        case DC_LOW: resId = R.drawable.icon_main_dc_b; break;
                        case AC_HIGH: resId = R.drawable.icon_main_ac_plus_b; break;
                        default: resId = R.drawable.icon_main_ac_b; break;
                    }
                }
        }
        return BitmapDescriptorFactory.fromResource(resId);
    }

    /**
     * Uses the same choice order as createBigMarkerIcon but returns the small variant used for
     * markers that are not highlighted.
     */
    private BitmapDescriptor createSmallMarkerIcon(ChargeStation2 station, String filterTag) {
        ChargeStation2.PoiCategory poiType = station.getPoiType();
        int resId = 0;
        switch (poiType) {
            case MALL:
                resId = R.drawable.icon_main_department_s;
                break;
            case HOTEL:
                resId = R.drawable.icon_main_hotel_s;
                break;
            default:
                ChargeStation2.SpeedLevel speedLevel = station.getLocSpeedType();
                if (ChargeStation2.PoiCategory.SUPERCHARGER.equals(poiType)) {
                    resId = R.drawable.icon_main_super_tesla_s;
                } else if (station.getIsHasAllTeslaConnector()) {
                    resId = R.drawable.icon_main_tesla_s;
                } else {
                    switch (speedLevel) {
                        case DC_HIGH: resId = R.drawable.icon_main_dc_plus_s; break;
                        case DC_LOW: resId = R.drawable.icon_main_dc_s; break;
                        case AC_HIGH: resId = R.drawable.icon_main_ac_plus_s; break;
                        default: resId = R.drawable.icon_main_ac_s; break;
                    }
                }
        }
        return BitmapDescriptorFactory.fromResource(resId);
    }

    /**
     * Runs on every resume, but the null checks make sure the layout manager and adapter are each
     * created and attached only once. recyclerView must already be set by onActivityCreated.
     */
    private void setupRecyclerView() {
        if (layoutManager == null) {
            layoutManager = new CircularRecycleLayoutManager(LinearLayoutManager.HORIZONTAL);
            layoutManager.attachToRecyclerView(recyclerView, LinearLayoutManager.HORIZONTAL);
            layoutManager.setCircular(false);
            // A swipe records the position and clears cameraFollow, then reuses onMarkerClick
            // through the station's marker. A station without a marker yet only updates
            // selectedIndex.
            layoutManager.setOnItemSelectedListener(new com.velranor.velranor.view.CircularRecycleLayoutManager.OnItemSelectedListener() {
                @Override
                public void onItemSelected(RecyclerView recyclerView, View view, int position) {
                    selectedIndex = position;
                    cameraFollow = false;
                    if (stations != null && !stations.isEmpty() && position < stations.size()) {
                        ChargeStation2 selected = stations.get(position);
                        String key = selected.getId();
                        Marker marker = markerMap.get(key);
                        if (marker != null) onMarkerClick(marker);
                    }
                }
            });
        }

        if (adapter == null) {
            adapter = new SearchLocMapAdapter(getContext(), stations, searchKeyword);
            recyclerView.setAdapter(adapter);
            // Item clicks open the detail directly, while favorite and login actions go to the
            // activity; each is dropped when the activity is not a SmithMainActivity.
            adapter.setListener(new SearchLocMapAdapter.OnPoiActionListener() {
                @Override
                public void onItemClick(ChargeStation2 station, int position, List<ChargeStation2> list) {
                    selectedIndex = position;
                    recyclerView.smoothScrollToPosition(position);
                    SmithMainActivity activity = getActivity() instanceof SmithMainActivity ? (SmithMainActivity) getActivity() : null;
                    if (activity != null) {
                        activity.showStationDetail(station, position, list);
                    }
                }

                @Override
                public void onFavoriteToggled(ChargeStation2 station, boolean isFav, List<ChargeStation2> list) {
                    SmithMainActivity activity = getActivity() instanceof SmithMainActivity ? (SmithMainActivity) getActivity() : null;
                    if (activity != null) {
                        activity.updateFavoriteStation(station, isFav, list);
                    }
                }

                @Override
                public void onLoginRequired() {
                    SmithMainActivity activity = getActivity() instanceof SmithMainActivity ? (SmithMainActivity) getActivity() : null;
                    if (activity != null) {
                        activity.requestLogin();
                    }
                }
            });
        }
    }
}
