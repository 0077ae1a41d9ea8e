/*
 * Shows the charge points of one location as a vertical list of cards, fetched from the server by
 * location id and one or two connector types taken from the launching intent. onCreate reads the
 * extras, pads the title bar below the status bar and fetches once. For locations flagged tpe_loc,
 * onResume starts a loop on a main-looper Handler that refetches every 3 seconds, and onStop
 * cancels it. Each non-empty reply replaces the list adapter, and leaving the screen returns the
 * tpe_loc flag to the caller.
 */
package com.velranor.velranor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;
import com.velranor.velranor.application.AppPreferences;
import com.velranor.velranor.application.VelraNorController;

import app.adapter.FloorAdapter;
import app.velranor.endpoint.VelraNorEndpoint;
import app.velranor.endpoint.JsonResponseListener;
import app.charging.model.ChargePoint2;
import app.parking.json.JsonUtils;
import app.parking.json.Logger;
import app.parking.json.WidgetUtils;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SmithPocDetailActivity extends AppCompatActivity {

    private RelativeLayout titleBar;
    private RecyclerView parkingInfoList;

    private String locId;
    private int connectorType1 = 0;
    private int connectorType2 = 0;
    /**
     * Starts at 1 and becomes 2 only when a second connector type is given. FloorAdapter receives
     * it on every refresh.
     */
    private int displayMode = 1;

    private boolean tpeLocation = false;
    private Handler handler;
    /**
     * Reposts itself after each fetch, so one post from startAutoRefresh keeps the loop going.
     * Once stopAutoRefresh has nulled the handler, a run that is already under way does not
     * reschedule.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            fetchPocDetail();
            if (handler != null) {
                handler.postDelayed(this, 3000);
            }
        }
    };

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WidgetUtils.resetFontScale(this);
        WidgetUtils.setTransparentStatusBar(this);
        setContentView(R.layout.loc_detail_positon);

        titleBar = findViewById(R.id.loc_detail_position_title_bar);

        // The status bar height is added to the dimension resource, so 63 px plus 16 px gives 79
        // px of top padding. A height of 0 or less leaves the layout padding as it is.
        int statusBarHeight = WidgetUtils.statusBarHeight(this);
        if (statusBarHeight > 0) {
            int actionBarPaddingTop = statusBarHeight + getResources().getDimensionPixelSize(R.dimen.action_bar_padding_top);
            titleBar.setPadding(0, actionBarPaddingTop, 0, 0);
        }

        Intent intent = getIntent();
        locId = intent.getStringExtra("loc_id");
        // A missing extra falls back to connector type 2, while the second type falls back to 0,
        // which means none.
        connectorType1 = intent.getIntExtra("connector_type1", 2);
        connectorType2 = intent.getIntExtra("connector_type2", 0);

        // For example, connector_type2 = 3 selects display mode 2, and fetchPocDetail also sends
        // connector_type2.
        if (connectorType2 != 0) {
            displayMode = 2;
        }

        tpeLocation = intent.getBooleanExtra("tpe_loc", false);

        parkingInfoList = findViewById(R.id.rv_loc_detail_parking_info_position_card);
        parkingInfoList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        fetchPocDetail();
    }

    public void onLocDetailPositionBackClick(View view) {
        finishWithResult();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only tpe locations refresh periodically. Other locations show only the data fetched in
        // onCreate.
        if (tpeLocation) {
            startAutoRefresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stopping in onStop rather than onPause means a pause followed by a resume reaches
        // startAutoRefresh while the loop is still live. startAutoRefresh handles that case.
        stopAutoRefresh();
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // The caller receives the same tpe_loc flag it passed in, whether the user leaves by the
        // back key or the title-bar button.
        intent.putExtra("tpe_loc", tpeLocation);
        setResult(RESULT_OK, intent);

        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private void fetchPocDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("LOCID", locId);
        params.put("connector_type1", String.valueOf(connectorType1));

        if (connectorType2 != 0) {
            params.put("connector_type2", String.valueOf(connectorType2));
        }

        String url = "https://api.example/V2/GetPOCDetail.php";

        VelraNorController.getInstance().sendJsonRequest(this, url, params, VelraNorEndpoint.CHARGE_SMITH_GET_POC_DETAIL_URL.getUrl(), new PocDetailListener());
    }

    private void startAutoRefresh() {
        // The first start creates the handler. On a restart, the pending task is removed before
        // posting so that two loops never run at once.
        if (handler == null) {
            handler = new Handler(getMainLooper());
        } else {
            handler.removeCallbacks(refreshTask);
        }

        handler.post(refreshTask);
    }

    private void stopAutoRefresh() {
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
        }

        // Clearing the handler both marks the loop as stopped for refreshTask and makes the next
        // start build a fresh Handler.
        handler = null;
    }

    private class PocDetailListener implements JsonResponseListener {

        @Override
        public void onResponse(JSONObject response) {
            LinkedHashMap<String, List<ChargePoint2>> pocList = JsonUtils.getPocDetailFromJson(response);
            String msg;

            // A null or empty result leaves the list already shown in place. Each non-empty reply
            // swaps in a new adapter over the rows shown, which keeps the scroll position.
            if (pocList != null && !pocList.isEmpty()) {
                parkingInfoList.swapAdapter(new FloorAdapter(SmithPocDetailActivity.this, pocList, displayMode), false);
                msg = "[GetPocResponse] Update success:";
            } else {
                msg = "[GetPocResponse] ChargeInfo is no data";
            }

            Logger.verbose("SmithPocDetailActivity", msg);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.verbose("SmithPocDetailActivity", "[GetPocResponse] Error:" + error.getMessage());
        }
    }

}
