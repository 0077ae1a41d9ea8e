/*
 * Runs one screen through three states: choosing a charge point from a list passed in, following a
 * session in use, and showing that session's bill for a rating. onCreate fills either plusInfo or
 * pocList from intent JSON, and showState picks the visible layout from which of plusInfo and bill
 * is set. A start request lowers a lock, or starts a charger when the point has PLUS type 2. On
 * success, CheckUsingPLUS sets plusInfo and a main-thread poll begins every 3000 ms. A stop
 * response moves the result into bill, clears plusInfo and ends polling, and a successful rating
 * closes the screen with the result.
 */
package com.velranor.velranor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velranor.velranor.R;
import com.velranor.velranor.application.AppPreferences;
import com.velranor.velranor.application.VelraNorController;
import com.velranor.velranor.view.LockNotNearbyDialog;
import com.velranor.velranor.view.OcppFailDialog;
import com.velranor.velranor.view.OcppStartDialog;
import com.velranor.velranor.view.PlusHintDialog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapter.ChargerPositionAdapter;
import app.adapter.PhotoAdapter;
import app.charging.model.ChargePoint2;
import app.charging.model.ChargingInfo;
import app.charging.model.CommentItem2;
import app.parking.json.JsonUtils;
import app.parking.json.Logger;
import app.parking.json.WidgetUtils;
import app.velranor.endpoint.JsonResponseListener;
import app.velranor.endpoint.VelraNorEndpoint;

/**
 * The PLUS smart-lock charging screen. Started by the station card for result with either the
 * station's PLUS charge points (plus_poc_list, plus_poc_id, car_location, destination_location) to
 * choose one and start, or the session in use (plus_info) to follow and end it. Returns
 * plus_feedback_nice once the session is rated.
 */
