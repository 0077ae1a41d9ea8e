/*
 * Holds one billing record for a charging session and turns raw server strings into display
 * values. Each constructor fills a different subset of fields and leaves the rest null. The
 * subsets cover an existence flag, an unpaid-bill lookup, a saved card, invoice settings, a short
 * history row, full session detail, a page of records and the add-card payment links. Getters
 * either return a field as is, parse it to an int with a fallback, or substitute placeholder text
 * such as 無, EV, 1 or 0 when a field is empty. Callers should therefore read only the fields that
 * the chosen constructor set.
 */
package app.charging.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable; because billInfoList holds BillInfo objects, serializing a page also serializes
 * every record in it, so the List implementation stored there must be serializable too.
 */
public class BillInfo implements Serializable {

    private String isExist;
    private String billCount;
    private String nonPayBillID;
    private String locName;
    private String cost;
    private String endTime;
    private String paymentMode;
    private String cardType;
    private String issuer;
    private String issuerZhTw;
    private String lastFour;
    private String id;
    private String totalPrice;
    private String paymentCompleted; //completed if "0"
    private String invoiceType;
    private String VATTitle;
    private String VATNumber;
    private String donateCode;
    private String citizenDigitalCertificate;
    private String barCode;
    private String pocPosition;
    private String lockNum;
    private String connectorType;
    private String chargerKW;
    private String chargeType;
    private String pricePerMin;
    private String pricePerkW;
    private String startTime;
    private String usingTime;
    private String usingPowerKW;
    private String discount;
    private String paymentMsg;
    private String chargeServiceFee;
    private String overTimeFee;
    private String electricType;
    private String chargingNetwork;
    /** paging of the billing history **/
    private String totalResultPageNum;
    /**
     * Current page of a paged result; it and totalResultPageNum are set only by the paging
     * constructor and read through getters that default to "1".
     */
    private String resultPageNum;
    /**
     * Records belonging to one page; null for any object not built by the paging constructor.
     */
    private List<BillInfo> billInfoList;
    /**
     * Primitive, so it is false for every object built by a constructor other than the
     * payment-link one.
     */
    private boolean isSuccess;
    private String paymentURL;
    private String addCardSuccessURL;

    public BillInfo() {
    }

    public BillInfo(String isExist) {
        this.isExist = isExist;
    }

    public BillInfo(String billCount, String nonPayBillID) {
        this.billCount = billCount;
        this.nonPayBillID = nonPayBillID;
    }

    /**
     * Only this constructor sets the cost field read by getCost(); the history and detail
     * constructors put their cost into totalPrice instead.
     */
    public BillInfo(String locationName, String cost, String endTime) {
        this.locName = locationName;
        this.cost = cost;
        this.endTime = endTime;
    }

    public BillInfo(String paymentMode, String cardType, String issuer, String issuerZhTw, String lastFour) {
        this.paymentMode = paymentMode;
        this.cardType = cardType;
        this.issuer = issuer;
        this.issuerZhTw = issuerZhTw;
        this.lastFour = lastFour;
    }

    /**
     * The int argument is not stored; it gives this overload a signature distinct from the
     * five-String card constructor. cost lands in totalPrice and paymentParams in
     * paymentCompleted, so getCost() stays null here.
     */
    public BillInfo(String chargingID, String locationName, String chargingEndDate,
                    String cost, String paymentParams, int forGetBillingHistory) {
        this.id = chargingID;
        this.locName = locationName;
        this.endTime = chargingEndDate;
        this.totalPrice = cost;
        this.paymentCompleted = paymentParams;
    }

    public BillInfo(String invoiceType, String VATTitle, String VATNumber,
                    String donateCode, String citizenDigitalCertificate, String barCode) {
        this.invoiceType = invoiceType;
        this.VATTitle = VATTitle;
        this.VATNumber = VATNumber;
        this.donateCode = donateCode;
        this.citizenDigitalCertificate = citizenDigitalCertificate;
        this.barCode = barCode;
    }

