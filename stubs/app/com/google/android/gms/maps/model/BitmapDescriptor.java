// Stand-in for Google Maps (play-services-maps needs Google Play services, which this machine lacks): a marker's image, by drawable id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
