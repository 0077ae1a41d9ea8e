// Stand-in for Google Maps (play-services-maps needs Google Play services, which this machine lacks): a circle on the map.
package com.google.android.gms.maps.model;

public final class Circle {

    private LatLng center;
    private final double radius;

    public Circle(CircleOptions options) {
        center = options.center;
        radius = options.radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }
}
