/*
 * Shows a paged feed of posts and the user's bookmarked posts, one at a time in a single
 * container. showTab builds a fresh list view for the chosen tab and requests page 1. The views
 * then call back for further pages, bookmark toggles and item clicks, and each request's listener
 * fills whichever view field is set. Bookmark add and remove requests ignore their replies. Back
 * from the bookmarks tab returns to the feed. Other exits finish with a "smith_tab_select" extra
 * naming the tab to show. A no-internet dialog is checked each time the activity starts.
 */
package com.velranor.velranor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.velranor.velranor.R;
import com.velranor.velranor.application.AppPreferences;
import com.velranor.velranor.application.VelraNorController;
import com.velranor.velranor.view.BookmarkListView;
import com.velranor.velranor.view.HomePageListView;

import com.android.volley.VolleyError;
import app.charging.model.Article;
import app.velranor.endpoint.VelraNorEndpoint;
import app.velranor.endpoint.JsonResponseListener;
import app.parking.json.EventTracker;
import app.parking.json.JsonUtils;
import app.parking.json.Logger;
import app.parking.json.WidgetUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the listener for both list views. Only the view built by the last showTab call is in the
 * container.
 */
public class SmithEvTodayActivity extends AppCompatActivity implements HomePageListView.HomePageListListener,
        BookmarkListView.BookmarkListListener {
	private static final String TAG = "SmithEvTodayActivity";

	/**
	 * Internal tab ids. The values sent back in "smith_tab_select" are 0 and 2, which are separate
	 * from these.
	 */
	private static final int CONTENT_TYPE_HOME_PAGE_LIST = 1;
	private static final int CONTENT_TYPE_BOOKMARK_LIST = 2;

	/**
	 * Kept so that only one dialog is shown at a time and onStart can dismiss it.
	 */
	private AlertDialog networkDialog;
	private ViewGroup container;
	private HomePageListView listView;
	private BookmarkListView bookmarkView;

	private String deviceToken;
	/**
	 * -1 until onCreate shows the first tab. onBackPressed compares it with the bookmark tab.
	 */
	private int currentTab = -1;

	private void dismissNetworkDialog() {
		if (networkDialog != null && networkDialog.isShowing()) {
			networkDialog.dismiss();
		}
	}

	private void logEvent(String name, String label, String value1, String value2) {
		EventTracker.trackWithValues(this, name, label, value1, value2,
				WidgetUtils.currentUserEmail(), "TW", deviceToken);
	}

	/**
	 * Each call discards the old view and builds a new one, so a tab change reloads from page 1.
	 * An unknown id leaves the container empty but still becomes currentTab.
	 */
	private void showTab(int tabId) {
		if (container == null) {
			return;
		}
		container.removeAllViews();
		switch (tabId) {
			case CONTENT_TYPE_HOME_PAGE_LIST:
				listView = new HomePageListView(this);
				listView.setCallback(this);
				container.addView(listView);
				loadPostList("1");
				break;
			case CONTENT_TYPE_BOOKMARK_LIST:
				bookmarkView = new BookmarkListView(this);
				bookmarkView.setCallback(this);
				container.addView(bookmarkView);
				loadBookmarks("1");
				break;
		}

		currentTab = tabId;
	}

	private void showNoInternetDialog() {
		// Avoids stacking a second dialog when onStart runs again while one is open.
		if (networkDialog != null && networkDialog.isShowing()) {
			Logger.verbose(TAG, "[showInternetErrorDialog] Dialog is showing");
			return;
		}

		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this, R.style.SystemDialog);
		dlgBuilder.setTitle(R.string.title_alert_no_internet);
		dlgBuilder.setMessage(R.string.msg_alert_no_internet);
		dlgBuilder.setPositiveButton(getString(R.string.btn_label_refresh), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// startActivity throws if nothing handles the settings intent. The error is only
				// printed and the dialog stays closed.
				try {
					startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		networkDialog = dlgBuilder.create();
		networkDialog.show();
	}

	private void openPostUrl(String url) {
		Intent intent = new Intent(this, SmithWebActivity.class);
		intent.putExtra("web_url", url);
		SmithEvTodayActivity.this.startActivity(intent);
		SmithEvTodayActivity.this.overridePendingTransition(
				R.anim.slide_in_down_fast, R.anim.fade_out);
	}

	@Override
	public void onItemClicked(Article topic) {
		// Clicks on a null topic or a post without a URL are ignored. The event is logged only
		// after the page opens.
		if (topic != null) {
			String url = topic.getPostUrl();
			if (url != null) {
				openPostUrl(url);

				logEvent("EVToday_Post_Click", "PostID=" + topic.getId(),
						"Title=" + topic.getTitle(), "Url=" + url);
			}
		}
	}

	/**
	 * The reply is ignored, so a failed add is not reported back to the view. The post id is also
	 * appended to the endpoint URL.
	 */
	private void addBookmark(String topicId) {
		HashMap<String, String> data = new HashMap<>();
		data.put("APIKey", AppPreferences.getApiKey());
		data.put("userEmail", WidgetUtils.currentUserEmail());
		data.put("postID", topicId);

		VelraNorController.getInstance().sendJsonRequestIgnoringResponse(this,
				"https://service.evhub.example/V2/AddFavoriteEVToday.php", data,
				VelraNorEndpoint.CHARGE_SMITH_ADD_EV_TODAY_BOOKMARK_URL.getUrl() + topicId);
	}

	private void removeBookmark(String topicId) {
		HashMap<String, String> data = new HashMap<>();
		data.put("APIKey", AppPreferences.getApiKey());
		data.put("userEmail", WidgetUtils.currentUserEmail());
		data.put("postID", topicId);

		VelraNorController.getInstance().sendJsonRequestIgnoringResponse(this,
				"https://service.evhub.example/V2/DeleteFavoriteEVToday.php", data,
				VelraNorEndpoint.CHARGE_SMITH_DELETE_EV_TODAY_BOOKMARK_URL.getUrl() + topicId);
	}

	/**
	 * Returns the chosen tab to the caller with RESULT_OK, then closes with the tab-switch
	 * animation.
	 */
	private void finishWithTab(int tab) {
		Intent result = new Intent();
		result.putExtra("smith_tab_select", tab);
		setResult(RESULT_OK, result);
		finish();
		overridePendingTransition(R.anim.tab_select_fade_in, R.anim.tab_select_fade_out);
	}

	private class PostListCallback implements JsonResponseListener {

		@Override
		public void onResponse(JSONObject response) {
			final Article evTodayInfo = JsonUtils.getEvTodayInfoFromJson(response);
			List<Article> topicList = null;
			if (evTodayInfo != null) {
				topicList = evTodayInfo.getPostList();
			}
			// An empty post list is handled like a failed parse: the view gets a null adapter.
			if (topicList != null && !topicList.isEmpty()) {
				if (listView != null) {
					// The page info is given to the view before its items.
					listView.setListPageNum(evTodayInfo);
					listView.setAdapter(topicList);
				}
				Logger.verbose(TAG, "[GetEvTodayHomePageListResponse] Success:");
			} else {
				if (listView != null) {
					listView.setAdapter(null);
				}
				Logger.verbose(TAG, "[GetEvTodayHomePageListResponse] Failed:");
			}
		}

		@Override
		public void onErrorResponse(VolleyError errorResponse) {
			if (listView != null) {
				listView.setAdapter(null);
			}
			Logger.verbose(TAG, "[GetEvTodayHomePageListResponse] Error");
		}
	}

	private void loadPostList(String pageNum) {
		HashMap<String, String> data = new HashMap<>();
		data.put("APIKey", AppPreferences.getApiKey());
		data.put("userEmail", WidgetUtils.currentUserEmail());
		data.put("resultPageNum", pageNum);

		VelraNorController.getInstance().sendJsonRequest(this, "https://service.evhub.example/V2/GetEVTodayList.php",
				data, VelraNorEndpoint.CHARGE_SMITH_GET_EV_TODAY_LIST_URL.getUrl() + pageNum, new PostListCallback());
	}

	/**
	 * Every outcome except a non-empty bookmark list ends with a null adapter, so the view never
	 * keeps stale items.
	 */
	private class BookmarkListCallback implements JsonResponseListener {

		@Override
		public void onResponse(JSONObject response) {
			final Article bookmark = JsonUtils.getEvTodayBookmarkListFromJson(response);
			if (bookmark != null) {
				List<Article> bookmarkList = bookmark.getBookmarkList();
				if (bookmarkList != null && !bookmarkList.isEmpty()) {
					if (bookmarkView != null) {
						bookmarkView.setListPageNum(bookmark);
						bookmarkView.setAdapter(bookmarkList);
					}
					Logger.verbose(TAG, "[GetFavoriteEvTodayResponse] Success:");
				} else {
					if (bookmarkView != null) {
						bookmarkView.setAdapter(null);
					}
					Logger.verbose(TAG, "[GetFavoriteEvTodayResponse] Empty");
				}
			} else {
				if (bookmarkView != null) {
					bookmarkView.setAdapter(null);
				}
				Logger.verbose(TAG, "[GetFavoriteEvTodayResponse] Failed:");
			}
		}

		@Override
		public void onErrorResponse(VolleyError errorResponse) {
			Logger.verbose(TAG, "[GetFavoriteEvTodayResponse] Failed:" + errorResponse.getMessage());
			if (bookmarkView != null) {
				bookmarkView.setAdapter(null);
			}
		}
	}

	private void loadBookmarks(String pageNum) {
		// With no signed-in email, no request is made and the bookmark view is left without an
		// adapter.
		if (TextUtils.isEmpty(WidgetUtils.currentUserEmail())) {
			return;
		}

		HashMap<String, String> data = new HashMap<>();
		data.put("APIKey", AppPreferences.getApiKey());
		data.put("userEmail", WidgetUtils.currentUserEmail());
		data.put("resultPageNum", pageNum);

		VelraNorController.getInstance().sendJsonRequest(this, "https://service.evhub.example/V2/GetFavoriteEVTodayByEmail.php",
				data, VelraNorEndpoint.CHARGE_SMITH_GET_EV_TODAY_BOOKMARK_LIST_URL.getUrl() + pageNum, new BookmarkListCallback());
	}

	@Override
	public void onPageRequested(String requestedPageNum) {
		loadBookmarks(requestedPageNum);
	}

	@Override
	public void onDataLoaded(Article topic, boolean remove, List<Article> bookmarkList) {
		// remove chooses delete over add. Without a topic or an id, nothing is sent.
		if (topic != null) {
			String bookmarkId = topic.getId();
			if (bookmarkId != null) {
				if (remove) {
					removeBookmark(bookmarkId);
				} else {
					addBookmark(bookmarkId);
				}
			}
		}
	}

	@Override
	public void onFeedPageRequested(String requestedPageNum) {
		// The page number is sent both as a form field and in the endpoint URL.
		loadPostList(requestedPageNum);

		logEvent("EVToday_Loading_Up", "PageNum=" + requestedPageNum, null,null);
	}

	@Override
	public void onBookmarkClicked() {
		showTab(CONTENT_TYPE_BOOKMARK_LIST);
	}

	@Override
	public void onRetry() {
		// The hint explains why the login screen opens. Clearing the top returns to an existing
		// login activity in the stack.
		Toast.makeText(this, R.string.ev_today_login_hint, Toast.LENGTH_LONG).show();

		Intent intent = new Intent(this, SmithLoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 4: login request code
		this.startActivityForResult(intent, 4);
		this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void onBackPressed() {
		// Back from the bookmarks tab goes to the feed instead of closing. From the feed it exits
		// with tab 0.
		if (currentTab == CONTENT_TYPE_BOOKMARK_LIST) {
			showTab(CONTENT_TYPE_HOME_PAGE_LIST);
		} else {
			finishWithTab(0);
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WidgetUtils.resetFontScale(this);
		WidgetUtils.setTransparentStatusBar(this);

		// A post URL passed in the intent opens in the web screen on top of this one, before its
		// own layout is set.
		String webUrl = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(webUrl)) {
			openPostUrl(webUrl);
		}

		setContentView(R.layout.activity_smith_ev_today);

		container = findViewById(R.id.ev_today_container);

		showTab(CONTENT_TYPE_HOME_PAGE_LIST);

		deviceToken = getIntent().getStringExtra("device_token");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Runs after super.onDestroy on whatever view is still in the container.
		WidgetUtils.recycleViewTree(container);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The old dialog is closed first, so returning from settings with the network back leaves
		// no dialog.
		dismissNetworkDialog();

		if (!WidgetUtils.isNetworkAvailable(this)) {
			showNoInternetDialog();
		}
	}

	public void onTabItemMapClick(View view) {
		// Both tab handlers finish with the tab value the caller should select.
		finishWithTab(0);
	}

	public void onTabItemProfileClick(View view) {
		finishWithTab(2);
	}

	@Override
	public void onBookmarkBackClick() {
		showTab(CONTENT_TYPE_HOME_PAGE_LIST);
	}
}
