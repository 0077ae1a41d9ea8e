// Stand-in for Google Maps (play-services-maps needs Google Play services, which this machine lacks): nothing to load on this machine.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}
