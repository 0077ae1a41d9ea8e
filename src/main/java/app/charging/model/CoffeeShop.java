package app.charging.model;

/**
 * A coffee shop marker near a station.
 */
public class CoffeeShop {

    /**
     * Every field is set only by the constructor and cannot be read from outside, since the class
     * has no accessors.
     */
    private String id;
    private String markerName;
    private Double markerLat;
    private Double markerLng;
    private String address;
    private String phoneNumber;
    /**
     * The Wi-Fi and drive-through flags are kept as strings, exactly as the caller passes them,
     * rather than as booleans.
     */
    private String hasWifi;
    private String hasDriveThru;

    public CoffeeShop(String id, String markerName, Double markerLat, Double markerLng, String address,
                      String phoneNumber, String hasWifi, String hasDriveThru) {
        this.id = id;
        this.markerName = markerName;
        this.markerLat = markerLat;
        this.markerLng = markerLng;
        this.address = address;
        this.phoneNumber = phoneNumber;
        this.hasWifi = hasWifi;
        this.hasDriveThru = hasDriveThru;
    }
}
