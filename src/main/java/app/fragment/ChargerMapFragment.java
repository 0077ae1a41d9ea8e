/*
 * Shows a styled map with a centre marker, an entrance marker and a circle around the centre. Each
 * overlay is created on its first update call and moved on later calls, and updates made before
 * onMapReady are dropped. Only a change of the centre marker moves the camera. onDestroyView
 * releases the MapView and drops the map and all overlay handles, so after the view is rebuilt the
 * next updates add fresh overlays to the new map.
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

import app.parking.json.Logger;

import com.velranor.velranor.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class ChargerMapFragment extends Fragment implements OnMapReadyCallback {

    private static final String TAG = "FragmentChargerMap";

    private GoogleMap googleMap;

    private MapView mapView;
    private View rootView;

    private Marker entranceMarker;
    private Marker centerMarker;
    private Circle centerCircle;
    /**
     * Holds the LatLng instance last given to updateCenterMarker, so later calls can tell whether
     * they received a different instance.
     */
    private LatLng centerPosition;

    public static ChargerMapFragment newInstance() {
        return new ChargerMapFragment();
    }

    /**
     * Centres at zoom 15.5, facing north and untilted, without animation. A null target is logged
     * and ignored, and the move is dropped while there is no map.
     */
    private void moveCameraToCenter(LatLng update) {
        if (update == null) {
            Logger.verbose(TAG, "[refreshMapPosition] Position no data");
            return;
        }

        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(update);
        builder.zoom(15.5f);
        builder.bearing(0);
        builder.tilt(0);

        CameraPosition cameraPosition = builder.build();

        if (googleMap != null) {
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        Logger.verbose(TAG, "[onMapReady] success:" + this.googleMap);
        try {
            boolean success = googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.smith));
            if (!success) {
                Logger.verbose(TAG, "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Logger.verbose(TAG, "Can't find style. Error: " + e.toString());
        }

        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.getUiSettings().setIndoorLevelPickerEnabled(false);
    }

    /**
     * Adds a circle with a 250 metre radius on the first call; later calls only move its centre,
     * so the radius, colours and stroke width are fixed when it is created.
     */
    public void updateCenterCircle(LatLng geo) {
        if (geo == null) {
            Logger.verbose(TAG, "[updateChargerCenterCircle] no data");
            return;
        }

        if (googleMap == null) {
            Logger.verbose(TAG, "[updateChargerCenterCircle] Map not ready ");
            return;
        }
        if (centerCircle == null) {
            CircleOptions options = new CircleOptions()
                    .center(geo)
                    .radius(250)
                    .strokeColor(-6831154)
                    .fillColor(1083566847)
                    .strokeWidth(5);
            centerCircle = googleMap.addCircle(options);
            Logger.verbose(TAG, "[updateChargerCenterCircle] New ");
        } else {
            centerCircle.setCenter(geo);
            Logger.verbose(TAG, "[updateChargerCenterCircle] Update ");
        }
    }

    /**
     * The first call adds the marker and centres the camera on it. Later calls move the marker and
     * camera only when a different LatLng instance is passed; passing the same instance again
     * changes nothing.
     */
    public void updateCenterMarker(LatLng geo) {
        if (geo == null) {
            Logger.verbose(TAG, "[updateChargerCenterMarker] no data");
            return;
        }

        if (googleMap == null) {
            Logger.verbose(TAG, "[updateChargerCenterMarker] Map not ready ");
            return;
        }

        if (centerMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(geo)
                    .zIndex(0)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_main_spot_s));

            // zIndex 0 keeps the centre marker drawn beneath the entrance marker, which uses
            // zIndex 1, where the two overlap.
            centerMarker = googleMap.addMarker(markerOptions);
            centerPosition = geo;
            moveCameraToCenter(geo);
            Logger.verbose(TAG, "[updateChargerCenterMarker] New ");
        } else {
            if (centerPosition != geo) {
                centerPosition = geo;
                centerMarker.setPosition(geo);

                moveCameraToCenter(geo);
            }
            Logger.verbose(TAG, "[updateChargerCenterMarker] Update ");
        }
    }

    /**
     * Creates the entrance marker or moves it; unlike the centre marker, it never moves the
     * camera.
     */
    public void updateEntranceMarker(LatLng geo) {
        if (geo == null) {
            Logger.verbose(TAG, "[updateChargerEntranceMarker] no data");
            return;
        }

        if (googleMap == null) {
            Logger.verbose(TAG, "[updateChargerEntranceMarker] Map not ready ");
            return;
        }

        if (entranceMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(geo)
                    .zIndex(1)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_card_entrance));

            entranceMarker = googleMap.addMarker(markerOptions);
            Logger.verbose(TAG, "[updateChargerEntranceMarker] New ");
        } else {
            entranceMarker.setPosition(geo);
            Logger.verbose(TAG, "[updateChargerEntranceMarker] Update ");
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mapView = rootView.findViewById(R.id.charger_map);

        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
            mapView.onResume();
        }

        try {
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mapView != null) {
            Logger.verbose(TAG, "[onMapReady] getMapAsync");
            mapView.getMapAsync(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_charger_map, container, false);
        return rootView;
    }

    /**
     * mapView is nulled after it is destroyed, so the onDestroy that follows skips a second
     * destroy. The overlay handles are dropped because they belong to the map that was just
     * released.
     */
    @Override
    public void onDestroyView() {
        if (mapView != null) {
            mapView.onDestroy();
            mapView = null;
        }
        googleMap = null;
        entranceMarker = null;
        centerMarker = null;
        centerCircle = null;
        centerPosition = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Still forwards destruction if onDestroyView did not already release the view.
        if (mapView != null) {
            mapView.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwarded after super; onPause below forwards before super and onResume after it.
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
        if (mapView != null) {
            mapView.onResume();
        }
    }
}
