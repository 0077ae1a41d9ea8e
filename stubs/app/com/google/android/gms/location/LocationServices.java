// Stand-in for fused location (play-services-location needs Google Play services, which this machine lacks): the
// entry point that hands out the location client. Only the member that the app calls.
package com.google.android.gms.location;

import android.app.Activity;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
