/*
 * Turns JSON responses into the app's model objects. Each public static method takes one
 * JSONObject and picks out a known member, usually "Data" and sometimes "response", "rows" or a
 * top-level key. It reads that member's fields and passes them to a model constructor, or builds a
 * list of such objects. Strings pass through trimJsonString and numbers through parseIntOrZero,
 * parseDoubleOrZero or parseFloatOrZero, which turn empty, null-text or malformed values into ""
 * or zero, while hasJsonValue guards keys that may be missing. Each parser returns null for a null
 * argument and catches JSONException itself, so a missing required key gives null or a partial
 * list instead of an exception. The class holds no state, so the parsers are independent and can
 * be called in any order.
 */
package app.parking.json;

import android.content.Context;
import android.text.TextUtils;

import app.charging.model.AppConfig;
import app.charging.model.Article;
import app.charging.model.Badge;
import app.charging.model.Banner;
import app.charging.model.BillInfo;
import app.charging.model.ChargeStation;
import app.charging.model.ChargeStation2;
import app.charging.model.ChargePoint2;
import app.charging.model.ChargerGroup;
import app.charging.model.ChargingInfo;
import app.charging.model.ChargingRecord;
import app.charging.model.ChargingStation;
import app.charging.model.CoffeeShop;
import app.charging.model.CommentItem;
import app.charging.model.CommentItem2;
import app.charging.model.CountryCode;
import app.charging.model.LoginSession;
import app.charging.model.News;
import app.charging.model.PlaceLikes;
import app.charging.model.UserAddress;
import app.charging.model.UserProfile;
import app.charging.model.Vehicle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static methods and no fields, so nothing is carried from one parse to the next; every
 * parser sees only the JSONObject passed to it and the model constructors it calls.
 */
public class JsonUtils {

    /**
     * 獲取充電中資訊
     */
    public static ChargingInfo getLockUpInfoFromJson(JSONObject jsonObject){
        // Stays null unless every field of the Data object is read; the constructor call is the
        // last step inside the try, so any JSONException before it leaves this null.
        ChargingInfo chargingInfo = null;
        // Every public parser starts with this guard, so a failed request that produced no JSON
        // becomes a null result, not a NullPointerException on the first lookup.
        if(jsonObject == null){
            Logger.verbose("JsonUtils", "[getLockUpInfoFromJson] is no result");
            return null;
        }

        String chargeType;
        String pricePerMin;
        String pricePerkW;
        String usingTime;
        String usingPowerkW;
        String discount;
        String totalPrice;
        String chargeServiceFee;

        try {
            // JSONObject.isNull is true both when the key is absent and when it holds JSON null,
            // so either case skips parsing, logs "no data" and returns null.
            if(!jsonObject.isNull("Data")){
                // Here Data must be an object; if the server sends an array, getJSONObject throws,
                // the catch logs it and the method returns null.
                JSONObject dataObject = jsonObject.getJSONObject("Data");

                // getString throws when a key is missing, so any one of these eight absent keys
                // aborts the parse. A JSON null arrives from getString as the text "null", which
                // trimJsonString turns into "".
                chargeType = trimJsonString(dataObject.getString("chargeType"));
                pricePerMin = trimJsonString(dataObject.getString("pricePerMin"));
                pricePerkW = trimJsonString(dataObject.getString("pricePerkW"));
                usingTime = trimJsonString(dataObject.getString("usingTime"));
                usingPowerkW = trimJsonString(dataObject.getString("usingPowerkW"));
                discount = trimJsonString(dataObject.getString("discount"));
                totalPrice = trimJsonString(dataObject.getString("totalPrice"));
                chargeServiceFee = trimJsonString(dataObject.getString("chargeServiceFee"));

                // The constructor takes usingTime and usingPowerkW first and discount and
                // totalPrice last, not the order the keys are read in. All eight arguments are
                // Strings, so a swap here would compile without error.
                chargingInfo = new ChargingInfo(usingTime, usingPowerkW, chargeType, pricePerMin, pricePerkW, chargeServiceFee, discount, totalPrice);

            }else{
                Logger.verbose("JsonUtils", "[getLockUpInfoFromJson] is no data");
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getLockUpInfoFromJson] Error:" + e);
            e.printStackTrace();
        }

        return chargingInfo;
    }

    /**
     * 獲取新的通知頁清單
     */
    public static News getNewsListFromJson(JSONObject jsonObject) {

        // Only set after every item has been read, so a failure on any single item returns null,
        // not a shorter page.
        News news = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getNewsListFromJson is no result" );
            return null;
        }

        String resultPageNum;	//目前結果頁
        String totalResultPageNum;	//結果總頁數

        String id;	// 最新消息編號
        String title; //標題
        String desc;  //內文
        String url;   //連結url
        String imgUrl;	//圖片url
        String content; //外部內容
        String publishTime;	//發布時間
        String readOrNoRead;   //已讀 or 未讀

        try {
            if(!jsonObject.isNull("Data")){

                // The paging numbers sit at the top level beside Data, not inside it. When they
                // are absent or null each defaults to "1", so an unpaged reply reads as page 1 of
                // 1.
                if(!jsonObject.isNull("resultPageNum")){     //目前結果頁
                    resultPageNum = trimJsonString(jsonObject.getString("resultPageNum"));

                }else{
                    resultPageNum = "1";
                }

                if(!jsonObject.isNull("totalResultPageNum")){     //結果總頁數
                    totalResultPageNum = trimJsonString(jsonObject.getString("totalResultPageNum"));

                }else{
                    totalResultPageNum = "1";
                }

                // Data is an array here; if it is an object instead, getJSONArray throws and the
                // whole method returns null.
                JSONArray dataArray = jsonObject.getJSONArray("Data");
                List<News> newsList = new ArrayList<>();

                // Each element must carry all eight keys. If, say, the third item lacks
                // "newsImage", the items already in newsList are dropped too, because the wrapper
                // below is built only after the loop ends.
                for(int i=0; i<dataArray.length(); i++){
                    JSONObject items = dataArray.getJSONObject(i);

                    id = trimJsonString(items.getString("id"));
                    title = trimJsonString(items.getString("newsTitle"));
                    desc = trimJsonString(items.getString("newsDesc"));
                    // The server keys carry a "news" prefix ("newsURL", "newsImage",
                    // "newsDatetime") that the local names drop; "isRead" is kept as text for the
                    // News item.
                    url = trimJsonString(items.getString("newsURL"));
                    imgUrl = trimJsonString(items.getString("newsImage"));
                    content = trimJsonString(items.getString("newsContent"));
                    publishTime = trimJsonString(items.getString("newsDatetime"));
                    readOrNoRead = trimJsonString(items.getString("isRead"));

                    // The eight-String News constructor builds one entry; the three-argument one
                    // below builds the page wrapper around the list.
                    newsList.add(new News(id, title, desc, url, imgUrl, content, publishTime, readOrNoRead));
                }
                // The wrapper takes the total page count before the current page number, the
                // reverse of how the two values are read above.
                news = new News(totalResultPageNum, resultPageNum, newsList);

            }else{
                Logger.verbose("JsonUtils", "getNewsListFromJson is no data");
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getNewsListFromJson] Error:" + e);
            e.printStackTrace();
        }

