/*
 * Models one charging connector whose IDs, electrical ratings and status flags are stored raw,
 * with getters that derive display text and power figures from them. Several constructors fill
 * different subsets of fields and leave the rest at 0 or null, so which getters give meaningful
 * results depends on the constructor used. getPosition and getFloor fall back to localized strings
 * through the stored Context. getPhase and the two charge-unit methods compute numbers from amps,
 * voltage, electric type and phase code.
 */
package app.charging.model;

import android.content.Context;
import android.text.TextUtils;

import com.velranor.velranor.R;

/**
 * Context is needed by getPosition and getFloor whenever position or floor is empty.
 */
public class ChargePoint {

    private int poiId;

    private int id;
    private int connectorType;

    private int powerAmps;       // Amps
    private int powerVoltage;    // Volt

    private String floor;           // Might be empty
    private String position;

    private String manufacturer;
    private String model;
    private String description;

    private int status;
    private int available;
    private int lockID;

    private String electricType;
    private int phase;

    private String costPrice;
    private String costMemo;

    private Context context;
    private int feedbackStatus;

    public ChargePoint() {}

    /**
     * Only a stored value of exactly 1 means available; constructors that don't take this argument
     * leave it 0, so it reads false.
     */
    public boolean getAvailable() {
        return available == 1;
    }

    // Phase related
    public String getElectricType() {
        return electricType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public int getPoiId() {
        return poiId;
    }

    public void setPoiId(int poiId) {
        this.poiId = poiId;
    }

    public ChargePoint(Context context, int id, int poiId, int connectorType, int powerAmps, int powerVoltage,
                       String floor, String position, int status, int available, String Edt, int chargerPhase) {

        this.context = context;
        this.id = id;
        this.poiId = poiId;

        this.connectorType = connectorType;
        this.powerAmps = powerAmps;
        this.powerVoltage = powerVoltage;
        this.floor = floor;
        this.position = position;

        this.status = status;
        this.available = available;
        this.electricType = Edt;
        this.phase = chargerPhase;
    }

    public ChargePoint(Context context, int id, int poiId, int connectorType, int powerAmps, int powerVoltage,
                       String floor, String position, int status, int available, String Edt, int chargerPhase, int feedbackStatus) {
        this.context = context;
        this.id = id;
        this.poiId = poiId;
        this.connectorType = connectorType;
        this.powerAmps = powerAmps;
        this.powerVoltage = powerVoltage;
        this.floor = floor;
        this.position = position;

        this.status = status;
        this.available = available;
        this.electricType = Edt;
        this.phase = chargerPhase;
        this.feedbackStatus = feedbackStatus;
    }

    /**
     * Does not set poiId, available or feedbackStatus, so they stay 0. The argument order also
     * differs from the other constructors, with Edt and chargerPhase placed before floor.
     */
    public ChargePoint(Context context, int id, int connectorType, int powerAmps, int powerVoltage, String Edt,
                       int chargerPhase, String floor, String position, int status, int lockID) {

        this.context = context;
        this.id = id;
        this.connectorType = connectorType;
        this.powerAmps = powerAmps;
        this.powerVoltage = powerVoltage;
        this.floor = floor;
        this.position = position;

        this.status = status;
        this.lockID = lockID;
        this.electricType = Edt;
        this.phase = chargerPhase;
    }

    /**
     * Minimal form: amps and voltage stay 0 and floor and electric type stay null, so
     * getChargerSpeed gives "0V/0A", getBestChargeUnit gives 0.0, getPhase gives -1 and getFloor
     * falls back to the unknown string.
     */
    public ChargePoint(Context context, int id, String position, int connectorType) {
        this.context = context;
        this.id = id;
        this.connectorType = connectorType;
        this.position = position;
    }

    public String getPosition() {
        return TextUtils.isEmpty(position) ? context.getString(R.string.position_ev): position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getConnectorType () {
        return connectorType;
    }

    public int getPowerAmps() {
        return powerAmps;
    }

    public int getPowerVoltage() {
        return powerVoltage;
    }

    public void setConnectorType(int connectorType) {
        this.connectorType = connectorType;
    }

    /**
     * Voltage comes before amps; for example 230 and 32 give "230V/32A".
     */
    public String getChargerSpeed () {
        return powerVoltage + "V/" + powerAmps + "A";
    }
    public String getFloor() {
        // Besides empty or null, the literal "Unknow" is also replaced by the localized unknown
        // string; any other value is returned unchanged.
        return !TextUtils.isEmpty(floor) && !"Unknow".equals(floor) ? floor : context.getString(R.string.unknown);
    }

    /**
     * Divides watts by 1000 and then by 0.2: 32 A at 230 V gives 7360 / 1000 = 7.36, then 7.36 /
     * 0.2 = 36.8.
     */
    public double getBestChargeUnit() {
        return ((double)getPowerAmps() * getPowerVoltage())/1000/0.2;
    }
    public int getPhase() {

        // Reads the stored phase code: for AC, 0 gives 1 and 1 or 2 give 3; anything else gives -1
        int phaseCount;
        if ("AC".equals(electricType)) {
            if (phase == 0)
                phaseCount = 1;
            else if (phase == 1 || phase == 2 )
                phaseCount = 3;
            else
                phaseCount = -1;
            }
        else
            phaseCount = -1;

        return phaseCount;
    }

    /**
     * For AC with phase code 1 and 32 A at 230 V: 3 * 7360 = 22080, / 1000 = 22.08, / 0.2 = 110.4.
     * Phase code 0 gives 36.8.
     */
    public double getBestChargeUnitWithPhase() {
        // A phase of -1 makes the result negative.
        return getPhase() * ((double)getPowerAmps() * getPowerVoltage())/1000/0.2;
    }

    /**
     * Only the thirteen-argument constructor sets this; all other constructors leave it 0.
     */
    public int getFeedbackStatus() { return feedbackStatus; }



}