    /**
     * Fills the full session detail. Like the history constructor, it stores cost in totalPrice
     * and paymentParams in paymentCompleted, and it leaves issuer and the invoice fields other
     * than invoiceType null.
     */
    public BillInfo(String chargingID, String locationName, String pocPosition, String lockNum, String connectorType,
                    String chargerKW, String chargeType, String pricePerMin, String pricePerkW,
                    String startTime, String endTime, String usingTime, String usingPowerKW,
                    String discount, String cost, String paymentParams, String paymentMsg, String cardType,
                    String lastFour, String chargeServiceFee, String overTimeFee, String invoiceType,
                    String electricType, String chargingNetwork) {
        this.id = chargingID;
        this.locName = locationName;
        this.pocPosition = pocPosition;
        this.lockNum = lockNum;
        this.connectorType = connectorType;
        this.chargerKW = chargerKW;
        this.chargeType = chargeType;
        this.pricePerMin = pricePerMin;
        this.pricePerkW = pricePerkW;
        this.startTime = startTime;
        this.endTime = endTime;
        this.usingTime = usingTime;
        this.usingPowerKW = usingPowerKW;
        this.discount = discount;
        this.totalPrice = cost;
        this.paymentCompleted = paymentParams;
        this.paymentMsg = paymentMsg;
        this.cardType = cardType;
        this.lastFour = lastFour;
        this.chargeServiceFee = chargeServiceFee;
        this.overTimeFee = overTimeFee;
        this.invoiceType = invoiceType;
        this.electricType = electricType;
        this.chargingNetwork = chargingNetwork;
    }

    /**
     * Wraps one page of records; the outer object carries only the paging fields and the list.
     */
    public BillInfo(String totalResultPageNum, String resultPageNum, List<BillInfo> billInfoList) {
        this.totalResultPageNum = totalResultPageNum;
        this.resultPageNum = resultPageNum;
        this.billInfoList = billInfoList;
    }

    public BillInfo(String paymentURL, String addCardSuccessURL, boolean isSuccess) {
        this.paymentURL = paymentURL;
        this.addCardSuccessURL = addCardSuccessURL;
        this.isSuccess = isSuccess;
    }

    public String getAddCardSuccessURL() {
        return addCardSuccessURL;
    }

    public String getBarCode() {
        return barCode;
    }

    public String getBillCount() {
        return billCount;
    }

    public List<BillInfo> getBillInfoList() {
        return billInfoList;
    }

    /**
     * Null, empty or non-numeric text all give -1, so -1 also stands for an unknown card type; for
     * example "3" gives 3 and "visa" gives -1.
     */
    public int getCardType() {
        int cardTypeInt = -1;

        if(TextUtils.isEmpty(cardType)){
            return cardTypeInt;
        }
        try{
            cardTypeInt = Integer.parseInt(cardType);
        } catch (NumberFormatException e){
            // falls back to -1
        }
        return cardTypeInt;
    }

    /**
     * Exact text comparison: only null, empty or exactly "0" give 無, so "0.0" still shows as
     * "$0.0"; "15" gives "$15".
     */
    public String getChargeServiceFee() {
        if(TextUtils.isEmpty(chargeServiceFee) || "0".equals(chargeServiceFee))
            return "無";
        else
            return "$" + chargeServiceFee;
    }

    public String getChargeType() {
        return chargeType;
    }

    public String getChargerKW() {
        // The unit is appended with no empty check, so chargerKW must have been set, which only
        // the full detail constructor does.
        return chargerKW + "kW";
    }

    public String getChargingNetwork() {
        return chargingNetwork;
    }

    public String getCitizenDigitalCertificate() {
        return citizenDigitalCertificate;
    }

