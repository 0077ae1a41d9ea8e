/*
 * Holds one station's identity, position, contact details, descriptions and five counts. The
 * constructor sets every field once. The class has no getters or setters, so after construction
 * nothing outside it can read or change these values. The boxed latitude and longitude may be
 * null, while the counts are plain ints that the caller must always supply.
 */
package app.charging.model;

/**
 * A parking lot with its spaces, as the parking lot lists give it.
 */
public class ChargeStation {

    private String id;
    private String name;
    private Double latitude;
    private Double longitude;
    private String address;
    private String description;
    private String costDescription;
    private String phoneNumber;
    private int realTimeNum;
    private int totalNum;
    private int evNum;
    private int totalLikeNum;
    private int userLikeNum;

    public ChargeStation(String id, String name, Double latitude, Double longitude, String address, String description,
                         String costDescription, String phoneNumber, int realTimeNum, int totalNum, int evNum,
                         int totalLikeNum, int userLikeNum) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.description = description;
        this.costDescription = costDescription;
        this.phoneNumber = phoneNumber;
        this.realTimeNum = realTimeNum;
        this.totalNum = totalNum;
        this.evNum = evNum;
        this.totalLikeNum = totalLikeNum;
        this.userLikeNum = userLikeNum;
    }
}
