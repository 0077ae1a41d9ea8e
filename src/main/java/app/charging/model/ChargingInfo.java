/*
 * Carries the state of a charging session and its charger, filled from several server responses.
 * Each constructor sets one response's fields and leaves the rest null: the bill ID, the start
 * time with lock data, the running cost, the charger's location and identifiers, or live meter
 * readings. Getters turn empty fields into placeholder text or defaults and format fees with the 元
 * unit. They convert time strings to long values through WidgetUtils.parseGmtTimestamp and sort
 * the charger status string into finished or ready sets.
 */
package app.charging.model;

import android.text.TextUtils;

import app.parking.json.WidgetUtils;

public class ChargingInfo {

    private String code;
    private String deviceID;
    private String hasLock;
    private String chargeServiceFee;
    private String discount;
    private String limitedTimeHours;
    private String usingTimestamp;
    private String locID;
    private String pocID;
    private String lockID;
    private String lockNum;
    private String OCPPID;
    private String name;             //location's name
    private String billID;
    private String startTime;        //ongoing charging start time
    private String endTime;          //ongoing charging end time
    private String usingTime;        //ongoing charging using time
    private String usingPowerKW;     //ongoing charging using power KW
    private String chargeType;       //ongoing charging using by: time or energy
    private String pricePerMin;      //ongoing charging per minute price
    private String pricePerkW;       //ongoing charging per kWH price
    private String totalPrice;       //ongoing charging fee
    private String position;
    private String floor;
    /**
     * Primitive, so it reads 0 unless the location constructor sets it.
     */
    private int connectorType;

    public String getLimitedTimeHours() {
        // Defaults to "4" when no limit was supplied.
        return TextUtils.isEmpty(limitedTimeHours)? "4" : limitedTimeHours;
    }

    public String getUsingTimestamp() {
        return usingTimestamp;
    }

    public String getFloor() {
        // Matches "Unknow" exactly and case-sensitively; both that value and empty text show as
        // "?".
        if(TextUtils.isEmpty(floor) || "Unknow".equals(floor)){
            return "?";
        } else {
            return floor;
        }
    }

    public String getPosition() {
        if(TextUtils.isEmpty(position)){
            return "EV";
        } else {
            return position;
        }
    }

    /**
     * Boxed and null unless the location constructor sets them, so callers that unbox them
     * directly can hit a NullPointerException.
     */
    private Double latitude;
    private Double longitude;

    private String chargerStatus;
    private String nowVoltage;       //real time charging Volt
    private String nowCurrent;       //real time charging Ampere
    private String nowUsingPower;
    private String updateAt;

    public ChargingInfo() {
    }

    public ChargingInfo(String billID) {
        this.billID = billID;
    }

    public ChargingInfo(String startTime, String lockNum) {
        this.startTime = startTime;
        this.lockNum = lockNum;
    }

    public ChargingInfo(String startTime, String hasLock, String lockNum, String billID) {
        this.startTime = startTime;
        this.hasLock = hasLock;
        this.lockNum = lockNum;
        this.billID = billID;
    }

    public ChargingInfo(String usingTime, String usingPowerKW, String chargeType,
                        String pricePerMinute, String pricePerKW, String chargeServiceFee, String discount, String totalPrice) {
        this.usingTime = usingTime;
        this.usingPowerKW = usingPowerKW;
        this.chargeType = chargeType;
        this.pricePerMin = pricePerMinute;
        this.pricePerkW = pricePerKW;
        this.chargeServiceFee = chargeServiceFee;
        this.discount = discount;
        this.totalPrice = totalPrice;
    }

    /**
     * The only constructor that sets lockID, OCPPID and connectorType, which are the fields
     * getPLUSType and getConnectorType read.
     */
    public ChargingInfo(String locID, String pocID, String lockID, String OCPPID, String lockNum, String usingTimestamp,
                        String position, String floor, Double latitude, Double longitude, int connectorType,
                        String limitedTimeHours, String name, String billID) {
        this.pocID = pocID;
        this.locID = locID;
        this.lockID = lockID;
        this.OCPPID = OCPPID;
        this.lockNum = lockNum;
        this.usingTimestamp = usingTimestamp;
        this.floor = floor;
        this.position = position;
        this.latitude = latitude;
        this.longitude = longitude;
        this.connectorType = connectorType;
        this.limitedTimeHours = limitedTimeHours;
        this.name = name;
        this.billID = billID;
    }