    public int getConnectorType() {
        int connectorTypeInt = 2;
        // No empty check is needed because Integer.parseInt throws NumberFormatException for null
        // and empty input as well, so any missing or non-numeric value yields 2, while "1" yields
        // 1.
        try{
            connectorTypeInt = Integer.parseInt(connectorType);
        } catch (NumberFormatException e){
            // falls back to 2
        }
        return connectorTypeInt;
    }

    public String getCost() {
        return cost;
    }

    /**
     * Shown as a negative amount: "20" gives "$-20", while null, empty or exactly "0" give 無.
     */
    public String getDiscount() {
        if(TextUtils.isEmpty(discount) || "0".equals(discount))
            return "無";
        else
            return "$-" + discount;
    }

    public String getDonateCode() {
        return donateCode;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getID() {
        return id;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getIssuerZhTw() {
        // Returns issuer, which may itself be null, whenever issuerZhTw is null or empty.
        return TextUtils.isEmpty(issuerZhTw)? issuer : issuerZhTw;
    }

    public String getLastFour() {
        return lastFour;
    }

    public String getLocName() {
        return locName;
    }

    public String getLockNum() {
        // Only null or empty becomes 無; unlike the fee getters, "0" is returned unchanged.
        return (TextUtils.isEmpty(lockNum))? "無" : lockNum;
    }

    public String getNonPayBillID() {
        return nonPayBillID;
    }

    /**
     * Same rule as getChargeServiceFee: "30" gives "$30", while null, empty or exactly "0" give 無.
     */
    public String getOverTimeFee() {
        if(TextUtils.isEmpty(overTimeFee) || "0".equals(overTimeFee))
            return "無";
        else
            return "$" + overTimeFee;
    }

    /**
     * Same fallback as getCardType: null, empty or non-numeric gives -1.
     */
    public int getPaymentMode() {
        int paymentModeInt = -1;
        if(TextUtils.isEmpty(paymentMode)){
            return paymentModeInt;
        }
        try{
            paymentModeInt = Integer.parseInt(paymentMode);
        } catch (NumberFormatException e){
            // falls back to -1
        }
        return paymentModeInt;
    }

    public String getPaymentMsg() {
        return paymentMsg;
    }

    public String getPaymentURL() {
        return paymentURL;
    }

    public String getPocPosition() {
        return TextUtils.isEmpty(pocPosition)? "EV" : pocPosition;
    }

    public String getPricePerMin() {
        return pricePerMin;
    }

    public String getPricePerkW() {
        return pricePerkW;
    }

    public String getResultPageNum() {
        // A response without paging therefore reads as page 1 of 1.
        return TextUtils.isEmpty(resultPageNum)? "1" : resultPageNum;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTotalPrice() {
        // Defaults to "0" so a record with no price still shows a number.
        return TextUtils.isEmpty(totalPrice)? "0" : totalPrice;
    }

    public String getTotalResultPageNum() {
        return TextUtils.isEmpty(totalResultPageNum)? "1" : totalResultPageNum;
    }

    /** ◆◆◆ Unit:kWh ◆◆◆ **/
    public String getUsingPowerKW() {
        // No empty check, so usingPowerKW must have been set by the full detail constructor before
        // the text is shown.
        return usingPowerKW + "度";
    }

    /**
     * Whole numbers only: a decimal such as "12.5", null or empty text all give 0.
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

    public String getVATNumber() {
        return VATNumber;
    }

    public String getVATTitle() {
        return VATTitle;
    }

    /**
     * Case-sensitive: only exactly "DC" is true, while "dc" or null gives false.
     */
    public boolean isDC() {
        return "DC".equals(electricType);
    }

    /**
     * True only for exactly "Y", which only the single-String constructor can set.
     */
    public boolean isExist() {
        return "Y".equals(isExist);
    }

    /**
     * A null paymentCompleted, left by constructors that don't set it, counts as not completed.
     */
    public boolean isPaymentCompleted() {
        return "0".equals(paymentCompleted);
    }
}
