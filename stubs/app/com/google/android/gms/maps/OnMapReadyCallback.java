// Stand-in for Google Maps (play-services-maps needs Google Play services, which this machine lacks): the map-ready callback.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