    /**
     * Live-reading snapshot; chargerStatus set here drives isChargerStatusFinished and
     * isChargerStatusReady.
     */
    public ChargingInfo(String chargerStatus, String nowVoltage, String nowCurrent,
                        String nowUsingPower, String totalPrice,
                        String chargeType, String pricePerMin, String pricePerkW, String updateAt) {
        this.chargerStatus = chargerStatus;
        this.nowVoltage = nowVoltage;
        this.nowCurrent = nowCurrent;
        this.nowUsingPower = nowUsingPower;
        this.totalPrice = totalPrice;
        this.chargeType = chargeType;
        this.pricePerMin = pricePerMin;
        this.pricePerkW = pricePerkW;
        this.updateAt = updateAt;
    }

    public int getConnectorType() {
        return connectorType;
    }

    /**
     * Classifies by which identifiers are present, treating "-1" like empty. A lockID with no
     * OCPPID gives 1, a lockID with an OCPPID gives 3, and no lockID gives 2 whatever OCPPID
     * holds; for example lockID "7" with OCPPID "-1" gives 1.
     */
    public int getPLUSType(){
        if(!TextUtils.isEmpty(lockID) && !"-1".equals(lockID)){
            if(TextUtils.isEmpty(OCPPID) || "-1".equals(OCPPID)){
                return 1;
            } else {
                return 3;
            }
        } else {
            return 2;
        }
    }

    /**
     * Subtracts the parsed usingTimestamp from System.currentTimeMillis(); when usingTimestamp is
     * empty it returns the current time itself rather than zero.
     */
    public long getPlusUsingTime(){
        long currentTimestamp = System.currentTimeMillis();
        if(!TextUtils.isEmpty(usingTimestamp)){
            long usingTimestampMillis = WidgetUtils.parseGmtTimestamp(usingTimestamp);
            return currentTimestamp - usingTimestampMillis;
        }
        return currentTimestamp;
    }

    /**
     * Returns the parsed start time instead of the String field; if startTime is empty it falls
     * back to the current time, so an unknown start reads as starting now.
     */
    public long getStartTime(){
        long currentTimestamp = System.currentTimeMillis();
        if(!TextUtils.isEmpty(startTime)){
            return WidgetUtils.parseGmtTimestamp(startTime);
        }
        return currentTimestamp;
    }

    public String getBillID() {
        return billID;
    }

    /**
     * "15" gives "15 元", while null, empty or exactly "0" give 無; BillInfo formats the same fee
     * with a "$" prefix instead.
     */
    public String getChargeServiceFee() {
        if(TextUtils.isEmpty(chargeServiceFee) || "0".equals(chargeServiceFee))
            return "無";
        else
            return chargeServiceFee + " 元";
    }

    public String getChargeType() {
        return chargeType;
    }

    public String getCode() {
        return code;
    }

    /**
     * "20" gives "- 20 元"; null, empty or exactly "0" give 無.
     */
    public String getDiscount() {
        if(TextUtils.isEmpty(discount) || "0".equals(discount))
            return "無";
        else
            return "- " + discount + " 元";
    }

    public Double getLatitude() {
        return latitude;
    }

    public String getLocID() {
        return locID;
    }

    public String getLockID() {
        return lockID;
    }

    public String getLockNum() {
        // Turns null into empty text, unlike BillInfo's version, which shows 無.
        return TextUtils.isEmpty(lockNum)? "" : lockNum;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    /** ◆◆◆ Unit:A ◆◆◆ **/
    public String getNowCurrent() {
        return nowCurrent;
    }

    public String getNowUsingPower() {
        return nowUsingPower;
    }

    /** ◆◆◆ Unit:V ◆◆◆ **/
    public String getNowVoltage() {
        return nowVoltage;
    }

    public String getOCPPID() {
        return OCPPID;
    }

    public String getPocID() {
        return pocID;
    }

    public String getPricePerMin() {
        return pricePerMin;
    }

    public String getPricePerkW() {
        return pricePerkW;
    }

    public String getChargerStatus() {
        return chargerStatus;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    /** ◆◆◆ Unit:kWh ◆◆◆ **/
    public String getUsingPowerKW() {
        // No empty check, so usingPowerKW must have been set by the running-cost constructor.
        return usingPowerKW + "度";
    }
    /**
     * Whole numbers only: a decimal, null or empty text all give 0.
     */
    public int getUsingTime() {
        int usingTimeInt = 0;
        try{
            usingTimeInt = Integer.parseInt(usingTime);
        } catch (NumberFormatException e){
            // falls back to 0
        }
        return usingTimeInt;
    }

    /**
     * Exact, case-sensitive matches. A status in neither set, such as null or "Preparing", makes
     * both this and isChargerStatusReady false, and no status makes both true.
     */
    public boolean isChargerStatusFinished() {
        return "Available".equals(chargerStatus) || "Finishing".equals(chargerStatus)
                || "Faulted".equals(chargerStatus);
    }

    public boolean isChargerStatusReady() {
        return "Charging".equals(chargerStatus) || "SuspendedEV".equals(chargerStatus)
                || "SuspendedEVSE".equals(chargerStatus);
    }
}