public class SmithPlusActivity extends AppCompatActivity implements LockNotNearbyDialog.LockDialogListener,
        OcppFailDialog.OcppFailListener {
    private static final String TAG = "SmithPlusActivity";
    private static final String HOST = "https://service.plugfinder.example/V2/";
    /**
     * Delay in milliseconds between live info requests while a session is shown.
     */
    private static final long POLL_INTERVAL = 3000;

    /**
     * Bound to the main looper, so pollRunnable and the view updates it triggers run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Stays empty when the intent carries plus_info, so the start path returns early and
     * selectedPoint falls back to a blank point.
     */
    private List<ChargePoint2> pocList = new ArrayList<>();
    private ChargerPositionAdapter positionAdapter;
    /**
     * Session in use and non-null only while the using layout shows; set from the intent or
     * CheckUsingPLUS and cleared by StopListener.
     */
    private ChargingInfo plusInfo;
    /**
     * Lock-up result shown in the bill layout; once set, the choose layout stays hidden even
     * though plusInfo is null.
     */
    private ChargingInfo bill;
    /**
     * Copied from plusInfo before StopListener clears it, so sendFeedback can still send the bill
     * id.
     */
    private String billId;
    /**
     * Index into pocList; it can point past the end when the list is empty, a case selectedPoint
     * handles.
     */
    private int selectedIndex;
    /**
     * Created only for type 2 starts; StartListener uses its presence to choose which failure
     * dialog to show.
     */
    private OcppStartDialog ocppStartDialog;
    private LatLng carLocation;
    private LatLng destination;
    private String locId;
    private String countryCode;
    private String deviceToken;
    /**
     * When supplied, it replaces each point's own limited hours in showPositionInfo.
     */
    private String limitedTime;
    /**
     * Keeps startPolling from posting the runnable twice, which would double the request rate, and
     * lets a queued run stop rescheduling.
     */
    private boolean polling;

    private TextView positionInfoText;
    private TextView usingInfoText;
    private TextView billText;
    private RecyclerView parkingFullList;

    /** Asks for the session's live info every 3000 ms while the screen shows a session. */
    private final Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // A run that was queued before onPause or a stop exits here without rescheduling,
            // which ends the loop.
            if (plusInfo == null || !polling)
                return;
            Map<String, String> params = userParams();
            params.put("billID", plusInfo.getBillID());
            VelraNorController.getInstance().sendJsonRequest(SmithPlusActivity.this, HOST + "GetPLUSRealTimeInfo.php",
                    params, VelraNorEndpoint.CHARGE_SMITH_PLUS_REAL_TIME_INFO_API_URL.getUrl(), new RealTimeInfoListener());
            // Reschedules after sending, so the next request goes out 3000 ms later whether or not
            // this response has arrived.
            handler.postDelayed(this, POLL_INTERVAL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WidgetUtils.resetFontScale(this);
        setContentView(R.layout.activity_smith_plus);
        positionInfoText = findViewById(R.id.plus_position_info);
        usingInfoText = findViewById(R.id.plus_using_info);
        billText = findViewById(R.id.plus_bill_info);
        parkingFullList = findViewById(R.id.plus_parking_full_list);
        // Full-screen photo list, shown only by showParkingList and hidden again by back.
        parkingFullList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        Intent intent = getIntent();
        locId = intent.getStringExtra("loc_id");
        countryCode = intent.getStringExtra("country_code");
        deviceToken = intent.getStringExtra("device_token");
        limitedTime = intent.getStringExtra("plus_limited_time");
        // toLatLng turns anything other than a two-element array into null.
        carLocation = toLatLng(intent.getDoubleArrayExtra("car_location"));
        destination = toLatLng(intent.getDoubleArrayExtra("destination_location"));
        ((TextView) findViewById(R.id.plus_title)).setText(intent.getStringExtra("plus_name"));

        String plusInfoData = intent.getStringExtra("plus_info");
        String pocListData = intent.getStringExtra("plus_poc_list");
        // plus_info wins when both extras are present; the poc list must be parsed before the
        // adapter below is built, because the adapter gets this list reference.
        if (plusInfoData != null) {
            plusInfo = new Gson().fromJson(plusInfoData, ChargingInfo.class);
        } else if (pocListData != null) {
            pocList = new Gson().fromJson(pocListData, new TypeToken<List<ChargePoint2>>() {}.getType());
        }

        RecyclerView positionList = findViewById(R.id.plus_position_list);
        positionList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // A tap updates selectedIndex and refreshes the price and hours text for the new point.
        positionAdapter = new ChargerPositionAdapter(this, pocList, countryCode).setOnPositionClickListener(
                (view, index) -> {
                    selectedIndex = index;
                    showPositionInfo();
                });
        positionList.setAdapter(positionAdapter);
        String pocId = intent.getStringExtra("plus_poc_id");
        // Preselects the point whose id equals plus_poc_id, e.g. ids A, B, C with B gives index 1;
        // without a match selectedIndex stays 0.
        for (int i = 0; pocId != null && i < pocList.size(); i++) {
            if (pocId.equals(pocList.get(i).getId())) {
                selectedIndex = i;
                positionAdapter.setSelectedIndex(i);
                break;
            }
        }
        // Photos are requested in every state, not only while choosing.
        requestParkingPhotos();
        showState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts polling after a pause; startPolling does nothing unless a session exists.
        startPolling();
    }

    @Override
    protected void onPause() {
        // Clears both the flag and any queued run, so the next onResume can post the runnable
        // again.
        polling = false;
        handler.removeCallbacks(pollRunnable);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the full-screen photo list, and only leaves the screen when it is
        // hidden.
        if (parkingFullList.getVisibility() == View.VISIBLE) {
            parkingFullList.setVisibility(View.GONE);
        } else {
            onPlusBackClick(null);
        }
    }

    public void onPlusBackClick(View view) {
        finish();
        // Applies the slide animation to the closing transition; sendFeedback also leaves through
        // this method.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /** PhotoAdapter calls this when a parking photo is tapped: the photos full screen. */
    public void showParkingList(List<CommentItem2> photos) {
        // A new adapter is built for each tap with the given photos; the small list uses mode 0
        // instead.
        parkingFullList.setAdapter(new PhotoAdapter(this, photos, 1));
        parkingFullList.setVisibility(View.VISIBLE);
    }

    public void onPlusHintClick(View view) {
        // Takes the type from the session when there is one, else from the selected point, which
        // is blank when the list is empty.
        new PlusHintDialog(this, plusInfo != null ? plusInfo.getPLUSType() : selectedPoint().getPLUSType()).show();
    }

    public void onPlusRuleClick(View view) {
        startActivity(new Intent(this, SmithPlusRuleActivity.class));
    }

    /** Lowers the chosen point's lock, or starts its charger when it has only an OCPP charger. */
    public void onPlusStartClick(View view) {
        // Without a network or with no points (as on a session screen), no request is sent.
        if (!WidgetUtils.ensureNetwork(this) || pocList.isEmpty())
            return;
        ChargePoint2 point = selectedPoint();
        // Only type 2 checks the car's distance here and shows a progress dialog; other types go
        // straight to the unlock request.
        if (point.getPLUSType() == 2) {
            if (WidgetUtils.isBeyondRange(point.getId(), destination, carLocation)) {
                new LockNotNearbyDialog(this, this, 2).show();
                return;
            }
            ocppStartDialog = new OcppStartDialog(this);
            ocppStartDialog.show();
            ocppStartDialog.setTitleText(getString(R.string.plus_ocpp_starting));
        }
        // The same parameters go to both endpoints; lockID and OCPPID are taken from the point
        // whatever its type.
        Map<String, String> params = userParams();
        params.put("LOCID", locId);
        params.put("POCID", point.getId());
        params.put("lockID", point.getLockID());
        params.put("OCPPID", point.getOCPPID());
        params.put("countryCode", countryCode);
        params.put("deviceToken", deviceToken);
        // Type 2 goes to StartEVPlus and every other type to PLUSUnlock; both share StartListener.
        if (point.getPLUSType() == 2) {
            VelraNorController.getInstance().sendJsonRequest(this, HOST + "StartEVPlus.php", params,
                    VelraNorEndpoint.CHARGE_SMITH_START_EV_PLUS_URL.getUrl(), new StartListener());
        } else {
            VelraNorController.getInstance().sendJsonRequest(this, HOST + "PLUSUnlock.php", params,
                    VelraNorEndpoint.CHARGE_SMITH_PLUS_UNLOCK_API_URL.getUrl(), new StartListener());
        }
    }

    /** Locks up (the lock rises and the session ends), or stops an OCPP-only charge. */
    public void onPlusStopClick(View view) {
        if (!WidgetUtils.ensureNetwork(this) || plusInfo == null)
            return;
        int lockType = plusInfo.getPLUSType();
        // The distance rule is reversed from starting: type 2 stops without a check, while every
        // other type must be in range.
        if (lockType != 2 && WidgetUtils.isBeyondRange(plusInfo.getPocID(), destination, carLocation)) {
            new LockNotNearbyDialog(this, this, lockType).show();
            return;
        }
        Map<String, String> params = userParams();
        params.put("POCID", plusInfo.getPocID());
        params.put("billID", plusInfo.getBillID());
        // StopEVPlus for type 2 and PLUSLock otherwise, with both answers going to StopListener.
        if (lockType == 2) {
            VelraNorController.getInstance().sendJsonRequest(this, HOST + "StopEVPlus.php", params,
                    VelraNorEndpoint.CHARGE_SMITH_STOP_EV_PLUS_URL.getUrl(), new StopListener());
        } else {
            VelraNorController.getInstance().sendJsonRequest(this, HOST + "PLUSLock.php", params,
                    VelraNorEndpoint.CHARGE_SMITH_PLUS_LOCK_API_URL.getUrl(), new StopListener());
        }
    }

    public void onPlusFeedbackNiceClick(View view) {
        sendFeedback(true);
    }

    public void onPlusFeedbackBadClick(View view) {
        sendFeedback(false);
    }

    /** OcppFailDialog: try the start again. */
    @Override
    public void onConfirm() {
        // A retry repeats the whole start path, including the network check and a new progress
        // dialog.
        onPlusStartClick(null);
    }

    /**
     * Cancelling leaves the screen as it is, with no request sent.
     */
    @Override
    public void onCancel() {
    }

    private void sendFeedback(final boolean nice) {
        Map<String, String> params = userParams();
        params.put("billID", billId);
        // Sends "1" for a nice rating and "0" otherwise, with the bill id saved by StopListener.
        params.put("commentType", nice ? "1" : "0");
        VelraNorController.getInstance().sendJsonRequest(this, HOST + "AddPLUSComment.php", params,
                VelraNorEndpoint.CHARGE_SMITH_ADD_PLUS_COMMENT_API_URL.getUrl(), new JsonResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The result is set only after the server accepts the rating; on error the
                        // screen stays so the user can rate again.
                        setResult(RESULT_OK, new Intent().putExtra("plus_feedback_nice", nice));
                        onPlusBackClick(null);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        WidgetUtils.showDataUpdateError(SmithPlusActivity.this);
                    }
                });
    }

    private void requestParkingPhotos() {
        // Sends only the API key and location, without the user email that userParams adds.
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("LOCID", locId);
        VelraNorController.getInstance().sendJsonRequest(this, HOST + "GetPLUSParkingLot.php", params,
                VelraNorEndpoint.CHARGE_SMITH_GET_PLUS_PARKING_LOT_URL.getUrl(), new JsonResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        List<CommentItem2> photos = JsonUtils.getPlusParkingLotFromJson(response);
                        // A null list leaves the small photo list without an adapter.
                        if (photos != null) {
                            RecyclerView parkingList = findViewById(R.id.plus_parking_list);
                            parkingList.setLayoutManager(new LinearLayoutManager(SmithPlusActivity.this, RecyclerView.HORIZONTAL, false));
                            parkingList.setAdapter(new PhotoAdapter(SmithPlusActivity.this, photos, 0));
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.verbose(TAG, "[GetPLUSParkingLot] Error:" + error);
                    }
                });
    }

    /** Reads the user's session in use (CheckUsingPLUS) after a start. */
    private void requestUsingPlus() {
        VelraNorController.getInstance().sendJsonRequest(this, HOST + "CheckUsingPLUS.php", userParams(),
                VelraNorEndpoint.CHARGE_SMITH_PLUS_CHECK_USING_API_URL.getUrl(), new JsonResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // An unparsable response yields null here, so showState falls back to
                        // choosing and startPolling does nothing.
                        plusInfo = JsonUtils.getLockInfoFromJson(response);
                        showState();
                        startPolling();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        WidgetUtils.showDataUpdateError(SmithPlusActivity.this);
                    }
                });
    }

    /**
     * Builds a new map on each call, so callers can add keys without affecting other requests.
     */
    private Map<String, String> userParams() {
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("userEmail", WidgetUtils.currentUserEmail());
        return params;
    }

    private void startPolling() {
        // With no session, or with a loop already running, nothing is posted.
        if (plusInfo != null && !polling) {
            polling = true;
            handler.post(pollRunnable);
        }
    }

    private ChargePoint2 selectedPoint() {
        // Returns a blank ChargePoint2 instead of throwing when the list is empty or the index is
        // past its end.
        return selectedIndex < pocList.size() ? pocList.get(selectedIndex) : new ChargePoint2();
    }

    /** Shows the part of the screen for the state: choosing a point, a session in use, or its bill. */
    private void showState() {
        // The per-user using time (the session's start) that the card editor and settings read.
        String usingTimeKey = WidgetUtils.appendUserId("key_prefs_plus_using_time");
        if (plusInfo != null) {
            // Stores the current time minus the time used so far: at 1,000,000 ms with 600,000 ms
            // used it stores "400000".
            AppPreferences.putString(this, usingTimeKey, String.valueOf(System.currentTimeMillis() - plusInfo.getPlusUsingTime()));
        } else {
            AppPreferences.remove(this, usingTimeKey);
        }
        // Choosing shows only when neither a session nor a bill exists; StopListener clears
        // plusInfo before setting state, so a session and a bill are not shown together.
        findViewById(R.id.plus_choose_layout).setVisibility(plusInfo == null && bill == null ? View.VISIBLE : View.GONE);
        findViewById(R.id.plus_using_layout).setVisibility(plusInfo != null ? View.VISIBLE : View.GONE);
        findViewById(R.id.plus_bill_layout).setVisibility(bill != null ? View.VISIBLE : View.GONE);
        if (plusInfo != null) {
            ((TextView) findViewById(R.id.plus_using_position)).setText(getString(R.string.plus_using_position,
                    plusInfo.getPosition(), plusInfo.getFloor(), plusInfo.getLimitedTimeHours()));
        } else if (bill != null) {
            billText.setText(getString(R.string.plus_bill_text, bill.getUsingTime(), bill.getUsingPowerKW(),
                    bill.getChargeServiceFee(), bill.getDiscount(), bill.getTotalPrice()));
        } else if (!pocList.isEmpty()) {
            // In the choosing state, text appears only when there are points to describe.
            showPositionInfo();
        }
    }

    private void showPositionInfo() {
        ChargePoint2 point = selectedPoint();
        String price = getString(R.string.card_charger_price_free);
        // Charge type "0" prices per minute and "1" per kW; any other value keeps the free price
        // string.
        if ("0".equals(point.getChargeType())) {
            price = point.getPricePerMin() + "元 /分";
        } else if ("1".equals(point.getChargeType())) {
            price = point.getPricePerkW() + "元 /度";
        }
        // The hours from the intent take precedence over the point's own limited hours.
        String hours = limitedTime != null ? limitedTime : point.getLimitedTimeHours();
        positionInfoText.setText(getString(R.string.plus_position_info, point.getPosition(), point.getFloor(), price, hours));
        boolean available = point.isPocAvailable();
        findViewById(R.id.btn_plus_start).setEnabled(available);
        // An unavailable point's start button is disabled and dimmed to 35% opacity.
        findViewById(R.id.btn_plus_start).setAlpha(available ? 1f : 0.35f);
    }

    private static LatLng toLatLng(double[] location) {
        // Index 0 is used as latitude and index 1 as longitude.
        return location != null && location.length == 2 ? new LatLng(location[0], location[1]) : null;
    }

    private void dismissOcppStartDialog() {
        // Dismisses only a dialog that is still showing; callers clear the field themselves where
        // needed.
        if (ocppStartDialog != null && ocppStartDialog.isShowing())
            ocppStartDialog.dismiss();
    }

    private class StartListener implements JsonResponseListener {
        @Override
        public void onResponse(JSONObject response) {
            // Success needs both an OK status and a start result; anything else is handled as an
            // error with a null error.
            if ("OK".equals(JsonUtils.getStatusFromJson(response)) && JsonUtils.getStartEVPLUSResultFromJson(response) != null) {
                requestUsingPlus();
            } else {
                onErrorResponse(null);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.verbose(TAG, "[StartResponse] refused:" + error);
            // A pending progress dialog marks a type 2 start: it is closed and cleared, and
            // OcppFailDialog offers a retry through onConfirm, while lock starts get a notice.
            if (ocppStartDialog != null) {
                dismissOcppStartDialog();
                ocppStartDialog = null;
                new OcppFailDialog(SmithPlusActivity.this, SmithPlusActivity.this).show();
            } else {
                WidgetUtils.showNoticeDialog(SmithPlusActivity.this, getString(R.string.plus_start_refused));
            }
        }
    }

    private class RealTimeInfoListener implements JsonResponseListener {
        @Override
        public void onResponse(JSONObject response) {
            ChargingInfo info = JsonUtils.getRealTimePlusInfoFromJson(response);
            // Drops answers that arrive after a stop has cleared plusInfo, and answers that cannot
            // be parsed.
            if (info == null || plusInfo == null)
                return;
            // The start progress dialog stays until the charger reports ready.
            if (info.isChargerStatusReady())
                dismissOcppStartDialog();
            // Integer division by 60000 turns milliseconds into whole minutes, e.g. 125000 ms
            // shows as 2.
            long minutes = plusInfo.getPlusUsingTime() / 60000;
            usingInfoText.setText(getString(R.string.plus_using_info, minutes, info.getChargerStatus(),
                    info.getNowVoltage(), info.getNowCurrent(), info.getNowUsingPower(), info.getTotalPrice()));
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.verbose(TAG, "[RealTimeInfo] Error:" + error);
        }
    }

    private class StopListener implements JsonResponseListener {
        @Override
        public void onResponse(JSONObject response) {
            ChargingInfo lockUpInfo = JsonUtils.getLockUpInfoFromJson(response);
            // On a failed stop, the session and polling stay as they were.
            if (lockUpInfo == null) {
                WidgetUtils.showNoticeDialog(SmithPlusActivity.this, getString(R.string.plus_stop_failed));
                return;
            }
            bill = lockUpInfo;
            // The bill id has to be read before plusInfo is set to null two lines below.
            billId = plusInfo.getBillID();
            polling = false;
            // Polling stops before the state change, so no further live info requests go out for
            // the finished session.
            handler.removeCallbacks(pollRunnable);
            plusInfo = null;
            showState();
            SmithWalletSettingsActivity.fetchSystemInfo(SmithPlusActivity.this);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            WidgetUtils.showNoticeDialog(SmithPlusActivity.this, getString(R.string.plus_stop_failed));
        }
    }
}
