/*
 * Lists the user's charging journeys, loading every result page in turn each time the screen
 * resumes. A reply for page 1 replaces the list, and later pages are appended. The listener keeps
 * requesting the next page until the reported page reaches the total. Deleting a journey reloads
 * from page 1 on success. Back and the back button both finish with RESULT_OK.
 */
package com.velranor.velranor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.velranor.velranor.R;
import com.velranor.velranor.application.AppPreferences;
import com.velranor.velranor.application.VelraNorController;
import com.velranor.velranor.view.JourneyRecordLocController;

import com.android.volley.VolleyError;
import app.charging.model.ChargingRecord;
import app.velranor.endpoint.VelraNorEndpoint;
import app.velranor.endpoint.JsonResponseListener;
import app.parking.json.JsonUtils;
import app.parking.json.Logger;
import app.parking.json.WidgetUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SmithJourneyRecordActivity extends AppCompatActivity {
	private static final String TAG = "SmithJourneyRecordActivity";

	private RelativeLayout controlBar;
	private JourneyRecordLocController locController;

	/**
	 * Fixed value, sent only with delete requests.
	 */
	private String countryCode = "TW";
	/**
	 * The page being requested. "1" tells the reply handler to replace the list instead of
	 * appending.
	 */
	private String currentPage = "1";

	private void finishWithResult() {
		setResult(RESULT_OK, new Intent());
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

	/**
	 * The page is sent both as a form field and appended to the endpoint URL.
	 */
	private void loadJourneyList() {
	    HashMap<String, String> data = new HashMap<>();
	    data.put("APIKey", AppPreferences.getApiKey());
	    data.put("userEmail", WidgetUtils.currentUserEmail());
	    data.put("resultPageNum", currentPage);

	    VelraNorController.getInstance().sendJsonRequest(this, "https://service.evhub.example/V2/GetEVJourneyListWithoutRank.php",
			    data, VelraNorEndpoint.CHARGE_SMITH_GET_EV_JOURNEY_LIST_URL.getUrl() + currentPage, new JourneyListCallback());
	}

	private class JourneyListCallback implements JsonResponseListener {

		@Override
		public void onResponse(JSONObject response) {
			final List<ChargingRecord> recordList = JsonUtils.getJourneyInfoFromJson(response);
			if (recordList != null && !recordList.isEmpty()) {
				// Paging info is read from the first record only. Missing values default to "1".
				ChargingRecord record = recordList.get(0);
				if (record != null) {
					String page = TextUtils.isEmpty(record.getResultPageNum())? "1" : record.getResultPageNum();
					String totalPages = TextUtils.isEmpty(record.getTotalResultPageNum())? "1" : record.getTotalResultPageNum();
					if (locController != null) {
						// Replies are matched by currentPage, which still holds the page that was
						// requested.
						if ("1".equals(currentPage)) {
							locController.setAdapter(recordList);
						} else {
							locController.appendRecords(recordList);
						}
					}
					// Keep loading until the last page has been fetched
					if (!"1".equals(totalPages)) {
						if (Integer.parseInt(page) < Integer.parseInt(totalPages)) {
							currentPage = String.valueOf(Integer.parseInt(page) + 1);
							loadJourneyList();
						}
					}
				}
				Logger.verbose(TAG, "[GetEvJourneyListResponse] Success:");
			} else {
				// An empty or failed later page keeps the records already shown. Only a failed
				// first page clears the list.
				if (locController != null && "1".equals(currentPage)) {
					locController.setAdapter(null);
				}
				Logger.verbose(TAG, "[GetEvJourneyListResponse] Failed:");
			}
		}

		@Override
		public void onErrorResponse(VolleyError errorResponse) {
			if (locController != null && "1".equals(currentPage)) {
				locController.setAdapter(null);
			}
			Logger.verbose(TAG, "[GetEvJourneyListResponse] Error");
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WidgetUtils.resetFontScale(this);
		WidgetUtils.setFullScreenLayout(this);

		setContentView(R.layout.activity_journey_record);

		controlBar = findViewById(R.id.journey_record_control_bar);
		int statusBarHeight = WidgetUtils.statusBarHeight(this);
		if (statusBarHeight > 0) {
			// In the full-screen layout the bar would sit under the status bar, so its top padding
			// is the status bar height plus the bar's own top padding.
			int titleBarTop = statusBarHeight + getResources().getDimensionPixelSize(R.dimen.action_bar_padding_top);
			controlBar.setPadding(0, titleBarTop, 0, 0);
		}

		locController = findViewById(R.id.journey_record_loc_controller);
	}

	@Override
	public void onBackPressed() {
		finishWithResult();
	}

    public void onJourneyRecordBackClick(View view) {
		finishWithResult();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume resets to page 1, so the list is rebuilt instead of extended.
		currentPage = "1";
		loadJourneyList();
	}

	private class DeleteJourneyCallback implements JsonResponseListener {

		@Override
		public void onResponse(JSONObject response) {
			// On success the list reloads from page 1. An error leaves the list as it is.
			currentPage = "1";
			loadJourneyList();
		}

		@Override
		public void onErrorResponse(VolleyError errorResponse) {

		}
	}

	/**
	 * Sends the journey id with the user, the API key and the country code. DeleteJourneyCallback
	 * handles the reply.
	 */
	public void deleteJourney(String journeyID) {
		HashMap<String, String> data = new HashMap<>();
		data.put("APIKey", AppPreferences.getApiKey());
		data.put("userEmail", WidgetUtils.currentUserEmail());
		data.put("journeyID", journeyID);
		data.put("countryCode", countryCode);

		VelraNorController.getInstance().sendJsonRequest(this, "https://service.evhub.example/V2/DeleteEVJourney.php",
				data, VelraNorEndpoint.CHARGE_SMITH_DELETE_EV_JOURNEY_URL.getUrl(), new DeleteJourneyCallback());
	}
}
