/*
 * Models one charging point with plain fields filled by whichever of several constructors matches
 * the data at hand, so fields a constructor does not take keep 0 or null. Getters add fallbacks
 * for missing text, derive a power rating from amps and volts, and classify the point by whether
 * its lock and OCPP identifiers are usable. Status codes 1 and 7 count as available, and only 7 as
 * ready. setStatus and setConnectorType are the only mutators.
 */
package app.charging.model;

import android.text.TextUtils;

import java.util.Locale;

public class ChargePoint2 {

    /**
     * Read by isPocAvailable and isPocChargerReady; it stays 0 when a constructor does not set it,
     * and 0 counts as neither available nor ready.
     */
    private int pocStatus;
    /**
     * Single-connector group (connectorType, powerAmps, powerVoltage, electricType, kW);
     * getChargerSpeed reads only powerAmps and powerVoltage from it.
     */
    private int powerAmps;
    private int powerVoltage;
    private int connectorType;
    private String pocID;
    private String pocFloor;
    private String pocName;
    /**
     * A null, empty or "-1" value in lockID or OCPPID means no lock or no OCPP link, as tested by
     * isHasLock and isHasOcpp.
     */
    private String lockID;
    private String OCPPID;
    private String electricType;
    private String pricePerMin;
    private String pricePerkW;
    private String discount;
    private String kW;
    private String limitedTimeHours;
    private String isVelraNorPoc;
    private String manufacturer;
    private String model;
    private String chargeType;

    /**
     * First of two numbered connector slots for dual-connector points; only the constructors
     * taking numbered arguments fill these, and getChargerSpeed ignores them.
     */
    private int connectorType1;
    private int powerAmps1;
    private int powerVoltage1;
    private int phase1;
    private String electricType1;

    private int connectorType2;
    private int powerAmps2;
    private int powerVoltage2;
    private int phase2;
    private String electricType2;

    private String kW1, kW2;

    public ChargePoint2() {
    }

    /**
     * Leaves lockID and OCPPID null, so a point built here has isPLUS false and getPLUSType 2.
     */
    public ChargePoint2(String pocID,
                        String pocName,
                        String pocFloor,
                        int pocStatus,
                        String chargeType,
                        String pricePerMin,
                        String pricePerkW
    ) {
        this.pocID = pocID;
        this.pocFloor = pocFloor;
        this.pocStatus = pocStatus;
        this.pocName = pocName;
        this.pocFloor = pocFloor;
        this.chargeType = chargeType;
        this.pricePerMin = pricePerMin;
        this.pricePerkW = pricePerkW;
    }

    /**
     * powerVoltage is not among these arguments, so getChargerSpeed on such an object multiplies
     * by 0 and reports 0.00 kW.
     */
    public ChargePoint2(String pocID,
                        String lockID,
                        String OCPPID,
                        int connectorType,
                        int powerAmps,
                        String electricType,
                        String pocName,
                        String pocFloor,
                        int pocStatus,
                        String limitedTimeHours,
                        String manufacturer,
                        String model,
                        String isVelraNorPoc,
                        String chargeType,
                        String pricePerMin,
                        String pricePerkW,
                        String discount,
                        String KW

    ) {
        this.pocID = pocID;
        this.lockID = lockID;
        this.OCPPID = OCPPID;
        this.connectorType = connectorType;
        this.powerAmps = powerAmps;
        this.electricType = electricType;
        this.pocFloor = pocFloor;
        this.pocStatus = pocStatus;
        this.pocName = pocName;
        this.pocFloor = pocFloor;
        this.limitedTimeHours = limitedTimeHours;
        this.manufacturer = manufacturer;
        this.model = model;
        this.isVelraNorPoc = isVelraNorPoc;
        this.chargeType = chargeType;
        this.pricePerMin = pricePerMin;
        this.pricePerkW = pricePerkW;
        this.discount = discount;
        this.kW = KW;

    }

