// Stand-in (device side, for Robolectric runs) for the geocoding service behind Android's android.location.Geocoder.
// Robolectric answers only Geocoder's listener form; the app calls the blocking getFromLocationName(String, int).
// A run names the places that the service knows; any other name finds nothing, as an unknown address would.
// Used through @Config(shadows = GeocoderStandIn.class).
package com.velranor.stub;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Implements(Geocoder.class)
public class GeocoderStandIn {

    private static final Map<String, Address> PLACES = new HashMap<>();

    /** The service will find this place by its name (case and surrounding spaces ignored). */
    public static synchronized void addPlace(String name, double latitude, double longitude, String countryCode, String countryName) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, name);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setCountryCode(countryCode);
        address.setCountryName(countryName);
        PLACES.put(key(name), address);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        List<Address> found = new ArrayList<>();
        synchronized (GeocoderStandIn.class) {
            Address address = locationName == null ? null : PLACES.get(key(locationName));
            if (address != null && maxResults > 0) {
                found.add(address);
            }
        }
        return found;
    }

    private static String key(String name) {
        return name.trim().toLowerCase(Locale.ROOT);
    }
}
