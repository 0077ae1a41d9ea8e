/*
 * Describes a charging station, a searched place or a search area as string fields plus
 * per-connector counts, and turns the strings into typed answers on demand. Coordinates, bounds,
 * speed figures and comment fields are stored as text and parsed only when a getter is called, so
 * malformed text surfaces at that point as an exception or a fallback value. Each constructor
 * fills the fields of one kind of record: an area box, a search result, or a full station listing.
 * getLocSpeedType, the connector checks and the enum lookups combine these fields into categories.
 */
package app.charging.model;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class ChargeStation2 implements Serializable {
    private String name;
    private String address;
    private String latitude;
    private String longitude;
    /**
     * Set only through setCurrentLocation; no constructor fills it.
     */
    private LatLng currentLocation;
    private String id;
    private String phone;

    private String locNum;

    private String areaName;

    /**
     * Bounds of an area search, set only by the seven-argument constructor and parsed by
     * getAreaMax and getAreaMin.
     */
    private String latitudeMax;
    private String latitudeMin;
    private String longitudeMax;
    private String longitudeMin;
    private String spaceNum;
    private String maxkW;
    /**
     * Text flag where only "1" means the station has DC charging, as read by getIsHasDC.
     */
    private String hasDC;

    /**
     * Ranks arrive as text and their getters parse them to int, giving 0 for anything unparseable.
     */
    private String speedRank1;
    private String speedRank2;
    private String speedRank3;
    /**
     * Comment fields may hold the literal text "null", which their getters treat like an empty
     * value.
     */
    private String comment1Type;
    private String comment1Time;
    private String comment2Type;
    private String comment2Time;
    private String comment3Type;
    private String comment3Time;
    private String poiType;

    /**
     * "Y" marks a favourite; setFavorite writes "Y" or "N".
     */
    private String isFavorite;

    private String countryCode;

    private String searchResultPageNum;
    private String searchResultTotalPageNum;

    private String searchType;

    /**
     * Number of connectors of each type at the station, where a value above 0 means the type is
     * present. Only the full-listing constructor fills these, so other constructors leave every
     * count 0 and both connector checks false.
     */
    private int type_USWallOutlet;
    private int type_J1772;
    private int type_CHAdeMO;
    private int type_TeslaRoadster;
    private int type_NEMA14_50;
    private int type_Tesla;
    private int type_Type2_Mennekes;
    private int type_Type3;
    private int type_BS1363;
    private int type_Europlug;
    private int type_UKCommando;
    private int type_SAECombo_DC_CCS;
    private int type_AS3112;
    private int type_ThreePhase;
    private int type_CaravanMainsSocket;
    private int type_China_BG_T;
    private int type_China_BG_T2;
    private int type_CCS2;

    private int connectorType;

    private String naviLatitude;
    private String naviLongitude;
    private String status;

    public ChargeStation2() {
    }

    /**
     * Area-search record; the four bound strings must parse as numbers before getAreaMax or
     * getAreaMin is called.
     */
    public ChargeStation2(String searchType, String latitudeMax, String latitudeMin, String longitudeMax,
                          String longitudeMin, String name, String locNum) {
        this.searchType = searchType;
        this.latitudeMax = latitudeMax;
        this.latitudeMin = latitudeMin;
        this.longitudeMax = longitudeMax;
        this.longitudeMin = longitudeMin;
        this.name = name;
        this.locNum = locNum;
    }

    /**
     * Search result record; poiType is matched later against PoiCategory by getPoiType.
     */
    public ChargeStation2(String searchType, String id, String name, String address, String latitude,
                          String longitude, String poiType, String countryCode) {
        this.searchType = searchType;
        this.id = id;
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.poiType = poiType;
        this.countryCode = countryCode;
    }

    public ChargeStation2(String searchType, String id, String name, String address, String latitude, String longitude) {
        this.searchType = searchType;
        this.id = id;
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }


    /**
     * Connector counts are positional, and their argument order differs from the field order
     * (AS3112 comes before SAECombo_DC_CCS here), so callers must follow this signature rather
     * than the field list.
     */
    public ChargeStation2(
            String id,
            String name,
            String address,
            String latitude,
            String longitude,
            String spaceNum,
            String maxkW,
            String hasDC,
            String speedRank1,
            String speedRank2,
            String speedRank3,
            String comment1Type, String comment1Time,
            String comment2Type, String comment2Time,
            String comment3Type, String comment3Time,
            String poiType,
            String isFavorite,
            String searchResultPageNum, String searchResultTotalPageNum,
            int type_USWallOutlet, int type_J1772, int type_CHAdeMO, int type_TeslaRoadster,
            int type_NEMA14_50, int type_Tesla, int type_Type2_Mennekes, int type_Type3, int type_BS1363,
            int type_Europlug, int type_UKCommando, int type_AS3112, int type_SAECombo_DC_CCS,
            int type_ThreePhase, int type_CaravanMainsSocket, int type_China_BG_T, int type_China_BG_T2,
            int type_CCS2) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.spaceNum = spaceNum;
        this.maxkW = maxkW;
        this.hasDC = hasDC;
        this.speedRank1 = speedRank1;
        this.speedRank2 = speedRank2;
        this.speedRank3 = speedRank3;
        this.comment1Time = comment1Time;
        this.comment1Type = comment1Type;
        this.comment2Time = comment2Time;
        this.comment2Type = comment2Type;
        this.comment3Time = comment3Time;
        this.comment3Type = comment3Type;
        this.poiType = poiType;

        this.isFavorite = isFavorite;

        this.searchResultPageNum = searchResultPageNum;
        this.searchResultTotalPageNum = searchResultTotalPageNum;

        this.type_USWallOutlet = type_USWallOutlet;
        this.type_J1772 = type_J1772;
        this.type_CHAdeMO = type_CHAdeMO;
        this.type_TeslaRoadster = type_TeslaRoadster;
        this.type_NEMA14_50 = type_NEMA14_50;
        this.type_Tesla = type_Tesla;
        this.type_Type2_Mennekes = type_Type2_Mennekes;
        this.type_Type3 = type_Type3;
        this.type_BS1363 = type_BS1363;
        this.type_Europlug = type_Europlug;
        this.type_UKCommando = type_UKCommando;
        this.type_SAECombo_DC_CCS = type_SAECombo_DC_CCS;
        this.type_AS3112 = type_AS3112;
        this.type_ThreePhase = type_ThreePhase;
        this.type_CaravanMainsSocket = type_CaravanMainsSocket;
        this.type_China_BG_T = type_China_BG_T;
        this.type_China_BG_T2 = type_China_BG_T2;
        this.type_CCS2 = type_CCS2;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Parses the stored text on every call: a null bound throws NullPointerException and
     * non-numeric text throws NumberFormatException, so this is only usable on records built by
     * the area-search constructor.
     */
    public LatLng getAreaMax() {
        return new LatLng(Double.parseDouble(
                latitudeMax), Double.parseDouble(longitudeMax));
    }

    public LatLng getAreaMin() {
        return new LatLng(Double.parseDouble(
                latitudeMin), Double.parseDouble(longitudeMin));
    }

    /**
     * Treats null, empty or the text "null" as absent; time getters then return "" and type
     * getters return "0".
     */
    public String getComment1Time() {
        if (TextUtils.isEmpty(comment1Time) || "null".equals(comment1Time)) {
            return "";
        } else {
            return comment1Time;
        }
    }

    public String getComment1Type() {
        if (TextUtils.isEmpty(comment1Type) || "null".equals(comment1Type)) {
            return "0";
        } else {
            return comment1Type;
        }
    }

    public String getComment2Time() {
        if (TextUtils.isEmpty(comment2Time) || "null".equals(comment2Time)) {
            return "";
        } else {
            return comment2Time;
        }
    }

    public String getComment2Type() {
        if (TextUtils.isEmpty(comment2Type) || "null".equals(comment2Type)) {
            return "0";
        } else {
            return comment2Type;
        }
    }

    public String getComment3Time() {
        if (TextUtils.isEmpty(comment3Time) || "null".equals(comment3Time)) {
            return "";
        } else {
            return comment3Time;
        }
    }

    public String getComment3Type() {
        if (TextUtils.isEmpty(comment3Type) || "null".equals(comment3Type)) {
            return "0";
        } else {
            return comment3Type;
        }
    }

    public int getConnectorType() {
        return connectorType;
    }

    public LatLng getCurrentLocation() {
        return currentLocation;
    }

    public String getId() {
        return id;
    }

    /**
     * True only when at least one Tesla count is positive and all 16 other counts are 0 or below.
     * A station with one Tesla and one J1772 connector gives false.
     */
    public boolean getIsHasAllTeslaConnector() {
        return getIsHasOneTeslaConnector() && !getIsHasOneOtherConnector();
    }

    /**
     * Only the exact text "1" counts; null, empty or "0" give false.
     */
    public boolean getIsHasDC() {
        if (!TextUtils.isEmpty(hasDC)) {
            return "1".equals(hasDC);
        } else {
            return false;
        }
    }

    /**
     * Covers every connector count except the two Tesla ones.
     */
    public boolean getIsHasOneOtherConnector() {
        return type_USWallOutlet > 0
                || type_J1772 > 0
                || type_CHAdeMO > 0
                || type_NEMA14_50 > 0
                || type_Type2_Mennekes > 0
                || type_Type3 > 0
                || type_BS1363 > 0
                || type_Europlug > 0
                || type_UKCommando > 0
                || type_SAECombo_DC_CCS > 0
                || type_AS3112 > 0
                || type_ThreePhase > 0
                || type_CaravanMainsSocket > 0
                || type_China_BG_T > 0
                || type_China_BG_T2 > 0
                || type_CCS2 > 0;
    }

    public boolean getIsHasOneTeslaConnector() {
        return type_Tesla > 0 || type_TeslaRoadster > 0;
    }

    /**
     * Converted on every call, with the same exceptions as getAreaMax for null or non-numeric
     * text; getLongitude behaves the same way.
     */
    public Double getLatitude() {
        return Double.valueOf(latitude);
    }

    public String getLocNum() {
        return locNum;
    }

    /**
     * DC stations need at least 60 kW for DC_HIGH, and AC stations at least 7.6 kW for AC_HIGH; a
     * missing maxkW falls to the low level of its kind. Example: hasDC "1" with maxkW "50" gives
     * DC_LOW, and hasDC "0" with "7.6" gives AC_HIGH. Non-numeric maxkW throws
     * NumberFormatException from parseDouble.
     */
    public SpeedLevel getLocSpeedType() {
        if (getIsHasDC()) {
            if (!TextUtils.isEmpty(maxkW)) {
                if (Double.parseDouble(maxkW) >= 60) {
                    return SpeedLevel.DC_HIGH;
                } else {
                    return SpeedLevel.DC_LOW;
                }
            } else {
                return SpeedLevel.DC_LOW;
            }
        } else {
            if (!TextUtils.isEmpty(maxkW)) {
                if (Double.parseDouble(maxkW) >= 7.6) {
                    return SpeedLevel.AC_HIGH;
                } else {
                    return SpeedLevel.AC_LOW;
                }
            } else {
                return SpeedLevel.AC_LOW;
            }
        }
    }

    public Double getLongitude() {
        return Double.valueOf(longitude);
    }

    public String getMaxkW() {
        return maxkW;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phone;
    }

    /**
     * Scans the enum labels case-insensitively, so "hotel" maps to HOTEL. A null or unmatched
     * poiType returns null, since equalsIgnoreCase(null) is false, so callers must handle null.
     */
    public PoiCategory getPoiType() {
        for (PoiCategory value : PoiCategory.values()) {
            try {
                if (value.getValue().equalsIgnoreCase(poiType)) {
                    return value;
                }
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    public String getSearchResultPageNum() {
        return searchResultPageNum;
    }

    public String getSearchResultTotalPageNum() {
        return searchResultTotalPageNum;
    }

    /**
     * The same case-insensitive lookup for the search type, e.g. "googlepoi" gives GOOGLE_POI and
     * "loc" gives LOC; unmatched or null text returns null.
     */
    public SearchKind getSearchType() {
        for (SearchKind value : SearchKind.values()) {
            try {
                if (value.getValue().equalsIgnoreCase(searchType)) {
                    return value;
                }
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
        return null;
    }

    public String getSpaceNum() {
        return spaceNum;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for text such as "4.5", so
     * each such case becomes 0.
     */
    public int getSpeedRank1() {
        try {
            return Integer.parseInt(speedRank1);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public int getSpeedRank2() {
        try {
            return Integer.parseInt(speedRank2);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public int getSpeedRank3() {
        try {
            return Integer.parseInt(speedRank3);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    public String getStatus() {
        return status;
    }

    /**
     * True only for the exact "Y"; "y", "N" or null give false.
     */
    public boolean isFavorite() {
        return !TextUtils.isEmpty(isFavorite) && isFavorite.equals("Y");
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setConnectorType(int connectorType) {
        this.connectorType = connectorType;
    }

    public void setCurrentLocation(LatLng currentLocation) {
        this.currentLocation = currentLocation;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite ? "Y" : "N";
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPoiType(String poiType) {
        this.poiType = poiType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The labels here are the texts that getPoiType compares poiType against.
     */
    public enum PoiCategory {
        ATTRACTIONS("Attractions"),
        HOTEL("Hotel"),
        SUPERCHARGER("Supercharger"),
        PARKING("Parking"),
        MALL("Mall");

        private String value;

        PoiCategory(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * searchType text is compared against these labels, not the constant names.
     */
    public enum SearchKind {
        MY_ADDRESS("MyAddress"),
        FAVORITE("Favorite"),
        HISTORY("History"),
        AREA("Area"),
        STORE("Store"),
        LOC("LOC"),
        GOOGLE_POI("GooglePOI");

        private String value;

        SearchKind(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Each numeric value equals the declaration position, running from DC_HIGH at 0 to AC_LOW at
     * 3; getLocSpeedType chooses among these.
     */
    public enum SpeedLevel {
        DC_HIGH(0), DC_LOW(1), AC_HIGH(2), AC_LOW(3);
        private int value;

        SpeedLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

}