    /**
     * Arguments are positional: the whole first connector block precedes the second and kW1, kW2
     * come last, so swapping blocks silently swaps the two connectors. The single-connector fields
     * stay 0 or null.
     */
    public ChargePoint2(String pocID,
                        String lockID,
                        String OCPPID,
                        int connectorType1,
                        int powerAmps1,
                        int powerVoltage1,
                        int phase1,
                        String electricType1,
                        int connectorType2,
                        int powerAmps2,
                        int powerVoltage2,
                        int phase2,
                        String electricType2,
                        String pocName,
                        String pocFloor,
                        int pocStatus,
                        String limitedTimeHours,
                        String manufacturer,
                        String model,
                        String isVelraNorPoc,
                        String chargeType,
                        String pricePerMin,
                        String pricePerkW,
                        String discount,
                        String kW1,
                        String kW2
    ) {
        this.pocID = pocID;
        this.lockID = lockID;
        this.OCPPID = OCPPID;

        this.connectorType1 = connectorType1;
        this.powerAmps1 = powerAmps1;
        this.powerVoltage1 = powerVoltage1;
        this.phase1 = phase1;
        this.electricType1 = electricType1;

        this.connectorType2 = connectorType2;
        this.powerAmps2 = powerAmps2;
        this.powerVoltage2 = powerVoltage2;
        this.phase2 = phase2;
        this.electricType2 = electricType2;

        this.pocFloor = pocFloor;
        this.pocStatus = pocStatus;
        this.pocName = pocName;
        this.pocFloor = pocFloor;
        this.limitedTimeHours = limitedTimeHours;
        this.manufacturer = manufacturer;
        this.model = model;
        this.isVelraNorPoc = isVelraNorPoc;
        this.chargeType = chargeType;
        this.pricePerMin = pricePerMin;
        this.pricePerkW = pricePerkW;
        this.discount = discount;
        this.kW1 = kW1;
        this.kW2 = kW2;
    }

    /**
     * Sets both amps and voltage, so getChargerSpeed gives a real figure; OCPPID stays null, so
     * getPLUSType is 1 or 2 depending only on lockID.
     */
    public ChargePoint2(String pocID,
                        String lockID,
                        int connectorType,
                        String pocName,
                        String pocFloor,
                        int pocStatus,
                        int powerAmps,
                        int powerVoltage,
                        String limitedTimeHours,
                        String manufacturer,
                        String isVelraNorPoc
    ) {
        this.pocID = pocID;
        this.lockID = lockID;
        this.connectorType = connectorType;
        this.pocName = pocName;
        this.pocFloor = pocFloor;
        this.pocStatus = pocStatus;
        this.powerAmps = powerAmps;
        this.powerVoltage = powerVoltage;
        this.limitedTimeHours = limitedTimeHours;
        this.manufacturer = manufacturer;
        this.isVelraNorPoc = isVelraNorPoc;
    }

    /**
     * No lock or OCPP id is set here, so isPLUS is false.
     */
    public ChargePoint2(String pocID,
                        int connectorType,
                        String pocName,
                        String pocFloor,
                        int pocStatus,
                        int powerAmps,
                        int powerVoltage
    ) {
        this.pocID = pocID;
        this.connectorType = connectorType;
        this.pocName = pocName;
        this.pocFloor = pocFloor;
        this.pocStatus = pocStatus;
        this.powerAmps = powerAmps;
        this.powerVoltage = powerVoltage;
    }


    /**
     * Only the status is set; every getter with a text fallback returns its fallback.
     */
    public ChargePoint2(int status
    ) {
        this.pocStatus = status;
    }

    public ChargePoint2(String pocID, int status
    ) {
        this.pocID = pocID;
        this.pocStatus = status;
    }

    /**
     * Fills per-connector amps, kW, electric type and connector type plus name and status;
     * voltages and phases stay 0.
     */
    public ChargePoint2(int powerAmps1,
                        String kW1,
                        String electricType1,
                        int powerAmps2,
                        String kW2,
                        String electricType2,
                        String pocName,
                        int connectorType1,
                        int connectorType2,
                        int pocStatus
    ){
        this.powerAmps1 = powerAmps1;
        this.kW1 = kW1;
        this.electricType1 = electricType1;
        this.powerAmps2 = powerAmps2;
        this.kW2 = kW2;
        this.electricType2 = electricType2;

        this.pocName = pocName;
        this.connectorType1 = connectorType1;
        this.connectorType2 = connectorType2;
        this.pocStatus = pocStatus;

    }

    public String getChargeType() {
        return chargeType;
    }

    /**
     * Multiplies amps by volts as int, converts to double and divides by 1000 for kilowatts,
     * formatted to two decimals in the device locale. Example: 32 A and 240 V give 7680, then
     * 7.68, shown as "7.68 kW", or "7,68 kW" where the locale uses a decimal comma.
     */
    public String getChargerSpeed() {
        return String.format(Locale.getDefault(), "%.2f", Double.valueOf(powerAmps * powerVoltage) / 1000) + " kW";
    }