        return news;
    }

    /**
     * 依場址ID取得場址資訊
     */
    public static ChargeStation getParkingLotByIdFromJson(JSONObject jsonObject) {

        // Null until element 0 has been read completely; an empty Data array makes
        // getJSONObject(0) throw, and the result then stays null.
        ChargeStation chargeStation = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getParkingLotByIdFromJson is no result" );
            return null;
        }

        String id;
        String name;
        Double mLatitude;
        Double mLongitude;
        String description;
        String address;
        String costDescription;
        String phoneNumber;
        int realTimeNum;
        int totalNum;
        int evNum;
        int totalLikeNum;
        int userLikeNum;

        try {
            if(!jsonObject.isNull("Data")){

                // Data is an array even though a single station is wanted; any elements after the
                // first are ignored.
                JSONArray dataArray = jsonObject.getJSONArray("Data");

                //只取第一筆資料
                JSONObject dataObject = dataArray.getJSONObject(0);

                id = trimJsonString(dataObject.getString("id"));
                name = trimJsonString(dataObject.getString("name"));

                // parseDoubleOrZero gives 0.0 for "", the text "null" or anything
                // Double.parseDouble rejects. So a station with no position gets numeric zeros
                // rather than null coordinates.
                mLatitude = parseDoubleOrZero(dataObject.getString("latitude"));
                mLongitude = parseDoubleOrZero(dataObject.getString("longitude"));
                description = trimJsonString(dataObject.getString("description"));

                address = trimJsonString(dataObject.getString("address"));
                costDescription = trimJsonString(dataObject.getString("costDescription"));
                phoneNumber = trimJsonString(dataObject.getString("phoneNumber"));

                // Counts go through parseIntOrZero, so "12" becomes 12 but a numeric 12.0 (which
                // getString renders as "12.0") becomes 0, because Integer.parseInt does not accept
                // a decimal point.
                realTimeNum = parseIntOrZero(dataObject.getString("realTimeNum"));
                totalNum = parseIntOrZero(dataObject.getString("totalNum"));
                evNum = parseIntOrZero(dataObject.getString("evNum"));

                // Like counts: the station's total likes and the current user's like state are
                // parsed as ints and fall back to 0 when unreadable.
                totalLikeNum = parseIntOrZero(dataObject.getString("totalLikeNum"));
                userLikeNum = parseIntOrZero(dataObject.getString("userLikeNum"));

                Logger.verbose("JsonUtils", "phone:" + phoneNumber);
                // The constructor takes address before description, although they are read the
                // other way round; both are Strings, so order must be checked by hand.
                chargeStation = new ChargeStation(id, name, mLatitude, mLongitude, address, description,
                        costDescription, phoneNumber, realTimeNum, totalNum, evNum, totalLikeNum, userLikeNum);

            }else{
                Logger.verbose("JsonUtils", "getParkingLotByIdFromJson is no data");
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getParkingLotByIdFromJson] Error:" + e);
            e.printStackTrace();
        }

        return chargeStation;
    }

    /**
     * 取得指定場址下的車位資訊
     */
    public static List<ChargeStation> getParkingLotFromJson(JSONObject jsonObject) {

        // Created before the null check, but a null argument still returns null below, not this
        // empty list.
        List<ChargeStation> chargeStationList = new ArrayList<>();

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getParkingLotFromJson is no result" );
            return null;
        }

        String id;
        String name;
        Double mLatitude;
        Double mLongitude;
        String description;
        String address;
        String costDescription;
        String phoneNumber;
        int realTimeNum;
        int totalNum;
        int evNum;
        int totalLikeNum;
        int userLikeNum;

        try {
            // Unlike most list parsers, a null Data returns null instead of an empty list. So
            // callers see null for "no Data" and an empty list for "Data is an empty array".
            if(!jsonObject.isNull("Data")){

                JSONArray dataArray = jsonObject.getJSONArray("Data");

                // Each element is parsed with the same field set as getParkingLotByIdFromJson.
                for(int i=0; i<dataArray.length(); i++) {

                    // If element i lacks a required key, the exception ends the loop and the list
                    // returned after the catch holds only elements 0 to i-1.
                    JSONObject dataObject = dataArray.getJSONObject(i);

                    id = trimJsonString(dataObject.getString("id"));
                    name = trimJsonString(dataObject.getString("name"));

                    mLatitude = parseDoubleOrZero(dataObject.getString("latitude"));
                    mLongitude = parseDoubleOrZero(dataObject.getString("longitude"));
                    description = trimJsonString(dataObject.getString("description"));

                    address = trimJsonString(dataObject.getString("address"));
                    costDescription = trimJsonString(dataObject.getString("costDescription"));
                    phoneNumber = trimJsonString(dataObject.getString("phoneNumber"));

                    realTimeNum = parseIntOrZero(dataObject.getString("realTimeNum"));
                    totalNum = parseIntOrZero(dataObject.getString("totalNum"));
                    evNum = parseIntOrZero(dataObject.getString("evNum"));

                    totalLikeNum = parseIntOrZero(dataObject.getString("totalLikeNum"));
                    userLikeNum = parseIntOrZero(dataObject.getString("userLikeNum"));

                    Logger.verbose("JsonUtils", "phone:" + phoneNumber);
                    // One ChargeStation per array element, in array order; the argument order
                    // again puts address before description.
                    chargeStationList.add(new ChargeStation(id, name, mLatitude, mLongitude, address, description,
                            costDescription, phoneNumber, realTimeNum, totalNum, evNum, totalLikeNum, userLikeNum));
                }

            }else{
                Logger.verbose("JsonUtils", "getParkingLotFromJson is no data");
                return null;
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getParkingLotFromJson] Error:" + e);
            e.printStackTrace();
        }

        return chargeStationList;
    }

    /**
     * 取得所有樓層的所有車位資訊
     */
    public static LinkedHashMap<String, List<ChargePoint2>> getPocDetailFromJson(JSONObject jsonObject) {

        // LinkedHashMap keeps floors in the order they appear in the '#'-separated floor list, so
        // callers that iterate it see floors in server order.
        LinkedHashMap<String, List<ChargePoint2>> linkedHashMap = new LinkedHashMap<>();

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getPocDetailFromJson is no result" );
            return null;
        }

        String floorLevel;
        int count;

        int power_amps;
        String kW1;
        String electric_type;
        int power_amps2;
        String electric_type2;
        String kW2;
        String position;
        int connector_type;
        int connector_type2;
        int status;

        try {
            if(!jsonObject.isNull("Data")) {

                JSONArray dataArray = jsonObject.getJSONArray("Data");
                // Only the first element of Data is used; it holds both the floor list and one
                // sub-object per floor.
                JSONObject dataObject = dataArray.getJSONObject(0);

                // "floor" lists the floor keys joined by '#', e.g. "B1#1F" names two sub-objects
                // "B1" and "1F" inside this same data object.
                if(!dataObject.isNull("floor")){
                    floorLevel = trimJsonString(dataObject.getString("floor"));

                }else {
                    // With no floor list, "".split("#") returns one empty string, so the loop
                    // still runs once and looks up a sub-object under the key "".
                    floorLevel = "";
                }

                String[] splits = floorLevel.split("#");

                for(int i=0; i<splits.length; i++){
                    // Each floor name must match a key of dataObject exactly; a name with no
                    // matching object makes getJSONObject throw and ends parsing.
                    JSONObject floorObject = dataObject.getJSONObject(splits[i]);

                    // Count says how many spots the floor holds; they are stored under the keys
                    // "0", "1", and so on, so Count 3 reads "0", "1" and "2". A Count larger than
                    // the stored spots makes getJSONObject throw.
                    count = parseIntOrZero(floorObject.getString("Count"));

                    List<ChargePoint2> chargingStationList = new ArrayList<>();

                    for(int j=0; j<count; j++){
                        JSONObject poiObject = floorObject.getJSONObject(String.valueOf(j));

                        // All ten spot fields are required. Amps, connector types and status are
                        // parsed as ints with a 0 fallback, while kW, electric type and position
                        // stay strings.
                        power_amps = parseIntOrZero(poiObject.getString("power_amps"));
                        kW1 = trimJsonString(poiObject.getString("kW1"));
                        electric_type = trimJsonString(poiObject.getString("electric_type"));
                        power_amps2 = parseIntOrZero(poiObject.getString("power_amps2"));
                        electric_type2 = trimJsonString(poiObject.getString("electric_type2"));
                        kW2 = trimJsonString(poiObject.getString("kW2"));
                        position = trimJsonString(poiObject.getString("position"));
                        connector_type = parseIntOrZero(poiObject.getString("connector_type"));
                        connector_type2 = parseIntOrZero(poiObject.getString("connector_type2"));
                        status = parseIntOrZero(poiObject.getString("status"));

                        // The constructor takes kW2 before electric_type2, the reverse of the read
                        // order for the second connector.
                        ChargePoint2 chargePoint2 = new ChargePoint2(power_amps, kW1, electric_type, power_amps2, kW2, electric_type2, position, connector_type, connector_type2, status);

                        chargingStationList.add(chargePoint2);
                    }

                    // An empty floor name is stored under "?" so the map never gets an
                    // empty-string key. The rename happens after the lookup, which therefore still
                    // used the real "" key.
                    if(TextUtils.isEmpty(splits[i])){
                        splits[i] = "?";
                    }

                    // A floor named twice in the list (e.g. "B1#B1") is parsed twice and the
                    // second list replaces the first under the same key, keeping its first
                    // position.
                    linkedHashMap.put(splits[i], chargingStationList);
                }
            }else{
                Logger.verbose("JsonUtils", "getPocDetailFromJson is no data");
                // A null Data returns null. A JSONException instead returns the map holding every
                // floor finished before the failure; the floor in progress is not added.
                return null;
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getPocDetailFromJson] Error:" + e);
            e.printStackTrace();
        }

        return linkedHashMap;
    }

    /**
     * 獲取可用的車位數
     */
    public static String getPocEmptyCountFromJson(JSONObject jsonObject) {

        // Stays null until the end; the final count is turned into a String only after the try
        // block.
        String emptyCount = null;
        // Totals matching spots across all floors, not per floor.
        int count = 0;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getPocEmptyCountFromJson is no result" );
            return null;
        }

        String floorLevel;

        try {
            if(!jsonObject.isNull("Data")) {

                JSONArray dataArray = jsonObject.getJSONArray("Data");
                JSONObject dataObject = dataArray.getJSONObject(0);

                if(!dataObject.isNull("floor")){

                    floorLevel = trimJsonString(dataObject.getString("floor"));

                }else {
                    floorLevel = "";
                }

                // The same '#'-separated floor list as in getPocDetailFromJson, with the same
                // single "" key when the list is absent.
                String[] splits = floorLevel.split("#");

                for(int i=0; i<splits.length; i++){
                    JSONObject floorObject = dataObject.getJSONObject(splits[i]);

                    // Per-floor spot count; spots are read under the keys "0" to Count-1.
                    int mCount = parseIntOrZero(floorObject.getString("Count"));

                    for(int j=0; j<mCount; j++) {
                        JSONObject poiObject = floorObject.getJSONObject(String.valueOf(j));

                        // Counts spots whose status parses to exactly 5. A missing status key
                        // throws, while an unparseable one becomes 0 and is not counted.
                        if(parseIntOrZero(poiObject.getString("status")) == 5) count++;
                    }
                }

            }else{
                Logger.verbose("JsonUtils", "getPocEmptyCountFromJson is no data");
                return null;
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getPocEmptyCountFromJson] Error:" + e);
            e.printStackTrace();
        }

        // Reached even after a JSONException, so a failure after two matches returns "2". Only a
        // null argument or a null Data returns null.
        emptyCount = String.valueOf(count);
        return emptyCount;
    }

    /**
     * 取得車位狀態
     */
    public static ChargePoint2 getPocStatusResultFromJson(JSONObject jsonObject) {

        ChargePoint2 chargePoint = null;
        int POCStatus;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "[getPocStatusResultFromJson] is no result" );
            return null;
        }

        try {
            if(!jsonObject.isNull("Data")) {

                // Data is an array and only its first element is read; an empty array throws and
                // the result stays null.
                JSONArray dataArray = jsonObject.getJSONArray("Data");
                JSONObject dataObject = dataArray.getJSONObject(0);

                // A missing or non-numeric POCStatus becomes 0 here instead of aborting, because
                // parseIntOrZero absorbs NumberFormatException.
                POCStatus = parseIntOrZero(dataObject.getString("POCStatus"));

                // This one-int ChargePoint2 constructor carries only the status; the other spot
                // fields are left to the model class.
                chargePoint = new ChargePoint2(POCStatus);

            }else{
                Logger.verbose("JsonUtils", "[getPocStatusResultFromJson] is no data");
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getPocStatusResultFromJson] Error:" + e);
            e.printStackTrace();
        }

        return chargePoint;
    }

    /**
     * 取得充電中的資訊
     */
    public static ChargingInfo getRealTimePlusInfoFromJson(JSONObject jsonObject) {

        // Null until the nine fields have been read; any missing one leaves it null.
        ChargingInfo chargingInfo = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getRealTimePlusInfoFromJson is no result" );
            return null;
        }

        String ChargerStatus;
        String nowVoltage;
        String nowCurrent;
        String nowUsingPower;
        String totalPrice;
        String chargeType;
        String pricePerMin;
        String pricePerkW;
        String updatedAt;

        try {
            if(!jsonObject.isNull("Data")) {

                // Data is an object here. Every one of the nine keys is required and read as a
                // String; no value is parsed to a number.
                JSONObject dataObject = jsonObject.getJSONObject("Data");

                ChargerStatus = trimJsonString(dataObject.getString("ChargerStatus"));
                nowVoltage = trimJsonString(dataObject.getString("nowVoltage"));
                nowCurrent = trimJsonString(dataObject.getString("nowCurrent"));
                nowUsingPower = trimJsonString(dataObject.getString("nowUsingPower"));
                totalPrice = trimJsonString(dataObject.getString("totalPrice"));
                chargeType = trimJsonString(dataObject.getString("chargeType"));
                pricePerMin = trimJsonString(dataObject.getString("pricePerMin"));
                pricePerkW = trimJsonString(dataObject.getString("pricePerkW"));
                updatedAt = trimJsonString(dataObject.getString("updatedAt"));

                // Uses the nine-String ChargingInfo constructor. Other parsers call eight-, four-
                // and fourteen-argument overloads, so the number and types of arguments decide
                // which constructor runs.
                chargingInfo = new ChargingInfo(ChargerStatus, nowVoltage, nowCurrent, nowUsingPower, totalPrice,
                        chargeType, pricePerMin,  pricePerkW, updatedAt);

            }else{
                Logger.verbose("JsonUtils", "getRealTimePlusInfoFromJson is no data");
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getRealTimePlusInfoFromJson] Error:" + e);
            e.printStackTrace();
        }

        return chargingInfo;
    }

    /**
     * 取得"我的地址"與"搜尋紀錄"資訊清單
     */
    public static List<ChargeStation2> getMyAddressAndHistoryFromJson(JSONObject jsonObject) {

        // Created up front, so a Data object with neither section gives an empty list rather than
        // null.
        List<ChargeStation2> chargeStation2s = new ArrayList<>();

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getSearchPOIFromJson is no result" );
            return null;
        }

        String id;
        String name;
        String address;
        String latitude;
        String longitude;
        String poitype;
        String country_code;
        String addressNumber;

        try {
            if(!jsonObject.isNull("Data")) {

                // Data is an object holding two optional arrays. Each section is parsed only when
                // present and non-null, and the result lists MyAddress entries first, then History
                // entries.
                JSONObject dataObject = jsonObject.getJSONObject("Data");

                //取得MyAddress資訊
                if(!dataObject.isNull("MyAddress")) {
                    // Must be an array if present; any other type throws and ends parsing with the
                    // entries gathered so far.
                    JSONArray myAddressArray = dataObject.getJSONArray("MyAddress");

                    for(int i=0;  i<myAddressArray.length(); i++) {

                        JSONObject poiObject = myAddressArray.getJSONObject(i);

                        // Each field goes through hasJsonValue first, so a missing or JSON-null
                        // field becomes null here instead of throwing. A present empty string
                        // still becomes "".
                        if(hasJsonValue(poiObject, "addressNumber")){
                            addressNumber = trimJsonString(poiObject.getString("addressNumber"));
                        }else {
                            addressNumber = null;
                        }

                        if(hasJsonValue(poiObject, "name")){
                            name = trimJsonString(poiObject.getString("name"));
                        }else {
                            name = null;
                        }

                        if(hasJsonValue(poiObject, "address")){
                            address = trimJsonString(poiObject.getString("address"));
                        }else {
                            address = null;
                        }

                        if(hasJsonValue(poiObject, "latitude")){
                            latitude = trimJsonString(poiObject.getString("latitude"));
                        }else {
                            latitude = null;
                        }

                        if(hasJsonValue(poiObject, "longitude")){
                            longitude = trimJsonString(poiObject.getString("longitude"));
                        }else {
                            longitude = null;
                        }

                        // The first argument tags where the entry came from. Saved addresses use
                        // the six-argument constructor with addressNumber in the id slot and carry
                        // no poitype or country_code.
                        chargeStation2s.add(new ChargeStation2("MyAddress", addressNumber, name, address, latitude, longitude));
                    }
                }

                //取得History資訊
                if(!dataObject.isNull("History")) {

                    // History is read after MyAddress, so its entries always follow all saved
                    // addresses in the returned list.
                    JSONArray historyObject = dataObject.getJSONArray("History");

                    for(int i=0;  i<historyObject.length(); i++) {

                        JSONObject poiObject = historyObject.getJSONObject(i);

                        // Every History field is optional in the same way; an entry with no fields
                        // at all still produces a ChargeStation2 with seven nulls.
                        if(hasJsonValue(poiObject, "id")){
                            id = trimJsonString(poiObject.getString("id"));
                        }else {
                            id = null;
                        }

                        if(hasJsonValue(poiObject, "name")){
                            name = trimJsonString(poiObject.getString("name"));
                        }else {
                            name = null;
                        }

                        if(hasJsonValue(poiObject, "address")){
                            address = trimJsonString(poiObject.getString("address"));
                        }else {
                            address = null;
                        }

                        if(hasJsonValue(poiObject, "latitude")){
                            latitude = trimJsonString(poiObject.getString("latitude"));
                        }else {
                            latitude = null;
                        }

                        if(hasJsonValue(poiObject, "longitude")){
                            longitude = trimJsonString(poiObject.getString("longitude"));
                        }else {
                            longitude = null;
                        }

                        if(hasJsonValue(poiObject, "poitype")){
                            poitype = trimJsonString(poiObject.getString("poitype"));
                        }else {
                            poitype = null;
                        }

                        if(hasJsonValue(poiObject, "country_code")){
                            country_code = trimJsonString(poiObject.getString("country_code"));
                        }else {
                            country_code = null;
                        }

                        // History entries use the eight-argument constructor, which adds poitype
                        // and country_code after the coordinates.
                        chargeStation2s.add(new ChargeStation2("History", id, name, address, latitude, longitude, poitype, country_code));
                    }
                }
            }else{
                Logger.verbose("JsonUtils", "getSearchPOIFromJson is no data");
                // A null Data returns null. A JSONException (e.g. a section that is not an array)
                // returns the partial list instead.
                return null;
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getSearchPOIFromJson] Error:" + e);
            e.printStackTrace();
        }

        return chargeStation2s;
    }

    /**
     * 取得搜尋的POI資訊清單
     */
    public static List<ChargeStation2> getSearchPOIFromJson(JSONObject jsonObject) {

        // Created before parsing so the sections below can append to it; it is returned even when
        // none of them is present.
        List<ChargeStation2> chargeStation2s = new ArrayList<>();

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getSearchPOIFromJson is no result" );
            return null;
        }

        String id;
        String name;
        String address;
        String latitude;
        String longitude;
        String poitype;
        String country_code;

        String latitude_max;
        String latitude_min;
        String longitude_max;
        String longitude_min;
        String areaName;
        String locNum;

        String place_id;

        try {
            if(!jsonObject.isNull("Data")) {

                // Data is an object with up to five optional arrays, read in a fixed order. The
                // returned list concatenates them in that order, and each entry's first
                // constructor argument names its section.
                JSONObject dataObject = jsonObject.getJSONObject("Data");

                //取得我的最愛資訊
                if(!dataObject.isNull("Favorite")) {
                    // Favorite entries: all seven fields are optional and become null when absent.
                    JSONArray firstArray = dataObject.getJSONArray("Favorite");

                    for(int i=0;  i<firstArray.length(); i++) {

                        JSONObject poiObject = firstArray.getJSONObject(i);

                        if(hasJsonValue(poiObject, "id")){
                            id = trimJsonString(poiObject.getString("id"));
                        }else {
                            id = null;
                        }

                        if(hasJsonValue(poiObject, "name")){
                            name = trimJsonString(poiObject.getString("name"));
                        }else {
                            name = null;
                        }

                        if(hasJsonValue(poiObject, "address")){
                            address = trimJsonString(poiObject.getString("address"));
                        }else {
                            address = null;
                        }

                        if(hasJsonValue(poiObject, "latitude")){
                            latitude = trimJsonString(poiObject.getString("latitude"));
                        }else {
                            latitude = null;
                        }

                        if(hasJsonValue(poiObject, "longitude")){
                            longitude = trimJsonString(poiObject.getString("longitude"));
                        }else {
                            longitude = null;
                        }

                        if(hasJsonValue(poiObject, "poitype")){
                            poitype = trimJsonString(poiObject.getString("poitype"));
                        }else {
                            poitype = null;
                        }

                        if(hasJsonValue(poiObject, "country_code")){
                            country_code = trimJsonString(poiObject.getString("country_code"));
                        }else {
                            country_code = null;
                        }

                        // Favorites, history, LOC and the last section share the eight-argument
                        // constructor, so only the tag string tells them apart afterwards.
                        chargeStation2s.add(new ChargeStation2("Favorite", id, name, address, latitude, longitude, poitype, country_code));
                    }
                }

                //取得搜尋歷史資訊
                if(!dataObject.isNull("History")) {

                    // History entries follow every favorite in the result list.
                    JSONArray historyObject = dataObject.getJSONArray("History");

                    for(int i=0;  i<historyObject.length(); i++) {

                        JSONObject poiObject = historyObject.getJSONObject(i);

                        if(hasJsonValue(poiObject, "id")){
                            id = trimJsonString(poiObject.getString("id"));
                        }else {
                            id = null;
                        }

                        if(hasJsonValue(poiObject, "name")){
                            name = trimJsonString(poiObject.getString("name"));
                        }else {
                            name = null;
                        }

                        if(hasJsonValue(poiObject, "address")){
                            address = trimJsonString(poiObject.getString("address"));
                        }else {
                            address = null;
                        }

                        if(hasJsonValue(poiObject, "latitude")){
                            latitude = trimJsonString(poiObject.getString("latitude"));
                        }else {
                            latitude = null;
                        }

                        if(hasJsonValue(poiObject, "longitude")){
                            longitude = trimJsonString(poiObject.getString("longitude"));
                        }else {
                            longitude = null;
                        }

                        if(hasJsonValue(poiObject, "poitype")){
                            poitype = trimJsonString(poiObject.getString("poitype"));
                        }else {
                            poitype = null;
                        }

                        if(hasJsonValue(poiObject, "country_code")){
                            country_code = trimJsonString(poiObject.getString("country_code"));
                        }else {
                            country_code = null;
                        }

                        chargeStation2s.add(new ChargeStation2("History", id, name, address, latitude, longitude, poitype, country_code));
                    }
                }

                //取得搜尋地區資訊
                if(!dataObject.isNull("Area")) {

                    // Area entries describe a bounding box (maximum and minimum latitude and
                    // longitude) plus a name and a count, not a point, so they use a separate
                    // seven-argument constructor.
                    JSONArray historyObject = dataObject.getJSONArray("Area");

                    for(int i=0;  i<historyObject.length(); i++) {

                        JSONObject poiObject = historyObject.getJSONObject(i);

                        if(hasJsonValue(poiObject, "latitude_max")){
                            latitude_max = trimJsonString(poiObject.getString("latitude_max"));
                        }else {
                            latitude_max = null;
                        }

                        if(hasJsonValue(poiObject, "latitude_min")){
                            latitude_min = trimJsonString(poiObject.getString("latitude_min"));
                        }else {
                            latitude_min = null;
                        }

                        if(hasJsonValue(poiObject, "longitude_max")){
                            longitude_max = trimJsonString(poiObject.getString("longitude_max"));
                        }else {
                            longitude_max = null;
                        }

                        if(hasJsonValue(poiObject, "longitude_min")){
                            longitude_min = trimJsonString(poiObject.getString("longitude_min"));
                        }else {
                            longitude_min = null;
                        }

                        if(hasJsonValue(poiObject, "areaName")){
                            areaName = trimJsonString(poiObject.getString("areaName"));
                        }else {
                            areaName = null;
                        }

                        // The server key is "LOCNum" with an upper-case prefix, unlike the local
                        // variable name.
                        if(hasJsonValue(poiObject, "LOCNum")){
                            locNum = trimJsonString(poiObject.getString("LOCNum"));
                        }else {
                            locNum = null;
                        }

                        // The tag is followed by latitude max, latitude min, longitude max,
                        // longitude min; all are Strings, so this order must be kept by hand.
                        chargeStation2s.add(new ChargeStation2("Area", latitude_max, latitude_min, longitude_max, longitude_min, areaName, locNum));
                    }
                }

                //取得充電站資訊
                if(!dataObject.isNull("LOC")) {

                    // Station entries, tagged "LOC", come after all area entries.
                    JSONArray locObject = dataObject.getJSONArray("LOC");

                    for(int i=0;  i<locObject.length(); i++) {

                        JSONObject poiObject = locObject.getJSONObject(i);

                        if(hasJsonValue(poiObject, "id")){
                            id = trimJsonString(poiObject.getString("id"));
                        }else {
                            id = null;
                        }

                        if(hasJsonValue(poiObject, "name")){
                            name = trimJsonString(poiObject.getString("name"));
                        }else {
                            name = null;
                        }

                        if(hasJsonValue(poiObject, "address")){
                            address = trimJsonString(poiObject.getString("address"));
                        }else {
                            address = null;
                        }

                        if(hasJsonValue(poiObject, "latitude")){
                            latitude = trimJsonString(poiObject.getString("latitude"));
                        }else {
                            latitude = null;
                        }

                        if(hasJsonValue(poiObject, "longitude")){
                            longitude = trimJsonString(poiObject.getString("longitude"));
                        }else {
                            longitude = null;
                        }

                        if(hasJsonValue(poiObject, "poitype")){
                            poitype = trimJsonString(poiObject.getString("poitype"));
                        }else {
                            poitype = null;
                        }

                        if(hasJsonValue(poiObject, "country_code")){
                            country_code = trimJsonString(poiObject.getString("country_code"));
                        }else {
                            country_code = null;
                        }

                        chargeStation2s.add(new ChargeStation2("LOC", id, name, address, latitude, longitude, poitype, country_code));
                    }
                }

                //取得國內搜尋地點資訊
                if(!dataObject.isNull("GooglePOI")) {

                    // Entries in this last section carry "place_id" instead of "id"; it is passed
                    // in the id slot of the same eight-argument constructor.
                    JSONArray googlePOIObject = dataObject.getJSONArray("GooglePOI");

                    for(int i=0;  i<googlePOIObject.length(); i++) {

                        JSONObject poiObject = googlePOIObject.getJSONObject(i);

                        if(hasJsonValue(poiObject, "place_id")){
                            place_id = trimJsonString(poiObject.getString("place_id"));
                        }else {
                            place_id = null;
                        }

                        if(hasJsonValue(poiObject, "name")){
                            name = trimJsonString(poiObject.getString("name"));
                        }else {
                            name = null;
                        }

                        if(hasJsonValue(poiObject, "address")){
                            address = trimJsonString(poiObject.getString("address"));
                        }else {
                            address = null;
                        }

                        if(hasJsonValue(poiObject, "latitude")){
                            latitude = trimJsonString(poiObject.getString("latitude"));
                        }else {
                            latitude = null;
                        }

                        if(hasJsonValue(poiObject, "longitude")){
                            longitude = trimJsonString(poiObject.getString("longitude"));
                        }else {
                            longitude = null;
                        }

                        if(hasJsonValue(poiObject, "poitype")){
                            poitype = trimJsonString(poiObject.getString("poitype"));
                        }else {
                            poitype = null;
                        }

                        if(hasJsonValue(poiObject, "country_code")){
                            country_code = trimJsonString(poiObject.getString("country_code"));
                        }else {
                            country_code = null;
                        }

                        // The tag string passed first is the section's key name, so callers can
                        // match entries back to their section.
                        chargeStation2s.add(new ChargeStation2("GooglePOI", place_id, name, address, latitude, longitude, poitype, country_code));
                    }
                }
            }else{
                Logger.verbose("JsonUtils", "getSearchPOIFromJson is no data");
                // A null Data returns null. Because every field is guarded by hasJsonValue, a
                // JSONException here mostly comes from a section that is not an array or an
                // element that is not an object, and the partial list is returned.
                return null;
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getSearchPOIFromJson] Error:" + e);
            e.printStackTrace();
        }

        return chargeStation2s;
    }

    /**
     * 依Group取得充電站ID與資訊
     */
    public static List<ChargeStation2> getSearchLocByGroupFromJson(JSONObject jsonObject) {

        // Created before parsing; numbered entries are appended to it in index order.
        List<ChargeStation2> chargeStation2s = new ArrayList<>();

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getSearchLocByGroupFromJson is no result" );
            return null;
        }

        String searchResultPageNum;
        String searchResultTotalPageNum;

        String id;
        String name;
        String address;
        String latitude;
        String longitude;
        String SpaceNum;
        String maxkW;
        String hasDC;

        String typeSpeedRank1;
        String typeSpeedRank2;
        String typeSpeedRank3;

        String commentType1;
        String commentTimestamp1;
        String commentType2;
        String commentTimestamp2;
        String commentType3;
        String commentTimestamp3;

        String poitype;
        String isFavorite;

        int type_USWallOutlet;
        int type_J1772;
        int type_CHAdeMO;
        int type_TeslaRoadster;
        int type_NEMA14_50;
        int type_Tesla;
        int type_Type2_Mennekes;
        int type_Type3;
        int type_BS1363;
        int type_Europlug;
        int type_UKCommando;
        int type_AS3112;
        int type_SAECombo_DC_CCS;
        int type_ThreePhase;
        int type_CaravanMainsSocket;
        int type_China_BG_T;
        int type_China_BG_T2;
        int type_CCS2;

        try {
            if(!jsonObject.isNull("Data")) {

                // Data is an object whose keys mix two paging values with station entries stored
                // under "0", "1", and so on.
                JSONObject rootJsonObject = jsonObject.getJSONObject("Data");

                // Paging values default to "1" when absent; unlike other paged parsers they are
                // read from inside Data, not the top level.
                if(!rootJsonObject.isNull("searchResultPageNum")) {
                    searchResultPageNum = trimJsonString(rootJsonObject.getString("searchResultPageNum"));

                }else{
                    searchResultPageNum = "1";
                }

                if(!rootJsonObject.isNull("searchResultTotalPageNum")) {
                    searchResultTotalPageNum = trimJsonString(rootJsonObject.getString("searchResultTotalPageNum"));

                }else{
                    searchResultTotalPageNum = "1";
                }

                // The bound is the total key count of Data, including the paging keys. With
                // entries "0"–"4" plus both paging keys the bound is 7, and indices 5 and 6 are
                // skipped by the isNull check below. Entries stored under an index at or above the
                // key count are never read.
                for(int i=0;  i<rootJsonObject.length(); i++) {

                    String stringNum = String.valueOf(i);

                    if(!rootJsonObject.isNull(stringNum)) {
                        JSONObject dataObject = rootJsonObject.getJSONObject(stringNum);

                        // Location, capacity and power fields are optional and become null when
                        // absent.
                        if (hasJsonValue(dataObject, "id")) {
                            id = trimJsonString(dataObject.getString("id"));
                        } else {
                            id = null;
                        }

                        if (hasJsonValue(dataObject, "name")) {
                            name = trimJsonString(dataObject.getString("name"));
                        } else {
                            name = null;
                        }

                        if (hasJsonValue(dataObject, "address")) {
                            address = trimJsonString(dataObject.getString("address"));
                        } else {
                            address = null;
                        }

                        if (hasJsonValue(dataObject, "latitude")) {
                            latitude = trimJsonString(dataObject.getString("latitude"));
                        } else {
                            latitude = null;
                        }

                        if (hasJsonValue(dataObject, "longitude")) {
                            longitude = trimJsonString(dataObject.getString("longitude"));
                        } else {
                            longitude = null;
                        }

                        if (hasJsonValue(dataObject, "SpaceNum")) {
                            SpaceNum = trimJsonString(dataObject.getString("SpaceNum"));
                        } else {
                            SpaceNum = null;
                        }

                        if (hasJsonValue(dataObject, "maxkW")) {
                            maxkW = trimJsonString(dataObject.getString("maxkW"));
                        } else {
                            maxkW = null;
                        }

                        if (hasJsonValue(dataObject, "hasDC")) {
                            hasDC = trimJsonString(dataObject.getString("hasDC"));
                        } else {
                            hasDC = null;
                        }

                        // Speed ranks and the three comment types and timestamps are read without
                        // a guard, so a missing one throws and ends the loop with the stations
                        // parsed so far.
                        typeSpeedRank1 = trimJsonString(dataObject.getString("typeSpeedRank1"));
                        typeSpeedRank2 = trimJsonString(dataObject.getString("typeSpeedRank2"));
                        typeSpeedRank3 = trimJsonString(dataObject.getString("typeSpeedRank3"));

                        commentType1 = trimJsonString(dataObject.getString("commentType1"));
                        commentTimestamp1 = trimJsonString(dataObject.getString("commentTimestamp1"));
                        commentType2 = trimJsonString(dataObject.getString("commentType2"));
                        commentTimestamp2 = trimJsonString(dataObject.getString("commentTimestamp2"));
                        commentType3 = trimJsonString(dataObject.getString("commentType3"));
                        commentTimestamp3 = trimJsonString(dataObject.getString("commentTimestamp3"));

                        // poitype and isFavorite are optional again; a station missing them still
                        // gets an entry.
                        if (hasJsonValue(dataObject, "poitype")) {
                            poitype = trimJsonString(dataObject.getString("poitype"));
                        } else {
                            poitype = null;
                        }

                        if (hasJsonValue(dataObject, "isFavorite")) {
                            isFavorite = trimJsonString(dataObject.getString("isFavorite"));
                        } else {
                            isFavorite = null;
                        }

                        // All eighteen connector counts are required keys. parseIntOrZero turns
                        // "2" into 2 and "" or the text "null" into 0.
                        type_USWallOutlet = parseIntOrZero(dataObject.getString("type_USWallOutlet"));
                        type_J1772 = parseIntOrZero(dataObject.getString("type_J1772"));
                        type_CHAdeMO = parseIntOrZero(dataObject.getString("type_CHAdeMO"));
                        type_TeslaRoadster = parseIntOrZero(dataObject.getString("type_TeslaRoadster"));
                        type_NEMA14_50 = parseIntOrZero(dataObject.getString("type_NEMA14_50"));
                        type_Tesla = parseIntOrZero(dataObject.getString("type_Tesla"));
                        type_Type2_Mennekes = parseIntOrZero(dataObject.getString("type_Type2_Mennekes"));
                        type_Type3 = parseIntOrZero(dataObject.getString("type_Type3"));
                        type_BS1363 = parseIntOrZero(dataObject.getString("type_BS1363"));
                        type_Europlug = parseIntOrZero(dataObject.getString("type_Europlug"));
                        type_UKCommando = parseIntOrZero(dataObject.getString("type_UKCommando"));
                        type_AS3112 = parseIntOrZero(dataObject.getString("type_AS3112"));
                        type_SAECombo_DC_CCS = parseIntOrZero(dataObject.getString("type_SAECombo_DC_CCS"));
                        type_ThreePhase = parseIntOrZero(dataObject.getString("type_ThreePhase"));
                        type_CaravanMainsSocket = parseIntOrZero(dataObject.getString("type_CaravanMainsSocket"));
                        type_China_BG_T = parseIntOrZero(dataObject.getString("type_China_BG_T"));
                        type_China_BG_T2 = parseIntOrZero(dataObject.getString("type_China_BG_T2"));
                        type_CCS2 = parseIntOrZero(dataObject.getString("type_CCS2"));

                        // The two paging values are copied into every station, so any single entry
                        // can report which page it came from and how many pages exist.
                        chargeStation2s.add(new ChargeStation2(id, name, address, latitude, longitude, SpaceNum, maxkW, hasDC,
                                typeSpeedRank1, typeSpeedRank2, typeSpeedRank3, commentType1, commentTimestamp1, commentType2, commentTimestamp2,
                                commentType3, commentTimestamp3, poitype, isFavorite, searchResultPageNum, searchResultTotalPageNum,
                                type_USWallOutlet, type_J1772, type_CHAdeMO, type_TeslaRoadster, type_NEMA14_50, type_Tesla, type_Type2_Mennekes,
                                type_Type3, type_BS1363, type_Europlug, type_UKCommando, type_AS3112, type_SAECombo_DC_CCS, type_ThreePhase,
                                type_CaravanMainsSocket, type_China_BG_T, type_China_BG_T2, type_CCS2));
                    }
                }
            }else{
                Logger.verbose("JsonUtils", "getSearchLocByGroupFromJson is no data" );
                // A null Data returns null; a JSONException returns the stations parsed before the
                // failing entry.
                return null;
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getSearchLocByGroupFromJson] Error:" + e.getMessage());
            e.printStackTrace();
        }

        return chargeStation2s;
    }

    /**
     * 取得充電鎖車狀態
     */
    public static ChargingInfo getStartEVPLUSResultFromJson(JSONObject jsonObject) {

        // Null unless Data is present; once Data is present all four fields are optional, so any
        // Data object produces a result.
        ChargingInfo chargingInfo = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "[getStartEVPLUSResultFromJson] is no result" );
            return null;
        }

        String StartTime;
        String LockNum;
        String billId;
        String HasLock;

        try {
            if(!jsonObject.isNull("Data")) {

                JSONObject dataObject = jsonObject.getJSONObject("Data");

                // Each field defaults to null when missing or JSON null, so no single key can
                // abort this parse.
                if (hasJsonValue(dataObject, "StartTime")) {
                    StartTime = trimJsonString(dataObject.getString("StartTime"));

                } else {
                    StartTime = null;
                }

                if (hasJsonValue(dataObject, "LockNum")) {
                    LockNum = trimJsonString(dataObject.getString("LockNum"));

                } else {
                    LockNum = null;
                }

                // The server key is spelled "billID" with an upper-case ID.
                if (hasJsonValue(dataObject, "billID")) {
                    billId = trimJsonString(dataObject.getString("billID"));

                } else {
                    billId = null;
                }

                if (hasJsonValue(dataObject, "HasLock")) {
                    HasLock = trimJsonString(dataObject.getString("HasLock"));

                } else {
                    HasLock = null;
                }

                // The constructor takes HasLock before LockNum, the reverse of the read order; all
                // four are Strings.
                chargingInfo = new ChargingInfo(StartTime, HasLock, LockNum, billId);
            }else{
                Logger.verbose("JsonUtils", "[getStartEVPLUSResultFromJson] is no data");
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getStartEVPLUSResultFromJson] Error:" + e);
            e.printStackTrace();
        }

        return chargingInfo;
    }

    /**
     * 取得共同資訊Status
     */
    public static String getStatusFromJson(JSONObject jsonObject) {

        // Null stays the result when the key is missing, because getString throws and the catch
        // only logs.
        String Status = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getStatusFromJson is no result" );
            return null;
        }

        try {
            // "Status" sits at the top level of the response, not inside Data; a JSON null there
            // becomes "" through trimJsonString.
            Status = trimJsonString(jsonObject.getString("Status"));

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getStatusFromJson] Error:" + e);
            e.printStackTrace();
        }

        return Status;
    }

    /**
     * 取充電站按讚數與點讚狀態 by LocID
     */
    public static PlaceLikes getStoreInfoByIdFromJson(JSONObject jsonObject) {

        // Null until element 0 of Data has been read; an empty array leaves it null.
        PlaceLikes placeLikes = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getStoreInfoByIdFromJson is no result" );
            return null;
        }

        int totalLikeNum;
        int userLikeNum;

        try {
            if(!jsonObject.isNull("Data")) {

                // Here Data is an array and only its first element is used, whereas
                // getStoreInfoFromJson expects Data to be an object.
                JSONArray dataObject = jsonObject.getJSONArray("Data");
                JSONObject item = dataObject.getJSONObject(0);

                // Both counts are required keys; non-numeric values become 0.
                totalLikeNum = parseIntOrZero(item.getString("totalLikeNum"));
                userLikeNum = parseIntOrZero(item.getString("userLikeNum"));

                placeLikes = new PlaceLikes(totalLikeNum, userLikeNum);

            }else {
                Logger.verbose("JsonUtils", "getStoreInfoByIdFromJson is no data");
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getStoreInfoByIdFromJson] Error:" + e);
            e.printStackTrace();
        }

        return placeLikes;
    }

    /**
     * 取充電站按讚數與點讚狀態
     */
    public static PlaceLikes getStoreInfoFromJson(JSONObject jsonObject) {

        // Null unless the Data object contains both like counts.
        PlaceLikes placeLikes = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getStoreInfoFromJson is no result" );
            return null;
        }

        int totalLikeNum;
        int userLikeNum;

        try {
            if(!jsonObject.isNull("Data")) {

                // Data is an object here; an array in its place makes getJSONObject throw and the
                // result stays null.
                JSONObject dataObject = jsonObject.getJSONObject("Data");

                // The total like count and the user's like value are parsed as ints with a 0
                // fallback.
                totalLikeNum = parseIntOrZero(dataObject.getString("totalLikeNum"));
                userLikeNum = parseIntOrZero(dataObject.getString("userLikeNum"));

                placeLikes = new PlaceLikes(totalLikeNum, userLikeNum);

            }else {
                Logger.verbose("JsonUtils", "getStoreInfoFromJson is no data");
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getStoreInfoFromJson] Error:" + e);
            e.printStackTrace();
        }

        return placeLikes;
    }

    /**
     * 獲取 APP 版本與更新設定
     */
    public static AppConfig getSystemInfoFromJson(JSONObject jsonObject) {

        AppConfig appConfig = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getSystemInfoFromJson is no result" );
            return null;
        }

        // The version strings start as "" and the two nested objects as null, so a Data without
        // APP or User still yields an AppConfig with those defaults.
        String version = "";
        String mandatoryUpdate = "";
        BillInfo billInfo = null;
        ChargingInfo plusInfo = null;

        String BillCount;
        String nonPayBillID;
        String locID;
        String pocID;
        String lockID;
        String OCPPID;
        String deviceID;
        String usingTimestamp;
        String floor;
        String position;
        Double mLatitude;
        Double mLongitude;
        int connector_type;
        String limitedTimeHours;
        String name;
        String billId;

        try {
            if(!jsonObject.isNull("Data")){

                JSONObject dataObject = jsonObject.getJSONObject("Data");

                // APP is optional, but when present both "version" and "mandatoryUpdate" are
                // required.
                if(!dataObject.isNull("APP")){
                    JSONObject systemObject = dataObject.getJSONObject("APP");
                    version = trimJsonString(systemObject.getString("version"));
                    mandatoryUpdate = trimJsonString(systemObject.getString("mandatoryUpdate"));
                }

                // User is optional; without it billInfo and plusInfo stay null in the result.
                if(!dataObject.isNull("User")){
                    JSONObject userInfoObject = dataObject.getJSONObject("User");

                    // BillCount becomes "" when absent or null, so the BillInfo below never
                    // receives null for it.
                    if(!userInfoObject.isNull("BillCount")){
                        BillCount = trimJsonString(userInfoObject.getString("BillCount"));

                    }else {
                        BillCount = "";
                    }

                    // The unpaid bill ID is kept only when paymentCompleted trims to exactly "1"
                    // and nonPayBillID is present. For example, paymentCompleted "0" gives "" even
                    // if an ID is sent. The isNull checks come first and && short-circuits, so a
                    // missing key never reaches getString.
                    if (!userInfoObject.isNull("paymentCompleted")
                            && "1".equals(trimJsonString(userInfoObject.getString("paymentCompleted")))
                            && !userInfoObject.isNull("nonPayBillID")){

                        nonPayBillID = trimJsonString(userInfoObject.getString("nonPayBillID"));
                    }else{
                        nonPayBillID = "";
                    }

                    // Built whenever User is present, even when both values are "".
                    billInfo = new BillInfo(BillCount, nonPayBillID);

                    // The charging-session details are parsed only when isUsingPLUS trims to
                    // exactly "0" and PLUSInfo is present; any other value leaves plusInfo null.
                    if(!userInfoObject.isNull("isUsingPLUS")
                            && "0".equals(trimJsonString(userInfoObject.getString("isUsingPLUS")))
                            && !userInfoObject.isNull("PLUSInfo")){

                        JSONObject chargingInfoObject = userInfoObject.getJSONObject("PLUSInfo");

                        // The identifier and timestamp fields are optional and become null when
                        // absent.
                        if(hasJsonValue(chargingInfoObject, "locID")){
                            locID = trimJsonString(chargingInfoObject.getString("locID"));
                        }else {
                            locID = null;
                        }

                        if(hasJsonValue(chargingInfoObject, "pocID")){
                            pocID = trimJsonString(chargingInfoObject.getString("pocID"));
                        }else {
                            pocID = null;
                        }

                        if(hasJsonValue(chargingInfoObject, "lockID")){
                            lockID = trimJsonString(chargingInfoObject.getString("lockID"));
                        }else {
                            lockID = null;
                        }

                        if(hasJsonValue(chargingInfoObject, "OCPPID")){
                            OCPPID = trimJsonString(chargingInfoObject.getString("OCPPID"));
                        }else {
                            OCPPID = null;
                        }

                        if(hasJsonValue(chargingInfoObject, "deviceID")){
                            deviceID = trimJsonString(chargingInfoObject.getString("deviceID"));
                        }else {
                            deviceID = null;
                        }

                        if(hasJsonValue(chargingInfoObject, "usingTimestamp")){
                            usingTimestamp = trimJsonString(chargingInfoObject.getString("usingTimestamp"));
                        }else {
                            usingTimestamp = null;
                        }

                        // Floor, position, coordinates, connector type and name are required. A
                        // missing one throws before appConfig is built, so the whole method
                        // returns null and loses the APP and User values already read.
                        floor = trimJsonString(chargingInfoObject.getString("floor"));
                        position = trimJsonString(chargingInfoObject.getString("position"));
                        // Coordinates are parsed to Double with a 0.0 fallback, while the
                        // connector type becomes an int with a 0 fallback.
                        mLatitude = parseDoubleOrZero(chargingInfoObject.getString("latitude"));
                        mLongitude = parseDoubleOrZero(chargingInfoObject.getString("longitude"));
                        connector_type = parseIntOrZero(chargingInfoObject.getString("connector_type"));

                        if(hasJsonValue(chargingInfoObject, "limitedTimeHours")){
                            limitedTimeHours = trimJsonString(chargingInfoObject.getString("limitedTimeHours"));
                        }else {
                            limitedTimeHours = null;
                        }

                        name = trimJsonString(chargingInfoObject.getString("name"));

                        // Key spelled "billID"; optional, so an active session without a bill
                        // still parses.
                        if(hasJsonValue(chargingInfoObject, "billID")){
                            billId = trimJsonString(chargingInfoObject.getString("billID"));
                        }else {
                            billId = null;
                        }

                        // Same fourteen-argument constructor and field order as
                        // getLockInfoFromJson, which parses the same fields from a different
                        // response.
                        plusInfo = new ChargingInfo(locID, pocID, lockID, OCPPID, deviceID, usingTimestamp, position, floor,
                                mLatitude, mLongitude, connector_type, limitedTimeHours, name, billId);
                    }
                }

                // Built only here, after every section has been read, which is why a late failure
                // discards the earlier sections.
                appConfig = new AppConfig(version, mandatoryUpdate, billInfo, plusInfo);
            }else {
                Logger.verbose("JsonUtils", "getSystemInfoFromJson is no data");
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getSystemInfoFromJson] Error:" + e);
            e.printStackTrace();
        }

        return appConfig;
    }

    /**
     * 取得使用者註冊資訊
     */
    public static UserProfile getUserAccountSourceFromJson(JSONObject jsonObject) {

        UserProfile userProfile = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getUserInfoByEmailFromJson is no result" );
            return null;
        }

        String source;

        try {
            if(!jsonObject.isNull("Data")){
                // Data is an object; only its "source" key is read, and it is required.
                JSONObject dataObject = jsonObject.getJSONObject("Data");

                source = trimJsonString(dataObject.getString("source"));

                // The one-String UserProfile constructor carries just the account source.
                userProfile = new UserProfile(source);

            }else {
                Logger.verbose("JsonUtils", "getUserAccountSourceByEmailFromJson is no data");
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getUserAccountSourceByEmailFromJson] Error:" + e);
            e.printStackTrace();
        }

        return userProfile;
    }

    /**
     * 取得使用者訊息紀錄
     */
    public static News getUserActionRecordFromJson(JSONObject jsonObject) {

        News news = null;
        // Assigned inside the Data branch, either the trimmed count or null.
        String SystemNewsNoReadNum;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getUserActionRecordFromJson is no result" );
            return null;
        }

        try {
            if(!jsonObject.isNull("Data")) {

                JSONObject dataObject = jsonObject.getJSONObject("Data");

                // Optional: a missing count still produces a News object, holding null.
                if (hasJsonValue(dataObject, "SystemNewsNoReadNum")) {
                    SystemNewsNoReadNum = trimJsonString(dataObject.getString("SystemNewsNoReadNum"));
                }else {
                    SystemNewsNoReadNum = null;
                }

                // The one-String News constructor carries only the unread count.
                news = new News(SystemNewsNoReadNum);

            }else{
                Logger.verbose("JsonUtils", "getUserActionRecordFromJson is no data");
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getUserActionRecordFromJson] Error:" + e);
            e.printStackTrace();
        }

        return news;
    }

    /**
     * 取得使用者地址資訊
     */
    public static List<UserAddress> getUserAddressFromJson(JSONObject jsonObject) {

        // Stays null when Data is null; an empty Data array yields an empty list.
        List<UserAddress> userAddressList = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getUserAddressFromJson is no result" );
            return null;
        }

        String addressNumber;
        String name;
        String latitude;
        String longitude;
        String address;

        try {
            if(!jsonObject.isNull("Data")){

                // Assigned before any element is read, so a JSONException part way through returns
                // the addresses parsed so far.
                userAddressList = new ArrayList<>();
                JSONArray dataArray = jsonObject.getJSONArray("Data");

                for(int i=0; i<dataArray.length(); i++){
                    JSONObject dataObj = dataArray.getJSONObject(i);

                    // All five keys are required; coordinates stay as strings here rather than
                    // being parsed to numbers.
                    addressNumber = trimJsonString(dataObj.getString("addressNumber"));
                    name = trimJsonString(dataObj.getString("name"));
                    latitude = trimJsonString(dataObj.getString("latitude"));
                    longitude = trimJsonString(dataObj.getString("longitude"));
                    address = trimJsonString(dataObj.getString("address"));

                    // The constructor takes address before latitude and longitude, while the keys
                    // are read with address last.
                    userAddressList.add(new UserAddress(addressNumber, name, address, latitude, longitude));
                }

            }else {
                Logger.verbose("JsonUtils", "getUserAddressFromJson is no data");
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getUserAddressFromJson] Error:" + e);
            e.printStackTrace();
        }

        return userAddressList;
    }

    /**
     * 取得使用者綁定的卡片資訊
     */
    public static BillInfo getUserCardFromJson(JSONObject jsonObject) {

        BillInfo billInfo = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getUserCardFromJson is no result" );
            return null;
        }

        String PaymentMode;
        String card_info_type;
        String card_info_issuer;
        String card_info_issuer_zh_tw;
        String card_info_last_four;

        try {
            if(!jsonObject.isNull("Data")) {
                JSONObject dataObject = jsonObject.getJSONObject("Data");

                // PaymentMode is required; it decides whether any card data is read at all.
                PaymentMode = trimJsonString(dataObject.getString("PaymentMode"));

                // An empty payment mode, whether "" or a JSON null turned into "", means no card
                // is bound. The result then stays null and the four card keys are not read, so
                // they may be absent.
                if (!TextUtils.isEmpty(PaymentMode)) {

                    card_info_type = trimJsonString(dataObject.getString("card_info_type"));
                    card_info_issuer = trimJsonString(dataObject.getString("card_info_issuer"));
                    card_info_issuer_zh_tw = trimJsonString(dataObject.getString("card_info_issuer_zh_tw"));
                    card_info_last_four = trimJsonString(dataObject.getString("card_info_last_four"));

                    // The five-String BillInfo constructor holds the payment mode and card
                    // details, including the issuer name in a second language variant.
                    billInfo = new BillInfo(PaymentMode, card_info_type, card_info_issuer, card_info_issuer_zh_tw, card_info_last_four);
                }

            }else{
                Logger.verbose("JsonUtils", "getUserCardFromJson is no data");
            }
        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getUserCardFromJson] Error:" + e);
            e.printStackTrace();
        }

        return billInfo;
    }

    /**
     * 獲取使用者資訊
     */
    public static UserProfile getUserInfoByEmailFromJson(JSONObject jsonObject) {

        // Null unless all seventeen fields of the first Data element are present.
        UserProfile userProfile = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getUserInfoByEmailFromJson is no result" );
            return null;
        }

        String user_email;
        String user_name;
        String user_pwd;
        String car_brand;
        String car_model;
        String user_countrycode;
        String user_phone;
        String isVerify;
        String phone_OS;

        String car_info_id;
        String source;
        String user_picture_url;
        String creationDate;
        String carBindingNum;
        String gender;
        String birthday;
        String isVerifyEmail;

        try {
            if(!jsonObject.isNull("Data")){
                // Data is an array and only its first element is read; an empty array throws and
                // the method returns null.
                JSONObject dataObject = jsonObject.getJSONArray("Data").getJSONObject(0);

                // All seventeen keys are required and kept as trimmed strings; flags such as
                // isVerify are not turned into booleans here.
                user_email = trimJsonString(dataObject.getString("user_email"));
                user_name = trimJsonString(dataObject.getString("user_name"));
                user_pwd = trimJsonString(dataObject.getString("user_pwd"));
                car_brand = trimJsonString(dataObject.getString("car_brand"));
                car_model = trimJsonString(dataObject.getString("car_model"));
                user_countrycode = trimJsonString(dataObject.getString("user_countrycode"));
                user_phone = trimJsonString(dataObject.getString("user_phone"));
                isVerify = trimJsonString(dataObject.getString("isVerify"));
                phone_OS = trimJsonString(dataObject.getString("phone_OS"));

                car_info_id = trimJsonString(dataObject.getString("car_info_id"));
                source = trimJsonString(dataObject.getString("source"));
                user_picture_url = trimJsonString(dataObject.getString("user_picture_url"));
                creationDate = trimJsonString(dataObject.getString("creationDate"));
                carBindingNum = trimJsonString(dataObject.getString("carBindingNum"));
                gender = trimJsonString(dataObject.getString("gender"));
                birthday = trimJsonString(dataObject.getString("birthday"));
                isVerifyEmail = trimJsonString(dataObject.getString("isVerifyEmail"));

                // Argument order matches the read order, from email through isVerifyEmail.
                userProfile = new UserProfile(user_email, user_name, user_pwd, car_brand, car_model, user_countrycode,
                        user_phone, isVerify, phone_OS, car_info_id, source, user_picture_url, creationDate,
                        carBindingNum, gender, birthday, isVerifyEmail);

            }else {
                Logger.verbose("JsonUtils", "getUserInfoByEmailFromJson is no data");
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getUserInfoByEmailFromJson] Error:" + e);
            e.printStackTrace();
        }

        return userProfile;
    }

    /**
     * 獲取發票設定資訊
     */
    public static BillInfo getUserInvoiceSettingsFromJson(JSONObject jsonObject) {

        // Stays null when Data is null or an empty array.
        BillInfo billInfo = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getUserInvoiceSettingsFromJson is no result" );
            return null;
        }

        String InvoiceType;
        String VATTitle;
        String VATNumber;
        String DonateCode;
        String CitizenDigitalCertificate;
        String BarCode;

        try {
            if(!jsonObject.isNull("Data")) {
                // Data is an array, but only one BillInfo is returned.
                JSONArray dataObject = jsonObject.getJSONArray("Data");

                // Each pass replaces billInfo, so the returned object reflects the last element of
                // the array.
                for(int i=0; i<dataObject.length(); i++){
                    JSONObject invoiceObject = dataObject.getJSONObject(i);

                    InvoiceType = trimJsonString(invoiceObject.getString("InvoiceType"));
                    VATTitle = trimJsonString(invoiceObject.getString("VATTitle"));
                    VATNumber = trimJsonString(invoiceObject.getString("VATNumber"));
                    DonateCode = trimJsonString(invoiceObject.getString("DonateCode"));
                    CitizenDigitalCertificate = trimJsonString(invoiceObject.getString("CitizenDigitalCertificate"));
                    BarCode = trimJsonString(invoiceObject.getString("BarCode"));

                    // The six-String BillInfo constructor holds the invoice type and its title,
                    // number, donation code, certificate and bar code fields.
                    billInfo = new BillInfo(InvoiceType, VATTitle, VATNumber, DonateCode, CitizenDigitalCertificate, BarCode);
                }

            }else{
                Logger.verbose("JsonUtils", "getUserInvoiceSettingsFromJson is no data");
            }
        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getUserInvoiceSettingsFromJson] Error:" + e);
            e.printStackTrace();
        }

        return billInfo;
    }

    /**
     * 取得使用者檢舉數與行程數
     */
    public static UserProfile getUserReportCountFromJson(JSONObject jsonObject) {

        // Null when either count is missing.
        UserProfile userProfile = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getUserReportCountFromJson is no result" );
            return null;
        }

        String userReportCount;
        String userEVJourneyCount;

        try {
            // Both counts sit at the top level, with no Data wrapper, and are required; they stay
            // as strings.
            userReportCount = trimJsonString(jsonObject.getString("userReportCount"));
            userEVJourneyCount = trimJsonString(jsonObject.getString("userEVJourneyCount"));

            // The two-String UserProfile constructor carries the report count and the journey
            // count.
            userProfile = new UserProfile(userReportCount, userEVJourneyCount);

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getUserReportCountFromJson] Error:" + e);
            e.printStackTrace();
        }

        return userProfile;
    }

    /**
     * 做V2X授權階段一
     */
    public static LoginSession getV2XAuthStep1FromJson(JSONObject jsonObject) {

        // Null unless Data and its nested Form object supply all nine fields.
        LoginSession loginSession = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getV2XAuthStep1FromJson is no result" );
            return null;
        }

        String code_verifier;
        String code_challenge;
        String URL;
        String Cookie;
        String _csrf;
        String _phase;
        String _process;
        String transaction_id;
        String cancel;

        try {
            if(!jsonObject.isNull("Data")) {
                // Data supplies four required values; the fifth to ninth come from the nested Form
                // object below.
                JSONObject dataObject = jsonObject.getJSONObject("Data");
                code_verifier = trimJsonString(dataObject.getString("code_verifier"));
                code_challenge = trimJsonString(dataObject.getString("code_challenge"));
                URL = trimJsonString(dataObject.getString("URL"));
                Cookie = trimJsonString(dataObject.getString("Cookie"));

                // Form must be a nested object; if it is missing, every value read before it is
                // discarded and the method returns null.
                JSONObject formObject = dataObject.getJSONObject("Form");
                _csrf = trimJsonString(formObject.getString("_csrf"));
                _phase = trimJsonString(formObject.getString("_phase"));
                _process = trimJsonString(formObject.getString("_process"));
                transaction_id = trimJsonString(formObject.getString("transaction_id"));
                cancel = trimJsonString(formObject.getString("cancel"));

                loginSession = new LoginSession(code_verifier, code_challenge, URL, Cookie, _csrf, _phase, _process,
                        transaction_id, cancel);

            }else{
                Logger.verbose("JsonUtils", "getV2XAuthStep1FromJson is no data");
            }
        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getV2XAuthStep1FromJson] Error:" + e);
            e.printStackTrace();
        }

        return loginSession;
    }

    /**
     * 用 ID 取得 V2X 車子的最新狀態
     */
    public static Vehicle getV2XDataByIdFromJson(JSONObject jsonObject) {

        // Null unless "response" and its five nested state objects are present.
        Vehicle vehicle = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getV2XDataForNorthwindByIdFromJson is no result" );
            return null;
        }

        String id;
        String display_name;
        String car_type;
        String trim_badging;
        String battery_level;
        String battery_range;
        String ideal_battery_range;
        String latitude;
        String longitude;

        String charger_power;
        String charger_voltage;
        String charger_actual_current;
        String charging_state;
        String time_to_full_charge;
        String charge_limit_soc;
        String charge_limit_soc_max;
        String charge_limit_soc_min;

        String inside_temp;
        String outside_temp;
        String fan_status;
        String driver_temp_setting;

        String locked;
        String car_version;
        String api_version;

        // Stays false unless the constructor call below runs, where it is set to true.
        boolean isConnected = false;

        try {
            // This response uses "response" rather than "Data" as its wrapper key.
            if(!jsonObject.isNull("response")) {
                JSONObject dataObject = jsonObject.getJSONObject("response");

                // Missing fields in this parser default to "" rather than null, so every Vehicle
                // field it fills is non-null.
                if(hasJsonValue(dataObject, "id")) {
                    id = trimJsonString(dataObject.getString("id"));
                }else {
                    id = "";
                }

                if(hasJsonValue(dataObject, "display_name")) {
                    display_name = trimJsonString(dataObject.getString("display_name"));
                }else {
                    display_name = "";
                }

                // The nested config, charge, drive, climate and vehicle state objects are each
                // required; if any one is missing, getJSONObject throws and the method returns
                // null.
                JSONObject configData = dataObject.getJSONObject("vehicle_config");

                if(hasJsonValue(configData, "car_type")) {
                    car_type = trimJsonString(configData.getString("car_type"));
                }else {
                    car_type = "";
                }

                if(hasJsonValue(configData, "trim_badging")) {
                    trim_badging = trimJsonString(configData.getString("trim_badging"));
                }else {
                    trim_badging = "";
                }

                // The charging fields all come from the charge_state object and stay as strings,
                // including numeric readings such as battery level.
                JSONObject chargeData = dataObject.getJSONObject("charge_state");

                if(hasJsonValue(chargeData, "battery_level")) {
                    battery_level = trimJsonString(chargeData.getString("battery_level"));
                }else {
                    battery_level = "";
                }

                if(hasJsonValue(chargeData, "battery_range")) {
                    battery_range = trimJsonString(chargeData.getString("battery_range"));
                }else {
                    battery_range = "";
                }

                if(hasJsonValue(chargeData, "ideal_battery_range")) {
                    ideal_battery_range = trimJsonString(chargeData.getString("ideal_battery_range"));
                }else {
                    ideal_battery_range = "";
                }

                if(hasJsonValue(chargeData, "charger_power")) {
                    charger_power = trimJsonString(chargeData.getString("charger_power"));
                }else {
                    charger_power = "";
                }

                if(hasJsonValue(chargeData, "charger_voltage")) {
                    charger_voltage = trimJsonString(chargeData.getString("charger_voltage"));
                }else {
                    charger_voltage = "";
                }

                if(hasJsonValue(chargeData, "charger_actual_current")) {
                    charger_actual_current = trimJsonString(chargeData.getString("charger_actual_current"));
                }else {
                    charger_actual_current = "";
                }

                if(hasJsonValue(chargeData, "charging_state")) {
                    charging_state = trimJsonString(chargeData.getString("charging_state"));
                }else {
                    charging_state = "";
                }

                if(hasJsonValue(chargeData, "time_to_full_charge")) {
                    time_to_full_charge = trimJsonString(chargeData.getString("time_to_full_charge"));
                }else {
                    time_to_full_charge = "";
                }

                if(hasJsonValue(chargeData, "charge_limit_soc")) {
                    charge_limit_soc = trimJsonString(chargeData.getString("charge_limit_soc"));
                }else {
                    charge_limit_soc = "";
                }

                if(hasJsonValue(chargeData, "charge_limit_soc_max")) {
                    charge_limit_soc_max = trimJsonString(chargeData.getString("charge_limit_soc_max"));
                }else {
                    charge_limit_soc_max = "";
                }

                if(hasJsonValue(chargeData, "charge_limit_soc_min")) {
                    charge_limit_soc_min = trimJsonString(chargeData.getString("charge_limit_soc_min"));
                }else {
                    charge_limit_soc_min = "";
                }

                // Position comes from drive_state and stays as strings, unlike the station parsers
                // that turn coordinates into Double.
                JSONObject driveData = dataObject.getJSONObject("drive_state");

                if(hasJsonValue(driveData, "latitude")) {
                    latitude = trimJsonString(driveData.getString("latitude"));
                }else {
                    latitude = "";
                }

                if(hasJsonValue(driveData, "longitude")) {
                    longitude = trimJsonString(driveData.getString("longitude"));
                }else {
                    longitude = "";
                }

                // Climate readings are kept as raw strings; no unit conversion happens here.
                JSONObject climateData = dataObject.getJSONObject("climate_state");

                if(hasJsonValue(climateData, "inside_temp")) {
                    inside_temp = trimJsonString(climateData.getString("inside_temp"));
                }else {
                    inside_temp = "";
                }

                if(hasJsonValue(climateData, "outside_temp")) {
                    outside_temp = trimJsonString(climateData.getString("outside_temp"));
                }else {
                    outside_temp = "";
                }

                if(hasJsonValue(climateData, "fan_status")) {
                    fan_status = trimJsonString(climateData.getString("fan_status"));
                }else {
                    fan_status = "";
                }

                if(hasJsonValue(climateData, "driver_temp_setting")) {
                    driver_temp_setting = trimJsonString(climateData.getString("driver_temp_setting"));
                }else {
                    driver_temp_setting = "";
                }

                // Lock state and version strings come from vehicle_state.
                JSONObject vehicleData = dataObject.getJSONObject("vehicle_state");

                if(hasJsonValue(vehicleData, "locked")) {
                    locked = trimJsonString(vehicleData.getString("locked"));
                }else {
                    locked = "";
                }

                if(hasJsonValue(vehicleData, "car_version")) {
                    car_version = trimJsonString(vehicleData.getString("car_version"));
                }else {
                    car_version = "";
                }

                if(hasJsonValue(vehicleData, "api_version")) {
                    api_version = trimJsonString(vehicleData.getString("api_version"));
                }else {
                    api_version = "";
                }

                // The assignment inside the argument list passes true, so every Vehicle built here
                // is marked as connected.
                vehicle = new Vehicle(id, isConnected=true, display_name, car_type, trim_badging, battery_level,
                    battery_range, ideal_battery_range, latitude, longitude, charger_power, charger_voltage,
                    charger_actual_current, charging_state, time_to_full_charge, charge_limit_soc,
                    charge_limit_soc_max, charge_limit_soc_min, inside_temp, outside_temp, fan_status,
                    driver_temp_setting, locked, car_version, api_version);

            }else{
                Logger.verbose("JsonUtils", "getV2XDataForNorthwindByIdFromJson is no data");
            }
        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getV2XDataForNorthwindByIdFromJson] Error:" + e);
            e.printStackTrace();
        }

        return vehicle;
    }

    /**
     * Returns true only when the key exists and its value is not JSON null. Parsers call it before
     * getString on optional keys, so an absent key becomes null instead of throwing. A missing key
     * is logged at verbose level.
     */
    private static boolean hasJsonValue(JSONObject jsonObject, String value){

        boolean isJsonValueExisted = true;

        // isNull alone is already true for a missing key; with has added, the result is false for
        // both a missing key and an explicit JSON null.
        if(jsonObject.has(value) && !jsonObject.isNull(value)){
            isJsonValueExisted = true;

        }else{
            isJsonValueExisted = false;
        }

        if(!isJsonValueExisted){
            Logger.verbose("JsonUtils", "[isJsonValueExisted] No this value:" + value);
        }

        return isJsonValueExisted;
    }

    /**
     * 新增使用者卡片資訊
     */
    public static BillInfo addUserCardFromJson(JSONObject jsonObject) {

        // Null unless Data has both URLs.
        BillInfo billInfo = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "addUserCardFromJson is no result" );
            return null;
        }

        String paymentURL;
        String addCardSuccessURL;

        try {
            if(!jsonObject.isNull("Data")) {

                JSONObject dataObject = jsonObject.getJSONObject("Data");

                // Both URLs are required; a JSON null for either becomes "".
                paymentURL = trimJsonString(dataObject.getString("paymentURL"));
                addCardSuccessURL = trimJsonString(dataObject.getString("addCardSuccessURL"));

                // The trailing true makes the call resolve to a different constructor than the
                // two-String one that getSystemInfoFromJson uses for bill count and unpaid bill
                // ID.
                billInfo = new BillInfo(paymentURL, addCardSuccessURL, true);

            }else{
                Logger.verbose("JsonUtils", "addUserCardFromJson is no data");
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[addUserCardFromJson] Error:" + e);
            e.printStackTrace();
        }

        return billInfo;
    }

    /**
     * Turns a string into a Double, falling back to 0.0: " 25.03 " gives 25.03, while "", null,
     * the text "null" and "abc" all give 0.0. Only "abc" is logged, as a NumberFormatException.
     */
    private static Double parseDoubleOrZero(String value){

        Double doubleValue = 0.0;

        // TextUtils.isEmpty covers both null and "". The "null" comparison catches a JSON null
        // that getString has already turned into text.
        if(!TextUtils.isEmpty(value) && !"null".equals(value)) {
            try {
                // Trimming first lets padded values such as " 1.5 " parse. A blank "   " passes
                // the emptiness check, trims to "" and then fails parsing, giving 0.0.
                doubleValue = Double.parseDouble(value.trim());
            } catch (NumberFormatException e) {
                Logger.error("JsonUtils", "[setJsonToDouble] NumberFormatException");
            }
        }

        return doubleValue;
    }

    /**
     * 檢查是否有此捐贈碼
     */
    public static BillInfo checkDonateCodeFromJson(JSONObject jsonObject) {

        // Null unless Data carries "isExist".
        BillInfo billInfo = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "checkDonateCodeFromJson is no result" );
            return null;
        }

        String isExist;

        try {
            if(!jsonObject.isNull("Data")) {

                JSONObject dataObject = jsonObject.getJSONObject("Data");

                // The existence flag is kept as the server's string; it is not turned into a
                // boolean here.
                isExist = trimJsonString(dataObject.getString("isExist"));

                // The one-String BillInfo constructor carries only this flag.
                billInfo = new BillInfo(isExist);

            }else{
                Logger.verbose("JsonUtils", "checkDonateCodeFromJson is no data");
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[checkDonateCodeFromJson] Error:" + e);
            e.printStackTrace();
        }

        return billInfo;
    }

    /**
     * Float version of parseDoubleOrZero, used for station rankings: "4.5" gives 4.5f, and empty,
     * null-text or unparseable values give 0.0f.
     */
    private static Float parseFloatOrZero(String value){

        Float floatValue = 0.0f;

        if(!TextUtils.isEmpty(value) && !"null".equals(value)) {
            try {
                // A value such as "abc" throws NumberFormatException here; it is logged and the
                // 0.0f default is kept.
                floatValue = Float.parseFloat(value.trim());
            } catch (NumberFormatException e) {
                Logger.error("JsonUtils", "[setJsonToFloat] NumberFormatException");
            }
        }

        return floatValue;
    }

    /**
     * 取得使用者鎖車狀態
     */
    public static ChargingInfo getLockInfoFromJson(JSONObject jsonObject) {

        // Null when the flag says "1", when Data is null, or when a required field is missing.
        ChargingInfo chargingInfo = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "[getLockInfoFromJson] is no result" );
            return null;
        }

        String locID;
        String pocID;
        String lockID;
        String OCPPID;
        String deviceID;
        String usingTimestamp;
        String floor;
        String position;
        Double mLatitude;
        Double mLongitude;
        int connector_type;
        String limitedTimeHours;
        String name;
        String billId;

        try {
            if(!jsonObject.isNull("Data")){

                // isUsingPLUS is read from the top level, not from Data, and is required, so a
                // missing flag throws and the result is null. It is checked only inside the Data
                // branch, so a null Data never looks at it.
                String marked = trimJsonString(jsonObject.getString("isUsingPLUS"));
                // When the flag trims to exactly "1", the method returns null before Data is
                // touched; any other value, including "", goes on to parse the session.
                if("1".equals(marked)){
                    return null;
                }

                // Data carries the same field set as the PLUSInfo object in getSystemInfoFromJson,
                // and is parsed the same way.
                JSONObject dataObject = jsonObject.getJSONObject("Data");

                if(hasJsonValue(dataObject, "locID")){
                    locID = trimJsonString(dataObject.getString("locID"));
                }else {
                    locID = null;
                }

                if(hasJsonValue(dataObject, "pocID")){
                    pocID = trimJsonString(dataObject.getString("pocID"));
                }else {
                    pocID = null;
                }

                if(hasJsonValue(dataObject, "lockID")){
                    lockID = trimJsonString(dataObject.getString("lockID"));
                }else {
                    lockID = null;
                }

                if(hasJsonValue(dataObject, "OCPPID")){
                    OCPPID = trimJsonString(dataObject.getString("OCPPID"));
                }else {
                    OCPPID = null;
                }

                if(hasJsonValue(dataObject, "deviceID")){
                    deviceID = trimJsonString(dataObject.getString("deviceID"));
                }else {
                    deviceID = null;
                }

                if(hasJsonValue(dataObject, "usingTimestamp")){
                    usingTimestamp = trimJsonString(dataObject.getString("usingTimestamp"));
                }else {
                    usingTimestamp = null;
                }

                // Floor, position, coordinates, connector type and name are required; the
                // identifiers, timestamp, time limit and bill ID around them are optional.
                floor = trimJsonString(dataObject.getString("floor"));
                position = trimJsonString(dataObject.getString("position"));
                mLatitude = parseDoubleOrZero(dataObject.getString("latitude"));
                mLongitude = parseDoubleOrZero(dataObject.getString("longitude"));
                connector_type = parseIntOrZero(dataObject.getString("connector_type"));

                if(hasJsonValue(dataObject, "limitedTimeHours")){
                    limitedTimeHours = trimJsonString(dataObject.getString("limitedTimeHours"));
                }else {
                    limitedTimeHours = null;
                }

                name = trimJsonString(dataObject.getString("name"));

                if(hasJsonValue(dataObject, "billID")){
                    billId = trimJsonString(dataObject.getString("billID"));
                }else {
                    billId = null;
                }

                // Same fourteen-argument constructor and order as the session built in
                // getSystemInfoFromJson.
                chargingInfo = new ChargingInfo(locID, pocID, lockID, OCPPID, deviceID, usingTimestamp, position, floor,
                        mLatitude, mLongitude, connector_type, limitedTimeHours, name, billId);
            }else{
                Logger.verbose("JsonUtils", "[getLockInfoFromJson] is no data");
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getLockInfoFromJson] Error:" + e);
            e.printStackTrace();
        }

        return chargingInfo;
    }

    /**
     * Turns a string into an int, falling back to 0: " 12 " gives 12, while "", null, the text
     * "null", "12.0" and "abc" all give 0. Values beyond the int range also fail parsing and give
     * 0.
     */
    private static int parseIntOrZero(String value){

        int intValue = 0;

        if(!TextUtils.isEmpty(value) && !"null".equals(value)) {
            try {
                // Integer.parseInt accepts only an optional sign and digits, so a decimal such as
                // "3.5" or a value written with thousands separators lands in the catch.
                intValue = Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                Logger.error("JsonUtils", "[setJsonToInt] NumberFormatException");
            }
        }

        return intValue;
    }

    /**
     * 取得約定停車場場址資訊
     */
    public static List<CommentItem2> getPlusParkingLotFromJson(JSONObject jsonObject) {

        // Created first, but a null argument or null Data returns null, not this list.
        List<CommentItem2> commentItem2s = new ArrayList<>();

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "gePlusParkingLotFromJson is no result" );
            return null;
        }

        String imageURL;

        try {
            if(!jsonObject.isNull("Data")) {
                // Data is an array whose elements each contribute only their imageURL.
                JSONArray dataArray = jsonObject.getJSONArray("Data");

                for(int i=0;  i<dataArray.length(); i++) {

                    JSONObject dataObj = dataArray.getJSONObject(i);

                    // imageURL is required in every element; one missing value ends the loop with
                    // the images gathered so far.
                    imageURL = trimJsonString(dataObj.getString("imageURL"));

                    // The one-String CommentItem2 constructor wraps each URL, one item per array
                    // element in array order.
                    commentItem2s.add(new CommentItem2(imageURL));
                }

            }else{
                Logger.verbose("JsonUtils", "gePlusParkingLotFromJson is no data" );
                // A null Data returns null, so callers can tell "no Data" from "no images".
                return null;
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[gePlusParkingLotFromJson] Error:" + e.getMessage());
            e.printStackTrace();
        }

        return commentItem2s;
    }

    /**
     * Normalizes every string read through getString: null, "" and the text "null" give "", and
     * other values are trimmed, so " ab " gives "ab" and "   " gives "". Required string fields
     * therefore never reach a constructor as null.
     */
    private static String trimJsonString(String value){

        String stringValue = "";

        if(!TextUtils.isEmpty(value) && !"null".equals(value)) {
            stringValue = value.trim();
        }

        return stringValue;
    }


    /**
     * 取得全部車位狀態
     */
    public static List<ChargePoint2> getAllPocStatusResultFromJson(JSONObject jsonObject) {

        // Created up front; entries are added in Data array order.
        List<ChargePoint2> chargePoint2s = new ArrayList<>();

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "[getAllPocStatusResultFromJson] is no result" );
            return null;
        }

        String POCID;
        int POCStatus;

        try {
            if(!jsonObject.isNull("Data")) {
                // Data is an array with one object per spot, each holding an ID and a status.
                JSONArray dataArray = jsonObject.getJSONArray("Data");

                for(int i=0; i<dataArray.length(); i++) {

                    JSONObject dataObject = dataArray.getJSONObject(i);

                    // Both keys are required. The ID stays a string while the status becomes an
                    // int with a 0 fallback.
                    POCID = trimJsonString(dataObject.getString("POCID"));
                    POCStatus = parseIntOrZero(dataObject.getString("POCStatus"));

                    // The two-argument ChargePoint2 constructor pairs the ID with its status.
                    chargePoint2s.add(new ChargePoint2(POCID, POCStatus));

                }

            }else{
                Logger.verbose("JsonUtils", "getAllPocStatusResultFromJson is no data");
                // A null Data returns null; a JSONException returns the statuses parsed so far.
                return null;
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getAllPocStatusResultFromJson] Error:" + e.getMessage());
            e.printStackTrace();
        }

        return chargePoint2s;
    }

    /**
     * 獲取徽章進入的資訊
     */
    public static List<Badge> getBadgeInfoFromJson(JSONObject jsonObject) {

        // Stays null when Data is null; an empty array gives an empty list.
        List<Badge> badgeList = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "[getBadgeInfoFromJson] is no result" );
            return null;
        }

        String id;
        String badgeName;
        String badgeType;
        String badgeCompleteImg;
        String badgeDesc;
        String badgeGroup;
        String badgeAwarded;
        String lineColorStart;
        String lineColorEnd;

        try {
            if(!jsonObject.isNull("Data")){

                // Assigned before the loop, so a failure on a later badge still returns the badges
                // parsed before it.
                badgeList = new ArrayList<>();
                JSONArray dataArray = jsonObject.getJSONArray("Data");

                for(int i=0; i<dataArray.length(); i++){
                    JSONObject dataObject = dataArray.getJSONObject(i);

                    // All nine keys are required; the two line colour values are kept exactly as
                    // sent, only trimmed.
                    id = trimJsonString(dataObject.getString("id"));
                    badgeName = trimJsonString(dataObject.getString("badgeName"));
                    badgeType = trimJsonString(dataObject.getString("badgeType"));
                    badgeCompleteImg = trimJsonString(dataObject.getString("badgeCompleteImg"));
                    badgeDesc = trimJsonString(dataObject.getString("badgeDesc"));
                    badgeGroup = trimJsonString(dataObject.getString("badgeGroup"));
                    badgeAwarded = trimJsonString(dataObject.getString("badgeAwarded"));
                    lineColorStart = trimJsonString(dataObject.getString("lineColorStart"));
                    lineColorEnd = trimJsonString(dataObject.getString("lineColorEnd"));

                    // Argument order matches the read order.
                    badgeList.add(new Badge(id, badgeName, badgeType, badgeCompleteImg, badgeDesc, badgeGroup,
                            badgeAwarded, lineColorStart, lineColorEnd));
                }

            }else {
                Logger.verbose("JsonUtils", "[getBadgeInfoFromJson] is no data");
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getBadgeInfoFromJson] Error:" + e);
            e.printStackTrace();
        }

        return badgeList;
    }

    /**
     * 獲取Banner的資訊
     */
    public static List<Banner> getBannerInfoFromJson(JSONObject jsonObject) {

        // Stays null when Data is null; an empty array gives an empty list.
        List<Banner> bannerList = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "[getBannerInfoFromJson] is no result" );
            return null;
        }

        String bannerName;
        String bannerType;
        String bannerFileURL;
        String bannerEventURL;

        try {
            if(!jsonObject.isNull("Data")){

                // Assigned before the loop, so a failing element leaves the earlier banners in the
                // result.
                bannerList = new ArrayList<>();
                JSONArray dataArray = jsonObject.getJSONArray("Data");

                for(int i=0; i<dataArray.length(); i++){
                    JSONObject dataObject = dataArray.getJSONObject(i);

                    bannerName = trimJsonString(dataObject.getString("bannerName"));
                    bannerType = trimJsonString(dataObject.getString("bannerType"));
                    // The file URL is taken from the Android-specific key "bannerFileURLAndroid"
                    // and stored as the banner's generic file URL.
                    bannerFileURL = trimJsonString(dataObject.getString("bannerFileURLAndroid"));
                    bannerEventURL = trimJsonString(dataObject.getString("bannerEventURL"));

                    // Argument order matches the read order: name, type, file URL, event URL.
                    bannerList.add(new Banner(bannerName, bannerType, bannerFileURL, bannerEventURL));
                }

            }else {
                Logger.verbose("JsonUtils", "[getBannerInfoFromJson] is no data");
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getBannerInfoFromJson] Error:" + e);
            e.printStackTrace();
        }

        return bannerList;
    }

    /**
     * 獲取指定訂單ID的資訊
     */
    public static BillInfo getBillInfoFromJson(JSONObject jsonObject) {

        // Null unless all twenty-four bill fields are present.
        BillInfo billInfo = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getBillInfoListFromJson is no result" );
            return null;
        }

        String billID;			//訂單ID
        StringBuilder LOCName; 		//充電站名稱
        String POCPosition;		//停車位編號
        String LockNum;		//鎖車編號
        String connectorType;	//連接器型態
        String ChargerkW;		//充電站功率kW
        String chargeType;		//收費類型
        String pricePerMin;	//時間電價
        String pricePerkW; 	//度電電價
        String startTime;		//開始充電時間
        String endTime;		//結束充電時間
        String usingTime;		//充電時間
        String usingPowerkW;   //充電度數
        String discount;		//折扣
        String totalPrice;			//總金額
        String paymentCompleted;	//是否付款
        String paymentMsg;	    //付款訊息
        String card_info_type;		//卡片類型
        String card_info_last_four;
        String chargeServiceFee;    //充電服務費
        String overTimeFee;         //停車服務費
        String invoiceType;         //發票類型
        String electricType;        //電源種類
        String chargingNetwork;     //充電網路

        try {
            if(!jsonObject.isNull("Data")){

                // Data is a single object describing one bill.
                JSONObject dataObject = jsonObject.getJSONObject("Data");

                // All twenty-four keys are required, so one missing value, such as "overTimeFee",
                // makes the method return null.
                billID = trimJsonString(dataObject.getString("billID"));
                // The StringBuilder is only turned back into a String in the constructor call, so
                // the station name passes through unchanged.
                LOCName = new StringBuilder(trimJsonString(dataObject.getString("LOCName")));
                POCPosition = trimJsonString(dataObject.getString("POCPosition"));
                LockNum =trimJsonString(dataObject.getString("LockNum"));
                connectorType = trimJsonString(dataObject.getString("connectorType"));
                ChargerkW = trimJsonString(dataObject.getString("ChargerkW"));

                chargeType = trimJsonString(dataObject.getString("chargeType"));
                pricePerMin = trimJsonString(dataObject.getString("pricePerMin"));
                pricePerkW = trimJsonString(dataObject.getString("pricePerkW"));

                startTime = trimJsonString(dataObject.getString("startTime"));
                endTime = trimJsonString(dataObject.getString("endTime"));
                usingTime = trimJsonString(dataObject.getString("usingTime"));
                usingPowerkW = trimJsonString(dataObject.getString("usingPowerkW"));
                discount = trimJsonString(dataObject.getString("discount"));
                totalPrice = trimJsonString(dataObject.getString("totalPrice"));

                paymentCompleted = trimJsonString(dataObject.getString("paymentCompleted"));
                paymentMsg = trimJsonString(dataObject.getString("paymentMsg"));
                card_info_type = trimJsonString(dataObject.getString("card_info_type"));
                card_info_last_four = trimJsonString(dataObject.getString("card_info_last_four"));
                chargeServiceFee = trimJsonString(dataObject.getString("chargeServiceFee"));
                overTimeFee = trimJsonString(dataObject.getString("overTimeFee"));

                invoiceType = trimJsonString(dataObject.getString("invoiceType"));
                electricType = trimJsonString(dataObject.getString("electricType"));
                chargingNetwork = trimJsonString(dataObject.getString("chargingNetwork"));


                // Argument order matches the read order. All but the name are plain Strings, so a
                // swapped pair would still compile.
                billInfo = new BillInfo(billID, LOCName.toString(), POCPosition, LockNum, connectorType, ChargerkW, chargeType,
                        pricePerMin, pricePerkW, startTime, endTime, usingTime, usingPowerkW, discount, totalPrice, paymentCompleted,
                        paymentMsg, card_info_type, card_info_last_four, chargeServiceFee, overTimeFee, invoiceType,
                        electricType, chargingNetwork);

            }else{
                Logger.verbose("JsonUtils", "getBillInfoListFromJson is no data");
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getBillInfoListFromJson] Error:" + e);
            e.printStackTrace();
        }

        return billInfo;
    }

    /**
     * 獲取訂單紀錄
     */
    public static BillInfo getBillInfoListFromJson(JSONObject jsonObject) {

        // Null unless Data is present and every item has its five keys.
        BillInfo billInfo = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getBillInfoListFromJson is no result" );
            return null;
        }

        String resultPageNum;	//目前結果頁
        String totalResultPageNum;	//結果總頁數

        String id;		    //訂單編號
        String LOCName; 	//充電站名稱
        String endTime;		//結束充電時間
        String totalPrice;			//總金額
        String paymentCompleted;	//是否付款

        try {
            if(!jsonObject.isNull("Data")){

                // Paging values come from the top level and default to "1" when absent.
                if(!jsonObject.isNull("resultPageNum")){
                    resultPageNum = trimJsonString(jsonObject.getString("resultPageNum"));

                }else{
                    resultPageNum = "1";
                }

                if(!jsonObject.isNull("totalResultPageNum")){
                    totalResultPageNum = trimJsonString(jsonObject.getString("totalResultPageNum"));

                }else{
                    totalResultPageNum = "1";
                }

                // Data is an array of bill summaries.
                JSONArray dataArray = jsonObject.getJSONArray("Data");
                List<BillInfo> billInfoList = new ArrayList<>();

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject items = dataArray.getJSONObject(i);

                    // Every summary needs all five keys; the items are gathered first and wrapped
                    // only after the loop, so one bad item discards the whole page.
                    id = trimJsonString(items.getString("id"));
                    LOCName = trimJsonString(items.getString("LOCName"));
                    endTime = trimJsonString(items.getString("endTime"));
                    totalPrice = trimJsonString(items.getString("totalPrice"));
                    paymentCompleted = trimJsonString(items.getString("paymentCompleted"));

                    // The trailing int 1 makes this call resolve to a different constructor than
                    // the five-String one getUserCardFromJson uses for card details.
                    billInfoList.add(new BillInfo(id, LOCName, endTime, totalPrice, paymentCompleted, 1));
                }

                // The page wrapper takes the total page count before the current page number.
                billInfo = new BillInfo(totalResultPageNum, resultPageNum, billInfoList);

            }else{
                Logger.verbose("JsonUtils", "getBillInfoListFromJson is no data");
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getBillInfoListFromJson] Error:" + e);
            e.printStackTrace();
        }

        return billInfo;
    }

    /**
     * 取得 access token
     * @return accessToken
     */
    public static String getCarBindingTokenFromJson(JSONObject jsonObject) {

        // Remains null when "access_token" is missing, because the catch only logs.
        String accessToken = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getCarBindingTokenFromJson is no result" );
            return null;
        }

        try {
            // The token sits at the top level of the response; a JSON null gives "", not null.
            accessToken = trimJsonString(jsonObject.getString("access_token"));

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getCarBindingTokenFromJson] Error:" + e);
            e.printStackTrace();
        }

        return accessToken;
    }

    /**
     * 取得汽車廠商所綁定的所有車子
     */
    public static List<Vehicle> getCarBindingVehiclesFromJson(JSONObject jsonObject) {

        // Stays null when "response" is null.
        List<Vehicle> vehicles = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getCarBindingVehiclesFromJson is no result" );
            return null;
        }

        String id;
        String display_name;
        String vin;
        int carBindingNum;

        try {
            // This response uses "response" as the array key, with the total count beside it at
            // the top level.
            if(!jsonObject.isNull("response")){

                vehicles = new ArrayList<>();
                JSONArray dataArray = jsonObject.getJSONArray("response");

                // "count" is read after the list is created, so a missing count returns an empty
                // list rather than null.
                carBindingNum = parseIntOrZero(jsonObject.getString("count"));

                for(int i=0; i<dataArray.length(); i++){
                    JSONObject dataObj = dataArray.getJSONObject(i);

                    id = trimJsonString(dataObj.getString("id"));
                    display_name = trimJsonString(dataObj.getString("display_name"));
                    vin = trimJsonString(dataObj.getString("vin"));

                    // The same parsed count is copied into every Vehicle, so each entry can report
                    // how many vehicles are bound in total.
                    vehicles.add(new Vehicle(id, display_name, vin, carBindingNum));
                }

            }else {
                Logger.verbose("JsonUtils", "getCarBindingVehiclesFromJson is no data");
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getCarBindingVehiclesFromJson] Error:" + e);
            e.printStackTrace();
        }

        return vehicles;
    }

    /**
     * 取得使用者车子資訊
     */
    public static List<Vehicle> getCarInfoListFromJson(JSONObject jsonObject) {

        // Stays null when Data is null; an empty array gives an empty list.
        List<Vehicle> vehicles = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getCarInfoListFromJson is no result" );
            return null;
        }

        String id;
        String Brand;
        String Series;
        String Model;
        String ModelYear;

        try {
            if(!jsonObject.isNull("Data")){

                // Assigned before the loop, so a failing element leaves the earlier vehicles in
                // the result.
                vehicles = new ArrayList<>();
                JSONArray dataArray = jsonObject.getJSONArray("Data");

                for(int i=0; i<dataArray.length(); i++){
                    JSONObject dataObj = dataArray.getJSONObject(i);

                    // All five keys are required and kept as strings, including the model year.
                    id = trimJsonString(dataObj.getString("id"));
                    Brand = trimJsonString(dataObj.getString("Brand"));
                    Series = trimJsonString(dataObj.getString("Series"));
                    Model = trimJsonString(dataObj.getString("Model"));
                    ModelYear = trimJsonString(dataObj.getString("ModelYear"));

                    // The five-String Vehicle constructor holds id, brand, series, model and model
                    // year.
                    vehicles.add(new Vehicle(id, Brand, Series, Model, ModelYear));
                }

            }else {
                Logger.verbose("JsonUtils", "getCarInfoListFromJson is no data");
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getCarInfoListFromJson] Error:" + e);
            e.printStackTrace();
        }

        return vehicles;
    }

    /**
     * 取充電站資料表
     */
    public static List<ChargingStation> getChargePOIByIdFromJson(Context context, JSONObject jsonObject) {

        // Stays null when the argument is null; a null Data also returns null.
        List<ChargingStation> chargingStationList = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getChargePOIByIDFromJson is no result" );
            return null;
        }

        int id;
        String name;
        Double latitude;
        Double longitude;
        String navi_latitude;
        String navi_longitude;
        int poitype;
        int charger_status;
        Float ranking;
        String description;
        String address;
        String phone;
        String sun_open_hour;
        String mon_open_hour;
        String tue_open_hour;
        String wed_open_hour;
        String thu_open_hour;
        String fri_open_hour;
        String sat_open_hour;
        String cost_price;
        String country_code;

        int type_USWallOutlet;   //Wall Outlet
        int type_J1772;          //Type1
        int type_CHAdeMO;
        int type_TeslaRoadster;
        int type_NEMA14_50;      //Wall Outlet
        int type_Tesla;
        int type_Type2_Mennekes; //Type 2
        int type_Type3;          //Type 3
        int type_BS1363;         //Wall Outlet
        int type_Europlug;
        int type_UKCommando;
        int type_AS3112;         //Wall Outlet
        int type_SAECombo_DC_CCS; //CCS
        int type_ThreePhase;
        int type_CaravanMainsSocket;
        int type_China_BG_T;
        int type_China_BG_T2;
        int type_CCS2;            //CCS2

        try {
            if(!jsonObject.isNull("Data")) {

                // Assigned before the loop, so a failure on one station returns the stations
                // parsed before it.
                chargingStationList = new ArrayList<>();
                JSONArray firstArray = jsonObject.getJSONArray("Data");

                for(int i=0; i< firstArray.length(); i++){

                    JSONObject locObject = firstArray.getJSONObject(i);

                    // The id becomes an int here; a non-numeric id such as "A12" becomes 0 rather
                    // than failing.
                    id = parseIntOrZero(locObject.getString("id"));
                    name = trimJsonString(locObject.getString("name"));
                    latitude = parseDoubleOrZero(locObject.getString("latitude"));
                    longitude = parseDoubleOrZero(locObject.getString("longitude"));
                    // Navigation coordinates stay as strings while the display coordinates are
                    // parsed to Double, so the two pairs have different types.
                    navi_latitude = trimJsonString(locObject.getString("navi_latitude"));
                    navi_longitude = trimJsonString(locObject.getString("navi_longitude"));

                    poitype = parseIntOrZero(locObject.getString("poitype"));
                    charger_status = parseIntOrZero(locObject.getString("charger_status"));
                    // The ranking is parsed to Float through parseFloatOrZero, so an unrated
                    // station reads as 0.0f.
                    ranking = parseFloatOrZero(locObject.getString("ranking"));
                    address = trimJsonString(locObject.getString("address"));
                    description = trimJsonString(locObject.getString("description"));

                    phone = trimJsonString(locObject.getString("phone"));
                    // Opening hours are read for each weekday from Sunday to Saturday, all
                    // required and kept as raw strings.
                    sun_open_hour = trimJsonString(locObject.getString("sun_open_hour"));
                    mon_open_hour = trimJsonString(locObject.getString("mon_open_hour"));
                    tue_open_hour = trimJsonString(locObject.getString("tue_open_hour"));
                    wed_open_hour = trimJsonString(locObject.getString("wed_open_hour"));
                    thu_open_hour = trimJsonString(locObject.getString("thu_open_hour"));
                    fri_open_hour = trimJsonString(locObject.getString("fri_open_hour"));
                    sat_open_hour = trimJsonString(locObject.getString("sat_open_hour"));
                    cost_price = trimJsonString(locObject.getString("cost_price"));

                    country_code = trimJsonString(locObject.getString("country_code"));

                    // The eighteen connector counts are all required keys; each becomes an int
                    // with a 0 fallback.
                    type_USWallOutlet = parseIntOrZero(locObject.getString("type_USWallOutlet"));
                    type_J1772 = parseIntOrZero(locObject.getString("type_J1772"));
                    type_CHAdeMO = parseIntOrZero(locObject.getString("type_CHAdeMO"));
                    type_TeslaRoadster = parseIntOrZero(locObject.getString("type_TeslaRoadster"));
                    type_NEMA14_50 = parseIntOrZero(locObject.getString("type_NEMA14_50"));
                    type_Tesla = parseIntOrZero(locObject.getString("type_Tesla"));
                    type_Type2_Mennekes = parseIntOrZero(locObject.getString("type_Type2_Mennekes"));
                    type_Type3 = parseIntOrZero(locObject.getString("type_Type3"));
                    type_BS1363 = parseIntOrZero(locObject.getString("type_BS1363"));
                    type_Europlug = parseIntOrZero(locObject.getString("type_Europlug"));
                    type_UKCommando = parseIntOrZero(locObject.getString("type_UKCommando"));
                    type_AS3112 = parseIntOrZero(locObject.getString("type_AS3112"));
                    type_SAECombo_DC_CCS = parseIntOrZero(locObject.getString("type_SAECombo_DC_CCS"));
                    type_ThreePhase = parseIntOrZero(locObject.getString("type_ThreePhase"));
                    type_CaravanMainsSocket = parseIntOrZero(locObject.getString("type_CaravanMainsSocket"));
                    type_China_BG_T = parseIntOrZero(locObject.getString("type_China_BG_T"));
                    type_China_BG_T2 = parseIntOrZero(locObject.getString("type_China_BG_T2"));
                    type_CCS2 = parseIntOrZero(locObject.getString("type_CCS2"));

                    // The Context is passed straight to the constructor; this method does not use
                    // it itself.
                    chargingStationList.add(new ChargingStation(context, id, name, latitude, longitude,
                            navi_latitude, navi_longitude, poitype, charger_status, ranking, description,
                            address, phone, sun_open_hour, mon_open_hour, tue_open_hour, wed_open_hour,
                            thu_open_hour, fri_open_hour, sat_open_hour, cost_price, country_code, type_USWallOutlet,
                            type_J1772, type_CHAdeMO, type_TeslaRoadster, type_NEMA14_50, type_Tesla, type_Type2_Mennekes,
                            type_Type3, type_BS1363, type_Europlug, type_UKCommando, type_AS3112, type_SAECombo_DC_CCS,
                            type_ThreePhase, type_CaravanMainsSocket, type_China_BG_T, type_China_BG_T2, type_CCS2));
                }
            }else{
                Logger.verbose("JsonUtils", "getChargePOIByIDFromJson is no data" );
                // A null Data returns null, unlike the JSONException path, which returns the
                // partial list.
                return null;
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getChargePOIByIDFromJson] Error:" + e);
            e.printStackTrace();
        }

        return chargingStationList;
    }

    /**
     * 取充電站距離與時間
     */
    public static List<ChargingStation> getChargePOIDistanceFromJson(Context context, JSONObject obj) {

        if (obj == null) {
            Logger.verbose("JsonUtils", "getChargePOIDistanceFromJson is null");
            return null;
        }

        // Stay null unless parsing reaches them, and are passed to the constructor even then.
        String distanceValue = null;
        String durationValue = null;

        List<ChargingStation> chargingStation = new ArrayList<>();
        JSONArray rows = null;
        JSONObject firstRow = null;
        JSONArray host3 = null;

        try {
            // Follows rows[0].elements[0] and reads only the first origin and destination pair,
            // ignoring any further rows or elements. A missing key throws JSONException, which is
            // caught below.
            rows = (JSONArray) obj.get("rows");
            firstRow = (JSONObject) rows.get(0);
            host3 = (JSONArray) firstRow.get("elements");

            JSONObject arr = (JSONObject) host3.get(0);
            JSONObject distanceArr = (JSONObject) arr.get("distance");
            JSONObject durationArr = (JSONObject) arr.get("duration");
            // getString turns a numeric value such as 1234 into "1234", and trimJsonString keeps
            // it as text, so distance and duration reach the constructor as strings.
            distanceValue = trimJsonString(distanceArr.getString("value"));
            durationValue = trimJsonString(durationArr.getString("value"));

        } catch (JSONException e1) {
            Logger.verbose("JsonUtils", "[getChargePOIDistanceFromJson] Error:" + e1);
            e1.printStackTrace();
        }

        // Runs after the try whatever happened inside it, so a non-null input always yields a
        // one-element list. After a failure, that element holds null for each value not yet read.
        chargingStation.add(new ChargingStation(context, distanceValue, durationValue));

        return chargingStation;
    }

    /**
     * 取周邊的咖啡場址
     */
    public static List<CoffeeShop> getCoffeeShopFromJson(JSONObject jsonObject) {

        // Stays null when Data is null; an empty array gives an empty list.
        List<CoffeeShop> coffeeShopList = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getCoffeeShopFromJson is no result" );
            return null;
        }

        String id;
        String markerName;
        Double markerLat;
        Double markerLng;

        String address;
        String phoneNumber;
        String hasWifi;
        String hasDriveThru;

        try {
            if(!jsonObject.isNull("Data")){

                // Assigned before the loop, so a failing element leaves the earlier shops in the
                // result.
                coffeeShopList = new ArrayList<>();
                JSONArray dataArray = jsonObject.getJSONArray("Data");

                for(int i=0; i<dataArray.length(); i++) {
                    JSONObject dataObj = dataArray.getJSONObject(i);

                    id = trimJsonString(dataObj.getString("id"));
                    markerName = trimJsonString(dataObj.getString("markerName"));

                    // The server keys "latitude" and "longitude" become Double values with a 0.0
                    // fallback.
                    markerLat = parseDoubleOrZero(dataObj.getString("latitude"));
                    markerLng = parseDoubleOrZero(dataObj.getString("longitude"));
                    address = trimJsonString(dataObj.getString("address"));
                    phoneNumber = trimJsonString(dataObj.getString("phoneNumber"));

                    // Both amenity flags are kept as the server's strings rather than booleans.
                    hasWifi = trimJsonString(dataObj.getString("hasWifi"));
                    hasDriveThru = trimJsonString(dataObj.getString("hasDriveThru"));

                    coffeeShopList.add(new CoffeeShop(id, markerName, markerLat, markerLng, address, phoneNumber, hasWifi, hasDriveThru));
                }

            }else {
                Logger.verbose("JsonUtils", "getCoffeeShopFromJson is no data");
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getCoffeeShopFromJson] Error:" + e);
            e.printStackTrace();
        }

        return coffeeShopList;
    }

    /**
     * 取得國碼清單
     */
    public static List<CountryCode> getCountryListFromJson(JSONObject jsonObject) {

        // Stays null when Data is null; an empty array gives an empty list.
        List<CountryCode> countryCodeList = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getCountryListFromJson is no result" );
            return null;
        }

        String phoneCode;
        String countryName;

        try {
            if (!jsonObject.isNull("Data")) {

                countryCodeList = new ArrayList<>();
                JSONArray dataArray = jsonObject.getJSONArray("Data");

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject dataObj = dataArray.getJSONObject(i);

                    // Each entry needs "phone_code" and the English country name; the code stays a
                    // string, so any leading "+" or zeros are kept.
                    phoneCode = trimJsonString(dataObj.getString("phone_code"));
                    countryName = trimJsonString(dataObj.getString("country_name_en"));

                    // The two-String CountryCode constructor takes the dialing code first and the
                    // name second.
                    countryCodeList.add(new CountryCode(phoneCode, countryName));
                }

            } else {
                Logger.verbose("JsonUtils", "getCountryListFromJson is no data");
            }
        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getCountryListFromJson] Error:" + e);
            e.printStackTrace();
        }

        return countryCodeList;
    }

    /**
     * Reads the top-level "Code" value that accompanies a response; null is returned only for a
     * null argument or a missing key.
     */
    public static String getErrorCodeFromJson(JSONObject jsonObject) {

        String Code = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getErrorCodeFromJson is no result" );
            return null;
        }

        try {
            // A JSON null here gives "" through trimJsonString, so "" and null mean different
            // things to the caller.
            Code = trimJsonString(jsonObject.getString("Code"));

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getErrorCodeFromJson] Error:" + e);
            e.printStackTrace();
        }

        return Code;
    }

    /**
     * 取得EV Today收藏文章
     */
    public static Article getEvTodayBookmarkListFromJson(JSONObject jsonObject) {

        // Null unless Data is present and every article has its six keys.
        Article article = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getEvTodayBookmarkListFromJson is no result" );
            return null;
        }

        String resultPageNum;	//:目前結果頁
        String totalResultPageNum;	//:結果總頁數

        String id;	// 文章編號
        String title;   // 標題
        String category;    // 種類
        String imageURL;	// 圖片連結
        String postURL;     //文章連結
        String source;      //文章來源
        String isFavorite;  //是否已收藏

        try {
            if(!jsonObject.isNull("Data")){

                // Paging values come from the top level and default to "1" when absent.
                if(!jsonObject.isNull("resultPageNum")){
                    resultPageNum = trimJsonString(jsonObject.getString("resultPageNum"));

                }else{
                    resultPageNum = "1";
                }

                if(!jsonObject.isNull("totalResultPageNum")){
                    totalResultPageNum = trimJsonString(jsonObject.getString("totalResultPageNum"));

                }else{
                    totalResultPageNum = "1";
                }

                // Data is an array of bookmarked articles; a missing key in any one discards the
                // page.
                JSONArray dataArray = jsonObject.getJSONArray("Data");
                List<Article> articleList = new ArrayList<>();

                for(int i=0; i<dataArray.length(); i++){
                    JSONObject dataObj = dataArray.getJSONObject(i);

                    id = trimJsonString(dataObj.getString("id"));
                    title = trimJsonString(dataObj.getString("title"));
                    category = trimJsonString(dataObj.getString("category"));
                    imageURL = trimJsonString(dataObj.getString("imageURL"));
                    postURL = trimJsonString(dataObj.getString("postURL"));
                    source = trimJsonString(dataObj.getString("source"));
                    // Every article from this response is marked "Y", since only bookmarked
                    // articles appear in it; no server field is read for this.
                    isFavorite = "Y";
                    // The Article constructor takes postURL before imageURL, the reverse of the
                    // read order.
                    articleList.add(new Article(id, title, category, postURL, imageURL, source, isFavorite));
                }

                // The wrapper takes the total page count first, then the current page.
                article = new Article(totalResultPageNum, resultPageNum, articleList);

            }else {
                Logger.verbose("JsonUtils", "getEvTodayBookmarkListFromJson is no data");
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getEvTodayBookmarkListFromJson] Error:" + e.getMessage());
            e.printStackTrace();
        }

        return article;
    }

    /**
     * 取得EV Today文章清單
     */
    public static Article getEvTodayInfoFromJson(JSONObject jsonObject) {

        // Null unless Data holds a "POST" array whose articles each have six keys.
        Article article = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getEvTodayInfoFromJson is no result" );
            return null;
        }

        String resultPageNum;	//:目前結果頁
        String totalResultPageNum;	//:結果總頁數

        String id;	// 文章編號
        String title;   // 標題
        String category;    // 種類
        String imageURL;	// 圖片連結
        String postURL;     //文章連結
        String source;      //文章來源
        String isFavorite;  //是否已收藏

        try {
            if(!jsonObject.isNull("Data")){

                // Paging values come from the top level and default to "1" when absent.
                if(!jsonObject.isNull("resultPageNum")){
                    resultPageNum = trimJsonString(jsonObject.getString("resultPageNum"));

                }else{
                    resultPageNum = "1";
                }

                if(!jsonObject.isNull("totalResultPageNum")){
                    totalResultPageNum = trimJsonString(jsonObject.getString("totalResultPageNum"));

                }else{
                    totalResultPageNum = "1";
                }

                // Here Data is an object with a required "POST" array and an optional "Favorite"
                // array; a missing POST array throws and the method returns null.
                JSONObject dataObject = jsonObject.getJSONObject("Data");
                JSONArray postArray = dataObject.getJSONArray("POST");
                List<Article> articleList = new ArrayList<>();
                List<Article> staffList = new ArrayList<>();
                List<String> favoriteIDList = new ArrayList<>();

                // Favorite IDs are collected first so each post can be checked against them.
                if(!dataObject.isNull("Favorite")) {
                    JSONArray favoriteArray = dataObject.getJSONArray("Favorite");

                    for(int i=0; i<favoriteArray.length(); i++){
                        JSONObject favoriteObject = favoriteArray.getJSONObject(i);
                        // Each favorite contributes only its trimmed "postID"; an entry without
                        // that key throws and ends parsing.
                        favoriteIDList.add(trimJsonString(favoriteObject.getString("postID")));
                    }
                }

                for(int i=0; i<postArray.length(); i++){
                    JSONObject postObject = postArray.getJSONObject(i);

                    id = trimJsonString(postObject.getString("id"));
                    title = trimJsonString(postObject.getString("title"));
                    category = trimJsonString(postObject.getString("category"));
                    imageURL = trimJsonString(postObject.getString("imageURL"));
                    postURL = trimJsonString(postObject.getString("postURL"));
                    source = trimJsonString(postObject.getString("source"));
                    // Defaults to "N" and becomes "Y" when the post id equals any favorite id
                    // exactly. Both sides are trimmed, so a post id "42" matches a postID sent as
                    // " 42 ".
                    isFavorite = "N";

                    if(!favoriteIDList.isEmpty()){
                        // The scan continues after a match, so each post is compared with every
                        // favorite; duplicate favorite IDs only repeat the same "Y".
                        for(String favoriteID : favoriteIDList){
                            if(favoriteID.equals(id)){
                                isFavorite = "Y";
                            }
                        }
                    }

                    articleList.add(new Article(id, title, category, postURL, imageURL, source, isFavorite));
                }

                article = new Article(totalResultPageNum, resultPageNum, articleList, staffList);

            }else {
                Logger.verbose("JsonUtils", "getEvTodayInfoFromJson is no data");
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getEvTodayInfoFromJson] Error:" + e.getMessage());
            e.printStackTrace();
        }

        return article;
    }

    /**
     * 獲取收藏的充電站
     */
    public static List<ChargingStation> getFavoriteLocFromJson(JSONObject jsonObject) {

        // Stays null when Data is null; a Data object with no region arrays yields an empty list.
        List<ChargingStation> chargingStationList = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getFavoriteLocFromJson is no result" );
            return null;
        }

        String locID;
        String country_code;

        try {
            if(!jsonObject.isNull("Data")){

                chargingStationList = new ArrayList<>();
                // Data is an object with up to five optional region arrays. They are read in a
                // fixed order and appended in that order, so the list groups stations by region.
                JSONObject dataObject = jsonObject.getJSONObject("Data");

                if(!dataObject.isNull("TW")) {
                    // Each region must be an array if present; a non-array throws and the regions
                    // not yet read are lost.
                    JSONArray twArray = dataObject.getJSONArray("TW");

                    for(int i=0; i<twArray.length(); i++){
                        JSONObject chargingStationObject = twArray.getJSONObject(i);

                        // Both fields are optional and become null when absent, so a station entry
                        // is never dropped for a missing field.
                        if(hasJsonValue(chargingStationObject, "locID")){
                            locID = trimJsonString(chargingStationObject.getString("locID"));
                        }else {
                            locID = null;
                        }

                        if(hasJsonValue(chargingStationObject, "country_code")){
                            country_code = trimJsonString(chargingStationObject.getString("country_code"));
                        }else {
                            country_code = null;
                        }

                        // The two-String ChargingStation constructor holds only the station ID and
                        // its country code, not full station details.
                        chargingStationList.add(new ChargingStation(locID, country_code));
                    }
                }

                if(!dataObject.isNull("Europe")) {
                    // The remaining regions repeat the same two-field parse; only the region key
                    // differs.
                    JSONArray twArray = dataObject.getJSONArray("Europe");

                    for(int i=0; i<twArray.length(); i++){
                        JSONObject chargingStationObject = twArray.getJSONObject(i);

                        if(hasJsonValue(chargingStationObject, "locID")){
                            locID = trimJsonString(chargingStationObject.getString("locID"));
                        }else {
                            locID = null;
                        }

                        if(hasJsonValue(chargingStationObject, "country_code")){
                            country_code = trimJsonString(chargingStationObject.getString("country_code"));
                        }else {
                            country_code = null;
                        }

                        chargingStationList.add(new ChargingStation(locID, country_code));
                    }
                }

                if(!dataObject.isNull("HK")) {
                    JSONArray twArray = dataObject.getJSONArray("HK");

                    for(int i=0; i<twArray.length(); i++){
                        JSONObject chargingStationObject = twArray.getJSONObject(i);

                        if(hasJsonValue(chargingStationObject, "locID")){
                            locID = trimJsonString(chargingStationObject.getString("locID"));
                        }else {
                            locID = null;
                        }

                        if(hasJsonValue(chargingStationObject, "country_code")){
                            country_code = trimJsonString(chargingStationObject.getString("country_code"));
                        }else {
                            country_code = null;
                        }

                        chargingStationList.add(new ChargingStation(locID, country_code));
                    }
                }

                if(!dataObject.isNull("JP")) {
                    JSONArray twArray = dataObject.getJSONArray("JP");

                    for(int i=0; i<twArray.length(); i++){
                        JSONObject chargingStationObject = twArray.getJSONObject(i);

                        if(hasJsonValue(chargingStationObject, "locID")){
                            locID = trimJsonString(chargingStationObject.getString("locID"));
                        }else {
                            locID = null;
                        }

                        if(hasJsonValue(chargingStationObject, "country_code")){
                            country_code = trimJsonString(chargingStationObject.getString("country_code"));
                        }else {
                            country_code = null;
                        }

                        chargingStationList.add(new ChargingStation(locID, country_code));
                    }
                }

                if(!dataObject.isNull("NorthAmerica")) {
                    JSONArray twArray = dataObject.getJSONArray("NorthAmerica");

                    for(int i=0; i<twArray.length(); i++){
                        JSONObject chargingStationObject = twArray.getJSONObject(i);

                        if(hasJsonValue(chargingStationObject, "locID")){
                            locID = trimJsonString(chargingStationObject.getString("locID"));
                        }else {
                            locID = null;
                        }

                        if(hasJsonValue(chargingStationObject, "country_code")){
                            country_code = trimJsonString(chargingStationObject.getString("country_code"));
                        }else {
                            country_code = null;
                        }

                        chargingStationList.add(new ChargingStation(locID, country_code));
                    }
                }
            }else {
                Logger.verbose("JsonUtils", "getFavoriteLocFromJson is no data");
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getFavoriteLocFromJson] Error:" + e.getMessage());
            e.printStackTrace();
        }

        return chargingStationList;
    }

    /**
     * 取得行程
     */
    public static List<ChargingRecord> getJourneyInfoFromJson(JSONObject jsonObject) {

        // Stays null when Data is null.
        List<ChargingRecord> chargingRecordList = null;
        ChargingRecord chargingInfo;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getJourneyInfoFromJson is no result" );
            return null;
        }

        String resultPageNum;	//目前結果頁
        String totalResultPageNum;	//結果總頁數
        String year;            //搜尋年
        String thisMonthCount;  //本月總次數

        try {
            if(!jsonObject.isNull("Data")){
                // Created before the paging values are read, so a later failure returns the months
                // parsed so far.
                chargingRecordList = new ArrayList<>();

                if(!jsonObject.isNull("resultPageNum")) {
                    resultPageNum = trimJsonString(jsonObject.getString("resultPageNum"));

                }else{
                    resultPageNum = "1";
                }

                if(!jsonObject.isNull("totalResultPageNum")){
                    totalResultPageNum = trimJsonString(jsonObject.getString("totalResultPageNum"));

                }else{
                    totalResultPageNum = "1";
                }

                // When "year" is absent, a fixed default year string is used, so the result always
                // carries a year.
                if(!jsonObject.isNull("year")){
                    year = trimJsonString(jsonObject.getString("year"));

                }else{
                    year = "2021";
                }

                // Data is an object keyed by month number; months with no key or a null value are
                // skipped.
                JSONObject dataObject = jsonObject.getJSONObject("Data");

                // 月份由12往1遞減
                for(int i=12; i>0; i--){
                    // The month number as text, later stored in each ChargingRecord as its month.
                    String c = String.valueOf(i);

                    if(!dataObject.isNull(c)) {
                        JSONObject userRecordObj = dataObject.getJSONObject(c);
                        // "thisMonthCount" is required for each month that exists; a missing one
                        // ends parsing.
                        thisMonthCount = trimJsonString(userRecordObj.getString("thisMonthCount"));
                        List<ChargingRecord> items = new ArrayList<>();

                        // A month is added only when its count is not exactly "0" and "userRecord"
                        // is present. A count of "0" drops the month; a JSON null count becomes
                        // "", which is not "0", so that month is kept if it has records.
                        if(!"0".equals(thisMonthCount) && !userRecordObj.isNull("userRecord")){
                            JSONObject recordObject = userRecordObj.getJSONObject("userRecord");

                            // Records are expected under 1-based keys "1" to "n", where n is the
                            // number of keys in userRecord; missing or null keys in that range are
                            // skipped.
                            for(int j=1; j<=recordObject.length(); j++){
                                String jj = String.valueOf(j);

                                if(!recordObject.isNull(jj)) {
                                    JSONObject recordItem = recordObject.getJSONObject(jj);

                                    String id;
                                    String name;
                                    String isDC;
                                    String isPLUS;
                                    String checkInTimestamp;
                                    String imgURL_Android;

                                    // Every record field is optional and becomes null when absent.
                                    if(hasJsonValue(recordItem, "id")){
                                        id = trimJsonString(recordItem.getString("id"));
                                    }else {
                                        id = null;
                                    }

                                    if(hasJsonValue(recordItem, "name")){
                                        name = trimJsonString(recordItem.getString("name"));
                                    }else {
                                        name = null;
                                    }

                                    if(hasJsonValue(recordItem, "isDC")){
                                        isDC = trimJsonString(recordItem.getString("isDC"));
                                    }else {
                                        isDC = null;
                                    }

                                    if(hasJsonValue(recordItem, "isPLUS")){
                                        isPLUS = trimJsonString(recordItem.getString("isPLUS"));
                                    }else {
                                        isPLUS = null;
                                    }

                                    if(hasJsonValue(recordItem, "checkInTimestamp")){
                                        checkInTimestamp = trimJsonString(recordItem.getString("checkInTimestamp"));
                                    }else {
                                        checkInTimestamp = null;
                                    }

                                    if(hasJsonValue(recordItem, "ImgURL_Android")){
                                        imgURL_Android = trimJsonString(recordItem.getString("ImgURL_Android"));
                                    }else {
                                        imgURL_Android = null;
                                    }
                                    // The constructor order is id, check-in time, the two flags,
                                    // image URL, then name, which differs from the read order.
                                    items.add(new ChargingRecord(id, checkInTimestamp, isPLUS, isDC, imgURL_Android, name));
                                }
                            }

                            // "userCount" is read here without a guard, so a month whose records
                            // parsed can still fail on it. Paging and year values are copied into
                            // each month entry.
                            chargingInfo = new ChargingRecord(totalResultPageNum, resultPageNum, year, c, thisMonthCount, trimJsonString(userRecordObj.getString("userCount")), items);
                            chargingRecordList.add(chargingInfo);
                        }

                    }
                }
            }else {
                Logger.verbose("JsonUtils", "getJourneyInfoFromJson is no data");
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getJourneyInfoFromJson] Error:" + e.getMessage());
            e.printStackTrace();
        }

        return chargingRecordList;
    }

    /**
     * 取得最新的留言圖片
     */
    public static List<CommentItem> getLastLocCommentPhotoFromJson(JSONObject jsonObject) {

        // Stays null when Data or its Images object is missing.
        List<CommentItem> commentItemList = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getLastLocCommentPhotoFromJson is no result" );
            return null;
        }

        String imageID;
        String imageURL;
        String UID;
        String Comment;
        String CommentTimestamp;

        try {
            if(!jsonObject.isNull("Data")) {
                // Created before the Images check, but a missing Images object returns null below,
                // not this empty list.
                commentItemList = new ArrayList<>();

                JSONObject dataObject = jsonObject.getJSONObject("Data");

                if (!dataObject.isNull("Images")) {
                    // Images is an object keyed by 1-based numbers rather than an array.
                    JSONObject imagesObject = dataObject.getJSONObject("Images");

                    // Reads keys "1" to "n", where n is the number of image keys; a null or
                    // missing key in that range is skipped.
                    for (int i = 1; i <= imagesObject.length(); i++) {
                        String ii = String.valueOf(i);

                        if (!imagesObject.isNull(ii)) {
                            JSONObject imageItem = imagesObject.getJSONObject(ii);

                            // All five image fields are optional and become null when absent.
                            if (hasJsonValue(imageItem, "imageID")) {
                                imageID = trimJsonString(imageItem.getString("imageID"));
                            } else {
                                imageID = null;
                            }

                            if (hasJsonValue(imageItem, "imageURL")) {
                                imageURL = trimJsonString(imageItem.getString("imageURL"));
                            } else {
                                imageURL = null;
                            }

                            if (hasJsonValue(imageItem, "UID")) {
                                UID = trimJsonString(imageItem.getString("UID"));
                            } else {
                                UID = null;
                            }

                            if (hasJsonValue(imageItem, "Comment")) {
                                Comment = trimJsonString(imageItem.getString("Comment"));
                            } else {
                                Comment = null;
                            }

                            if (hasJsonValue(imageItem, "CommentTimestamp")) {
                                CommentTimestamp = trimJsonString(imageItem.getString("CommentTimestamp"));
                            } else {
                                CommentTimestamp = null;
                            }

                            // The five-String CommentItem constructor holds the image, its
                            // uploader and the comment text and time.
                            commentItemList.add(new CommentItem(imageID, imageURL, UID, Comment, CommentTimestamp));
                        }
                    }
                } else {
                    Logger.verbose("JsonUtils", "getLastLocCommentPhotoFromJson is no images");
                    // No Images object returns null rather than an empty list, the same as a
                    // missing Data.
                    return null;
                }
            }else {
                Logger.verbose("JsonUtils", "getLastLocCommentPhotoFromJson is no data");
                return null;
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getLastLocCommentPhotoFromJson] Error:" + e);
            e.printStackTrace();
        }

        return commentItemList;
    }

    /**
     * 取得此充電站的留言
     */
    public static List<CommentItem> getLocCommentFromJson(JSONObject jsonObject) {

        // Stays null when Data is null; an empty array gives an empty list.
        List<CommentItem> commentItemList = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getLocCommentFromJson is no result" );
            return null;
        }

        String id;
        String userEmail;
        String uid;

        String comment;
        String commentTimestamp;
        String commentType;

        String imageID1;
        String imageID2;
        String imageID3;
        String imageURL1;
        String imageURL2;
        String imageURL3;

        String isDC;
        String isPLUS;

        try {
            if(!jsonObject.isNull("Data")){

                // Assigned before the loop, so a failing comment leaves the earlier comments in
                // the result.
                commentItemList = new ArrayList<>();
                JSONArray dataArray = jsonObject.getJSONArray("Data");

                for(int i=0; i<dataArray.length(); i++){
                    JSONObject dataObject = dataArray.getJSONObject(i);

                    // The comment id and the two charging flags are optional; all other fields are
                    // required.
                    if(hasJsonValue(dataObject, "id")){
                        id = trimJsonString(dataObject.getString("id"));
                    }else {
                        id = null;
                    }

                    // Author, text, type, timestamp and three image ID and URL pairs are read
                    // without a guard; an unused image slot must still be sent, even as JSON null,
                    // which becomes "".
                    userEmail = trimJsonString(dataObject.getString("userEmail"));
                    uid = trimJsonString(dataObject.getString("uid"));
                    comment = trimJsonString(dataObject.getString("comment"));

                    commentTimestamp = trimJsonString(dataObject.getString("commentTimestamp"));
                    commentType = trimJsonString(dataObject.getString("commentType"));
                    imageID1 = trimJsonString(dataObject.getString("imageID1"));
                    imageID2 = trimJsonString(dataObject.getString("imageID2"));
                    imageID3 = trimJsonString(dataObject.getString("imageID3"));

                    imageURL1 = trimJsonString(dataObject.getString("imageURL1"));
                    imageURL2 = trimJsonString(dataObject.getString("imageURL2"));
                    imageURL3 = trimJsonString(dataObject.getString("imageURL3"));

                    if(hasJsonValue(dataObject, "isDC")){
                        isDC = trimJsonString(dataObject.getString("isDC"));
                    }else {
                        isDC = null;
                    }

                    if(hasJsonValue(dataObject, "isPLUS")){
                        isPLUS = trimJsonString(dataObject.getString("isPLUS"));
                    }else {
                        isPLUS = null;
                    }

                    // The fourteen-String CommentItem constructor; the argument order matches the
                    // read order.
                    commentItemList.add(new CommentItem(id, userEmail, uid, comment, commentTimestamp, commentType,
                            imageID1, imageID2, imageID3, imageURL1, imageURL2, imageURL3, isDC, isPLUS));
                }

            }else {
                Logger.verbose("JsonUtils", "getLocCommentFromJson is no data");
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getLocCommentFromJson] Error:" + e);
            e.printStackTrace();
        }

        return commentItemList;
    }

    /**
     * 取得此圖片的瀏覽次數與狀態
     */
    public static CommentItem getLocCommentPictureFromJson(JSONObject jsonObject) {

        // Null unless Data is present; once it is, all four fields are optional, so any Data
        // object yields a result.
        CommentItem commentItem = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "[getLocCommentPictureFromJson] is no result" );
            return null;
        }

        String imageID;
        String viewCount;
        String likeCount;
        String isUserliked;

        try {
            if(!jsonObject.isNull("Data")){
                JSONObject dataObject = jsonObject.getJSONObject("Data");

                // Counts stay as strings and become null when absent, so callers must handle null
                // as well as numeric text.
                if(hasJsonValue(dataObject, "imageID")){
                    imageID = trimJsonString(dataObject.getString("imageID"));
                }else {
                    imageID = null;
                }

                if(hasJsonValue(dataObject, "viewCount")){
                    viewCount = trimJsonString(dataObject.getString("viewCount"));
                }else {
                    viewCount = null;
                }

                if(hasJsonValue(dataObject, "likeCount")){
                    likeCount = trimJsonString(dataObject.getString("likeCount"));
                }else {
                    likeCount = null;
                }

                if(hasJsonValue(dataObject, "isUserliked")){
                    isUserliked = trimJsonString(dataObject.getString("isUserliked"));
                }else {
                    isUserliked = null;
                }

                // The four-String CommentItem constructor holds the image ID, view count, like
                // count and the user's like flag.
                commentItem = new CommentItem(imageID, viewCount, likeCount, isUserliked);

            }else{
                Logger.verbose("JsonUtils", "[getLocCommentPictureFromJson] is no data");
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getLockInfoFromJson] Error:" + e);
            e.printStackTrace();
        }

        return commentItem;
    }

    /**
     * 取充電站詳細內容
     */
    public static ChargingStation getLocDetailFromJson(Context context, JSONObject jsonObject) {

        // Null unless Data is present and every required field, including LOCImages and
        // data_source, can be read.
        ChargingStation chargingStation = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getLocDetailFromJson is no result" );
            return null;
        }

        String name;
        Double latitude;
        Double longitude;
        String navi_latitude;
        String navi_longitude;
        String address;
        String description;
        String phone;
        String sun_open_hour;
        String mon_open_hour;
        String tue_open_hour;
        String wed_open_hour;
        String thu_open_hour;
        String fri_open_hour;
        String sat_open_hour;
        String website;
        String cost_price;
        String maxAmp;
        String maxkW;
        String hasDC;
        String canReserve;

        String typeSpeedRank1; //充電速度第一名
        String typeSpeedRank2; //充電速度第二名
        String typeSpeedRank3; //充電速度第三名

        String commentType1; //評論1
        String commentTimestamp1;
        String commentType2;
        String commentTimestamp2;
        String commentType3;
        String commentTimestamp3;

        String hasLock;  //是否有智能鎖車模組
        String hasOCPP;  //是否有OCPP機制

        String poitype;
        String chargeType;  //充電類型
        String priceofFirstTime;  //時間費用
        String priceperKWh;        //電費用/度
        String chargingNetwork;

        String allSpaceNum;
        String emptyPLUSNum;
        String totalPLUSNum;
        String[] imageURL;


        String dataSource;  // 來源
        String POCID;      //充電車位
        int connector_typeAC1; //連接器型態AC-1
        int power_ampsAC1;
        int power_voltageAC1;
        int phaseAC1;      //單相or三相

        int connector_typeDC1; //連接器型態DC-1
        int power_voltageDC1;
        int power_ampsDC1;
        int phaseDC1;
        String kW1;
        String kW2;

        String POCElectricTypeAC1;
        String POCElectricTypeDC1;

        String POCMaxVoltageAC1;
        String POCMaxAmpAC1;
        String POCMaxkWAC1;

        String POCMaxVoltageDC1;
        String POCMaxAmpDC1;
        String POCMaxkWDC1;

        String POCGroupEmptyNum;
        String POCGroupIsTaipeiData;
        String POCGroupTotalCount;

        int ChargerNumber;

        String lockID;     //鎖車編號
        String OCPPID;       //OCPP編號
        String POCPosition;		//停車位編號
        String pocFloor;

        int pocStatus;
        String PLUSGroupEmptyNormalNum;
        String PLUSGroupIsTaipeiData;

        // The four lists stay null until Data is read, then become empty lists that the optional
        // sections below fill.
        List<ChargerGroup> PLUSChargerData = null;
        List<ChargerGroup> POCChargerData = null;
        List<ChargePoint2> PLUSData = null;
        List<ChargePoint2> POCData = null;

        String canUsingUserJourney;

        try {
            if(!jsonObject.isNull("Data")){

                JSONObject dataObject = jsonObject.getJSONObject("Data");
                // Name, coordinates, navigation coordinates and address are required; display
                // coordinates become Double, navigation ones stay strings.
                name = trimJsonString(dataObject.getString("name"));
                latitude = parseDoubleOrZero(dataObject.getString("latitude"));
                longitude = parseDoubleOrZero(dataObject.getString("longitude"));
                navi_latitude = trimJsonString(dataObject.getString("navi_latitude"));
                navi_longitude = trimJsonString(dataObject.getString("navi_longitude"));
                address = trimJsonString(dataObject.getString("address"));

                // Description and website are optional and become null, while phone and the
                // weekday opening hours are required.
                if(hasJsonValue(dataObject, "description")){
                    description = trimJsonString(dataObject.getString("description"));
                }else {
                    description = null;
                }

                phone = trimJsonString(dataObject.getString("phone"));

                sun_open_hour = trimJsonString(dataObject.getString("sun_open_hour"));
                mon_open_hour = trimJsonString(dataObject.getString("mon_open_hour"));
                tue_open_hour = trimJsonString(dataObject.getString("tue_open_hour"));
                wed_open_hour = trimJsonString(dataObject.getString("wed_open_hour"));
                thu_open_hour = trimJsonString(dataObject.getString("thu_open_hour"));
                fri_open_hour = trimJsonString(dataObject.getString("fri_open_hour"));
                sat_open_hour = trimJsonString(dataObject.getString("sat_open_hour"));

                if(hasJsonValue(dataObject, "website")){
                    website = trimJsonString(dataObject.getString("website"));
                }else {
                    website = null;
                }

                cost_price = trimJsonString(dataObject.getString("cost_price"));

                // Space and PLUS counts, amperage, kW and the DC flag are optional here and stay
                // as strings.
                if(hasJsonValue(dataObject, "allSpaceNum")){
                    allSpaceNum = trimJsonString(dataObject.getString("allSpaceNum"));
                }else {
                    allSpaceNum = null;
                }

                if(hasJsonValue(dataObject, "emptyPLUSNum")){
                    emptyPLUSNum = trimJsonString(dataObject.getString("emptyPLUSNum"));
                }else {
                    emptyPLUSNum = null;
                }

                if(hasJsonValue(dataObject, "totalPLUSNum")){
                    totalPLUSNum = trimJsonString(dataObject.getString("totalPLUSNum"));
                }else {
                    totalPLUSNum = null;
                }

                if(hasJsonValue(dataObject, "maxAmp")){
                    maxAmp = trimJsonString(dataObject.getString("maxAmp"));
                }else {
                    maxAmp = null;
                }

                if(hasJsonValue(dataObject, "maxkW")){
                    maxkW = trimJsonString(dataObject.getString("maxkW"));
                }else {
                    maxkW = null;
                }

                if(hasJsonValue(dataObject, "hasDC")){
                    hasDC = trimJsonString(dataObject.getString("hasDC"));
                }else {
                    hasDC = null;
                }

                // Speed ranks and comment types with timestamps are required, the same as in the
                // list parsers.
                typeSpeedRank1 = trimJsonString(dataObject.getString("typeSpeedRank1"));
                typeSpeedRank2 = trimJsonString(dataObject.getString("typeSpeedRank2"));
                typeSpeedRank3 = trimJsonString(dataObject.getString("typeSpeedRank3"));

                commentType1 = trimJsonString(dataObject.getString("commentType1"));
                commentTimestamp1 = trimJsonString(dataObject.getString("commentTimestamp1"));
                commentType2 = trimJsonString(dataObject.getString("commentType2"));
                commentTimestamp2 = trimJsonString(dataObject.getString("commentTimestamp2"));
                commentType3 = trimJsonString(dataObject.getString("commentType3"));
                commentTimestamp3 = trimJsonString(dataObject.getString("commentTimestamp3"));

                // canReserve and hasLock are required here, while getLocFromJson treats hasLock as
                // optional.
                canReserve = trimJsonString(dataObject.getString("canReserve"));

                hasLock = trimJsonString(dataObject.getString("hasLock"));

                if(hasJsonValue(dataObject, "hasOCPP")){
                    hasOCPP = trimJsonString(dataObject.getString("hasOCPP"));
                }else {
                    hasOCPP = null;
                }

                if (hasJsonValue(dataObject, "chargingNetwork")) {
                    chargingNetwork = trimJsonString(dataObject.getString("chargingNetwork"));
                } else {
                    chargingNetwork = null;
                }

                if (hasJsonValue(dataObject, "canUsingUserJourney")) {
                    canUsingUserJourney = trimJsonString(dataObject.getString("canUsingUserJourney"));
                } else {
                    canUsingUserJourney = null;
                }

                if(hasJsonValue(dataObject, "poitype")){
                    poitype = trimJsonString(dataObject.getString("poitype"));
                }else {
                    poitype = null;
                }

                if(hasJsonValue(dataObject, "chargeType")){
                    chargeType = trimJsonString(dataObject.getString("chargeType"));
                }else {
                    chargeType = null;
                }

                // The server's "pricePerMin" is stored in priceofFirstTime and "pricePerkW" in
                // priceperKWh; both are optional.
                if(hasJsonValue(dataObject, "pricePerMin")){
                    priceofFirstTime = trimJsonString(dataObject.getString("pricePerMin"));
                }else {
                    priceofFirstTime = null;
                }

                if(hasJsonValue(dataObject, "pricePerkW")){
                    priceperKWh = trimJsonString(dataObject.getString("pricePerkW"));
                }else {
                    priceperKWh = null;
                }

                // LOCImages is required and must be an array; the URL array is sized to it.
                JSONArray locImages = dataObject.getJSONArray("LOCImages");

                imageURL = new String[locImages.length()];
                for (int k = 0; k < locImages.length(); k++) {
                    JSONObject image_object = locImages.getJSONObject(k);

                    // An element without an Android image URL leaves a null slot, so index k in
                    // imageURL still matches element k of LOCImages.
                    if(hasJsonValue(image_object, "ImgURL_Android")){
                        imageURL[k] = trimJsonString(image_object.getString("ImgURL_Android"));
                    }else {
                        imageURL[k] = null;
                    }
                }

                // data_source is required; a missing one makes the whole method return null.
                dataSource = trimJsonString(dataObject.getString("data_source"));

                PLUSChargerData = new ArrayList<>();
                POCChargerData = new ArrayList<>();
                PLUSData = new ArrayList<>();
                POCData = new ArrayList<>();

                // POCData is an optional array of individual spots. Fields ending in "1" fill the
                // AC slots and those ending in "2" fill the DC slots.
                if(!dataObject.isNull("POCData")) {
                    JSONArray POCDataArray = dataObject.getJSONArray("POCData");

                    for(int i=0; i<POCDataArray.length(); i++){
                        JSONObject POCDataObject = POCDataArray.getJSONObject(i);

                        // Spot ID, both connectors' type, amps, voltage, phase and electric type,
                        // floor, position and status are required for each spot.
                        POCID = trimJsonString(POCDataObject.getString("pocID"));
                        connector_typeAC1 = parseIntOrZero(POCDataObject.getString("connector_type1"));
                        power_ampsAC1 = parseIntOrZero(POCDataObject.getString("power_amps1")); //A
                        power_voltageAC1 = parseIntOrZero(POCDataObject.getString("power_voltage1"));
                        phaseAC1 = parseIntOrZero(POCDataObject.getString("phase1"));

                        connector_typeDC1 = parseIntOrZero(POCDataObject.getString("connector_type2"));
                        // Voltage is read before amps for the second connector, but the
                        // constructor takes amps before voltage for both connectors.
                        power_voltageDC1 = parseIntOrZero(POCDataObject.getString("power_voltage2")); //V
                        power_ampsDC1 = parseIntOrZero(POCDataObject.getString("power_amps2")); //A
                        phaseDC1 = parseIntOrZero(POCDataObject.getString("phase2"));
                        // kW values are optional per connector and stay as strings.
                        if(hasJsonValue(POCDataObject, "kW1")){
                            kW1 = trimJsonString(POCDataObject.getString("kW1"));
                        }else {
                            kW1 = null;
                        }

                        if(hasJsonValue(POCDataObject, "kW2")){
                            kW2 = trimJsonString(POCDataObject.getString("kW2"));
                        }else {
                            kW2 = null;
                        }

                        POCElectricTypeAC1 = trimJsonString(POCDataObject.getString("electric_type1"));
                        POCElectricTypeDC1 = trimJsonString(POCDataObject.getString("electric_type2"));

                        // Floor and position are required for every spot, and the status becomes
                        // an int with a 0 fallback.
                        pocFloor = trimJsonString(POCDataObject.getString("floor"));
                        POCPosition = trimJsonString(POCDataObject.getString("position"));

                        pocStatus = parseIntOrZero(POCDataObject.getString("status"));

                        //特約停車場的鎖車訊息
                        String manufacturer;
                        String model;
                        String isVPG1;
                        String limitedTimeHours;
                        String chargeType2;
                        String pricePerMin;
                        String pricePerkW;
                        String discount;

                        if (hasJsonValue(POCDataObject, "manufacturer")) {
                            manufacturer = trimJsonString(POCDataObject.getString("manufacturer"));
                        } else {
                            manufacturer = null;
                        }

                        if (hasJsonValue(POCDataObject, "model")) {
                            model = trimJsonString(POCDataObject.getString("model"));
                        } else {
                            model = null;
                        }

                        // The isVPG1 slot is filled from the key "isVelraNorCharger".
                        if (hasJsonValue(POCDataObject, "isVelraNorCharger")) {
                            isVPG1 = trimJsonString(POCDataObject.getString("isVelraNorCharger"));
                        } else {
                            isVPG1 = null;
                        }

                        if (hasJsonValue(POCDataObject, "limitedTimeHours")) {
                            limitedTimeHours = trimJsonString(POCDataObject.getString("limitedTimeHours"));
                        } else {
                            limitedTimeHours = null;
                        }

                        if (hasJsonValue(POCDataObject, "chargeType")) {
                            chargeType2 = trimJsonString(POCDataObject.getString("chargeType"));
                        } else {
                            chargeType2 = null;
                        }

                        if (hasJsonValue(POCDataObject, "pricePerMin")) {
                            pricePerMin = trimJsonString(POCDataObject.getString("pricePerMin"));
                        } else {
                            pricePerMin = null;
                        }

                        if (hasJsonValue(POCDataObject, "pricePerkW")) {
                            pricePerkW = trimJsonString(POCDataObject.getString("pricePerkW"));
                        } else {
                            pricePerkW = null;
                        }

                        if (hasJsonValue(POCDataObject, "discount")) {
                            discount = trimJsonString(POCDataObject.getString("discount"));
                        } else {
                            discount = null;
                        }

                        // POC spots pass null in the second and third slots, which PLUS spots fill
                        // with their lock ID and OCPP ID.
                        POCData.add(new ChargePoint2(POCID, null, null, connector_typeAC1, power_ampsAC1, power_voltageAC1, phaseAC1, POCElectricTypeAC1, connector_typeDC1,
                                power_ampsDC1, power_voltageDC1, phaseDC1, POCElectricTypeDC1, POCPosition, pocFloor, pocStatus, limitedTimeHours, manufacturer, model, isVPG1,
                                chargeType2, pricePerMin, pricePerkW, discount, kW1, kW2));
                    }
                }

                // PLUSData has the same shape as POCData, plus a required lockID and an optional
                // OCPPID.
                if(!dataObject.isNull("PLUSData")) {
                    JSONArray PLUSDataArray = dataObject.getJSONArray("PLUSData");

                    for(int i=0; i<PLUSDataArray.length(); i++){
                        JSONObject PLUSDataObject = PLUSDataArray.getJSONObject(i);

                        POCID = trimJsonString(PLUSDataObject.getString("pocID"));
                        connector_typeAC1 = parseIntOrZero(PLUSDataObject.getString("connector_type1"));
                        power_ampsAC1 = parseIntOrZero(PLUSDataObject.getString("power_amps1")); //A
                        power_voltageAC1 = parseIntOrZero(PLUSDataObject.getString("power_voltage1"));
                        phaseAC1 = parseIntOrZero(PLUSDataObject.getString("phase1"));

                        connector_typeDC1 = parseIntOrZero(PLUSDataObject.getString("connector_type2"));
                        power_voltageDC1 = parseIntOrZero(PLUSDataObject.getString("power_voltage2")); //V
                        power_ampsDC1 = parseIntOrZero(PLUSDataObject.getString("power_amps2")); //A
                        phaseDC1 = parseIntOrZero(PLUSDataObject.getString("phase2"));

                        if(hasJsonValue(PLUSDataObject, "kW1")){
                            kW1 = trimJsonString(PLUSDataObject.getString("kW1"));
                        }else {
                            kW1 = null;
                        }

                        if(hasJsonValue(PLUSDataObject, "kW2")){
                            kW2 = trimJsonString(PLUSDataObject.getString("kW2"));
                        }else {
                            kW2 = null;
                        }

                        POCElectricTypeAC1 = trimJsonString(PLUSDataObject.getString("electric_type1"));
                        POCElectricTypeDC1 = trimJsonString(PLUSDataObject.getString("electric_type2"));

                        // Required for every PLUS spot; a missing lockID ends parsing and the
                        // method returns null.
                        lockID = trimJsonString(PLUSDataObject.getString("lockID"));

                        if (hasJsonValue(PLUSDataObject, "OCPPID")) {
                            OCPPID = trimJsonString(PLUSDataObject.getString("OCPPID"));
                        } else {
                            OCPPID = null;
                        }

                        pocFloor = trimJsonString(PLUSDataObject.getString("floor"));
                        POCPosition = trimJsonString(PLUSDataObject.getString("position"));
                        // Floor, position and status follow the same rules as in POCData.
                        pocStatus = parseIntOrZero(PLUSDataObject.getString("status"));

                        //特約停車場的鎖車訊息
                        String manufacturer;
                        String model;
                        String isVPG1;
                        String limitedTimeHours;
                        String chargeType2;
                        String pricePerMin;
                        String pricePerkW;
                        String discount;

                        if (hasJsonValue(PLUSDataObject, "manufacturer")) {
                            manufacturer = trimJsonString(PLUSDataObject.getString("manufacturer"));
                        } else {
                            manufacturer = null;
                        }

                        if (hasJsonValue(PLUSDataObject, "model")) {
                            model = trimJsonString(PLUSDataObject.getString("model"));
                        } else {
                            model = null;
                        }

                        if (hasJsonValue(PLUSDataObject, "isVelraNorCharger")) {
                            isVPG1 = trimJsonString(PLUSDataObject.getString("isVelraNorCharger"));
                        } else {
                            isVPG1 = null;
                        }

                        if (hasJsonValue(PLUSDataObject, "limitedTimeHours")) {
                            limitedTimeHours = trimJsonString(PLUSDataObject.getString("limitedTimeHours"));
                        } else {
                            limitedTimeHours = null;
                        }

                        if (hasJsonValue(PLUSDataObject, "chargeType")) {
                            chargeType2 = trimJsonString(PLUSDataObject.getString("chargeType"));
                        } else {
                            chargeType2 = null;
                        }

                        if (hasJsonValue(PLUSDataObject, "pricePerMin")) {
                            pricePerMin = trimJsonString(PLUSDataObject.getString("pricePerMin"));
                        } else {
                            pricePerMin = null;
                        }

                        if (hasJsonValue(PLUSDataObject, "pricePerkW")) {
                            pricePerkW = trimJsonString(PLUSDataObject.getString("pricePerkW"));
                        } else {
                            pricePerkW = null;
                        }

                        if (hasJsonValue(PLUSDataObject, "discount")) {
                            discount = trimJsonString(PLUSDataObject.getString("discount"));
                        } else {
                            discount = null;
                        }

                        // Same twenty-six-argument constructor as the POC spots, with the lock and
                        // OCPP IDs filled in.
                        PLUSData.add(new ChargePoint2(POCID, lockID, OCPPID, connector_typeAC1, power_ampsAC1, power_voltageAC1, phaseAC1, POCElectricTypeAC1, connector_typeDC1,
                                power_ampsDC1, power_voltageDC1, phaseDC1, POCElectricTypeDC1, POCPosition, pocFloor, pocStatus, limitedTimeHours, manufacturer, model, isVPG1,
                                chargeType2, pricePerMin, pricePerkW, discount, kW1, kW2));
                    }
                }

                // POCGroup is an object holding "totalNum" and one group under each of "0" to
                // totalNum-1; a totalNum of 0 or an unparseable one skips the loop.
                if(!dataObject.isNull("POCGroup")) {
                    JSONObject POCDataObject = dataObject.getJSONObject("POCGroup");
                    int total = parseIntOrZero(POCDataObject.getString("totalNum"));
                    if (total > 0) {
                        for (int i = 0; i < total; i++) {
                            // A totalNum larger than the groups actually stored makes
                            // getJSONObject throw, and the whole station detail is lost.
                            JSONObject obj = POCDataObject.getJSONObject(String.valueOf(i));
                            ChargerNumber = parseIntOrZero(obj.getString("ChargerNumber"));

                            connector_typeAC1 = parseIntOrZero(obj.getString("connector_type1"));
                            connector_typeDC1 = parseIntOrZero(obj.getString("connector_type2"));

                            pocFloor = trimJsonString(obj.getString("floor"));

                            // Group limits for both connectors come from keys prefixed "POC" and
                            // stay as strings.
                            POCMaxVoltageAC1 = trimJsonString(obj.getString("POCMaxVoltage1")); //充電器最高電壓V
                            POCMaxAmpAC1 = trimJsonString(obj.getString("POCMaxAmp1")); //充電器最高電流A
                            POCMaxkWAC1 = trimJsonString(obj.getString("POCMaxkW1")); //充電器最大度數kW

                            POCMaxVoltageDC1 = trimJsonString(obj.getString("POCMaxVoltage2")); //充電器最高電壓V
                            POCMaxAmpDC1 = trimJsonString(obj.getString("POCMaxAmp2")); //充電器最高電流A
                            POCMaxkWDC1 = trimJsonString(obj.getString("POCMaxkW2")); //充電器最大度數kW

                            POCGroupTotalCount = trimJsonString(obj.getString("POCGroupTotalCount"));
                            POCElectricTypeAC1 = trimJsonString(obj.getString("POCElectricType1"));
                            POCElectricTypeDC1 = trimJsonString(obj.getString("POCElectricType2"));

                            // POC groups carry no per-spot list; null is passed, while PLUS groups
                            // always get a list, possibly empty.
                            List<ChargePoint2> chargePoint2s = null;

                            // The empty-spot count comes from "POCGroupEmptyNormalNum"; both
                            // values are required for POC groups.
                            POCGroupEmptyNum = trimJsonString(obj.getString("POCGroupEmptyNormalNum"));
                            POCGroupIsTaipeiData = trimJsonString(obj.getString("POCGroupIsTaipeiData"));

                            // The first argument tags the group kind, so consumers can tell POC
                            // groups from PLUS groups in the same constructor type.
                            POCChargerData.add(new ChargerGroup("POCGroup", ChargerNumber, connector_typeAC1,
                                    connector_typeDC1, pocFloor, POCMaxVoltageAC1, POCMaxAmpAC1, POCMaxkWAC1,
                                    POCMaxVoltageDC1, POCMaxAmpDC1, POCMaxkWDC1, POCGroupTotalCount, POCElectricTypeAC1,
                                    POCElectricTypeDC1, chargePoint2s, POCGroupEmptyNum, POCGroupIsTaipeiData));
                        }
                    }
                }

                // PLUSGroup uses the same numbered layout, with its limit and count keys prefixed
                // "PLUS" instead of "POC".
                if(!dataObject.isNull("PLUSGroup")) {
                    JSONObject PLUSDataObject = dataObject.getJSONObject("PLUSGroup");
                    int total = parseIntOrZero(PLUSDataObject.getString("totalNum"));
                    if (total > 0) {
                        for (int i = 0; i < total; i++) {
                            JSONObject obj = PLUSDataObject.getJSONObject(String.valueOf(i));
                            ChargerNumber = parseIntOrZero(obj.getString("ChargerNumber"));

                            connector_typeAC1 = parseIntOrZero(obj.getString("connector_type1"));
                            connector_typeDC1 = parseIntOrZero(obj.getString("connector_type2"));

                            pocFloor = trimJsonString(obj.getString("floor"));

                            // PLUS limits are read into the same local variables the POC groups
                            // used, which are reassigned on every pass.
                            POCMaxVoltageAC1 = trimJsonString(obj.getString("PLUSMaxVoltage1")); //充電器最高電壓V
                            POCMaxAmpAC1 = trimJsonString(obj.getString("PLUSMaxAmp1")); //充電器最高電流A
                            POCMaxkWAC1 = trimJsonString(obj.getString("PLUSMaxkW1")); //充電器最大度數kW

                            POCMaxVoltageDC1 = trimJsonString(obj.getString("PLUSMaxVoltage2")); //充電器最高電壓V
                            POCMaxAmpDC1 = trimJsonString(obj.getString("PLUSMaxAmp2")); //充電器最高電流A
                            POCMaxkWDC1 = trimJsonString(obj.getString("PLUSMaxkW2")); //充電器最大度數kW

                            POCGroupTotalCount = trimJsonString(obj.getString("PLUSGroupTotalCount"));
                            POCElectricTypeAC1 = trimJsonString(obj.getString("PLUSElectricType1"));
                            POCElectricTypeDC1 = trimJsonString(obj.getString("PLUSElectricType2"));

                            List<ChargePoint2> chargePoint2s = new ArrayList<>();

                            // PLUSInfo is an optional array of the group's spots; without it the
                            // group gets an empty list.
                            if (!obj.isNull("PLUSInfo")) {
                                JSONArray PLUSInfoArray = obj.getJSONArray("PLUSInfo");

                                for(int j=0; j<PLUSInfoArray.length(); j++){
                                    JSONObject PLUSInfoObject = PLUSInfoArray.getJSONObject(j);

                                    POCID = trimJsonString(PLUSInfoObject.getString("pocID"));

                                    // Each spot keeps its own floor, separate from the group's
                                    // floor read above.
                                    String infoFloor = trimJsonString(PLUSInfoObject.getString("floor"));
                                    POCPosition = trimJsonString(PLUSInfoObject.getString("position"));

                                    pocStatus = parseIntOrZero(PLUSInfoObject.getString("status"));

                                    String chargeType2;
                                    String pricePerMin;
                                    String pricePerkW;

                                    // The spot's charge type and both prices are required here,
                                    // whereas they are optional in PLUSData.
                                    chargeType2 = trimJsonString(PLUSInfoObject.getString("chargeType"));
                                    pricePerMin = trimJsonString(PLUSInfoObject.getString("pricePerMin"));
                                    pricePerkW = trimJsonString(PLUSInfoObject.getString("pricePerkW"));

                                    // The seven-argument ChargePoint2 constructor holds the ID,
                                    // position, floor, status, charge type and two prices.
                                    chargePoint2s.add(new ChargePoint2(POCID, POCPosition, infoFloor, pocStatus, chargeType2, pricePerMin, pricePerkW));
                                }
                            }

                            // PLUS groups always pass null for the empty count and the other group
                            // flag, which only POC groups read.
                            PLUSGroupEmptyNormalNum = null;
                            PLUSGroupIsTaipeiData = null;

                            PLUSChargerData.add(new ChargerGroup("PLUSGroup", ChargerNumber, connector_typeAC1,
                                    connector_typeDC1, pocFloor, POCMaxVoltageAC1, POCMaxAmpAC1, POCMaxkWAC1,
                                    POCMaxVoltageDC1, POCMaxAmpDC1, POCMaxkWDC1, POCGroupTotalCount, POCElectricTypeAC1,
                                    POCElectricTypeDC1, chargePoint2s, PLUSGroupEmptyNormalNum, PLUSGroupIsTaipeiData));
                        }
                    }
                }

                // The empty string is passed in the slot right after allSpaceNum. poitype and the
                // pricing fields stay strings here, while the list parsers turn poitype into an
                // int.
                chargingStation = new ChargingStation(context, name, latitude, longitude, navi_latitude,
                        navi_longitude, poitype, description, address, phone, sun_open_hour, mon_open_hour, tue_open_hour,
                        wed_open_hour, thu_open_hour, fri_open_hour, sat_open_hour, website, cost_price, maxAmp, maxkW, hasDC,
                        canReserve, typeSpeedRank1, typeSpeedRank2, typeSpeedRank3, commentType1, commentTimestamp1, commentType2,
                        commentTimestamp2, commentType3, commentTimestamp3, hasLock, hasOCPP, imageURL, dataSource, POCChargerData,
                        PLUSChargerData, allSpaceNum, "", emptyPLUSNum, totalPLUSNum, PLUSData, POCData, canUsingUserJourney, chargeType,
                        priceperKWh, priceofFirstTime, chargingNetwork);

            }else{
                Logger.verbose("JsonUtils", "getLocDetailFromJson is no data" );
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getLocDetailFromJson] Error:" + e);
            e.printStackTrace();
        }

        return chargingStation;
    }

    /**
     * 取所有的充電站
     */
    public static List<ChargingStation> getLocFromJson(Context context, JSONObject jsonObject) {

        // Stays null when Data is null; an empty array gives an empty list.
        List<ChargingStation> chargingStationList = null;

        if(jsonObject == null){
            Logger.verbose("JsonUtils", "getLocFromJson is no result" );
            return null;
        }

        int id;
        String name;
        Double latitude;
        Double longitude;
        String navi_latitude;
        String navi_longitude;
        int poitype;
        int charger_status;
        Float ranking;
        String description;
        String address;
        String phone;
        String sun_open_hour;
        String mon_open_hour;
        String tue_open_hour;
        String wed_open_hour;
        String thu_open_hour;
        String fri_open_hour;
        String sat_open_hour;
        String cost_price;
        String country_code;     //國別

        int type_USWallOutlet;   //Wall Outlet
        int type_J1772;          //Type1
        int type_CHAdeMO;
        int type_TeslaRoadster;
        int type_NEMA14_50;      //Wall Outlet
        int type_Tesla;
        int type_Type2_Mennekes; //Type 2
        int type_Type3;          //Type 3
        int type_BS1363;         //Wall Outlet
        int type_Europlug;
        int type_UKCommando;
        int type_AS3112;         //Wall Outlet
        int type_SAECombo_DC_CCS; //CCS
        int type_ThreePhase;
        int type_CaravanMainsSocket;
        int type_China_BG_T;
        int type_China_BG_T2;
        int type_CCS2;            //CCS2

        String maxkW;
        String hasDC;
        String DCMaxkW;
        String ACMaxkW;
        String canReserve;

        String typeSpeedRank1; //充電速度第一名
        String typeSpeedRank2; //充電速度第二名
        String typeSpeedRank3; //充電速度第三名

        String commentType1; //評論1
        String commentTimestamp1;
        String commentType2;
        String commentTimestamp2;
        String commentType3;
        String commentTimestamp3;

        String hasLock;  //是否有智能鎖車模組
        String hasOCPP;  //是否有OCPP機制

        String dataTaipeiID;    //台北市開放式資料ID

        try {
            if(!jsonObject.isNull("Data")) {

                // Assigned before the loop, so a failure on one station returns the stations
                // parsed before it.
                chargingStationList = new ArrayList<>();
                JSONArray dataArray = jsonObject.getJSONArray("Data");

                for(int i=0; i< dataArray.length(); i++) {
                    JSONObject dataObject = dataArray.getJSONObject(i);

                    // The id becomes an int with a 0 fallback, as in getChargePOIByIdFromJson.
                    id = parseIntOrZero(dataObject.getString("id"));
                    name = trimJsonString(dataObject.getString("name"));
                    latitude = parseDoubleOrZero(dataObject.getString("latitude"));
                    longitude = parseDoubleOrZero(dataObject.getString("longitude"));
                    navi_latitude = trimJsonString(dataObject.getString("navi_latitude"));
                    navi_longitude = trimJsonString(dataObject.getString("navi_longitude"));

                    poitype = parseIntOrZero(dataObject.getString("poitype"));
                    charger_status = parseIntOrZero(dataObject.getString("charger_status"));
                    ranking = parseFloatOrZero(dataObject.getString("ranking"));
                    address = trimJsonString(dataObject.getString("address"));
                    description = trimJsonString(dataObject.getString("description"));

                    phone = trimJsonString(dataObject.getString("phone"));
                    sun_open_hour = trimJsonString(dataObject.getString("sun_open_hour"));
                    mon_open_hour = trimJsonString(dataObject.getString("mon_open_hour"));
                    tue_open_hour = trimJsonString(dataObject.getString("tue_open_hour"));
                    wed_open_hour = trimJsonString(dataObject.getString("wed_open_hour"));
                    thu_open_hour = trimJsonString(dataObject.getString("thu_open_hour"));
                    fri_open_hour = trimJsonString(dataObject.getString("fri_open_hour"));
                    sat_open_hour = trimJsonString(dataObject.getString("sat_open_hour"));
                    cost_price = trimJsonString(dataObject.getString("cost_price"));

                    // country_code is required here.
                    country_code = trimJsonString(dataObject.getString("country_code"));

                    // The eighteen connector counts are required and parsed as ints, in the same
                    // order as the other station parsers.
                    type_USWallOutlet = parseIntOrZero(dataObject.getString("type_USWallOutlet"));
                    type_J1772 = parseIntOrZero(dataObject.getString("type_J1772"));
                    type_CHAdeMO = parseIntOrZero(dataObject.getString("type_CHAdeMO"));
                    type_TeslaRoadster = parseIntOrZero(dataObject.getString("type_TeslaRoadster"));
                    type_NEMA14_50 = parseIntOrZero(dataObject.getString("type_NEMA14_50"));
                    type_Tesla = parseIntOrZero(dataObject.getString("type_Tesla"));
                    type_Type2_Mennekes = parseIntOrZero(dataObject.getString("type_Type2_Mennekes"));
                    type_Type3 = parseIntOrZero(dataObject.getString("type_Type3"));
                    type_BS1363 = parseIntOrZero(dataObject.getString("type_BS1363"));
                    type_Europlug = parseIntOrZero(dataObject.getString("type_Europlug"));
                    type_UKCommando = parseIntOrZero(dataObject.getString("type_UKCommando"));
                    type_AS3112 = parseIntOrZero(dataObject.getString("type_AS3112"));
                    type_SAECombo_DC_CCS = parseIntOrZero(dataObject.getString("type_SAECombo_DC_CCS"));
                    type_ThreePhase = parseIntOrZero(dataObject.getString("type_ThreePhase"));
                    type_CaravanMainsSocket = parseIntOrZero(dataObject.getString("type_CaravanMainsSocket"));
                    type_China_BG_T = parseIntOrZero(dataObject.getString("type_China_BG_T"));
                    type_China_BG_T2 = parseIntOrZero(dataObject.getString("type_China_BG_T2"));
                    type_CCS2 = parseIntOrZero(dataObject.getString("type_CCS2"));

                    // maxkW, hasDC, the two per-current maximums and canReserve are required here,
                    // while getLocDetailFromJson and the group search treat maxkW and hasDC as
                    // optional.
                    maxkW = trimJsonString(dataObject.getString("maxkW"));
                    hasDC = trimJsonString(dataObject.getString("hasDC"));
                    DCMaxkW = trimJsonString(dataObject.getString("DCMaxkW"));
                    ACMaxkW = trimJsonString(dataObject.getString("ACMaxkW"));

                    canReserve = trimJsonString(dataObject.getString("canReserve"));

                    // Speed ranks and comment fields are required and stay as strings.
                    typeSpeedRank1 = trimJsonString(dataObject.getString("typeSpeedRank1"));
                    typeSpeedRank2 = trimJsonString(dataObject.getString("typeSpeedRank2"));
                    typeSpeedRank3 = trimJsonString(dataObject.getString("typeSpeedRank3"));

                    commentType1 = trimJsonString(dataObject.getString("commentType1"));
                    commentTimestamp1 = trimJsonString(dataObject.getString("commentTimestamp1"));
                    commentType2 = trimJsonString(dataObject.getString("commentType2"));
                    commentTimestamp2 = trimJsonString(dataObject.getString("commentTimestamp2"));
                    commentType3 = trimJsonString(dataObject.getString("commentType3"));
                    commentTimestamp3 = trimJsonString(dataObject.getString("commentTimestamp3"));

                    // hasLock, hasOCPP and the open-data ID are optional and become null when
                    // absent.
                    if(hasJsonValue(dataObject, "hasLock")){
                        hasLock = trimJsonString(dataObject.getString("hasLock"));
                    }else {
                        hasLock = null;
                    }

                    if(hasJsonValue(dataObject, "hasOCPP")){
                        hasOCPP = trimJsonString(dataObject.getString("hasOCPP"));
                    }else {
                        hasOCPP = null;
                    }

                    if(hasJsonValue(dataObject, "dataTaipeiID")){
                        dataTaipeiID = trimJsonString(dataObject.getString("dataTaipeiID"));
                    }else {
                        dataTaipeiID = null;
                    }

                    // This call adds power, reservation, ranking, comment and lock fields after
                    // the connector counts, so it reaches a longer ChargingStation constructor
                    // than getChargePOIByIdFromJson.
                    chargingStationList.add(new ChargingStation(context, id, name, latitude, longitude,
                            navi_latitude, navi_longitude, poitype, charger_status, ranking, description,
                            address, phone, sun_open_hour, mon_open_hour, tue_open_hour, wed_open_hour,
                            thu_open_hour, fri_open_hour, sat_open_hour,cost_price, country_code, type_USWallOutlet,
                            type_J1772, type_CHAdeMO, type_TeslaRoadster, type_NEMA14_50, type_Tesla,
                            type_Type2_Mennekes, type_Type3, type_BS1363, type_Europlug, type_UKCommando, type_AS3112,
                            type_SAECombo_DC_CCS, type_ThreePhase, type_CaravanMainsSocket, type_China_BG_T, type_China_BG_T2,
                            type_CCS2, maxkW, hasDC, DCMaxkW, ACMaxkW, canReserve, typeSpeedRank1, typeSpeedRank2, typeSpeedRank3,
                            commentType1, commentTimestamp1, commentType2, commentTimestamp2, commentType3, commentTimestamp3,
                            hasLock, hasOCPP, dataTaipeiID));
                }
            }else {
                // A null Data leaves the result null; a JSONException returns the partial list.
                Logger.verbose("JsonUtils", "getLocFromJson is no data");
            }

        } catch (JSONException e) {
            Logger.verbose("JsonUtils", "[getLocFromJson] Error:" + e);
            e.printStackTrace();
        }

        return chargingStationList;
    }
}
