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
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Map of one charger: a centre marker and circle plus an entrance marker. Every update made before
 * the map arrives is dropped, so callers must repeat it after the map is ready.
 */
public class ChargerMapFragment extends Fragment implements com.google.android.gms.maps.e_2 {

    private static final String TAG = "FragmentChargerMap";

    private com.google.android.gms.maps.c_2 googleMap;

    private MapView mapView;
    private View rootView;

    private com.google.android.gms.maps.model.h_2 entranceMarker;
    private com.google.android.gms.maps.model.h_2 centerMarker;
    private com.google.android.gms.maps.model.c_2 centerCircle;
    private LatLng centerPosition;

    public static ChargerMapFragment newInstance() {
        return new ChargerMapFragment();
    }

    /**
     * A null target is ignored. The move takes effect only once googleMap is set.
     */
    private void moveCameraToCenter(LatLng update) {
        if (update == null) {
            Logger.verbose(TAG, "[refreshMapPosition] Position no data");
            return;
        }

        CameraPosition.a_2 builder = new CameraPosition.a_2();
        builder.c(update);
        builder.e(15.5f);
        builder.a(0);
        builder.d(0);

        CameraPosition cameraPosition = builder.b();

        if (googleMap != null) {
            googleMap.h(com.google.android.gms.maps.b_2.a(cameraPosition));
        }
    }

    /**
     * Stores the map. Until this runs, the update methods return early. A style that fails to
     * parse or load is only logged.
     */
    @Override
    public void K(com.google.android.gms.maps.c_2 googleMap) {
        this.googleMap = googleMap;
        Logger.verbose(TAG, "[onMapReady] success:" + this.googleMap);
        try {
            boolean success = googleMap.j(
                    com.google.android.gms.maps.model.g_2.C(getContext(), R.raw.smith));
            if (!success) {
                Logger.verbose(TAG, "Style parsing failed.");
            }
        } catch (Resources.NotFoundException e) {
            Logger.verbose(TAG, "Can't find style. Error: " + e.toString());
        }

        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.k(true);
        }
        googleMap.g().c(false);
        googleMap.g().b(false);
        googleMap.g().a(false);
        googleMap.g().e(false);
    }

    /**
     * The first call creates the circle with fixed options; later calls only reposition it.
     * Options are never changed afterwards.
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
            com.google.android.gms.maps.model.d_2 options = new com.google.android.gms.maps.model.d_2()
                    .C(geo)
                    .Q(250)
                    .R(-6831154)
                    .E(1083566847)
                    .S(5);
            centerCircle = googleMap.a(options);
            Logger.verbose(TAG, "[updateChargerCenterCircle] New ");
        } else {
            centerCircle.a(geo);
            Logger.verbose(TAG, "[updateChargerCenterCircle] Update ");
        }
    }

    /**
     * The first call creates the marker and centres the camera. Later calls move both only when a
     * different LatLng instance is passed, because the check compares references.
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
            com.google.android.gms.maps.model.i_2 markerOptions = new com.google.android.gms.maps.model.i_2()
                    .T(geo)
                    .V(0)
                    .P(com.google.android.gms.maps.model.b_2.a(R.drawable.icon_main_spot_s));

            centerMarker = googleMap.c(markerOptions);
            centerPosition = geo;
            moveCameraToCenter(geo);
            Logger.verbose(TAG, "[updateChargerCenterMarker] New ");
        } else {
            if (centerPosition != geo) {
                centerPosition = geo;
                centerMarker.g(geo);

                moveCameraToCenter(geo);
            }
            Logger.verbose(TAG, "[updateChargerCenterMarker] Update ");
        }
    }

    /**
     * Unlike the centre marker, the entrance marker never moves the camera.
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
            com.google.android.gms.maps.model.i_2 markerOptions = new com.google.android.gms.maps.model.i_2()
                    .T(geo)
                    .V(1)
                    .P(com.google.android.gms.maps.model.b_2.a(R.drawable.icon_card_entrance));

            entranceMarker = googleMap.c(markerOptions);
            Logger.verbose(TAG, "[updateChargerEntranceMarker] New ");
        } else {
            entranceMarker.g(geo);
            Logger.verbose(TAG, "[updateChargerEntranceMarker] Update ");
        }
    }

    /**
     * Unlike the car map, no location client is set up here; only the map view is prepared and
     * attached.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mapView = rootView.findViewById(R.id.charger_map);

        if (mapView != null) {
            mapView.b(savedInstanceState);
            mapView.f();
        }

        try {
            com.google.android.gms.maps.d_2.a(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mapView != null) {
            Logger.verbose(TAG, "[onMapReady] getMapAsync");
            mapView.a(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_charger_map, container, false);
        return rootView;
    }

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
}
