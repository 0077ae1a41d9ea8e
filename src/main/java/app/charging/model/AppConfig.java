/*
 * Holds app configuration: a version string, an update flag, and billing and charging info objects
 * fixed at construction. Only the version and flag can be changed later, and the flag is read only
 * through isNeedToMandatoryUpdate.
 */
package app.charging.model;

import java.io.Serializable;

public class AppConfig implements Serializable {
    private String appVersion;
    private String mandatoryUpdate; // "0" means the update is mandatory
    private BillInfo paymentInfo;
    private ChargingInfo PLUSInfo;

    public AppConfig(
            String appVersion,
            String mandatoryUpdate,
            BillInfo billInfo,
            ChargingInfo plusInfo
    ) {
        this.appVersion = appVersion;
        this.mandatoryUpdate = mandatoryUpdate;
        this.paymentInfo = billInfo;
        this.PLUSInfo = plusInfo;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public ChargingInfo getPLUSInfo() {
        return PLUSInfo;
    }

    public BillInfo getPaymentInfo() {
        return paymentInfo;
    }

    /**
     * Compares with the constant first, so a null flag yields false instead of throwing; any value
     * other than exactly "0", such as "1" or " 0", also yields false.
     */
    public boolean isNeedToMandatoryUpdate() {
        return "0".equals(mandatoryUpdate);
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setMandatoryUpdate(String mandatoryUpdate) {
        this.mandatoryUpdate = mandatoryUpdate;
    }

}
