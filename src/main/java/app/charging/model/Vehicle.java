/*
 * Models a vehicle as mostly raw strings, with several constructors that each fill a different
 * subset of fields and leave the rest null, false or 0. Getters turn the stored strings into
 * display values. Empty or zero charger readings become "--", empty temperatures and charge times
 * become "", empty charge limits default to 100, 100 and 50, and range and temperatures are parsed
 * and rounded. Setters exist for the few fields updated after creation, such as charging state,
 * battery values, temperatures, fan and online status.
 */
package app.charging.model;

import android.text.TextUtils;

public class Vehicle {
    private String id;
    private String brand, series, model, modelYear;
    private String chargerPower, chargerVoltage, chargerActualCurrent, chargingState, timeToFullCharge, chargeLimitSoc;

    private boolean isOnline;
    private String displayName;
    private String vin;
    private String v2xSeries;
    private String v2xModel;
    private String batteryLevel;
    private String batteryRange;
    private String idealBatteryRange;
    private String longitude;
    private String latitude;
    private String chargeLimitSocMax;
    private String chargeLimitSocMin;
    private String insideTemp;
    private String outsideTemp;
    private String fanStatus;
    private String tempSetting;
    private String doorLocked;
    /**
     * Only the four-argument (id, displayName, vin, count) constructor sets this; all others leave
     * it 0.
     */
    private int count;
    private String carVersion;
    private String apiVersion;

    /**
     * This is the only constructor that sets vin. getCarType dereferences vin, so objects built
     * any other way throw there.
     */
    public Vehicle(String id, String displayName, String vin, int count) {
        this.id = id;
        this.displayName = displayName;
        this.vin = vin;
        this.count = count;
    }

