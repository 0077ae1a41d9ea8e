/*
 * Holds one saved address. Two constructors fill different fields: one sets the row's action label
 * and leaves the coordinates null, and the other sets the coordinates and leaves the label null.
 */
package app.charging.model;

/**
 * One of the user's saved addresses (slot number, name, address), with the label of the action that
 * its row offers.
 */
public class UserAddress {

    private String addressNumber;
    private String name;
    private String address;
    /**
     * The coordinates are strings and have no setters, so only the five-argument constructor can
     * give them a value.
     */
    private String latitude;
    private String longitude;
    private String control;

    public UserAddress(String addressNumber, String name, String address, String control) {
        this.addressNumber = addressNumber;
        this.name = name;
        this.address = address;
        this.control = control;
    }

    public UserAddress(String addressNumber, String name, String address, String latitude, String longitude) {
        this.addressNumber = addressNumber;
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * The slot number can only be read; no setter changes it after construction.
     */
    public String getAddressNumber() {
        return addressNumber;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getControl() {
        return control;
    }

    public void setControl(String control) {
        this.control = control;
    }
}
