/*
 * Describes a group of charging connectors at one site, in two shapes filled by different
 * constructors. One shape keeps a ChargerType category with position, floor, status and lock
 * arrays plus per-floor position and speed maps. The other keeps two connector and electric types
 * with their voltage, amp and kW limits, a floor label and group counts. Getters read back
 * whichever shape was filled, and the other shape's fields stay null or zero. A few getters
 * normalise raw values: floor falls back to "?", charger number to at least 1, and flag strings
 * become booleans.
 */
package app.charging.model;

import android.text.TextUtils;

import java.util.LinkedHashMap;
import java.util.List;

public class ChargerGroup {

    /**
     * Each constant carries its own numeric code, which does not follow declaration order and
     * skips 6. For example, Type2 has ordinal 5 but getValue returns 7, so lookups by code must
     * compare getValue rather than use ordinal.
     */
    public enum ChargerType {
        US_WALL_OUTLET(1),
        J1772(2),
        CHAdeMO(3),
        TESLA(4),
        NEMA(5),
        Type2(7),
        Type3(8),
        BS1363(9),
        Europlug(10),
        UK_Commando(11),
        AS3112(12),
        CCS(13),
        Three_Phase(14),
        Caravan_Mains_Socket(15),
        China_BG_T(16),
        China_BG_T2(17),
        CCS2(18);

        int value;

        ChargerType(int i) {
            this.value = i;
        }

        public int getValue() {
            return value;
        }
    }
    private ChargerType chargerClassify;
    /**
     * These maps are insertion-ordered, so iteration keeps the order in which floors were added.
     * The first and third constructors leave both maps empty rather than null. The second replaces
     * them with its arguments, which may be null.
     */
    private LinkedHashMap<String, List<String>> positionListByFloor = new LinkedHashMap<>();
    private LinkedHashMap<String, List<String>> speedListByFloor = new LinkedHashMap<>();
    private String chargerMaxAmp;
    private String chargerMaxKw;
    /**
     * The array constructors store the caller's array references, so later changes to those arrays
     * show through the getters.
     */
    private String[] positionArray;
    private String[] floorArray;
    private Integer[] lockIDArray;
    private Integer[] statusArray;
    private String chargerSpeed;

    private List<ChargePoint2> pocList;
    private List<ChargePoint2> plusList;


    private String isTaipeiData; // isTaipeiData 0：非北市／1：北市
    private String groupType;
    private String groupTotalCount;
    private int chargerNumber;
    private String groupEmptyCount;
    private int connectorType1;
    private String electricType1;
    private int connectorType2;
    private String electricType2;
    private String floor;
    private String maxVoltage1;
    private String maxAmp1;
    private String maxkW1;
    private String maxVoltage2;
    private String maxAmp2;
    private String maxkW2;
    private List<ChargePoint2> plusGroupPocList;

    public ChargerGroup() {
    }

    public ChargerGroup(ChargerType chargerClassify, String chargerSpeed, String[] positionArray, String[] floorArray, Integer[] statusArray) {
        this.chargerClassify = chargerClassify;
        this.chargerSpeed = chargerSpeed;
        this.positionArray = positionArray;
        this.floorArray = floorArray;
        this.statusArray = statusArray;
    }

    public ChargerGroup(ChargerType chargerClassify, LinkedHashMap<String, List<String>> positionListByFloor, LinkedHashMap<String, List<String>> speedListByFloor, String chargerMaxAmp, String chargerMaxKw, String[] positionArray, String[] floorArray, Integer[] statusArray, Integer[] lockIDArray, List<ChargePoint2> pocList, List<ChargePoint2> plusList) {
        this.chargerClassify = chargerClassify;
        this.positionListByFloor = positionListByFloor;
        this.speedListByFloor = speedListByFloor;
        this.chargerMaxAmp = chargerMaxAmp;
        this.chargerMaxKw = chargerMaxKw;
        this.lockIDArray = lockIDArray;
        this.positionArray = positionArray;
        this.floorArray = floorArray;
        this.statusArray = statusArray;
        this.pocList = pocList;
        this.plusList = plusList;
    }