    /**
     * Takes latitude before longitude; each is assigned to its matching field.
     */
    public Vehicle(String id, boolean isOnline, String displayName, String v2XSeries, String v2XModel, String batteryLevel,
                   String batteryRange, String latitude, String longitude) {
        this.id = id;
        this.isOnline = isOnline;
        this.displayName = displayName;
        this.v2xSeries = v2XSeries;
        this.v2xModel = v2XModel;
        this.batteryLevel = batteryLevel;
        this.batteryRange = batteryRange;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public Vehicle(String id, String v2xModel, String batteryRange, String batteryLevel) {
        this.id = id;
        this.v2xModel = v2xModel;
        this.batteryRange = batteryRange;
        this.batteryLevel = batteryLevel;
    }

    public Vehicle(boolean isOnline, String displayName, String v2xSeries, String v2xModel, String batteryLevel,
                   String batteryRange) {
        this.isOnline = isOnline;
        this.displayName = displayName;
        this.v2xSeries = v2xSeries;
        this.v2xModel = v2xModel;
        this.batteryLevel = batteryLevel;
        this.batteryRange = batteryRange;
    }

    public Vehicle(String id, boolean isOnline, String displayName, String v2xSeries, String v2xModel, String batteryLevel,
                   String batteryRange, String idealBatteryRange, String latitude, String longitude,
                   String chargerPower, String chargerVoltage, String chargerActualCurrent, String chargingState,
                   String timeToFullCharge, String chargeLimitSoc, String chargeLimitSocMax, String chargeLimitSocMin,
                   String insideTemp, String outsideTemp, String fanStatus, String tempSetting, String doorLocked,
                   String carVersion, String apiVersion) {
        this.id = id;
        this.isOnline = isOnline;
        this.displayName = displayName;
        this.v2xSeries = v2xSeries;
        this.v2xModel = v2xModel;
        this.batteryLevel = batteryLevel;
        this.batteryRange = batteryRange;
        this.idealBatteryRange = idealBatteryRange;
        this.longitude = longitude;
        this.latitude = latitude;
        this.chargerPower = chargerPower;
        this.chargerVoltage = chargerVoltage;
        this.chargerActualCurrent = chargerActualCurrent;
        this.chargingState = chargingState;
        this.timeToFullCharge = timeToFullCharge;
        this.chargeLimitSoc = chargeLimitSoc;
        this.chargeLimitSocMax = chargeLimitSocMax;
        this.chargeLimitSocMin = chargeLimitSocMin;
        this.insideTemp = insideTemp;
        this.outsideTemp = outsideTemp;
        this.fanStatus = fanStatus;
        this.tempSetting = tempSetting;
        this.doorLocked = doorLocked;
        this.carVersion = carVersion;
        this.apiVersion = apiVersion;
    }

    /**
     * Fills only identity and make/model fields, leaving battery, charging and location values
     * null.
     */
    public Vehicle(String id, String brand, String series, String model, String modelYear) {
        this.id = id;
        this.brand = brand;
        this.series = series;
        this.model = model;
        this.modelYear = modelYear;
    }

    public Vehicle(String brand, String model) {
        this.brand = brand;
        this.model = model;
    }

    public Vehicle(String brand) {
        this.brand = brand;
    }

    public Vehicle() {
    }

    public String getId() {
        return id;
    }

    public String getBrand() {
        return brand;
    }

    public String getSeries() {
        return series;
    }

    public String getModel() {
        return model;
    }

    public String getModelYear() {
        return modelYear;
    }

    public String getChargerPower() {
        // A value of exactly "0" is shown as "--", but "0.0" is not caught and is returned as is.
        return TextUtils.isEmpty(chargerPower) || "0".equals(chargerPower) ? "--" : chargerPower;
    }

    public String getChargerVoltage() {
        return TextUtils.isEmpty(chargerVoltage) || "0".equals(chargerVoltage) ? "--" : chargerVoltage;
    }

    public String getChargerActualCurrent() {
        return TextUtils.isEmpty(chargerActualCurrent) || "0".equals(chargerActualCurrent) ? "--" : chargerActualCurrent;
    }

    /**
     * Uses the placeholder-checked getters, so "--" in either reading gives "--". Otherwise it
     * divides voltage times current by 200 and rounds: 240 and 32 give 7680 / 200 = 38.4, shown as
     * "38". Non-numeric text makes Double.valueOf throw NumberFormatException.
     */
    public String getChargeSpeed() {
        return "--".equals(getChargerVoltage()) || "--".equals(getChargerActualCurrent()) ? "--" :
                String.valueOf((int) Math.round(Double.valueOf(getChargerVoltage()) * Double.valueOf(getChargerActualCurrent()) / 200));
    }

    public boolean isChargingState() {
        // Case-sensitive: "charging" gives false.
        return "Charging".equals(chargingState);
    }

    public String getChargingState() {
        return chargingState;
    }

    public void setChargingState(String chargingState) {
        this.chargingState = chargingState;
    }

    public String getTimeToFullCharge() {
        // Empty or exactly "0.0" becomes "", but "0" is returned unchanged.
        return TextUtils.isEmpty(timeToFullCharge) || "0.0".equals(timeToFullCharge) ? "" : timeToFullCharge;
    }

    /**
     * When unset, the limit and its max default to "100" and the min to "50", so a vehicle built
     * without charge data still gives numeric strings.
     */
    public String getChargeLimitSoc() {
        return TextUtils.isEmpty(chargeLimitSoc) ? "100" : chargeLimitSoc;
    }

    public String getChargeLimitSocMax() {
        return TextUtils.isEmpty(chargeLimitSocMax) ? "100" : chargeLimitSocMax;
    }

    public String getChargeLimitSocMin() {
        return TextUtils.isEmpty(chargeLimitSocMin) ? "50" : chargeLimitSocMin;
    }

    public boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCarType() {
        // Reads the fourth VIN character. vin must be non-null and at least four characters long
        // or charAt throws, and any character not listed gives null.
        switch (vin.charAt(3)) {
            case 'S':
            case 's':
                return "Tesla Model S";
            case 'X':
            case 'x':
                return "Tesla Model X";
            case '3':
                return "Tesla Model 3";
            case 'Y':
            case 'y':
                return "Tesla Model Y";
            default:
                return null;
        }
    }

    public String getVin() {
        return vin;
    }

    public String getV2XSeries() {
        if (TextUtils.isEmpty(v2xSeries)) {
            return null;
        } else {
            // Reads the sixth character, so a non-empty v2xSeries shorter than six characters
            // throws. An unrecognized character returns the whole stored string.
            switch (String.valueOf(v2xSeries.charAt(5))) {
                case "3":
                    return "Model 3";
                case "S":
                case "s":
                    return "Model S";
                case "X":
                case "x":
                    return "Model X";
                case "Y":
                case "y":
                    return "Model Y";
                default:
                    return v2xSeries;
            }
        }
    }

    public String getV2XModel() {
        // Uppercases with the default locale; empty or null gives null.
        return TextUtils.isEmpty(v2xModel) ? null : v2xModel.toUpperCase();
    }

    public String getBatteryLevel() {
        return batteryLevel;
    }

    public void setBatteryLevel(String batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public String getBatteryRange() {
        return batteryRange;
    }

    public void setBatteryRange(String batteryRange) {
        this.batteryRange = batteryRange;
    }

    public String getIdealBatteryRange() {
        return idealBatteryRange;
    }

    public String getBatteryRangeAfterConvert() {
        // Prefers idealBatteryRange, falling back to batteryRange when it is empty or the text
        // "999" or "999.0".
        String range = TextUtils.isEmpty(idealBatteryRange) || "999.0".equals(idealBatteryRange) || "999".equals(idealBatteryRange) ?
                batteryRange : idealBatteryRange;
        // Multiplies by 1.609344 (kilometres per mile) and rounds up, so "100" gives 160.9344,
        // shown as "161". An empty range gives "", and non-numeric text throws.
        return TextUtils.isEmpty(range) ? "" : String.valueOf((int) Math.ceil(Double.parseDouble(range) * 1.609344));
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getInsideTemp() {
        // Rounds to the nearest whole number: "21.6" gives "22" and "21.4" gives "21". Only "0.0"
        // is blanked, so "0" gives "0".
        return TextUtils.isEmpty(insideTemp) || "0.0".equals(insideTemp) ? "" :
                String.valueOf((int) Math.round(Double.valueOf(insideTemp)));
    }

    public void setInsideTemp(String insideTemp) {
        this.insideTemp = insideTemp;
    }

    public String getOutsideTemp() {
        // Same rules as getInsideTemp; for example "-3.7" gives "-4".
        return TextUtils.isEmpty(outsideTemp) || "0.0".equals(outsideTemp) ? "" :
                String.valueOf((int) Math.round(Double.valueOf(outsideTemp)));
    }

    public void setOutsideTemp(String outsideTemp) {
        this.outsideTemp = outsideTemp;
    }

    public String getFanStatus() {
        return fanStatus;
    }

    public void setFanStatus(String fanStatus) {
        this.fanStatus = fanStatus;
    }

    public String getTempSetting() {
        return tempSetting;
    }

    public void setTempSetting(String tempSetting) {
        this.tempSetting = tempSetting;
    }

    public boolean isDoorLocked() {
        // Only the exact lowercase string "true" counts as locked; null or "TRUE" give false.
        return "true".equals(doorLocked);
    }

    public int getCount() {
        return count;
    }

    public String getCarVersion() {
        return carVersion;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setV2xModel(String v2xModel) {
        this.v2xModel = v2xModel;
    }
}