    public int getConnectorType() {
        return connectorType;
    }

    public int getConnectorType1() {
        return connectorType1;
    }

    public int getConnectorType2() {
        return connectorType2;
    }

    public String getDiscount() {
        return discount;
    }

    public String getElectricType() {
        return electricType;
    }

    public String getElectricType1() {
        return electricType1;
    }

    public String getElectricType2() {
        return electricType2;
    }

    /**
     * Returns "?" when the floor is null, empty or the literal text "Unknow", otherwise the stored
     * text.
     */
    public String getFloor() {
        if (!TextUtils.isEmpty(pocFloor) && !("Unknow".equals(pocFloor))) {
            return pocFloor;
        } else {
            return "?";
        }
    }

    public String getId() {
        return pocID;
    }

    public String getIsVelraNorPoc() {
        return isVelraNorPoc;
    }

    /**
     * Falls back to "4" when no limit text was given; the value is returned as text and is not
     * parsed here.
     */
    public String getLimitedTimeHours() {
        if (TextUtils.isEmpty(limitedTimeHours)) {
            return "4";
        } else {
            return limitedTimeHours;
        }
    }

    public String getLockID() {
        return lockID;
    }

    /**
     * Gives an empty string instead of null so callers can display it without a null check;
     * getModel does the same.
     */
    public String getManufacturer() {
        return TextUtils.isEmpty(manufacturer) ? "" : manufacturer;
    }

    public String getModel() {
        return TextUtils.isEmpty(model) ? "" : model;
    }

    public String getOCPPID() {
        return OCPPID;
    }

    /**
     * Lock with OCPP gives 3, lock without OCPP gives 1, and no lock gives 2 whether or not an
     * OCPP id exists. So a point with only an OCPP id has isPLUS true yet type 2.
     */
    public int getPLUSType() {
        if (isHasLock()) {
            if (isHasOcpp()) {
                return 3;
            } else {
                return 1;
            }
        } else {
            return 2;
        }
    }

    public int getPhase1() {
        return phase1;
    }

    public int getPhase2() {
        return phase2;
    }

    /**
     * Falls back to "EV" when the point name is null or empty.
     */
    public String getPosition() {
        if (TextUtils.isEmpty(pocName)) {
            return "EV";
        } else {
            return pocName;
        }
    }

    public int getPowerAmps() {
        return powerAmps;
    }

    public int getPowerAmps1() {
        return powerAmps1;
    }

    public int getPowerAmps2() {
        return powerAmps2;
    }

    public int getPowerVoltage() {
        return powerVoltage;
    }

    public int getPowerVoltage1() {
        return powerVoltage1;
    }

    public int getPowerVoltage2() {
        return powerVoltage2;
    }

    public String getPricePerMin() {
        return pricePerMin;
    }

    public String getPricePerkW() {
        return pricePerkW;
    }

    public int getStatus() {
        return pocStatus;
    }

    public String getkW() {
        return kW;
    }

    public String getkW1() {
        return kW1;
    }

    public String getkW2() {
        return kW2;
    }

    /**
     * True only for the exact text "0"; null or any other value gives false.
     */
    public boolean isVelraNorCharger() {
        return "0".equals(isVelraNorPoc);
    }

    /**
     * Tests the argument, not a field, so callers pass getElectricType(), getElectricType1() or
     * getElectricType2() to check one connector. The comparison is case-sensitive, so "dc" gives
     * false.
     */
    public boolean isDC(String electricType) {
        return "DC".equals(electricType);
    }

    /**
     * Null, empty and the value "-1" all count as no lock.
     */
    public boolean isHasLock() {
        return ((!TextUtils.isEmpty(lockID)) && !"-1".equals(lockID));
    }

    public boolean isHasOcpp() {
        return ((!TextUtils.isEmpty(OCPPID)) && !"-1".equals(OCPPID));
    }

    /**
     * True when either identifier is usable, while getPLUSType checks the lock first.
     */
    public boolean isPLUS() {
        return isHasLock() || isHasOcpp();
    }

    /**
     * Accepts codes 1 and 7; isPocChargerReady narrows this to 7 alone.
     */
    public boolean isPocAvailable() {
        return pocStatus == 1 || pocStatus == 7;
    }

    public boolean isPocChargerReady() {
        return pocStatus == 7;
    }

    public void setConnectorType(int connectorType) {
        this.connectorType = connectorType;
    }

    public void setStatus(int status) {
        this.pocStatus = status;
    }


}
