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
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Map view to show car location
 */

public class CarMapFragment extends Fragment implements com.google.android.gms.maps.e_2 {

    /**
     * Fallback camera target used by moveToCurrentLocation while no device fix has been stored in
     * lastLocation.
     */
    private static final String TAG = "FragmentCarMap";
    private LatLng defaultLocation = new LatLng(25.068626, 121.521818);

    private com.google.android.gms.maps.c_2 googleMap;

    private MapView mapView;
    private View rootView;
    private ImageView locationButton;
    private com.google.android.gms.maps.model.h_2 carMarker;
    private LatLng carLocation;

    private com.google.android.gms.maps.model.h_2 lastLocationMarker;
    private LatLng lastLocation;
    /**
     * Toggled only by the location button when both positions are known; true means the last tap
     * framed both points, so the next tap centres on the car alone.
     */
    private boolean isCarPathShown = false;
    /**
     * One-shot request for the location callback to move the camera. It is set by
     * onActivityCreated and by a button tap without both positions, and cleared by updateCarMarker
     * so a car refresh does not pull the camera to the device.
     */
    private boolean moveWhenLocated = false;

    private com.google.android.gms.location.b_2 locationClient;

    /**
     * Frames the camera on bounds built from lastLocation and carLocation. Both must be non-null;
     * the only caller checks that first. Any exception is only logged, and the button state still
     * flips.
     */
    private void drawCarPath() {
        try {
            LatLngBounds.a_2 builder = new LatLngBounds.a_2();
            builder.b(lastLocation);
            builder.b(carLocation);

            LatLngBounds bounds = builder.a();
            com.google.android.gms.maps.a_2 update = com.google.android.gms.maps.b_2.b(bounds, 150);
            googleMap.d(update);
        } catch (Exception e) {
            Logger.debug(TAG, "[drawCarPath] Error:" + e.getMessage());
        }
    }

