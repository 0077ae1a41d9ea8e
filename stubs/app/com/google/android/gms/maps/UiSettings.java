// Stand-in for Google Maps (play-services-maps needs Google Play services, which this machine lacks): the map's control switches, kept.
package com.google.android.gms.maps;

public final class UiSettings {

    boolean zoomControls = true;
    boolean compass = true;
    boolean myLocationButton = true;
    boolean mapToolbar = true;
    boolean indoorLevelPicker = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
        indoorLevelPicker = enabled;
    }
}
