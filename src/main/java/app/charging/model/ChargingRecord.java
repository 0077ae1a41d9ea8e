/*
 * Holds one charging record or a page of a user's records, chosen by constructor. Summary
 * constructors fill the page counters, year, month, counts, an optional rank and the nested
 * userRecord list. Item constructors fill the name, a timestamp or start and end times, and flag
 * strings. Getters mostly return raw strings. getRecordTime formats the timestamp, and the
 * is-methods turn flag strings into booleans.
 */
package app.charging.model;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import app.parking.json.WidgetUtils;

public class ChargingRecord {

    private String id;
    private String name;
    private String usingTimestamp;
    private String startTime;
    private String endTime;
    private String electricType;
    private String isPlus;
    private String isDC;
    private String imgUrl;
    private String totalResultPageNum;
    private String resultPageNum;
    private List<ChargingRecord> userRecord;
    private String year;
    private String month;
    private String thisMonthCount;
    private String userTotalCount;
    private String userRank;


    public ChargingRecord() {

    }

    public ChargingRecord(String totalResultPageNum, String resultPageNum, String year, String month, String thisMonthCount, String userTotalCount, List<ChargingRecord> userRecord) {
        this.totalResultPageNum = totalResultPageNum;
        this.resultPageNum = resultPageNum;
        this.year = year;
        this.month = month;
        this.thisMonthCount = thisMonthCount;
        this.userTotalCount = userTotalCount;
        this.userRecord = userRecord;
    }

    public ChargingRecord(String totalResultPageNum, String resultPageNum, String year, String month, String thisMonthCount, String userTotalCount, String userRank, List<ChargingRecord> userRecord) {
        this.totalResultPageNum = totalResultPageNum;
        this.resultPageNum = resultPageNum;
        this.year = year;
        this.month = month;
        this.thisMonthCount = thisMonthCount;
        this.userTotalCount = userTotalCount;
        this.userRank = userRank;
        this.userRecord = userRecord;
    }

    public ChargingRecord(String id, String usingTimestamp, String isPlus, String isDC, String imgUrl, String name) {
        this.id = id;
        this.usingTimestamp = usingTimestamp;
        this.isPlus = isPlus;
        this.isDC = isDC;
        this.imgUrl = imgUrl;
        this.name = name;
    }

    /**
     * The second argument is stored in resultPageNum, so for records built here getResultPageNum
     * returns that record count rather than a page number.
     */
    public ChargingRecord(String name, String numOfRecord, String startTime, String endTime, String electricType) {
        this.name = name;
        this.resultPageNum = numOfRecord;
        this.startTime = startTime;
        this.endTime = endTime;
        this.electricType = electricType;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imgUrl;
    }

    public String getMonth() {
        return month;
    }

    public String getName() {
        return name;
    }

    public String getRecordTime() {
        // A null or empty timestamp gives "" without parsing. Otherwise the value from
        // WidgetUtils.parseGmtTimestamp is boxed into a Long. SimpleDateFormat treats that Long as
        // milliseconds since the epoch and prints it as year/month/day hour:minute in the device's
        // default time zone.
        return !TextUtils.isEmpty(usingTimestamp) ? new SimpleDateFormat("yyyy/MM/dd HH:mm",Locale.getDefault()).format(Long.valueOf(WidgetUtils.parseGmtTimestamp(usingTimestamp))) : "";
    }

    /**
     * Unlike the Article and News getters, no default is applied here, so this may return null.
     */
    public String getResultPageNum() {
        return resultPageNum;
    }

    public String getStartTime() {
        return startTime;

    }

    public String getThisMonthCount() {
        return thisMonthCount;
    }

    public String getTotalResultPageNum() {
        return totalResultPageNum;
    }

    public String getUserRank() {
        return userRank;
    }

    public List<ChargingRecord> getUserRecord() {
        return userRecord;
    }

    public String getUserTotalCount() {
        return userTotalCount;
    }

    public String getYear() {
        return year;
    }

    /**
     * Case-sensitive exact match: "ac", null or empty give false.
     */
    public boolean isAC() {
        return "AC".equals(electricType);
    }

    /**
     * Both this flag and isPlus are true only when the string is exactly "0"; null, "1" or any
     * other value gives false.
     */
    public boolean isDC() {
        return "0".equals(isDC);
    }

    public boolean isPlus() {
        return "0".equals(isPlus);
    }


}
