/*
 * Runs the app's main screen: it fetches nearby charging stations into a map fragment, drives a
 * search bar whose answers move the map, and hosts a home block of banners, events, a car map and
 * a two-step form for reporting a new station. State is shared across these paths: `stations`
 * holds the list last drawn, `selectedStation` is set whenever a card opens and is read by every
 * adapter-facing member, and `searchCenter`, `pickedId` and the three filter maps shape every
 * later station reload. Network calls go through `VelraNorController` with maps of form
 * parameters, and answers come back to anonymous `JsonResponseListener`s. Results from child
 * screens all return through `onActivityResult`, keyed by the request codes.
 */
package com.velranor.velranor.activity;

import static app.parking.json.Logger.verbose;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.velranor.velranor.R;
import com.velranor.velranor.application.AppPreferences;
import com.velranor.velranor.application.VelraNorController;
import com.velranor.velranor.view.CommentPictureDetailView;
import com.velranor.velranor.view.FindStationView;
import com.velranor.velranor.view.LocCommentEditDialog;
import com.velranor.velranor.view.LocationFilterDialog;
import com.velranor.velranor.view.PocListView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.adapter.BannerAdapter;
import app.adapter.EventAdapter;
import app.adapter.PageIndicatorAdapter2;
import app.adapter.PoiAdapter;
import app.adapter.RegionTagAdapter;
import app.adapter.SearchAllAdapter;
import app.adapter.SearchTagAdapter;
import app.charging.model.Article;
import app.charging.model.Banner;
import app.charging.model.ChargeStation2;
import app.charging.model.ChargerGroup;
import app.charging.model.CommentItem;
import app.charging.model.SelectableItem;
import app.charging.model.UserAddress;
import app.charging.model.Vehicle;
import app.fragment.CarMapFragment;
import app.fragment.SearchMapFragment;
import app.parking.json.JsonUtils;
import app.parking.json.PhotoPicker;
import app.parking.json.WidgetUtils;
import app.velranor.endpoint.JsonResponseListener;
import app.velranor.endpoint.VelraNorEndpoint;

/**
 * The main screen: the map and list of the stations near the user (SearchMapFragment). A station opens its full card
 * (SearchChargeInfoFullCardActivity), whose result updates the list; the tabs open EV Today and the profile, whose
 * results pick the tab or an address to look around. It is the target of the splash, the tutorial and the
 * notifications (extras type, poiID, countrycode, url, news_id), and holds the members that the station's adapters
 * call on it, each doing what its twin in the card does for the station last opened.
 */
