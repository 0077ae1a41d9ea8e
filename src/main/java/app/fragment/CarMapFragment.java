/*
 * Shows a dark-styled map with a marker for a car and a marker for the device's last known
 * position, plus a button that switches the camera between framing both points and centring on the
 * car. onActivityCreated starts the MapView, creates the fused location client, asks for the last
 * location with moveWhenLocated set, and then requests the map; onMapReady stores the map and
 * wires the button. The host feeds the car position through updateCarMarker and resets it with
 * clearCarMap, and both do nothing until the map has been stored. carLocation, lastLocation,
 * isCarPathShown and moveWhenLocated are shared between the button listener, the location callback
 * and the public update methods.
 */
package app.fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.parking.json.Logger;
import app.parking.json.WidgetUtils;

import com.velranor.velranor.R;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Map view to show car location
 */

public class CarMapFragment extends Fragment implements OnMapReadyCallback {

    private static final String TAG = "FragmentCarMap";
    /**
     * Fallback camera target for moveToCurrentLocation while no device position has been obtained.
     */
    private LatLng defaultLocation = new LatLng(25.068626, 121.521818);

    private GoogleMap googleMap;

    private MapView mapView;
    private View rootView;
    private ImageView locationButton;
    private Marker carMarker;
    /**
     * Set only by updateCarMarker and nulled by clearCarMap; when it and lastLocation are both
     * non-null, the button toggles views instead of fetching a position.
     */
    private LatLng carLocation;

    private Marker lastLocationMarker;
    /**
     * Written only by the fetchLastLocation callback and never cleared, so it survives clearCarMap
     * and remains the camera target afterwards.
     */
    private LatLng lastLocation;
    /**
     * Toggled by the location button when both positions are known and reset by clearCarMap; true means the last tap
     * framed both points, so the next tap centres on the car alone.
     */
    private boolean isCarPathShown = false;
    /**
     * Set before a fetch when the camera should follow the result; the completion callback
     * consumes it and resets it to false.
     */
    private boolean moveWhenLocated = false;

    /**
     * Assigned in onActivityCreated, which must run before fetchLastLocation is called.
     */
    private FusedLocationProviderClient locationClient;