    /**
     * Fills only the second shape. chargerClassify, the arrays, pocList and plusList stay null, so
     * getters such as getStatusArray return null for groups built here.
     */
    public ChargerGroup(String groupType, int chargerNumber, int connectorType1, int connectorType2, String floor, String maxVoltage1, String maxAmp1, String maxkW1, String maxVoltage2, String maxAmp2, String maxkW2, String groupTotalCount, String electricType1, String electricType2, List<ChargePoint2> plusGroupPocList, String groupEmptyCount, String isTaipeiData) {
        this.groupType = groupType;
        this.chargerNumber = chargerNumber;
        this.connectorType1 = connectorType1;
        this.connectorType2 = connectorType2;
        this.floor = floor;
        this.maxVoltage1 = maxVoltage1;
        this.maxAmp1 = maxAmp1;
        this.maxkW1 = maxkW1;
        this.maxVoltage2 = maxVoltage2;
        this.maxAmp2 = maxAmp2;
        this.maxkW2 = maxkW2;
        this.groupTotalCount = groupTotalCount;
        this.electricType1 = electricType1;
        this.electricType2 = electricType2;
        this.plusGroupPocList = plusGroupPocList;
        this.groupEmptyCount = groupEmptyCount;
        this.isTaipeiData = isTaipeiData;
    }

    public ChargerType getChargerClassify() {
        return chargerClassify;
    }

    public String getChargerMaxAmp() {
        return chargerMaxAmp;
    }

    public String getChargerMaxAmp1() {
        return maxAmp1;
    }

    public String getChargerMaxAmp2() {
        return maxAmp2;
    }

    public String getChargerMaxKw() {
        return chargerMaxKw;
    }

    public String getChargerMaxKw1() {
        return maxkW1;
    }

    public String getChargerMaxKw2() {
        return maxkW2;
    }

    /**
     * A stored count of 0 is reported as 1, as is a negative count. Since 0 is also the default
     * when another constructor was used, a group always claims at least one charger.
     */
    public int getChargerNumber() {
        if(chargerNumber <= 0){
            return 1;
        }else{
            return chargerNumber;
        }
    }

    public int getConnectorType1() {
        return connectorType1;
    }

    public int getConnectorType2() {
        return connectorType2;
    }

    public String getElectricType1() {
        return electricType1;
    }

    public String getElectricType2() {
        return electricType2;
    }

    public String getFloor() {
        // A null or empty floor, or the placeholder "--", shows as "?".
        return (TextUtils.isEmpty(floor)||"--".equals(floor))?"?":floor;
    }

    public String[] getFloorArray() {
        return floorArray;
    }
    public String[] getFloorLabelArray() {
        // Floor text may hold several labels joined by "#", so "B1#B2" becomes {"B1","B2"}. A
        // trailing "#" adds no empty entry, because String.split drops trailing empty strings. A
        // missing or "--" floor gives the single label {"?"}.
        return (TextUtils.isEmpty(floor)||"--".equals(floor))?("?".split("#")):floor.split("#");
    }

    public String getGroupEmptyCount() {
        return groupEmptyCount;
    }

    public String getGroupTotalCount() {
        return groupTotalCount;
    }

    public List<ChargePoint2> getPlusGroupPocList() {
        return plusGroupPocList;
    }

    public List<ChargePoint2> getPlusList() {
        return plusList;
    }

    public String[] getPositionArray() {
        return positionArray;
    }

    public LinkedHashMap<String, List<String>> getPositionListByFloor() {
        return positionListByFloor;
    }

    public LinkedHashMap<String, List<String>> getSpeedListByFloor() {
        return speedListByFloor;
    }

    public Integer[] getStatusArray() {
        return statusArray;
    }

    /**
     * Checks its argument, not a field, so callers pass getElectricType1 or getElectricType2. The
     * match is case-sensitive, and null gives false.
     */
    public boolean isDC(String electricType) {
        return "DC".equals(electricType);
    }

    public boolean isTaipeiData() {
        return "1".equals(isTaipeiData);
    }

    public void setGroupEmptyCount(String emptyCount) {
        groupEmptyCount = emptyCount;
    }

    /**
     * Returns the list it was given, so the call can be used inline.
     */
    public List<ChargePoint2> setPlusGroupPocList(List<ChargePoint2> plusGroupPocList) {
        this.plusGroupPocList = plusGroupPocList;

        return plusGroupPocList;
    }

}