public class SmithMainActivity extends AppCompatActivity implements CommentPictureDetailView.CommentPictureListener,
        SearchAllAdapter.OnSearchItemClickListener, PoiAdapter.PoiClickListener, LocationFilterDialog.FilterApplyListener {
    private static final String TAG = "SmithMainActivity";
    /**
     * Request codes that `onActivityResult` compares against; only the card, login, EV Today and
     * profile codes have a branch there.
     */
    private static final int REQUEST_CODE_OPEN_CARD = 1;
    private static final int REQUEST_CODE_ADD_LOC_COMMENT = 2;
    private static final int REQUEST_CODE_LOGIN = 4;
    private static final int REQUEST_CODE_OPEN_POC_DETAIL = 13;
    private static final int REQUEST_CODE_OPEN_SMITH_PLUS = 14;
    private static final int REQUEST_CODE_EDIT_LOC_COMMENT = 15;
    private static final int REQUEST_CODE_PROFILE = 20;
    private static final int REQUEST_CODE_EV_TODAY = 21;

    /**
     * Stays null until the first station answer arrives; `requestStations` then reuses it, while
     * `showStationsAgain` replaces it with a new instance.
     */
    private SearchMapFragment mapFragment;
    /**
     * The list last handed to the map, replaced by each station answer and by the list a closed
     * card returns.
     */
    private List<ChargeStation2> stations = new ArrayList<>();
    /**
     * Set by `showStationDetail`; the members called by the station's adapters read it, and return
     * early while it is still null.
     */
    private ChargeStation2 selectedStation;
    /** Where the user is; the card's own fallback until a location is known. */
    private LatLng userLocation = new LatLng(25.068626, 121.521818);
    /**
     * Null until the Firebase instance-id task succeeds, so any screen opened before then receives
     * a null `device_token` extra.
     */
    private String deviceToken;
    /**
     * Replaced by a shared-location notification's `countrycode`; it is sent with favourites,
     * comments, journeys, PLUS, home content and station reports, whereas searches send
     * `searchRegion` instead.
     */
    private String countryCode = "TW";
    private Bitmap mapSnapshot;
    /**
     * The container the photo overlay is added to; `onCancel` empties and hides it.
     */
    private ViewGroup overlayLayout;
    /**
     * Non-null only while the overlay is open, so like and view answers that arrive after it
     * closes are not bound to a removed view.
     */
    private CommentPictureDetailView photoDetailView;

    // The home block: banners, home events, the car tab and "report a station".
    private final ArrayList<Boolean> bannerPages = new ArrayList<>();
    /**
     * Created on the first visit to the car tab and kept for later visits.
     */
    private CarMapFragment carMapFragment;
    /**
     * The step-1 view of the current report, rebuilt each time reporting starts.
     */
    private FindStationView findStationView;
    /**
     * Null while step 1 is shown; `onReportNextClick` uses this to tell whether to build step 2 or
     * to send the report.
     */
    private PocListView pocListView;
    private String newStationName = "";
    /**
     * The floor chip chosen, or null when none is; a typed other floor takes priority over it when
     * sending.
     */
    private String newStationFloor;
    private String newStationOtherFloor;
    private String newStationFeedback = "";
    /**
     * Keyed by charge-point number starting at 1; the TreeMap keeps the keys ordered, and
     * `sendNewStation` sends an empty string for any number without an entry.
     */
    private final Map<Integer, String> newStationPositions = new TreeMap<>();
    private final Map<Integer, String> newStationConnectors = new TreeMap<>();
    /** The Storage URLs of the photos in the three slots, sent as imageURL1..imageURL3. */
    private String[] newStationImages;
    /** The photo uploads still running; sending waits until there are none. */
    private int pendingUploads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tutorial check below reads a flag that defaults to true, so a missing preference
        // counts as a first start.
        super.onCreate(savedInstanceState);
        // The first start shows the tutorial, which comes back here once it is skipped or done.
        if (getSharedPreferences(AppPreferences.getPreferencesName(), MODE_PRIVATE).getBoolean("key_show_tutorial", true)) {
            startActivity(new Intent(this, TutorialActivity.class));
            finish();
            return;
        }
        // The layout must be set before `initSearch` and the home requests look up their views.
        setContentView(R.layout.activity_smith_main);
        overlayLayout = findViewById(R.id.main_overlay);
        initSearch();

        // Asynchronous: `deviceToken` is filled only after the task completes successfully, and a
        // failed task leaves it null.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                deviceToken = task.getResult().getToken();
            }
        });
        // Only with the fine-location permission granted, and only from the GPS provider's last
        // fix; if no fix exists, `userLocation` keeps its initial value.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location location = ((LocationManager) getSystemService(LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                userLocation = new LatLng(location.getLatitude(), location.getLongitude());
            }
        }

        // A signed-in user's system info is fetched here, on every creation of this screen.
        if (WidgetUtils.isSignedIn()) {
            SmithWalletSettingsActivity.fetchSystemInfo(this);
        }
        // The first answer to this request creates the map fragment, because `mapFragment` is
        // still null at this point.
        requestStations();
        initHome();
        // Handles the intent that started this screen; later notifications arrive through
        // `onNewIntent` while the screen still exists.
        handleNotification(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNotification(intent);
    }

    /** A shared location opens its card once the location is read; EV Today opens its post, system news its item. */
    private void handleNotification(Intent intent) {
        // EV Today and system news exclude each other, but a shared location is checked
        // separately, so the same intent can also open a station card.
        if ("EV_TODAY".equals(intent.getStringExtra("type"))) {
            openEvToday(intent.getStringExtra("url"));
        } else if ("SYSTEM_NEWS".equals(intent.getStringExtra("type"))) {
            openProfile(intent.getStringExtra("news_id"));
        }
        // A shared location needs `poiID`; without it the type alone does nothing.
        if ("SHARE_POI".equals(intent.getStringExtra("type")) && intent.getStringExtra("poiID") != null) {
            if (intent.getStringExtra("countrycode") != null) {
                // Stored in the field, so the new country code also applies to every later request
                // that sends `countryCode`.
                countryCode = intent.getStringExtra("countrycode");
            }
            Map<String, String> params = new HashMap<>();
            params.put("APIKey", AppPreferences.getApiKey());
            params.put("LOCID", intent.getStringExtra("poiID"));
            params.put("userEmail", WidgetUtils.currentUserEmail());
            // The `true` flag makes the answer open the first station's card instead of redrawing
            // the map.
            VelraNorController.getInstance().sendJsonRequest(this, "https://service.plugfinder.example/V2/GetChargePOIByID.php",
                    params, VelraNorEndpoint.CHARGE_SMITH_GET_CHARGE_POI_BY_ID_API_URL.getUrl(), new StationsCallback(true));
        }
    }

    /** The stations near the user, nearest first, for the map and its list. */
    private void requestStations() {
        // Uses the user's position, although `addFilterParams` replaces it with `searchCenter`
        // whenever a result or address has moved the map.
        requestStations(userLocation);
    }

    /**
     * The given point is sent first and `addFilterParams` runs after it, so a non-null
     * `searchCenter` overwrites latitude and longitude. For example, after a district is picked, a
     * reload after login asks around that district rather than around the user.
     */
    private void requestStations(LatLng around) {
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("latitude", String.valueOf(around.latitude));
        params.put("longitude", String.valueOf(around.longitude));
        params.put("userEmail", WidgetUtils.currentUserEmail());
        addFilterParams(params);
        VelraNorController.getInstance().sendJsonRequest(this, "https://service.plugfinder.example/V2/GetChargePOI.php",
                params, VelraNorEndpoint.CHARGE_SMITH_GET_CHARGE_POI_API_URL.getUrl(), new StationsCallback(false));
    }

    /**
     * Serves two purposes: with `open` set it opens the card of a single fetched station, and
     * otherwise it draws the nearby list on the map.
     */
    private class StationsCallback implements JsonResponseListener {
        private final boolean open;

        StationsCallback(boolean open) {
            this.open = open;
        }

        @Override
        public void onResponse(JSONObject response) {
            // A null or empty answer is only logged, so the map keeps whatever stations it already
            // shows.
            List<ChargeStation2> found = JsonUtils.getSearchLocByGroupFromJson(response);
            if (found == null || found.isEmpty()) {
                verbose(TAG, "[StationsResponse] no data");
            } else if (open) {
                // The first station opens as item 0 of the fetched list, which travels with it to
                // the card.
                showStationDetail(found.get(0), 0, found);
            } else if (mapFragment == null) {
                // The map draws the stations that it is made with once it is ready.
                stations = found;
                // The first drawing builds the fragment from the list; after that, `setStations`
                // updates the existing fragment in place.
                mapFragment = SearchMapFragment.newInstance(stations, "", "");
                getFragmentManager().beginTransaction().replace(R.id.main_map, mapFragment).commit();
            } else {
                stations = found;
                mapFragment.setStations(stations);
            }
        }

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
            verbose(TAG, "[StationsResponse] Error:" + error.getMessage());
        }
    }

    public void onTabItemEvTodayClick(View view) {
        // A null url lets EV Today open without a particular post.
        openEvToday(null);
    }

    public void onTabItemProfileClick(View view) {
        // A null news id opens the profile without a news item.
        openProfile(null);
    }

    private void openEvToday(String url) {
        Intent intent = new Intent(this, SmithEvTodayActivity.class);
        intent.putExtra("device_token", deviceToken);
        intent.putExtra("url", url);
        // The result may ask, through `smith_tab_select`, to switch to the profile tab.
        startActivityForResult(intent, REQUEST_CODE_EV_TODAY);
    }

    private void openProfile(String newsId) {
        Intent intent = new Intent(this, SmithProfileActivity.class);
        // The news id travels under `news_info`; the profile's result may carry an address number
        // or a tab choice.
        intent.putExtra("news_info", newsId);
        startActivityForResult(intent, REQUEST_CODE_PROFILE);
    }

    /** The saved address picked in the profile: the stations around it. */
    private void showAddress(String addressNumber) {
        // The server returns all of the user's saved addresses; the chosen one is found by its
        // number on this side.
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("user_email", WidgetUtils.currentUserEmail());
        VelraNorController.getInstance().sendJsonRequest(this, "https://service.app.example/V2/GetUserAddress.php", params,
                VelraNorEndpoint.CHARGE_SMITH_GET_USER_ADDRESS_API_URL.getUrl(), new JsonResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        List<UserAddress> addresses = JsonUtils.getUserAddressFromJson(response);
                        // A null address list is treated as empty, so no request follows.
                        for (UserAddress address : addresses == null ? new ArrayList<UserAddress>() : addresses) {
                            // Each address whose number matches moves the map and reloads, so
                            // duplicate numbers would issue duplicate requests.
                            if (addressNumber.equals(address.getAddressNumber())) {
                                // Stored as `searchCenter`, so later reloads and filter changes
                                // stay around this address until another result is picked.
                                searchCenter = new LatLng(Double.parseDouble(address.getLatitude()), Double.parseDouble(address.getLongitude()));
                                requestStations(searchCenter);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        verbose(TAG, "[UserAddressResponse] Error:" + error.getMessage());
                    }
                });
    }

    public void showStationDetail(ChargeStation2 station, int index, List<ChargeStation2> list) {
        // Recorded before the card opens, so the adapter-facing members act on this station until
        // another card is opened.
        selectedStation = station;
        Intent intent = new Intent(this, SearchChargeInfoFullCardActivity.class);
        intent.putExtra("search_info", station);
        intent.putExtra("search_item", index);
        // The list must be a Serializable implementation, such as ArrayList, or this cast throws.
        intent.putExtra("search_item_list", (Serializable) list);
        intent.putExtra("device_token", deviceToken);
        // Sent as a two-element array of latitude then longitude, which is also the order the PLUS
        // screen receives.
        intent.putExtra("car_location", new double[]{userLocation.latitude, userLocation.longitude});
        startActivityForResult(intent, REQUEST_CODE_OPEN_CARD);
        overridePendingTransition(R.anim.slide_in_up, R.anim.fade_out);
    }

    /** The list's favourite button, after the list has toggled the station: the answer is not needed. */
    public void updateFavoriteStation(ChargeStation2 station, boolean wasFavorite, List<ChargeStation2> list) {
        // The list reports the state before toggling, so for example `wasFavorite` false selects
        // the add call and true selects the delete call.
        boolean isFavorite = !wasFavorite;
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("countryCode", countryCode);
        params.put("user_email", WidgetUtils.currentUserEmail());
        params.put("LOCID", station.getId());
        VelraNorController.getInstance().sendJsonRequestIgnoringResponse(this, isFavorite
                        ? "https://service.plugfinder.example/V2/AddFavoriteLOC.php" : "https://service.plugfinder.example/V2/DeleteFavoriteLOC.php",
                params, (isFavorite ? VelraNorEndpoint.CHARGE_SMITH_ADD_FAVORITE_LOC_BY_EMAIL_API_URL
                        : VelraNorEndpoint.CHARGE_SMITH_DELETE_FAVORITE_LOC_API_URL).getUrl());
    }

    public void requestLogin() {
        Intent intent = new Intent(this, SmithLoginActivity.class);
        // CLEAR_TOP removes any screens above an existing login screen in the task; a successful
        // result reloads the stations.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The branches form an else-if chain, so only the first one that matches runs for a given
        // result.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_OPEN_CARD && resultCode == RESULT_OK && data != null) {
            // An unchecked cast of the list the card sends back, which may carry favourite or
            // state changes made on the card.
            List<ChargeStation2> list = (List<ChargeStation2>) data.getSerializableExtra("search_item_list");
            // An empty or missing list, or a map that is not built yet, leaves the current
            // stations unchanged.
            if (list != null && !list.isEmpty() && mapFragment != null) {
                stations = list;
                mapFragment.setStations(stations);
            }
        } else if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
            // Reloads so the request carries the signed-in user's email.
            requestStations();
        } else if (requestCode == REQUEST_CODE_EV_TODAY && data != null && data.getIntExtra("smith_tab_select", 0) == 2) {
            openProfile(null);
        } else if (requestCode == REQUEST_CODE_PROFILE && data != null && data.getStringExtra("user_address_num") != null) {
            showAddress(data.getStringExtra("user_address_num"));
        } else if (requestCode == REQUEST_CODE_PROFILE && data != null && data.getIntExtra("smith_tab_select", 0) == 1) {
            // Tab 1 is the car tab; a null view is passed because the handler does not read it.
            onMainCarTabClick(null);
        }
    }

    // The members below are what the station's adapters call on their host; each does what the card does.

    public void openPocDetail(ChargerGroup group) {
        // Does nothing when no card has been opened yet or when `ensureNetwork` reports no
        // connection.
        if (selectedStation == null || !WidgetUtils.ensureNetwork(this))
            return;
        Intent intent = new Intent(this, SmithPocDetailActivity.class);
        intent.putExtra("loc_id", selectedStation.getId());
        intent.putExtra("connector_type1", group.getConnectorType1());
        intent.putExtra("connector_type2", group.getConnectorType2());
        // Passes the group's `isTaipeiData` flag through to the detail screen.
        intent.putExtra("tpe_loc", group.isTaipeiData());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_OPEN_POC_DETAIL);
    }

    /** The PLUS screen, for a point of the station last opened: its card holds that station's points. */
    public void openPlusActivity(String pocId) {
        if (selectedStation == null || !WidgetUtils.ensureNetwork(this))
            return;
        // Signed-out users are sent to login instead, and the PLUS screen does not open
        // afterwards.
        if (!WidgetUtils.isSignedIn()) {
            requestLogin();
            return;
        }
        Intent intent = new Intent(this, SmithPlusActivity.class);
        intent.putExtra("plus_poc_id", pocId);
        intent.putExtra("plus_name", selectedStation.getName());
        intent.putExtra("loc_id", selectedStation.getId());
        intent.putExtra("plus_limited_time", "4");
        intent.putExtra("country_code", countryCode);
        intent.putExtra("device_token", deviceToken);
        intent.putExtra("car_location", new double[]{userLocation.latitude, userLocation.longitude});
        // The destination is the last opened station's coordinates, in the same
        // latitude-then-longitude order as `car_location`.
        intent.putExtra("destination_location", new double[]{selectedStation.getLatitude(), selectedStation.getLongitude()});
        startActivityForResult(intent, REQUEST_CODE_OPEN_SMITH_PLUS);
    }

    public void showDetailOverlay(CommentItem item) {
        // A fresh view is built for every item; `onCancel` removes it again.
        photoDetailView = new CommentPictureDetailView(this);
        photoDetailView.setCallback(this);
        photoDetailView.setUI(item);
        overlayLayout.addView(photoDetailView);
        overlayLayout.setVisibility(View.VISIBLE);
        // The overlay shows the item at once; the view request's answer then rebinds the item's
        // counts if the overlay is still open.
        sendCommentImageRequest("https://service.plugfinder.example/V2/ViewLOCCommentImage.php",
                VelraNorEndpoint.CHARGE_SMITH_VIEW_LOC_COMMENT_IMAGE_URL, item.getImageID());
    }

    @Override
    public void onLikeClick(String imageId) {
        // A signed-out tap goes to login; a signed-in tap with a null or empty id is ignored.
        if (!WidgetUtils.isSignedIn()) {
            requestLogin();
        } else if (imageId != null && !imageId.isEmpty()) {
            // The like request shares the view request's answer handling, so the returned counts
            // refresh the open overlay.
            sendCommentImageRequest("https://service.plugfinder.example/V2/LikeLOCCommentImage.php",
                    VelraNorEndpoint.CHARGE_SMITH_LIKE_LOC_COMMENT_IMAGE_URL, imageId);
        }
    }

    @Override
    public void onCancel() {
        // Clearing the field too ensures answers that arrive later are not bound to the removed
        // view.
        overlayLayout.removeAllViews();
        overlayLayout.setVisibility(View.GONE);
        photoDetailView = null;
    }

    /**
     * Shared by the view and like calls; the two differ only in the endpoint and the tag.
     */
    private void sendCommentImageRequest(String url, VelraNorEndpoint tag, String imageId) {
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("userEmail", WidgetUtils.currentUserEmail());
        params.put("imageID", imageId);
        params.put("countryCode", countryCode);
        VelraNorController.getInstance().sendJsonRequest(this, url, params, tag.getUrl(), new JsonResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                CommentItem counts = JsonUtils.getLocCommentPictureFromJson(response);
                // A null parse result or a closed overlay drops the answer.
                if (counts != null && photoDetailView != null) {
                    photoDetailView.bindComment(counts);
                }
            }

            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                verbose(TAG, "[CommentImageResponse] Error");
            }
        });
    }

    public void showCommentDialog(int position, String commentId, String comment) {
        // The dialog gets the comment's list position and id, and hands them back to the listener.
        LocCommentEditDialog dialog = new LocCommentEditDialog(this, position, commentId, comment);
        dialog.show();
        dialog.setListener(new LocCommentEditDialog.LocCommentListener() {
            @Override
            public void onCommentRemove(String commentId, int position) {
                // Removal waits for a confirmation dialog; cancelling sends nothing.
                new AlertDialog.Builder(SmithMainActivity.this, R.style.SystemDialog).setTitle(R.string.loc_comment_remove_check)
                        .setNegativeButton(R.string.btn_cancel, null)
                        .setPositiveButton(R.string.btn_ok, (d, which) -> {
                            Map<String, String> params = new HashMap<>();
                            params.put("APIKey", AppPreferences.getApiKey());
                            params.put("commentID", commentId);
                            params.put("countryCode", countryCode);
                            params.put("uid", WidgetUtils.currentUserUid());
                            // The answer is ignored, and the request tag has the comment id
                            // appended.
                            VelraNorController.getInstance().sendJsonRequestIgnoringResponse(SmithMainActivity.this,
                                    "https://service.plugfinder.example/V2/DeleteLOCComment.php", params,
                                    VelraNorEndpoint.CHARGE_SMITH_DELETE_LOC_COMMENT_URL.getUrl() + commentId);
                        }).show();
            }

            @Override
            public void onCommentEdit(String commentId, String comment) {
                // Editing opens the edit page with the comment's id and text.
                Intent intent = new Intent(SmithMainActivity.this, EditLocCommentActivity.class);
                intent.putExtra("comment_id", commentId);
                intent.putExtra("comment_text", comment);
                startActivityForResult(intent, REQUEST_CODE_EDIT_LOC_COMMENT);
            }
        });
    }

    /** The photo that the station's pager last loaded, kept to show again in place of the map. */
    public void setMapSnapshot(Bitmap bitmap) {
        mapSnapshot = bitmap;
    }

    /** Reads the stations again, so their states on the map and in the list are current. */
    public void refreshStateIfNeeded() {
        // Runs unconditionally, so each call issues a new station request around the user or
        // `searchCenter`.
        requestStations();
    }

    /** The journey report of the station last opened: records the journey and opens the comment page. */
    public void reportJourneyClosed() {
        // Needs an opened card and a connection, and then a signed-in user, who is otherwise sent
        // to login.
        if (selectedStation == null || !WidgetUtils.ensureNetwork(this))
            return;
        if (!WidgetUtils.isSignedIn()) {
            requestLogin();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("userEmail", WidgetUtils.currentUserEmail());
        params.put("LOCID", selectedStation.getId());
        params.put("countryCode", countryCode);
        // The journey is recorded without waiting for its answer, and the comment page opens
        // straight after.
        VelraNorController.getInstance().sendJsonRequestIgnoringResponse(this, "https://service.plugfinder.example/V2/AddEVJourney.php",
                params, VelraNorEndpoint.CHARGE_SMITH_ADD_EV_JOURNEY_URL.getUrl());
        Intent intent = new Intent(this, AddLocCommentActivity.class);
        intent.putExtra("loc_id", selectedStation.getId());
        // An empty JSON array is sent as the point list, so the comment page gets no charge points
        // from here.
        intent.putExtra("all_poc_list", "[]");
        intent.putExtra("country_code", countryCode);
        startActivityForResult(intent, REQUEST_CODE_ADD_LOC_COMMENT);
    }

    public void applyCachedUserInfo(CommentItem item) {
        // Does the same as `showDetailOverlay`: opens the overlay for the item and requests its
        // counts.
        showDetailOverlay(item);
    }

    // Search and filters: the search bar with its region and group tags, the results over the map, and the filter dialog.
    private static final String[] SEARCH_GROUPS = {"Favorite", "Hotel", "Mall", "Supercharger", "Parking"};
    private EditText searchText;
    private RecyclerView searchResults;
    private SearchAllAdapter searchAllAdapter;
    private PoiAdapter poiAdapter;
    /**
     * The region chips, in the order of the `main_search_region` array.
     */
    private final List<SelectableItem> regionTags = new ArrayList<>();
    /**
     * The region sent as `countryCode` with every search; it is separate from `countryCode`, which
     * station reloads and reports use.
     */
    private String searchRegion = "TW";
    /** Where the map was moved to by a picked result or saved address; null: around the user. */
    private LatLng searchCenter;
    /** The picked result whose card opens once the stations around it are read. */
    private String pickedId;
    /**
     * Filled from the filter dialog; every search and station reload adds their entries as request
     * parameters.
     */
    private final HashMap<String, String> filterPowerLevels = new HashMap<>();
    private final HashMap<String, String> filterConnectors = new HashMap<>();
    private final HashMap<String, String> filterReservation = new HashMap<>();
    /** The text that the search button last listed: its late suggestions no longer replace that list. */
    private String searchedText;

    /** Typing suggests (SearchAllByName); the search button lists the stations by name, a tag those of its group. */
    private void initSearch() {
        // Suggestions and button results share the one list view; `showResults` swaps its adapter
        // between them.
        searchText = findViewById(R.id.main_search_text);
        searchResults = findViewById(R.id.main_search_results);
        searchResults.setLayoutManager(new LinearLayoutManager(this));
        searchAllAdapter = new SearchAllAdapter(this, new ArrayList<>());
        poiAdapter = new PoiAdapter(this, new ArrayList<>());

        List<SelectableItem> groupTags = new ArrayList<>();
        // The five labels follow the order of `SEARCH_GROUPS`, so a tag's position picks its
        // group. For example, the third tag (position 2) searches `Mall`.
        for (int name : new int[]{R.string.main_favorite, R.string.main_hotel, R.string.main_mall, R.string.main_super_charger, R.string.main_parking_lot}) {
            SelectableItem item = new SelectableItem();
            item.setText(getString(name));
            groupTags.add(item);
        }
        RecyclerView tags = findViewById(R.id.main_search_tags);
        tags.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tags.setAdapter(new SearchTagAdapter(this, groupTags).setOnTagClickListener((view, position) -> searchByGroup(SEARCH_GROUPS[position])));

        for (String region : getResources().getStringArray(R.array.main_search_region)) {
            SelectableItem item = new SelectableItem();
            item.setText(region);
            // Only the region equal to the current `searchRegion` starts out selected.
            item.setSelected(region.equals(searchRegion));
            regionTags.add(item);
        }
        RecyclerView regions = findViewById(R.id.main_search_regions);
        regions.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // A tap changes only the region used for later searches; the current results and the map
        // stay as they are.
        regions.setAdapter(new RegionTagAdapter(this, regionTags).setOnTagClickListener((view, position) -> searchRegion = regionTags.get(position).getText()));

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including one that empties the field, starts a new suggestion
                // request or clears the list.
                searchAll(s.toString());
            }
        });
        // Every editor action runs the search button and is consumed, whatever its action id.
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            onSearchButtonClick(v);
            return true;
        });
    }

    private Map<String, String> searchParams() {
        // The base parameters for searches: the API key, the user, the chosen region and all
        // filter entries.
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("userEmail", WidgetUtils.currentUserEmail());
        params.put("countryCode", searchRegion);
        params.putAll(filterPowerLevels);
        params.putAll(filterConnectors);
        params.putAll(filterReservation);
        return params;
    }

    /** The chosen filters, and the place that a picked result moved the map to. */
    private void addFilterParams(Map<String, String> params) {
        // Filter entries go in first, and then `searchCenter`, if set, overwrites any latitude and
        // longitude already present.
        params.putAll(filterPowerLevels);
        params.putAll(filterConnectors);
        params.putAll(filterReservation);
        if (searchCenter != null) {
            params.put("latitude", String.valueOf(searchCenter.latitude));
            params.put("longitude", String.valueOf(searchCenter.longitude));
        }
    }

    private void sendSearch(String name, VelraNorEndpoint tag, Map<String, String> params, ResultsCallback callback) {
        // The endpoint is built from the given name; a failure is only logged under that name, and
        // the callback is not called.
        VelraNorController.getInstance().sendJsonRequest(this, "https://service.plugfinder.example/V2/" + name + ".php", params, tag.getUrl(),
                new JsonResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.onResults(response);
                    }

                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        verbose(TAG, "[" + name + "] Error:" + error.getMessage());
                    }
                });
    }

    /**
     * Lets each search decide what to do with its answer, while `sendSearch` keeps the request and
     * error handling.
     */
    private interface ResultsCallback {
        void onResults(JSONObject response);
    }

    private void showResults(RecyclerView.Adapter<?> adapter, boolean any) {
        // The adapter is replaced only when it differs, so showing the same list again does not
        // reset the view.
        if (searchResults.getAdapter() != adapter) {
            searchResults.setAdapter(adapter);
        }
        searchResults.setVisibility(any ? View.VISIBLE : View.GONE);
    }

    /** Suggestions for what is typed: the user's favourites and history, districts and stations. */
    private void searchAll(String keyword) {
        // Cleared so that suggestions for newly typed text are shown again after a button search.
        searchedText = null;
        searchAllAdapter.setQuery(keyword);
        // Blank or space-only text clears the suggestions and hides the list without sending a
        // request.
        if (keyword.trim().isEmpty()) {
            searchAllAdapter.setItems(null);
            showResults(searchAllAdapter, false);
            return;
        }
        Map<String, String> params = searchParams();
        params.put("keyword", keyword);
        sendSearch("SearchAllByName", VelraNorEndpoint.CHARGE_SMITH_SEARCH_ALL_BY_NAME_API_URL, params, response -> {
            List<ChargeStation2> found = JsonUtils.getSearchPOIFromJson(response);
            // An answer to an older text, or to the text that the search button listed, is dropped.
            if (found != null && keyword.equals(searchText.getText().toString()) && !keyword.equals(searchedText)) {
                searchAllAdapter.setItems(found);
                showResults(searchAllAdapter, !found.isEmpty());
            }
        });
    }

    public void onSearchButtonClick(View view) {
        // Set before the request, so suggestion answers still pending for this same text are
        // dropped once they arrive.
        searchedText = searchText.getText().toString();
        String keyword = searchedText.trim();
        if (keyword.isEmpty()) {
            // An empty keyword hides the results and sends nothing.
            showResults(poiAdapter, false);
            return;
        }
        Map<String, String> params = searchParams();
        params.put("keyword", keyword);
        // The keyword is recorded without waiting for an answer, and then the stations matching it
        // are listed.
        VelraNorController.getInstance().sendJsonRequestIgnoringResponse(this, "https://service.plugfinder.example/V2/UpdateSearchKeyword.php",
                params, VelraNorEndpoint.CHARGE_SMITH_UPDATE_SEARCH_KEYWORD_API_URL.getUrl());
        sendSearch("SearchLOCByName", VelraNorEndpoint.CHARGE_SMITH_SEARCH_LOC_BY_NAME_API_URL, params, response -> showStationResults(response, keyword, "0"));
    }

    private void searchByGroup(String group) {
        // Only the favourites group needs a signed-in user; the other groups search straight away.
        if ("Favorite".equals(group) && !WidgetUtils.isSignedIn()) {
            requestLogin();
            return;
        }
        Map<String, String> params = searchParams();
        params.put("group", group);
        // The favourites' list drops a station whose favourite is removed.
        sendSearch("SearchLOCByGroup", VelraNorEndpoint.CHARGE_SMITH_SEARCH_LOC_BY_GROUP_API_URL, params,
                response -> showStationResults(response, "", "Favorite".equals(group) ? "1" : "0"));
    }

    private void showStationResults(JSONObject response, String keyword, String listMode) {
        List<ChargeStation2> found = JsonUtils.getSearchLocByGroupFromJson(response);
        // List mode `0` is a plain list; `1` is the favourites list from `searchByGroup`.
        poiAdapter.setListMode(listMode);
        // A null answer shows an empty list, which then hides the results view.
        poiAdapter.setItems(found == null ? new ArrayList<>() : found, keyword);
        showResults(poiAdapter, poiAdapter.getItemCount() > 0);
    }

    @Override
    public void onSearchItemSelected(ChargeStation2 station) {
        // A suggestion and a listed station are handled the same way.
        openSearchResult(station);
    }

    @Override
    public void onPoiSelected(ChargeStation2 station, int position, List<ChargeStation2> pois) {
        openSearchResult(station);
    }

    @Override
    public void onLoginRequired() {
        requestLogin();
    }

    @Override
    public void onFavoriteChanged(ChargeStation2 station, boolean favorite, List<ChargeStation2> pois) {
        updateFavoriteStation(station, favorite, pois);
    }

    /** Moves the map to a picked result (a district: its middle) and opens a station's card once it is read. */
    private void openSearchResult(ChargeStation2 station) {
        // Hides the result list whichever adapter it is showing.
        showResults(searchResults.getAdapter(), false);
        // A district centres the map on its bounding box. For example, max (25.1, 121.6) and min
        // (25.0, 121.4) give the centre (25.05, 121.5).
        if (station.getSearchType() == ChargeStation2.SearchKind.AREA) {
            LatLng max = station.getAreaMax();
            LatLng min = station.getAreaMin();
            searchCenter = new LatLng((max.latitude + min.latitude) / 2, (max.longitude + min.longitude) / 2);
            // A district opens no card after the reload.
            pickedId = null;
        } else {
            searchCenter = new LatLng(station.getLatitude(), station.getLongitude());
            pickedId = station.getId();
            // The pick is stored in the search history only for signed-in users, and the answer is
            // ignored.
            if (WidgetUtils.isSignedIn()) {
                Map<String, String> params = searchParams();
                params.put("LOCID", station.getId());
                VelraNorController.getInstance().sendJsonRequestIgnoringResponse(this, "https://service.plugfinder.example/V2/AddSearchLOCHistory.php",
                        params, VelraNorEndpoint.CHARGE_SMITH_ADD_SEARCH_LOC_HISTORY_API_URL.getUrl());
            }
        }
        // Reloads around the new `searchCenter` onto a new map.
        showStationsAgain();
    }

    public void onFilterButtonClick(View view) {
        // The dialog receives the current filter maps, and its choices come back through
        // `onFilterApply`.
        new LocationFilterDialog(this, this, filterPowerLevels, filterConnectors, filterReservation).show();
    }

    @Override
    public void onFilterApply(HashMap<String, String> powerLevels, HashMap<String, String> connectors, HashMap<String, String> reservation) {
        // The chosen entries are merged into the maps that `searchParams` and `addFilterParams`
        // read.
        filterPowerLevels.putAll(powerLevels);
        filterConnectors.putAll(connectors);
        filterReservation.putAll(reservation);
        // Cleared so the reload after a filter change opens no card.
        pickedId = null;
        showStationsAgain();
    }

    /** Reads the stations again (around the picked place, with the filters) onto a new map, which holds just them. */
    private void showStationsAgain() {
        // The user's position goes in first, and then `addFilterParams` replaces it with
        // `searchCenter` when that is set.
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("latitude", String.valueOf(userLocation.latitude));
        params.put("longitude", String.valueOf(userLocation.longitude));
        params.put("userEmail", WidgetUtils.currentUserEmail());
        addFilterParams(params);
        sendSearch("GetChargePOI", VelraNorEndpoint.CHARGE_SMITH_GET_CHARGE_POI_API_URL, params, response -> {
            List<ChargeStation2> found = JsonUtils.getSearchLocByGroupFromJson(response);
            // A null answer becomes an empty list, so the new map is built with no stations.
            stations = found == null ? new ArrayList<>() : found;
            // The map's camera goes to the first (nearest) station.
            mapFragment = SearchMapFragment.newInstance(stations, "", "");
            getFragmentManager().beginTransaction().replace(R.id.main_map, mapFragment).commit();
            for (int i = 0; i < stations.size(); i++) {
                // The first station whose id equals `pickedId` opens its card; a null `pickedId`
                // never matches.
                if (stations.get(i).getId().equals(pickedId)) {
                    showStationDetail(stations.get(i), i, stations);
                    break;
                }
            }
        });
    }

    // The home block: banners and home events (GetBannerInfo, GetEventInfo), the car tab (CarMapFragment with the
    // stored V2X car) and "report a station" (FindStationView, then PocListView, sent with FindNewLOC).

    private void initHome() {
        // One parameter map serves both the banner and the event requests.
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("countryCode", countryCode);
        params.put("userEmail", WidgetUtils.currentUserEmail());
        VelraNorController.getInstance().sendJsonRequest(this, "https://service.plugfinder.example/V2/GetBannerInfo.php",
                params, VelraNorEndpoint.CHARGE_SMITH_GET_BANNER_INFO_API_URL.getUrl(), new JsonResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        List<Banner> banners = JsonUtils.getBannerInfoFromJson(response);
                        // An empty or missing banner list leaves the pager without an adapter.
                        if (banners != null && !banners.isEmpty()) {
                            showBanners(banners);
                        }
                    }

                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        verbose(TAG, "[BannerInfoResponse] Error");
                    }
                });
        VelraNorController.getInstance().sendJsonRequest(this, "https://service.plugfinder.example/V2/GetEventInfo.php",
                params, VelraNorEndpoint.CHARGE_SMITH_GET_EVENT_INFO_URL.getUrl(), new JsonResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Article events = JsonUtils.getEvTodayInfoFromJson(response);
                        if (events != null && events.getPostList() != null) {
                            showEvents(events.getPostList());
                        }
                    }

                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        verbose(TAG, "[EventInfoResponse] Error");
                    }
                });
    }

    /** The banners as a pager that snaps to one banner, with a dot per banner (the current one on). */
    private void showBanners(List<Banner> banners) {
        // Types and urls are parallel lists, so index i describes banner i for the adapter.
        List<String> types = new ArrayList<>();
        List<String> urls = new ArrayList<>();
        bannerPages.clear();
        for (Banner banner : banners) {
            types.add(banner.getBannerType());
            urls.add(banner.getBannerFileURL());
            // The first banner gets true and the rest false. For example, three banners give
            // [true, false, false].
            bannerPages.add(bannerPages.isEmpty());
        }
        RecyclerView pager = findViewById(R.id.main_banner);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        pager.setAdapter(new BannerAdapter(this, types, urls).setOnItemClickListener((view, position) -> {
            // A tap opens the banner's event url in the web screen; an empty url does nothing.
            String url = banners.get(position).getBannerEventURL();
            if (!TextUtils.isEmpty(url)) {
                startActivity(new Intent(this, SmithWebActivity.class).putExtra("web_url", url));
            }
        }));
        // `PagerSnapHelper` throws if the view already has a fling listener, so a repeated call
        // does not attach a second helper.
        if (pager.getOnFlingListener() == null) {
            new PagerSnapHelper().attachToRecyclerView(pager);
        }
        RecyclerView indicator = findViewById(R.id.main_banner_indicator);
        indicator.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        PageIndicatorAdapter2 indicatorAdapter = new PageIndicatorAdapter2(this, bannerPages);
        indicator.setAdapter(indicatorAdapter);
        // Removes the previous indicator listener, so a repeated call does not stack listeners on
        // the pager.
        pager.clearOnScrollListeners();
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // This is -1 while no banner is fully visible, which the check below skips.
                int current = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && current >= 0) {
                    for (int i = 0; i < bannerPages.size(); i++) {
                        // Only the fully visible page is marked. For example, settling on page 2
                        // of three gives [false, false, true].
                        bannerPages.set(i, i == current);
                    }
                    indicatorAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /** The home events: a tap opens the post, the bookmark button keeps it in the user's EV Today bookmarks. */
    private void showEvents(List<Article> events) {
        RecyclerView list = findViewById(R.id.main_events);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The adapter reports taps, bookmark changes and sign-in needs back through this listener.
        list.setAdapter(new EventAdapter(this, events).setEventActionListener(new EventAdapter.OnEventActionListener() {
            @Override
            public void onLoginRequired() {
                requestLogin();
            }

            @Override
            public void onBookmarkChanged(Article event, boolean wasBookmark, List<Article> eventList) {
                Map<String, String> params = new HashMap<>();
                params.put("APIKey", AppPreferences.getApiKey());
                params.put("userEmail", WidgetUtils.currentUserEmail());
                params.put("postID", event.getId());
                // The adapter passes the state before the change, so `wasBookmark` true removes
                // the bookmark and false adds it; the tag has the post id appended.
                VelraNorController.getInstance().sendJsonRequestIgnoringResponse(SmithMainActivity.this, wasBookmark
                                ? "https://service.evhub.example/V2/DeleteFavoriteEVToday.php" : "https://service.evhub.example/V2/AddFavoriteEVToday.php",
                        params, (wasBookmark ? VelraNorEndpoint.CHARGE_SMITH_DELETE_EV_TODAY_BOOKMARK_URL
                                : VelraNorEndpoint.CHARGE_SMITH_ADD_EV_TODAY_BOOKMARK_URL).getUrl() + event.getId());
            }

            @Override
            public void onEventSelected(Article event) {
                // A post with an empty url opens nothing.
                if (!TextUtils.isEmpty(event.getPostUrl())) {
                    startActivity(new Intent(SmithMainActivity.this, SmithNewsUrlActivity.class).putExtra("web_url", event.getPostUrl()));
                }
            }
        }));
    }

    public void onMainMapTabClick(View view) {
        // The map tab brings back the home feed part.
        showHomePart(R.id.main_home_feed);
    }

    /** The car tab: the map with the user's linked car (the first stored V2X car) and its range. */
    public void onMainCarTabClick(View view) {
        showHomePart(R.id.main_car);
        // The fragment is created once; later visits reuse it and only refresh the car.
        if (carMapFragment == null) {
            carMapFragment = new CarMapFragment();
            // `commitNow` attaches the fragment at once, so the posted `showStoredCar` finds it.
            getFragmentManager().beginTransaction().replace(R.id.main_car_map, carMapFragment).commitNow();
        }
        // The map is handed to the fragment on the main thread once its view exists: the car goes on it after that.
        new Handler().post(this::showStoredCar);
    }

    private void showStoredCar() {
        TextView rangeText = findViewById(R.id.main_car_range);
        // The car ids are stored under a key that carries the user id, so each user sees their own
        // cars.
        String[] carIds = AppPreferences.getStringArray(this, WidgetUtils.appendUserId("key_prefs_car_id"));
        // A car counts as linked only when the user's `key_prefs_ct` value is non-empty.
        boolean linked = !TextUtils.isEmpty(AppPreferences.getString(this, WidgetUtils.appendUserId("key_prefs_ct")));
        // Only the first stored id is read; an unlinked user or an empty id list yields no car.
        Vehicle car = linked && carIds.length > 0 ? AppPreferences.getVehicle(this, WidgetUtils.joinWithHash("key_prefs_smith", carIds[0])) : null;
        // With no car, or a car without coordinates, the map is cleared and a "none" text is
        // shown.
        if (car == null || TextUtils.isEmpty(car.getLatitude()) || TextUtils.isEmpty(car.getLongitude())) {
            rangeText.setText(R.string.main_car_none);
            carMapFragment.clearCarMap();
            return;
        }
        // Coordinates are stored as strings and parsed here for the marker.
        carMapFragment.updateCarMarker(new LatLng(Double.parseDouble(car.getLatitude()), Double.parseDouble(car.getLongitude())));
        // The range shows when the V2X settings' map toggle for it is on.
        rangeText.setText(WidgetUtils.isPowerRangeEnabled(this)
                ? getString(R.string.main_car_range, car.getDisplayName(), car.getBatteryRangeAfterConvert()) : car.getDisplayName());
    }

    /** Step 1 of reporting a new station: its name, floor and photos. */
    public void onReportStationClick(View view) {
        // Starting a report clears everything left from a previous one.
        showHomePart(R.id.main_report);
        newStationName = "";
        newStationFloor = null;
        newStationOtherFloor = null;
        newStationFeedback = "";
        newStationPositions.clear();
        newStationConnectors.clear();
        // Three empty slots; `sendNewStation` skips any slot that is still empty.
        newStationImages = new String[]{"", "", ""};
        // Cleared so that the next button builds step 2 again.
        pocListView = null;
        findStationView = new FindStationView(this);
        findStationView.setCallback(new FindStationView.FindStationCallback() {
            @Override
            public void onFloorSelected(String floor) {
                // A second tap on the chosen floor clears it, as the chips show.
                newStationFloor = floor.equals(newStationFloor) ? null : floor;
            }

            @Override
            public void onNameChanged(String name) {
                // The latest typed name is kept and sent as `LOCName`.
                newStationName = name;
            }

            @Override
            public void onPictureSelected(int position) {
                // Gallery or camera, as the comment page offers them.
                new AlertDialog.Builder(SmithMainActivity.this, R.style.SystemDialog)
                        .setCustomTitle(getLayoutInflater().inflate(R.layout.dialog_select_image_picker, null))
                        .setPositiveButton(R.string.image_picker_gallery, (d, which) -> pickStationPhoto(0, position))
                        .setNegativeButton(R.string.image_picker_camera, (d, which) -> pickStationPhoto(1, position)).show();
            }

            @Override
            public void onOtherFloorChanged(String floor) {
                // A non-empty other floor is sent instead of the chosen chip.
                newStationOtherFloor = floor;
            }
        });
        showReportStep(findStationView, R.string.btn_next);
    }

    /**
     * The cropped photo shows in its slot and is uploaded to Storage; its URL goes with the station. The three slots are
     * the three URLs that FindNewLOC takes, so the view's add button stays hidden.
     */
    private void pickStationPhoto(int pickerType, int position) {
        // The view and slot array are captured now, so an upload that finishes after a new report
        // has started writes into the old report's array, not the new one.
        FindStationView view = findStationView;
        String[] images = newStationImages;
        new PhotoPicker(this, pickerType).setOnImagePickedListener(uri -> {
            try {
                // Loads the picked image, which is then shown in its slot and compressed for
                // upload.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                view.setPictureBitmap(position, bitmap);
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                // JPEG at quality 80, the format the upload's content type declares.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
                // The object name combines the current time in milliseconds with the slot number.
                StorageReference ref = FirebaseStorage.getInstance().getReference("NewLOC_Images/" + System.currentTimeMillis() + "_" + position + ".jpg");
                // Sending waits until every upload and its URL are done.
                View next = findViewById(R.id.main_report_next);
                // Each upload disables Next until the count falls back to zero. For example, with
                // two uploads the first to finish leaves 1 and Next stays off; the second brings
                // it to 0 and turns Next on.
                pendingUploads++;
                next.setEnabled(false);
                ref.putBytes(jpeg.toByteArray(), new StorageMetadata.Builder().setContentType("image/jpeg").build())
                        .addOnFailureListener(e -> next.setEnabled(--pendingUploads == 0))
                        .addOnSuccessListener(snapshot -> ref.getDownloadUrl().addOnCompleteListener(task -> {
                            // A finished URL lookup counts the upload as done whether or not it
                            // succeeded.
                            next.setEnabled(--pendingUploads == 0);
                            // A failed lookup leaves the slot empty, so that photo is not sent.
                            images[position] = task.isSuccessful() ? task.getResult().toString() : "";
                        }));
            } catch (IOException e) {
                verbose(TAG, "[pickStationPhoto] " + e);
            }
        }).setFileName(getString(R.string.app_name)).setOnCancelListener(() -> { }).start();
    }

    /** Step 1 goes on to its charge points (step 2); step 2 sends the station. */
    public void onReportNextClick(View view) {
        // The first press builds step 2; any later press sends the report.
        if (pocListView == null) {
            pocListView = new PocListView(this);
            pocListView.setCallback(new PocListView.PocCallback() {
                @Override
                public void onPocRemoveClicked() {
                    // Drops the entries stored under the number `getPocItemCount` returns, and
                    // never those of point 1.
                    int last = pocListView.getPocItemCount();
                    if (last > 1) {
                        newStationPositions.remove(last);
                        newStationConnectors.remove(last);
                    }
                }

                @Override
                public void onPocPositionChanged(int position, String name) {
                    // Positions are stored by point number, and a new value replaces the old one.
                    newStationPositions.put(position, name);
                }

                @Override
                public void onPocConnectorsChanged(int position, String connector) {
                    newStationConnectors.put(position, connector);
                }

                @Override
                public void onFeedbackChanged(String feedback) {
                    newStationFeedback = feedback;
                }
            });
            // The button is relabelled as send for step 2.
            showReportStep(pocListView, R.string.main_report_send);
        } else {
            sendNewStation();
        }
    }

    /**
     * The container always holds just the current step, and the button text follows it.
     */
    private void showReportStep(View step, int buttonText) {
        ViewGroup container = findViewById(R.id.main_report_step);
        container.removeAllViews();
        container.addView(step);
        ((TextView) findViewById(R.id.main_report_next)).setText(buttonText);
    }

    private void sendNewStation() {
        // Point numbers from 1 to this count are sent, whether or not anything was entered for
        // them.
        int count = pocListView.getPocItemCount();
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("userEmail", WidgetUtils.currentUserEmail());
        params.put("countryCode", countryCode);
        params.put("LOCName", newStationName);
        // The other floor wins when non-empty; otherwise the chosen chip is sent, or an empty
        // string when no chip is chosen.
        params.put("floor", TextUtils.isEmpty(newStationOtherFloor) ? (newStationFloor == null ? "" : newStationFloor) : newStationOtherFloor);
        // The report is placed at the user's position, not at the map's centre.
        params.put("latitude", String.valueOf(userLocation.latitude));
        params.put("longitude", String.valueOf(userLocation.longitude));
        params.put("POCNum", String.valueOf(count));
        // For example, a count of 2 with only position 1 entered as "B1" sends `POCPosition1` as
        // B1 and `POCPosition2` as an empty string.
        for (int i = 1; i <= count; i++) {
            params.put("POCPosition" + i, newStationPositions.containsKey(i) ? newStationPositions.get(i) : "");
            params.put("POCConnector" + i, newStationConnectors.containsKey(i) ? newStationConnectors.get(i) : "");
        }
        params.put("feedback", newStationFeedback);
        // Slots map to `imageURL1` through `imageURL3`; with only slots 0 and 2 filled,
        // `imageURL2` is left out.
        for (int i = 0; i < newStationImages.length; i++) {
            if (!newStationImages[i].isEmpty()) {
                params.put("imageURL" + (i + 1), newStationImages[i]);
            }
        }
        VelraNorController.getInstance().sendJsonRequest(this, "https://service.plugfinder.example/V2/FindNewLOC.php",
                params, VelraNorEndpoint.CHARGE_SMITH_FIND_NEW_LOC_API_URL.getUrl(), new JsonResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only the status `OK` counts as sent; any other status shows the failure
                        // notice.
                        boolean sent = "OK".equals(JsonUtils.getStatusFromJson(response));
                        WidgetUtils.showNoticeDialog(SmithMainActivity.this, getString(sent ? R.string.main_report_sent : R.string.main_report_failed));
                        if (sent) {
                            // Returns to the feed only on success; on failure the report stays
                            // open so it can be sent again.
                            showHomePart(R.id.main_home_feed);
                        }
                    }

                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        WidgetUtils.showNoticeDialog(SmithMainActivity.this, getString(R.string.main_report_failed));
                    }
                });
    }

    /** Shows one part of the home block (the feed, the car map or the report steps) and hides the others. */
    private void showHomePart(int part) {
        // Exactly one of the three parts stays visible.
        for (int id : new int[]{R.id.main_home_feed, R.id.main_car, R.id.main_report}) {
            findViewById(id).setVisibility(id == part ? View.VISIBLE : View.GONE);
        }
    }
}