    /**
     * Frames the device position and the car together; the caller only reaches this when both are
     * non-null. Any exception from building the bounds or animating is logged, and the camera
     * stays where it was.
     */
    private void drawCarPath() {
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(lastLocation);
            builder.include(carLocation);

            LatLngBounds bounds = builder.build();
            // Keeps 150 pixels of padding around the box so neither marker sits on the screen
            // edge, and animates rather than jumping.
            CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, 150);
            googleMap.animateCamera(update);
        } catch (Exception e) {
            Logger.debug(TAG, "[drawCarPath] Error:" + e.getMessage());
        }
    }

    /**
     * Makes no request unless fine location is granted; in that case a pending moveWhenLocated
     * stays true until some later fetch completes.
     */
    private void fetchLastLocation() {
        try {
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationClient.getLastLocation()
                        .addOnCompleteListener(getActivity(), new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(@NonNull Task<Location> task) {
                                if (task.isSuccessful()) {
                                    Location location = task.getResult();
                                    if (location != null) {
                                        lastLocation = new LatLng(location.getLatitude(), location.getLongitude());
                                        updateLastLocationMarker(lastLocation);
                                    } else {
                                        Logger.verbose(TAG, "[getLastLocation] Can not get last location ");
                                    }
                                }
                                // Runs whether or not the task succeeded, so a requested move
                                // still happens: to the previous lastLocation, or to
                                // defaultLocation if no fix was ever received.
                                if (moveWhenLocated) {
                                    moveWhenLocated = false;
                                    moveToCurrentLocation();
                                }
                            }
                        });
            }
        } catch (SecurityException e) {
            Logger.debug(TAG, "[getLastLocation] Error:" + e.getMessage());
        }
    }

    /**
     * Any LOCATION_MODE value other than OFF counts as enabled; a missing setting is treated as
     * disabled.
     */
    private boolean isLocationEnabled() {
        try {
            int locationMode = Settings.Secure.getInt(getContext().getContentResolver(), Settings.Secure.LOCATION_MODE);
            if (locationMode != Settings.Secure.LOCATION_MODE_OFF) {
                return true;
            } else {
                return false;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void moveToCurrentLocation() {
        Logger.verbose(TAG, "[moveToCurrentLocation] :");
        // Example: before the first successful fix, lastLocation is null and the camera goes to
        // defaultLocation.
        LatLng update = lastLocation == null ? defaultLocation : lastLocation;

        moveCameraTo(update);
    }

    private void moveCameraTo(LatLng update) {
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(update);
        // Zoom 18, facing north and untilted; moveCamera jumps without animation, unlike
        // drawCarPath.
        builder.zoom(18);
        builder.bearing(0);
        builder.tilt(0);

        CameraPosition cameraPosition = builder.build();

        // Before onMapReady there is no map, so the move is dropped rather than queued.
        if (googleMap != null) {
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Shows a snackbar whose action opens the system location-source settings screen in a new
     * task.
     */
    private void showLocationSettingsPrompt() {
        // notify user
        WidgetUtils.showSnackbarAction(
                getActivity(),
                getString(R.string.location_explanation),
                getString(R.string.go_to_settings),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        Logger.verbose(TAG, "[onMapReady] success:" + this.googleMap);
        try {
            boolean success = googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.dark));
            if (!success) {
                Logger.verbose(TAG, "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Logger.verbose(TAG, "Can't find style. Error: " + e.toString());
        }

        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The built-in location layer is kept off; the device position is shown by the marker
            // from updateLastLocationMarker instead.
            googleMap.setMyLocationEnabled(false);
        }
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        // With location off, taps only prompt for settings. With both points known, taps
        // alternate: first frame both and show the focus icon, then centre on the car and show the
        // between icon. Otherwise a fresh fix is requested and the camera follows it.
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLocationEnabled()) {
                    Logger.verbose(TAG, "Location not enabled");
                    showLocationSettingsPrompt();
                } else {
                    if (carLocation != null && lastLocation != null) {
                        if (!isCarPathShown) {
                            isCarPathShown = true;
                            drawCarPath();
                            locationButton.setBackgroundResource(R.drawable.btn_car_focuse_normal);
                        } else {
                            isCarPathShown = false;
                            moveCameraTo(carLocation);
                            locationButton.setBackgroundResource(R.drawable.btn_car_between_normal);
                        }
                    } else {
                        moveWhenLocated = true;
                        fetchLastLocation();
                        locationButton.setBackgroundResource(R.drawable.btn_car_between_normal);
                    }
                }
            }
        });
    }

    /**
     * Removes every overlay, including the device marker, and resets the car state and the toggle,
     * but keeps lastLocation, then recentres on it. Before the map is ready the call is ignored
     * entirely.
     */
    public void clearCarMap() {
        if (googleMap == null) {
            Logger.verbose(TAG, "[clearCarMap] Map not ready ");
            return;
        } else {
            googleMap.clear();
            carMarker = null;
            carLocation = null;
            isCarPathShown = false;

            // googleMap.clear already removed this marker, so the handle is dropped; the next
            // updateLastLocationMarker then adds a new one instead of moving a removed one.
            lastLocationMarker = null;
        }
        locationButton.setBackgroundResource(R.drawable.btn_car_between_normal);
        moveToCurrentLocation();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mapView = rootView.findViewById(R.id.car_info_map);
        locationButton = rootView.findViewById(R.id.car_info_location);

        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
            mapView.onResume();
        }

        try {
            // An initialisation failure is only printed; setup continues.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        locationClient = LocationServices.getFusedLocationProviderClient(getActivity());
        // The first fix centres the camera. If it arrives before onMapReady, its marker and camera
        // move are dropped, because googleMap is still null, but lastLocation is still stored.
        moveWhenLocated = true;
        fetchLastLocation();

        if (mapView != null) {
            Logger.verbose(TAG, "[onMapReady] getMapAsync");
            // The map is requested after the location fetch has started, so the two results can
            // arrive in either order.
            mapView.getMapAsync(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_car_map, container, false);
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
        if (mapView != null) {
            mapView.onResume();
        }
    }

    /**
     * Ignores null input and calls made before the map is ready. The first call adds the car
     * marker and centres the camera on it; later calls only move the marker. It also refreshes the
     * device position without moving the camera.
     */
    public void updateCarMarker(LatLng carGeo) {
        if (carGeo == null) {
            Logger.verbose(TAG, "[updateCarMarker] no data");
            return;
        }

        if (googleMap == null) {
            Logger.verbose(TAG, "[updateCarMarker] Map not ready ");
            return;
        }

        // Cleared so that the fetch just below only updates the device marker and does not pull
        // the camera away from the car.
        moveWhenLocated = false;

        fetchLastLocation();

        if (carMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(carGeo)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_car_location));
            carMarker = googleMap.addMarker(markerOptions);
            carLocation = carGeo;
            moveCameraTo(carLocation);
            Logger.verbose(TAG, "[updateCarMarker] New car marker ");
        } else {
            // Compares object identity, so any different LatLng instance replaces the stored one
            // and moves the marker, even if the coordinates are equal.
            if (carLocation != carGeo) {
                carLocation = carGeo;
                carMarker.setPosition(carGeo);
            }
            Logger.verbose(TAG, "[updateCarMarker] Update car marker ");
        }
    }

    /**
     * Adds the device marker on the first call and moves it afterwards; null input and calls
     * before onMapReady are ignored.
     */
    public void updateLastLocationMarker(LatLng lastLocationGeo) {
        if (lastLocationGeo == null) {
            Logger.verbose(TAG, "[updateLastLocationMarker] no data");
            return;
        }

        if (googleMap == null) {
            Logger.verbose(TAG, "[updateLastLocationMarker] Map not ready ");
            return;
        }

        if (lastLocationMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(lastLocationGeo)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.obj_smith_location));
            lastLocationMarker = googleMap.addMarker(markerOptions);
        } else {
            lastLocationMarker.setPosition(lastLocationGeo);
        }
    }
}
