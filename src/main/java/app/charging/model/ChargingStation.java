/*
 * Models one charging location for the app's screens. Constructors fill different subsets of
 * fields, and getters turn raw text values into display defaults or localized strings, treating
 * empty text or the literal "null" as missing. The three constructors that take per-connector
 * counts pass each count through setChargerTypeCount. That builds a tally which drives the total,
 * the most common connector type and the map category from getLocPOIType. Charge point lists from
 * the detail constructor are expanded into one entry per connector by getPlusPocList and
 * getPocList, and getAllPocList joins them; getters that can load strings need an instance built
 * with a Context.
 */
package app.charging.model;

import android.content.Context;
import android.text.TextUtils;

import app.parking.json.WidgetUtils;

import com.velranor.velranor.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ChargingStation {

    /**
     * Used only to load localized strings in getters such as getDistance, getCostPrice,
     * getCheckInFloor, getArrivalTime and getDuration. Constructors without a Context leave it
     * null, so those getters need an instance built with one.
     */
    private Context context;

    private ChargerInfo chargerInfo;


    /**
     * Speed bucket chosen by getLocSpeedType. The values 0 to 3 follow declaration order, DC
     * buckets before AC and high before low within each.
     */
    public static enum SpeedType {
        DC_HIGH(0), DC_LOW(1), AC_HIGH(2), AC_LOW(3);

        private int value = 0;

        SpeedType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Map category chosen by getLocPOIType from the connector type with the highest count. The
     * values 0 to 2 follow declaration order.
     */
    public enum PoiCategory {
        TESLA(0), SPEED(1), GENERAL(2);

        private int value = 0;

        PoiCategory(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private int id;
    private String name;
    /**
     * Boxed, so either may be null. When the navigation coordinates are missing, getNaviLatitude
     * and getNaviLongitude fall back to these through String.valueOf, which yields the text "null"
     * for a null value.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Optional navigation coordinates kept as text. Empty or the literal "null" means the display
     * coordinates are used instead.
     */
    private String naviLatitude;
    private String naviLongitude;
    /**
     * Integer POI flags, set by the constructors that take an int poiType and by setPoiType.
     * getIsTeslaSuperCharger tests bit 0x100 here. This field is separate from the String poiType
     * below, which only the detail constructor sets.
     */
    private int poitype;
    /**
     * Shared with getChargerType and setChargerType, which read and write this same field.
     */
    private int chargerStatus;
    private Float ranking;
    private String description;
    private String address;
    private String phone;
    private String sunOpenHour;
    private String monOpenHour;
    private String tueOpenHour;
    private String wedOpenHour;
    private String thuOpenHour;
    private String friOpenHour;
    private String satOpenHour;
    /**
     * Raw price text that getCostPrice maps to an unknown label, a free label or itself.
     */
    private String costPrice;
    /**
     * Power fields come in as text. DCMaxkW and ACMaxkW are parsed by getLocSpeedType and are set
     * only by the constructor that also takes dataTaipeiID.
     */
    private String maxkW;
    /**
     * Flag text where only the exact value "1" means true. "true" or "01" read as false.
     */
    private String hasDC;
    private String DCMaxkW;
    private String ACMaxkW;
    private String canReserve;
    /**
     * Rank text that getSpeedRank1 to getSpeedRank3 parse to int, giving 0 when parsing fails.
     */
    private String speedRank1;
    private String speedRank2;
    private String speedRank3;
    /**
     * Up to three comment slots, each a time and a type. When missing, the getters return "" for a
     * time and "0" for a type.
     */
    private String comment1Time;
    private String comment1Type;
    private String comment2Time;
    private String comment2Type;
    private String comment3Time;
    private String comment3Type;
    /**
     * Flag texts where only "1" counts. Either flag being "1" makes isPLUS true.
     */
    private String hasLock;
    private String hasOCPP;
    private String plusMAXChargeType;
    private String plusMAXPricePerkW;
    /**
     * Set only by the constructor that takes it last. isTaipeiDataLoc is true when it holds any
     * text other than empty or "null".
     */
    private String dataTaipeiID;
    /**
     * Check-in details filled by the check-in constructor or the setters. The floor and position
     * getters replace empty values with a localized unknown text and "--".
     */
    private String checkInDate;
    private String checkInTime;
    private String checkInFloor;
    private String checkInPosition;
    private String plusMAXPricePerMin;
    /**
     * Text POI type set only by the detail constructor. getIsTeslaSuperCharger compares it with
     * "Supercharger".
     */
    private String poiType;
    private int lastUpdateTime;
    private String website;
    private String spaceNum;
    private String plusCost;
    private String plusTotalNum;
    /**
     * Both hold numbers as text, set by the (Context, String, String) constructor. Distance is in
     * metres and duration in seconds, as getDistance, getDuration and getArrivalTime read them.
     */
    private String distance;
    private String duration;

    private String plusEmptyNum;
    private String[] imageUrl;
    private String dataSource;
    /**
     * Grouped charger details from the detail constructor, handed back by their getters without
     * change.
     */
    private List<ChargerGroup> pocDetailInfo;
    private List<ChargerGroup> plusDetailInfo;
    /**
     * Raw charge points, each with up to two connectors. getPlusPocList and getPocList iterate
     * these directly, so they must be non-null before those getters run.
     */
    private List<ChargePoint2> plusPocList;
    private List<ChargePoint2> pocList;

    /**
     * Only the exact text "1" makes isUserCanUsingUserJourney return false. Null and any other
     * text give true.
     */
    private String canUsingUserJourney;

    /**
     * Set only through setIsCheckIn. It stays false for every constructor.
     */
    private boolean isCheckIn;

    private String chargingNetwork;

    public String getChargingNetwork() {
        return chargingNetwork;
    }

    /**
     * Leaves all fields at their defaults, including a null Context and no connector tally.
     */
    public ChargingStation() {
    }

    /**
     * Fills only the location id and country code. Everything else, including the Context, stays
     * unset.
     */
    public ChargingStation(String locID, String countryCode) {
        this.locID = locID;
        this.countryCode = countryCode;
    }

    /**
     * Builds a check-in record with position and place details. It does not set the connector
     * tally, so getLocPOIType has no most-common type to read.
     */
    public ChargingStation(Context context, int id, String name, String checkInDate, String checkInTime, String checkInFloor,
                           String checkInPosition, Double latitude, Double longitude) {
        this.context = context;
        this.id = id;
        this.name = name;
        this.checkInDate = checkInDate;
        this.checkInTime = checkInTime;
        this.checkInFloor = checkInFloor;
        this.checkInPosition = checkInPosition;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Detail constructor. It fills text, flag, price and charge point fields and the String
     * poiType, but not id, the int poitype or any connector count. Because of that,
     * mChargerTypeCount stays empty and mTheMostTypeName stays null for such an instance.
     */
    public ChargingStation(Context context, String name, Double latitude, Double longitude, String naviLatitude, String naviLongitude,
                           String poiType, String description, String address, String phone, String sunOpenHour, String monOpenHour,
                           String tueOpenHour, String wedOpenHour, String thuOpenHour, String friOpenHour,
                           String satOpenHour, String website, String costPrice, String maxAmp, String maxkW, String hasDC, String canReserve,
                           String speedRank1, String speedRank2, String speedRank3,
                           String comment1Type, String comment1Time, String comment2Type, String comment2Time,
                           String comment3Type, String comment3Time, String hasLock, String hasOCPP, String[] imageUrl, String dataSource,
                           List<ChargerGroup> pocDetailInfo, List<ChargerGroup> plusDetailInfo,
                           String spaceNum, String plusCost, String plusEmptyNum, String plusTotalNum,
                           List<ChargePoint2> plusPocList, List<ChargePoint2> pocList, String canUsingUserJourney,
                           String plusMAXChargeType, String plusMAXPricePerkW, String plusMAXPricePerMin, String chargingNetwork) {
        this.context = context;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.naviLatitude = naviLatitude;
        this.naviLongitude = naviLongitude;
        this.poiType = poiType;
        this.description = description;
        this.address = address;
        this.phone = phone;
        this.sunOpenHour = sunOpenHour;
        this.monOpenHour = monOpenHour;
        this.tueOpenHour = tueOpenHour;
        this.wedOpenHour = wedOpenHour;
        this.thuOpenHour = thuOpenHour;
        this.friOpenHour = friOpenHour;
        this.satOpenHour = satOpenHour;
        this.costPrice = costPrice;
        this.website = website;
        this.spaceNum = spaceNum;
        this.plusCost = plusCost;
        this.plusEmptyNum = plusEmptyNum;
        this.plusTotalNum = plusTotalNum;
        this.hasLock = hasLock;
        this.hasOCPP = hasOCPP;
        this.imageUrl = imageUrl;
        this.dataSource = dataSource;
        this.pocDetailInfo = pocDetailInfo;
        this.plusDetailInfo = plusDetailInfo;
        this.maxAmp = maxAmp;
        this.maxkW = maxkW;
        this.hasDC = hasDC;
        this.canReserve = canReserve;
        this.speedRank1 = speedRank1;
        this.speedRank2 = speedRank2;
        this.speedRank3 = speedRank3;
        this.comment1Time = comment1Time;
        this.comment1Type = comment1Type;
        this.comment2Time = comment2Time;
        this.comment2Type = comment2Type;
        this.comment3Time = comment3Time;
        this.comment3Type = comment3Type;
        this.plusPocList = plusPocList;
        this.pocList = pocList;
        this.canUsingUserJourney = canUsingUserJourney;
        this.plusMAXChargeType = plusMAXChargeType;
        this.plusMAXPricePerkW = plusMAXPricePerkW;
        this.plusMAXPricePerMin = plusMAXPricePerMin;
        this.chargingNetwork = chargingNetwork;
    }

    /**
     * Builds a route result that carries only distance and duration, plus the Context their
     * getters need for the fallback text.
     */
    public ChargingStation(Context context, String distance, String duration) {

        this.context = context;
        this.distance = distance;
        this.duration = duration;
    }

    public int getId() {
        return id;
    }

    /**
     * Strips leading and trailing whitespace on every read, and needs name to be set.
     */
    public String getName() {
        return name.trim();
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    /**
     * Returns the integer flags field poitype, not the String poiType.
     */
    public int getPoiType() {
        return poitype;
    }

    public int getChargerStatus() {
        return chargerStatus;
    }

    public Float getRanking() {
        return ranking;
    }

    public String getDescription() {
        return description;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Empty or literal "null" distance gives the localized "can not calculate" text. Otherwise the
     * metre value becomes kilometres with one decimal, for example "1500" becomes "1.5". The
     * decimal mark follows the default locale.
     */
    public String getDistance() {
        if (TextUtils.isEmpty(distance) || "null".equals(distance)) {
            return context.getString(R.string.can_not_calculate);
        } else {
            // distance is given in metres, shown in kilometres
            return String.format(Locale.getDefault(), "%.1f", Double.valueOf(distance) / 1000.0);
        }
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Rebuilds a fresh list on each call, with plus entries first and then regular ones. Each part
     * is already expanded to one entry per connector.
     */
    public List<ChargePoint2> getAllPocList(){
        List<ChargePoint2> allPocList = new ArrayList<>();
        List<ChargePoint2> plusPocs = getPlusPocList();
        if(plusPocs != null && !plusPocs.isEmpty())
            allPocList.addAll(plusPocs);
        List<ChargePoint2> pocs = getPocList();
        if(pocs != null && !pocs.isEmpty())
            allPocList.addAll(pocs);
        return allPocList;
    }

    /**
     * Returns the navigation latitude unless it is empty or "null". In that case it returns the
     * display latitude as text.
     */
    public String getNaviLatitude() {
        return TextUtils.isEmpty(naviLatitude) || "null".equals(naviLatitude) ? String.valueOf(latitude) : naviLatitude;
    }

    /**
     * Same fallback as getNaviLatitude, using the longitude fields.
     */
    public String getNaviLongitude() {
        return TextUtils.isEmpty(naviLongitude) || "null".equals(naviLongitude) ? String.valueOf(longitude) : naviLongitude;
    }

    /**
     * Each day getter treats empty or "null" as open all day, returning "00-24". getChargeOpenTime
     * instead returns "--" for the same missing value.
     */
    public String getSunOpenHour() {
        return TextUtils.isEmpty(sunOpenHour) || "null".equals(sunOpenHour)? "00-24": sunOpenHour;

    }

    public String getMonOpenHour() {
        return TextUtils.isEmpty(monOpenHour) || "null".equals(monOpenHour)? "00-24": monOpenHour;

    }

    public String getTueOpenHour() {
        return TextUtils.isEmpty(tueOpenHour) || "null".equals(tueOpenHour)? "00-24": tueOpenHour;

    }

    public String getWedOpenHour() {
        return TextUtils.isEmpty(wedOpenHour) || "null".equals(wedOpenHour)? "00-24": wedOpenHour;

    }

    public String getThuOpenHour() {
        return TextUtils.isEmpty(thuOpenHour) || "null".equals(thuOpenHour)? "00-24": thuOpenHour;

    }

    public String getFriOpenHour() {
        return TextUtils.isEmpty(friOpenHour) || "null".equals(friOpenHour)? "00-24": friOpenHour;
    }

    public String getSatOpenHour() {
        return TextUtils.isEmpty(satOpenHour) || "null".equals(satOpenHour)? "00-24": satOpenHour;
    }

    /**
     * Empty, "null" or "Unknow" gives the localized unknown text. Only the exact text "0" gives
     * the localized free text. Any other value, such as "0.0" or "30", is returned unchanged.
     */
    public String getCostPrice() {
        return TextUtils.isEmpty(costPrice) || "null".equals(costPrice) || "Unknow".equals(costPrice) ? context.getString(R.string.card_charger_unknown) : costPrice.equals("0") ? context.getString(R.string.card_charger_price_free) : costPrice;
    }

    public String getMaxkW() {
        return maxkW;
    }

    /**
     * True only for the exact text "1". Empty or null text returns false before the comparison.
     */
    public boolean getIsHasDC() {
        return TextUtils.isEmpty(hasDC) ? false : "1".equals(hasDC);
    }

    public String getDCMaxkW() {
        return DCMaxkW;
    }

    public String getACMaxkW() {
        return ACMaxkW;
    }

    /**
     * Same rule as getIsHasDC: only "1" is true.
     */
    public boolean getIsCanReserve() {
        return TextUtils.isEmpty(canReserve) ? false : "1".equals(canReserve);
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for non-numeric text such
     * as "3.5", so both give 0.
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

    /**
     * Comment times default to "" and comment types to "0" when the stored text is empty or
     * "null"; the same rule holds for all three slots.
     */
    public String getComment1Time() {
        return TextUtils.isEmpty(comment1Time) || "null".equals(comment1Time) ? "" : comment1Time;
    }

    public String getComment1Type() {
        return TextUtils.isEmpty(comment1Type) || "null".equals(comment1Type) ? "0" : comment1Type;
    }

    public String getComment2Time() {
        return TextUtils.isEmpty(comment2Time) || "null".equals(comment2Time) ? "" : comment2Time;
    }

    public String getComment2Type() {
        return TextUtils.isEmpty(comment2Type) || "null".equals(comment2Type) ? "0" : comment2Type;
    }

    public String getComment3Time() {
        return TextUtils.isEmpty(comment3Time) || "null".equals(comment3Time) ? "" : comment3Time;
    }

    public String getComment3Type() {
        return TextUtils.isEmpty(comment3Type) || "null".equals(comment3Type) ? "0" : comment3Type;
    }

    /**
     * Null or any text other than "1" gives false.
     */
    public boolean isHasLock() {
        return "1".equals(hasLock);
    }

    public boolean isHasOcpp() {
        return "1".equals(hasOCPP);
    }

    /**
     * Reads a field that only the constructor ending in dataTaipeiID sets. Every other instance
     * returns false.
     */
    public boolean isTaipeiDataLoc() {
        return TextUtils.isEmpty(dataTaipeiID) || "null".equals(dataTaipeiID) ? false : true;
    }

    public boolean getIsCheckIn() {
        return isCheckIn;
    }

    /**
     * Connector counts keyed by the literal names passed to setChargerTypeCount, such as
     * "type_CCS2". It stays empty unless a constructor with connector counts ran.
     */
    private HashMap<String, Integer> mChargerTypeCount = new HashMap<>();
    /**
     * Key of the first type that reached the highest count. It is null until setChargerTypeCount
     * runs.
     */
    private String mTheMostTypeName;
    /**
     * Starts at -1, so the first call wins even with a count of 0. An all-zero station therefore
     * ends up with "type_USWallOutlet" and count 0.
     */
    private int mTheMostTypeCount = -1;
    /**
     * Sum of the positive counts only.
     */
    private int mChargeTotalAmount = 0;

    /**
     * Per-type connector counts copied from the constructors. The Tesla-type checks and
     * getIsHasOneOtherConnector test them for values above zero.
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

    // Records the count per connector type and tracks the total and the most common type
    private void setChargerTypeCount(String type, int count) {
        mChargerTypeCount.put(type, count);
        // Zero and negative counts are still stored in the map but are not added to the total.
        if (count > 0) {
            mChargeTotalAmount += count;
        }
        // The strict comparison keeps the earlier type on a tie. With J1772 = 2 and Type2_Mennekes
        // = 2, "type_J1772" stays the most common because it is recorded first.
        if (count > mTheMostTypeCount) {
            mTheMostTypeCount = count;
            mTheMostTypeName = type;
        }
    }

    /**
     * Builds a map marker with connector counts but no Context. Getters that load localized
     * strings cannot be used on such an instance.
     */
    public ChargingStation(int id, String name, Double latitude, Double longitude,
                           int poiType, int chargerStatus,
                           String countryCode,
                           int type_USWallOutlet, int type_J1772, int type_CHAdeMO, int type_TeslaRoadster, int type_NEMA14_50, int type_Tesla,
                           int type_Type2_Mennekes, int type_Type3, int type_BS1363,
                           int type_Europlug, int type_UKCommando, int type_AS3112, int type_SAECombo_DC_CCS, int type_ThreePhase,
                           int type_CaravanMainsSocket, int type_China_BG_T, int type_China_BG_T2, int type_CCS2) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.poitype = poiType;
        this.chargerStatus = chargerStatus;

        this.countryCode = countryCode;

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

        // The call order sets the tie-break for the most common type, and the same order is
        // repeated in the other two counting constructors. Changing it changes which type wins
        // when counts are equal.
        setChargerTypeCount("type_USWallOutlet", type_USWallOutlet);
        setChargerTypeCount("type_J1772", type_J1772);
        setChargerTypeCount("type_CHAdeMO", type_CHAdeMO);
        setChargerTypeCount("type_TeslaRoadster", type_TeslaRoadster);
        setChargerTypeCount("type_NEMA14_50", type_NEMA14_50);
        setChargerTypeCount("type_Tesla", type_Tesla);
        setChargerTypeCount("type_Type2_Mennekes", type_Type2_Mennekes);
        setChargerTypeCount("type_Type3", type_Type3);
        setChargerTypeCount("type_BS1363", type_BS1363);
        setChargerTypeCount("type_Europlug", type_Europlug);
        setChargerTypeCount("type_UKCommando", type_UKCommando);
        setChargerTypeCount("type_SAECombo_DC_CCS", type_SAECombo_DC_CCS);
        setChargerTypeCount("type_AS3112", type_AS3112);
        setChargerTypeCount("type_ThreePhase", type_ThreePhase);
        setChargerTypeCount("type_CaravanMainsSocket", type_CaravanMainsSocket);
        setChargerTypeCount("type_China_BG_T", type_China_BG_T);
        setChargerTypeCount("type_China_BG_T2", type_China_BG_T2);
        setChargerTypeCount("type_CCS2", type_CCS2);
    }

    /**
     * Adds a Context, ranking, address, phone, opening hours and price to the marker data. It
     * tallies connectors the same way as the constructor without a Context.
     */
    public ChargingStation(Context context, int id, String name, Double latitude, Double longitude, String naviLatitude, String naviLongitude,
                           int poiType, int chargerStatus, Float ranking, String description, String address,
                           String phone, String sunOpenHour, String monOpenHour, String tueOpenHour,
                           String wedOpenHour, String thuOpenHour, String friOpenHour, String satOpenHour,
                           String costPrice,
                           String countryCode,
                           int type_USWallOutlet, int type_J1772, int type_CHAdeMO, int type_TeslaRoadster, int type_NEMA14_50, int type_Tesla,
                           int type_Type2_Mennekes, int type_Type3, int type_BS1363,
                           int type_Europlug, int type_UKCommando, int type_AS3112, int type_SAECombo_DC_CCS, int type_ThreePhase,
                           int type_CaravanMainsSocket, int type_China_BG_T, int type_China_BG_T2, int type_CCS2) {
        this.context = context;
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.naviLatitude = naviLatitude;
        this.naviLongitude = naviLongitude;
        this.poitype = poiType;
        this.chargerStatus = chargerStatus;
        this.ranking = ranking;
        this.description = description;
        this.address = address;
        this.phone = phone;
        this.sunOpenHour = sunOpenHour;
        this.monOpenHour = monOpenHour;
        this.tueOpenHour = tueOpenHour;
        this.wedOpenHour = wedOpenHour;
        this.thuOpenHour = thuOpenHour;
        this.friOpenHour = friOpenHour;
        this.satOpenHour = satOpenHour;
        this.costPrice = costPrice;

        this.countryCode = countryCode;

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

        setChargerTypeCount("type_USWallOutlet", type_USWallOutlet);
        setChargerTypeCount("type_J1772", type_J1772);
        setChargerTypeCount("type_CHAdeMO", type_CHAdeMO);
        setChargerTypeCount("type_TeslaRoadster", type_TeslaRoadster);
        setChargerTypeCount("type_NEMA14_50", type_NEMA14_50);
        setChargerTypeCount("type_Tesla", type_Tesla);
        setChargerTypeCount("type_Type2_Mennekes", type_Type2_Mennekes);
        setChargerTypeCount("type_Type3", type_Type3);
        setChargerTypeCount("type_BS1363", type_BS1363);
        setChargerTypeCount("type_Europlug", type_Europlug);
        setChargerTypeCount("type_UKCommando", type_UKCommando);
        setChargerTypeCount("type_SAECombo_DC_CCS", type_SAECombo_DC_CCS);
        setChargerTypeCount("type_AS3112", type_AS3112);
        setChargerTypeCount("type_ThreePhase", type_ThreePhase);
        setChargerTypeCount("type_CaravanMainsSocket", type_CaravanMainsSocket);
        setChargerTypeCount("type_China_BG_T", type_China_BG_T);
        setChargerTypeCount("type_China_BG_T2", type_China_BG_T2);
        setChargerTypeCount("type_CCS2", type_CCS2);
    }

    /**
     * Fullest list constructor. Besides the counted connectors it sets power values, DC and
     * reserve flags, speed ranks, comments, lock and OCPP flags and dataTaipeiID. It is the only
     * constructor that sets DCMaxkW and ACMaxkW.
     */
    public ChargingStation(Context context, int id, String name, Double latitude, Double longitude, String naviLatitude, String naviLongitude,
                           int poiType, int chargerStatus, Float ranking, String description, String address,
                           String phone, String sunOpenHour, String monOpenHour, String tueOpenHour,
                           String wedOpenHour, String thuOpenHour, String friOpenHour, String satOpenHour, String costPrice,
                           String countryCode,
                           int type_USWallOutlet, int type_J1772, int type_CHAdeMO, int type_TeslaRoadster, int type_NEMA14_50, int type_Tesla,
                           int type_Type2_Mennekes, int type_Type3, int type_BS1363,
                           int type_Europlug, int type_UKCommando, int type_AS3112, int type_SAECombo_DC_CCS, int type_ThreePhase,
                           int type_CaravanMainsSocket, int type_China_BG_T, int type_China_BG_T2, int type_CCS2,
                           String maxkW, String hasDC, String DCMaxkW, String ACMaxkW, String canReserve,
                           String speedRank1, String speedRank2, String speedRank3,
                           String comment1Type, String comment1Time, String comment2Type, String comment2Time,
                           String comment3Type, String comment3Time, String hasLock, String hasOCPP, String dataTaipeiID) {

        this.context = context;
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.naviLatitude = naviLatitude;
        this.naviLongitude = naviLongitude;
        this.poitype = poiType;
        this.chargerStatus = chargerStatus;
        this.ranking = ranking;
        this.description = description;
        this.address = address;
        this.phone = phone;
        this.sunOpenHour = sunOpenHour;
        this.monOpenHour = monOpenHour;
        this.tueOpenHour = tueOpenHour;
        this.wedOpenHour = wedOpenHour;
        this.thuOpenHour = thuOpenHour;
        this.friOpenHour = friOpenHour;
        this.satOpenHour = satOpenHour;
        this.costPrice = costPrice;

        this.countryCode = countryCode;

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

        setChargerTypeCount("type_USWallOutlet", type_USWallOutlet);
        setChargerTypeCount("type_J1772", type_J1772);
        setChargerTypeCount("type_CHAdeMO", type_CHAdeMO);
        setChargerTypeCount("type_TeslaRoadster", type_TeslaRoadster);
        setChargerTypeCount("type_NEMA14_50", type_NEMA14_50);
        setChargerTypeCount("type_Tesla", type_Tesla);
        setChargerTypeCount("type_Type2_Mennekes", type_Type2_Mennekes);
        setChargerTypeCount("type_Type3", type_Type3);
        setChargerTypeCount("type_BS1363", type_BS1363);
        setChargerTypeCount("type_Europlug", type_Europlug);
        setChargerTypeCount("type_UKCommando", type_UKCommando);
        setChargerTypeCount("type_SAECombo_DC_CCS", type_SAECombo_DC_CCS);
        setChargerTypeCount("type_AS3112", type_AS3112);
        setChargerTypeCount("type_ThreePhase", type_ThreePhase);
        setChargerTypeCount("type_CaravanMainsSocket", type_CaravanMainsSocket);
        setChargerTypeCount("type_China_BG_T", type_China_BG_T);
        setChargerTypeCount("type_China_BG_T2", type_China_BG_T2);
        setChargerTypeCount("type_CCS2", type_CCS2);

        this.maxkW = maxkW;
        this.hasDC = hasDC;
        this.DCMaxkW = DCMaxkW;
        this.ACMaxkW = ACMaxkW;
        this.canReserve = canReserve;
        this.speedRank1 = speedRank1;
        this.speedRank2 = speedRank2;
        this.speedRank3 = speedRank3;
        this.comment1Time = comment1Time;
        this.comment1Type = comment1Type;
        this.comment2Time = comment2Time;
        this.comment2Type = comment2Type;
        this.comment3Time = comment3Time;
        this.comment3Type = comment3Type;
        this.hasLock = hasLock;
        this.hasOCPP = hasOCPP;
        this.dataTaipeiID = dataTaipeiID;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setPoiType(int poiType) {
        this.poitype = poiType;
    }

    public void setChargerStatus(int chargerStatus) {
        this.chargerStatus = chargerStatus;
    }

    public void setRanking(Float ranking) {
        this.ranking = ranking;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setNaviLatitude(String naviLatitude) {
        this.naviLatitude = naviLatitude;
    }

    public void setNaviLongitude(String naviLongitude) {
        this.naviLongitude = naviLongitude;
    }

    public void setCostPrice(String costPrice) {
        this.costPrice = costPrice;
    }

    /**
     * The only way to mark an instance as checked in.
     */
    public void setIsCheckIn(boolean isCheckIn) {
        this.isCheckIn = isCheckIn;
    }

    public void setCheckInDate(String checkInDate) {
        this.checkInDate = checkInDate;
    }

    public void setCheckInTime(String checkInTime) {
        this.checkInTime = checkInTime;
    }

    public void setCheckInFloor(String checkInFloor) {
        this.checkInFloor = checkInFloor;
    }

    public void setCheckInPosition(String checkInPosition) {
        this.checkInPosition = checkInPosition;
    }

    public String getCheckInDate() {
        return checkInDate;
    }

    public String getCheckInFloor() {
        // Falls back to the localized unknown text, which needs the Context.
        return TextUtils.isEmpty(checkInFloor) ? context.getString(R.string.card_charger_unknown_text) : checkInFloor;
    }

    public String getCheckInTime() {
        return checkInTime;
    }

    public String getCheckInPosition() {
        // Empty or null position shows "--".
        return TextUtils.isEmpty(checkInPosition) ? "--" : checkInPosition;
    }

    /**
     * Set only by the (locID, countryCode) constructor.
     */
    public String getLocID() {
        return locID;
    }

    /**
     * Maps the most common connector type to a category. Both Tesla-type keys give TESLA, the SAE
     * Combo key gives SPEED, and every other type gives GENERAL. It expects an instance built by a
     * constructor with connector counts, since only those set mTheMostTypeName.
     */
    public PoiCategory getLocPOIType() {
        switch (mTheMostTypeName) {
            case "type_TeslaRoadster":
            case "type_Tesla":
                return PoiCategory.TESLA;
            case "type_SAECombo_DC_CCS":
                return PoiCategory.SPEED;
            default:
                return PoiCategory.GENERAL;
        }
    }

    /**
     * DC stations use DCMaxkW and AC-only stations use ACMaxkW. A missing power value falls to the
     * low bucket of its current kind. The values must be numeric text because they go through
     * Double.valueOf.
     */
    public SpeedType getLocSpeedType() {
        if (getIsHasDC()) {
            if (!TextUtils.isEmpty(DCMaxkW)) {
                // 60 kW or more is DC_HIGH. For example "60" gives DC_HIGH and "50" gives DC_LOW.
                return Double.valueOf(DCMaxkW) >= 60 ? SpeedType.DC_HIGH : SpeedType.DC_LOW;
            } else {
                return SpeedType.DC_LOW;
            }
        } else {
            if (!TextUtils.isEmpty(ACMaxkW)) {
                // 7.6 kW or more is AC_HIGH. For example "7.6" gives AC_HIGH and "3.3" gives
                // AC_LOW.
                return Double.valueOf(ACMaxkW) >= 7.6 ? SpeedType.AC_HIGH : SpeedType.AC_LOW;
            } else {
                return SpeedType.AC_LOW;
            }
        }
    }

    /**
     * True when either of the two Tesla-type counts is above zero.
     */
    public boolean getIsHasOneTeslaConnector() {
        if (type_Tesla > 0 || type_TeslaRoadster > 0) {
            return true;
        } else {
            return false;
        }
    }

    public boolean getIsHasJ1772Connector() {
        return type_J1772 > 0;
    }

    /**
     * True when either the text poiType is exactly "Supercharger" or the int poitype has bit 0x100
     * set. For example poitype 0x101 gives true and 0x0FF gives false.
     */
    public boolean getIsTeslaSuperCharger() {
        if (!TextUtils.isEmpty(poiType) && "Supercharger".equals(poiType)) {
            return true;
        } else if ((poitype & 0x100) == 0x100) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when at least one Tesla-type connector exists and all sixteen other connector
     * counts are zero.
     */
    public boolean getIsHasAllTeslaConnector() {
        return (getIsHasOneTeslaConnector() && !getIsHasOneOtherConnector());
    }

    /**
     * Checks every connector type except type_Tesla and type_TeslaRoadster, sixteen counts in all.
     */
    public boolean getIsHasOneOtherConnector() {
        if (type_USWallOutlet > 0
                || type_J1772 > 0
                || type_CHAdeMO > 0
                || type_NEMA14_50 > 0
                || type_Type2_Mennekes > 0
                || type_Type3 > 0
                || type_BS1363 > 0
                || type_Europlug >0
                || type_UKCommando > 0
                || type_SAECombo_DC_CCS > 0
                || type_AS3112 > 0
                || type_ThreePhase > 0
                || type_CaravanMainsSocket > 0
                || type_China_BG_T > 0
                || type_China_BG_T2 > 0
                || type_CCS2 > 0) {
            return true;
        } else {
            return false;
        }
    }

    private int isHasAllTeslaConnector = -1;

    /**
     * Clamps the -1 start value and any negative count to 0.
     */
    public int getChargerMostTypeCount() {
        return mTheMostTypeCount <= 0 ? 0 : mTheMostTypeCount;
    }

    public String getChargerMostTypeName() {
        return mTheMostTypeName;
    }

    /**
     * Shares the chargerStatus field with getChargerStatus.
     */
    public int getChargerType() {
        return chargerStatus;
    }

    public void setChargerType(int type) {
        this.chargerStatus = type;
    }

    /**
     * Returned as text, for example "4" for counts 2, 0 and 2.
     */
    public String getChargeTotalAmount() {
        return String.valueOf(mChargeTotalAmount);
    }

    /**
     * The name must match one of the eighteen keys passed to setChargerTypeCount, such as
     * "type_J1772".
     */
    public int getChargerTypeCount(String name) {
        if (mChargerTypeCount != null) {
            return mChargerTypeCount.get(name);
        }
        return 0;
    }

    private String countryCode;

    public String getChargeCountryCode() {
        return countryCode;
    }

    public String[] getImageUrl() {
        return imageUrl;
    }

    /**
     * True when either the lock flag or the OCPP flag is "1".
     */
    public boolean isPLUS() {
        return isHasLock() || isHasOcpp();
    }

    public String getWebsite() {
        return website;
    }

    public String getSpaceNum() {
        return spaceNum;
    }

    public String getPlusCost() {
        return plusCost;
    }

    public String getPlusEmptyNum() {
        return plusEmptyNum;
    }

    public String getPlusTotalNum() {
        return plusTotalNum;
    }

    public String getDataSource() {
        return dataSource;
    }

    public List<ChargerGroup> getPocDetailInfo() {
        return pocDetailInfo;
    }

    public List<ChargerGroup> getPlusDetailInfo() {
        return plusDetailInfo;
    }

    private String maxAmp;

    /**
     * Set only by the detail constructor.
     */
    public String getMaxAmp() {
        return maxAmp;
    }

    // One entry per connector: a charge point with a second connector yields two entries
    public List<ChargePoint2> getPlusPocList() {
        List<ChargePoint2> list = new ArrayList<>();
        int connectorType1, connectorType2;
        int powerAmps1, powerAmps2;
        String matchkW1, matchkW2, piicePerMin, pricePerkW, discount;
        // Every source charge point gives one entry for its first connector. It gives a second
        // entry only when connectorType2 is above zero.
        for(int i = 0; i < plusPocList.size(); i++){
            ChargePoint2 chargePoint = plusPocList.get(i);
            connectorType1 = chargePoint.getConnectorType1();
            connectorType2 = chargePoint.getConnectorType2();
            powerAmps1 = chargePoint.getPowerAmps1();
            powerAmps2 = chargePoint.getPowerAmps2();
            matchkW1 = chargePoint.getkW1();
            matchkW2 = chargePoint.getkW2();
            piicePerMin = chargePoint.getPricePerMin();
            pricePerkW = chargePoint.getPricePerkW();
            discount = chargePoint.getDiscount();
            // The first entry takes connector type, amps, electric type and kW from slot 1. Id,
            // lock id, OCPP id, place, status, model and prices are shared with the second entry.
            ChargePoint2 temp = new ChargePoint2(chargePoint.getId(),
                    chargePoint.getLockID(),
                    chargePoint.getOCPPID(),
                    connectorType1,
                    powerAmps1,
                    chargePoint.getElectricType1(),
                    chargePoint.getPosition(),
                    chargePoint.getFloor(),
                    chargePoint.getStatus(),
                    chargePoint.getLimitedTimeHours(),
                    chargePoint.getManufacturer(),
                    chargePoint.getModel(),
                    chargePoint.getIsVelraNorPoc(),
                    chargePoint.getChargeType(),
                    piicePerMin,
                    pricePerkW,
                    discount,
                    matchkW1);
            list.add(temp);
            // For example a point with connector types 3 and 0 yields one entry, while types 3 and
            // 5 yield two entries with the same id.
            if(connectorType2 > 0) {
                temp = new ChargePoint2(chargePoint.getId(),
                        chargePoint.getLockID(),
                        chargePoint.getOCPPID(),
                        connectorType2,
                        powerAmps2,
                        chargePoint.getElectricType2(),
                        chargePoint.getPosition(),
                        chargePoint.getFloor(),
                        chargePoint.getStatus(),
                        chargePoint.getLimitedTimeHours(),
                        chargePoint.getManufacturer(),
                        chargePoint.getModel(),
                        chargePoint.getIsVelraNorPoc(),
                        chargePoint.getChargeType(),
                        piicePerMin,
                        pricePerkW,
                        discount,
                        matchkW2);
                list.add(temp);
            }
        }
        return list;
    }

    public List<ChargePoint2> getPocList(){
        List<ChargePoint2> list = new ArrayList<>();
        int connectorType1, connectorType2;
        int powerAmps1, powerAmps2;
        String matchkW1, matchkW2, piicePerMin, pricePerkW, discount;
        // Expands the regular charge points with the same one-entry-per-connector rule as
        // getPlusPocList.
        for(int i = 0; i < pocList.size(); i++){
            ChargePoint2 chargePoint = pocList.get(i);
            connectorType1 = chargePoint.getConnectorType1();
            connectorType2 = chargePoint.getConnectorType2();
            powerAmps1 = chargePoint.getPowerAmps1();
            powerAmps2 = chargePoint.getPowerAmps2();
            matchkW1 = chargePoint.getkW1();
            matchkW2 = chargePoint.getkW2();
            piicePerMin = chargePoint.getPricePerMin();
            pricePerkW = chargePoint.getPricePerkW();
            discount = chargePoint.getDiscount();
            ChargePoint2 temp = new ChargePoint2(chargePoint.getId(),
                    chargePoint.getLockID(),
                    chargePoint.getOCPPID(),
                    connectorType1,
                    powerAmps1,
                    chargePoint.getElectricType1(),
                    chargePoint.getPosition(),
                    chargePoint.getFloor(),
                    chargePoint.getStatus(),
                    chargePoint.getLimitedTimeHours(),
                    chargePoint.getManufacturer(),
                    chargePoint.getModel(),
                    chargePoint.getIsVelraNorPoc(),
                    chargePoint.getChargeType(),
                    piicePerMin,
                    pricePerkW,
                    discount,
                    matchkW1);
            list.add(temp);
            // The second entry is built from slot 2 values only when a second connector type is
            // present.
            if(connectorType2 > 0) {
                temp = new ChargePoint2(chargePoint.getId(),
                        chargePoint.getLockID(),
                        chargePoint.getOCPPID(),
                        connectorType2,
                        powerAmps2,
                        chargePoint.getElectricType2(),
                        chargePoint.getPosition(),
                        chargePoint.getFloor(),
                        chargePoint.getStatus(),
                        chargePoint.getLimitedTimeHours(),
                        chargePoint.getManufacturer(),
                        chargePoint.getModel(),
                        chargePoint.getIsVelraNorPoc(),
                        chargePoint.getChargeType(),
                        piicePerMin,
                        pricePerkW,
                        discount,
                        matchkW2);
                list.add(temp);
            }
        }
        return list;
    }

    /**
     * Both price getters return the station-level maximum values from the detail constructor, not
     * values from any charge point.
     */
    public String getPricePerkW() {
        return plusMAXPricePerkW;
    }

    public String getPricePerMin() {
        return plusMAXPricePerMin;
    }

    private String locID;

    /**
     * Adds duration seconds, as milliseconds, to the current time and formats the result as a
     * 24-hour clock in the default locale. Missing duration gives the localized "can not
     * calculate" text.
     */
    public String getArrivalTime() {
        if (TextUtils.isEmpty(duration) || "null".equals(duration)) {
            return context.getString(R.string.can_not_calculate);
        } else {
            // For example duration "5400" adds 5,400,000 ms, so a call at 10:15 gives "11:45".
            long arrivalTime = System.currentTimeMillis() + (Long.valueOf(duration) * 1000);
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
            return formatter.format(arrivalTime);
        }
    }

    /**
     * Turns duration seconds into hours and remaining minutes, dropping leftover seconds. Missing
     * duration gives the localized fallback text.
     */
    public String getDuration() {
        if (TextUtils.isEmpty(duration) || "null".equals(duration)) {
            return context.getString(R.string.can_not_calculate);
        } else {
            long durationMin = Long.valueOf(duration);
            // For example "5400" gives 5400 / 3600 = 1 hour and 1800 / 60 = 30 minutes, so the
            // result is "01:30".
            return String.format(Locale.getDefault(), "%02d:%02d", durationMin / 3600, durationMin % 3600 / 60);
        }
    }

    /**
     * Returns the station-level charge type from the detail constructor.
     */
    public String getChargeType(){
        return plusMAXChargeType;
    }

    // Day of week 1..7 starts with Sunday
    public String getChargeOpenTime() {
        String openTime = null;
        // Picks the stored open hours for today. Any day number outside 1 to 7 leaves openTime
        // null.
        switch (WidgetUtils.dayOfWeek()) {
            case 1:
                openTime = sunOpenHour;
                break;
            case 2:
                openTime = monOpenHour;
                break;
            case 3:
                openTime = tueOpenHour;
                break;
            case 4:
                openTime = wedOpenHour;
                break;
            case 5:
                openTime = thuOpenHour;
                break;
            case 6:
                openTime = friOpenHour;
                break;
            case 7:
                openTime = satOpenHour;
                break;
        }
        // Unlike the per-day getters, a missing value here shows "--" rather than "00-24".
        if (TextUtils.isEmpty(openTime) || "null".equals(openTime)) {
            return "--";
        } else {
            return openTime;
        }
    }

    /**
     * The stored flag is read inverted. "1" gives false, while null, empty or any other text gives
     * true.
     */
    public boolean isUserCanUsingUserJourney(){
        return !"1".equals(canUsingUserJourney);
    }
}