    /**
     * Asynchronous: the result arrives in the callback, tied to the activity. Without
     * fine-location permission nothing is requested and moveWhenLocated stays set. The
     * SecurityException catch covers permission being withdrawn after the check.
     */
    private void fetchLastLocation() {
        try {
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locationClient.v()
                        .c(getActivity(), new e.d.a.c.i.f_2<Location>() {
                            @Override
                            public void onComplete(@NonNull e.d.a.c.i.l<Location> task) {
                                if (task.s()) {
                                    Location location = task.o();
                                    if (location != null) {
                                        lastLocation = new LatLng(location.getLatitude(), location.getLongitude());
                                        updateLastLocationMarker(lastLocation);
                                    } else {
                                        Logger.verbose(TAG, "[getLastLocation] Can not get last location ");
                                    }
                                }
                                // This runs even when the task failed or returned no location;
                                // moveToCurrentLocation then falls back to the previous fix or
                                // defaultLocation.
                                if (moveWhenLocated) {
                                    // Cleared before moving so a later callback does not move the
                                    // camera a second time.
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
     * Any mode other than off counts as enabled. A missing setting is treated as disabled, so the
     * settings prompt is shown.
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
        LatLng update = lastLocation == null ? defaultLocation : lastLocation;

        moveCameraTo(update);
    }

    /**
     * The position is built every time, but it is dropped while googleMap is null. A move
     * requested before the map is ready is lost, not queued.
     */
    private void moveCameraTo(LatLng update) {
        CameraPosition.a_2 builder = new CameraPosition.a_2();
        builder.c(update);
        builder.e(18);
        builder.a(0);
        builder.d(0);

        CameraPosition cameraPosition = builder.b();

        if (googleMap != null) {
            googleMap.h(com.google.android.gms.maps.b_2.a(cameraPosition));
        }
    }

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
                        // This action string is the one behind
                        // Settings.ACTION_LOCATION_SOURCE_SETTINGS, the system location settings
                        // screen.
                        intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
    }

    /**
     * Stores the map. Until this runs, every update method returns early and the location button
     * has no click listener. A style that fails to parse or load is only logged.
     */
    @Override
    public void K(com.google.android.gms.maps.c_2 googleMap) {
        this.googleMap = googleMap;
        Logger.verbose(TAG, "[onMapReady] success:" + this.googleMap);
        try {
            boolean success = googleMap.j(
                    com.google.android.gms.maps.model.g_2.C(getContext(), R.raw.dark));
            if (!success) {
                Logger.verbose(TAG, "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Logger.verbose(TAG, "Can't find style. Error: " + e.toString());
        }

        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.k(false);
        }
        googleMap.g().c(false);
        googleMap.g().b(false);
        googleMap.g().d(false);

        // With location off, the tap only prompts for settings. With both positions known, taps
        // alternate between framing both points and centring on the car. Otherwise a fresh fix is
        // requested and the camera moves when it arrives.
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
     * References to both markers and the car position are dropped, so the next updateCarMarker
     * creates a new marker and recentres. lastLocation is kept, so the camera returns to the last
     * device fix.
     */
    public void clearCarMap() {
        if (googleMap == null) {
            Logger.verbose(TAG, "[clearCarMap] Map not ready ");
            return;
        } else {
            googleMap.e();
            carMarker = null;
            carLocation = null;

            lastLocationMarker = null;
        }
        locationButton.setBackgroundResource(R.drawable.btn_car_between_normal);
        moveToCurrentLocation();
    }

    /**
     * rootView must already be set by onCreateView. A fix is requested before the map is attached.
     * If it arrives before the map is ready, the marker update and the camera move are both
     * skipped, and moveWhenLocated is already cleared.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mapView = rootView.findViewById(R.id.car_info_map);
        locationButton = rootView.findViewById(R.id.car_info_location);

        if (mapView != null) {
            mapView.b(savedInstanceState);
            mapView.f();
        }

        try {
            com.google.android.gms.maps.d_2.a(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        locationClient = com.google.android.gms.location.f_2.a(getActivity());
        moveWhenLocated = true;
        fetchLastLocation();

        if (mapView != null) {
            Logger.verbose(TAG, "[onMapReady] getMapAsync");
            mapView.a(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_car_map, container, false);
        return rootView;
    }

    /**
     * mapView lifecycle calls are forwarded here; the null checks cover a layout without the map
     * view.
     */
    @Override
    public void onDestroy() {
        if (mapView != null) {
            mapView.c();
        }

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.d();
        }
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            mapView.e();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.f();
        }
    }

    /**
     * A null position or a map that is not ready is dropped, not queued. The first call creates
     * the marker and centres on the car; later calls move the marker without moving the camera.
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

        moveWhenLocated = false;

        // Refreshes the device marker as well, but without moving the camera.
        fetchLastLocation();

        if (carMarker == null) {
            com.google.android.gms.maps.model.i_2 markerOptions = new com.google.android.gms.maps.model.i_2()
                    .T(carGeo)
                    .P(com.google.android.gms.maps.model.b_2.a(R.drawable.icon_car_location));
            carMarker = googleMap.c(markerOptions);
            carLocation = carGeo;
            moveCameraTo(carLocation);
            Logger.verbose(TAG, "[updateCarMarker] New car marker ");
        } else {
            // This compares references, so a new but equal LatLng still moves the marker.
            if (carLocation != carGeo) {
                carLocation = carGeo;
                carMarker.g(carGeo);
            }
            Logger.verbose(TAG, "[updateCarMarker] Update car marker ");
        }
    }

    /**
     * Ignored while the map is not ready. The marker is created once, then only moved.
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
            com.google.android.gms.maps.model.i_2 markerOptions = new com.google.android.gms.maps.model.i_2()
                    .T(lastLocationGeo)
                    .P(com.google.android.gms.maps.model.b_2.a(R.drawable.obj_smith_location));
            lastLocationMarker = googleMap.c(markerOptions);
        } else {
            lastLocationMarker.g(lastLocationGeo);
        }
    }
}
