/*
 * Shows the full detail card for one charging location picked from a search list. The card is
 * filled first from the station passed in the launching intent, then from a batch of server
 * requests that onResume sends on every resume. Each request has its own inner callback class that
 * writes into the views and into shared fields such as pocList, plusPocList, plusDetailList,
 * commentList, plusInfo and locName, which later clicks read back. When the location detail marks
 * the location as PLUS, a 3-second polling loop refreshes connector status until a later detail
 * says otherwise or the activity is destroyed. Click handlers start favorites, comments, journey
 * reports, likes, navigation and the PLUS flow, and onActivityResult reloads data when the
 * launched screens finish.
 */
package com.velranor.velranor.activity;

import static app.parking.json.Logger.error;
import static app.parking.json.Logger.verbose;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velranor.velranor.R;
import com.velranor.velranor.application.AppPreferences;
import com.velranor.velranor.application.VelraNorController;
import com.velranor.velranor.view.AnimationView;
import com.velranor.velranor.view.AutoTextResizeButton;
import com.velranor.velranor.view.CommentPictureDetailView;
import com.velranor.velranor.view.CommentTypeView;
import com.velranor.velranor.view.LocCommentEditDialog;
import com.velranor.velranor.view.LockNotNearbyDialog;
import com.velranor.velranor.view.RoundedLayout;
import com.velranor.velranor.view.VoteChargeStationDialog;
import com.velranor.velranor.view.WrapContentHeightViewPager;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.adapter.ChargerGroupAdapter;
import app.adapter.ChargerGroupAdapter2;
import app.adapter.LocCommentAdapter;
import app.adapter.LocationPhotoAdapter;
import app.adapter.PageIndicatorAdapter;
import app.adapter.PhotoPagerAdapter;
import app.velranor.endpoint.VelraNorEndpoint;
import app.velranor.endpoint.JsonResponseListener;
import app.fragment.ChargerMapFragment;
import app.charging.model.ChargePoint2;
import app.charging.model.ChargeStation2;
import app.charging.model.ChargerGroup;
import app.charging.model.ChargingInfo;
import app.charging.model.ChargingStation;
import app.charging.model.CommentItem;
import app.charging.model.PlaceLikes;
import app.parking.json.EventTracker;
import app.parking.json.JsonUtils;
import app.parking.json.WidgetUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Implements four listener interfaces; CommentTypeView, CommentPictureDetailView and
 * VoteChargeStationDialog are created in this class with this activity passed in as their
 * listener, so methods such as onCommentTypeSelected, onLikeClick and onCancel are called from
 * those views rather than from the layout.
 */
public class SearchChargeInfoFullCardActivity extends AppCompatActivity implements LockNotNearbyDialog.LockDialogListener, CommentTypeView.CommentTypeListener, CommentPictureDetailView.CommentPictureListener, VoteChargeStationDialog.VoteDialogListener {
    private static final String TAG = "SearchChargeInfoFullCardActivity";
    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on each value, so
     * a newly launched screen needs its own distinct code here and a matching branch there.
     */
    private static final int REQUEST_CODE_ADD_LOC_COMMENT = 2;
    private static final int REQUEST_CODE_LOGIN = 4;
    private static final int REQUEST_CODE_OPEN_POC_DETAIL = 13;
    private static final int REQUEST_CODE_OPEN_SMITH_PLUS = 14;
    private static final int REQUEST_CODE_EDIT_LOC_COMMENT = 15;

    private AutoTextResizeButton checkPlusButton;
    private AutoTextResizeButton chargeFeedbackButton;
    private AutoTextResizeButton favoriteButton;
    private AutoTextResizeButton naviButton;
    private AutoTextResizeButton startPlusButton;
    /**
     * Station from the "search_info" extra; onCreate takes locId and destination from it, and
     * updateSpeedAndComments shows its speed ranks and recent comments before the detail response
     * arrives.
     */
    private ChargeStation2 searchInfo;
    private ChargerGroupAdapter plusDetailAdapter;
    /**
     * Non-null while the server reports a PLUS session for this user. It is set from the
     * "plus_info" extra, then overwritten by CheckPlusUsingCallback, and read to choose between
     * the start and check buttons, to disable navigation, and for the adapter flag in
     * initPlusDetailAdapter.
     */
    private ChargingInfo plusInfo;
    private CommentPictureDetailView photoDetailView;
    private CommentTypeView feedbackView;
    private Context context;
    private Handler handler;
    private Handler refreshHandler;
    private HashMap<Integer, Marker> markers;
    private ImageView headerFavoriteButton;
    private ImageView plusTagImage;
    private LatLng carLocation;
    private LatLng destination;
    private LinearLayout addressLayout;
    private LinearLayout brandLayout;
    private LinearLayout descriptionLayout;
    private LinearLayout openTimeLayout;
    private LinearLayout phoneLayout;
    private LinearLayout priceLayout;
    private LinearLayout websiteLayout;
    private LinearLayout locButtonLayout;
    private LinearLayout plusButtonLayout;
    private LocCommentAdapter commentAdapter;
    /**
     * List handed back to the caller in finishWithAnimation; the entry at searchItemIndex is
     * edited in place when the favorite state changes.
     */
    private List<ChargeStation2> searchItemList;
    /**
     * Replaced on each comment response; loadUserInfoFromFirebase writes names and pictures into
     * it by position, and initCommentInfoAdapter shows either all of it or its first five items.
     */
    private List<CommentItem> commentList;
    private NestedScrollView scrollView;
    private PageIndicatorAdapter photoIndicatorAdapter;
    private PhotoPagerAdapter photoAdapter;
    /**
     * Kept so the previous page listener can be detached before LocDetail2Callback attaches a new
     * one; without that, every detail reload would stack another listener on the same pager.
     */
    private ViewPager.OnPageChangeListener photoPageListener;
    private RecyclerView connectorList;
    private RecyclerView photoRecycler;
    private RecyclerView plusConnectorList;
    private RecyclerView photoIndicator;
    private RecyclerView commentRecycler;
    private RelativeLayout plusInfoLayout;
    private RelativeLayout pocInfoLayout;
    private RelativeLayout commentInfoLayout;
    private TextView destinationText;
    private TextView durationText;
    private TextView speedText;
    private TextView addressText;
    private TextView bestUnitText;
    private TextView websiteText;
    private TextView descriptionText;
    private TextView nameText;
    private TextView openingText;
    private TextView phoneText;
    private TextView priceText;
    private TextView successRateText;
    private TextView plusSuccessRateText;
    private TextView pocStateText;
    private TextView pocStateHintText;
    private TextView recentComment1Text;
    private TextView recentComment2Text;
    private TextView recentComment3Text;
    private TextView speedRank1Text;
    private TextView speedRank2Text;
    private TextView speedRank3Text;
    private TextView titleText;
    private TextView commentInfoShowMore;
    private TextView timeText;
    private TextView photoTitleText;
    private TextView maxKwText;
    private TextView spaceNumText;
    private TextView dataSourceText;
    private ShimmerFrameLayout shimmerView;
    private WrapContentHeightViewPager photoPager;
    private View cardView;
    private View actionBarView;
    private View journeyBgView;
    private ViewGroup photoDetailLayout;
    private ViewGroup journeyLayout;
    private String deviceToken;
    private String locId;
    /**
     * Position of this station in searchItemList, read from the "search_item" extra with 0 as
     * default; it is used both to update that entry and as the "search_item" result extra.
     */
    private int searchItemIndex;
    /**
     * Only the remove-favorite confirmation sets this; finishWithAnimation adds the "search_item"
     * index to the result only when it is true.
     */
    private boolean favoriteChanged;

    /**
     * Replaced by every FavoriteLocCallback response; updateFavoriteState searches it for this
     * location's id.
     */
    private List<ChargingStation> favoriteList = new ArrayList<>();
    /**
     * PLUS connectors from the detail response. It is set to null for non-PLUS locations,
     * serialized with Gson into the PLUS screen, and given fresh status values by
     * updatePlusPocStatus.
     */
    private List<ChargePoint2> plusPocList = new ArrayList<>();
    /**
     * All connectors of the location from the detail response; submitComment sends its first id,
     * and openAddCommentPage sends the whole list as JSON.
     */
    private List<ChargePoint2> pocList = new ArrayList<>();
    /**
     * Connector groups shown in plusConnectorList; updatePlusPocStatus rewrites each group's
     * connector list in place and pushes the result to plusDetailAdapter.
     */
    private List<ChargerGroup> plusDetailList = new ArrayList<>();
    /**
     * Sent as the country code by addFavorite and deleteFavorite and passed to event tracking,
     * while the other requests send countryCode; both start as "TW" and nothing in this class
     * changes either.
     */
    private String region = "TW";
    private String countryCode = "TW";
    private String connectorType = "J1772";
    private String locName = "";
    private String locAddress = "";
    private String stateCode = "0";
    private String language = "zh-TW";
    private String uuid = "";
    private String extraText = "";
    /**
     * Passed unchanged as "plus_limited_time" to every launch of SmithPlusActivity.
     */
    private String plusLimitedTime = "4";
    /**
     * Value sent by submitComment; onCommentTypeSelected sets it right before each submit, so
     * every request carries the latest choice.
     */
    private String commentType = "0";
    private HashMap<String, String> extraParams = new HashMap<>();
    /**
     * Drives the five-item cut in initCommentInfoAdapter. The comment response and
     * showCommentDetail set it to the list size, and onCommentMoreButtonClick forces it to 0 so
     * the next refresh shows every comment.
     */
    private int commentCount = 0;
    /**
     * Blocks a second launch from openPocDetail while the connector detail screen is open;
     * onActivityResult clears it for REQUEST_CODE_OPEN_POC_DETAIL.
     */
    private boolean navigating = false;
    private boolean canUseJourney = true;
    /**
     * Polling body for PLUS connector status. It runs on refreshHandler, requests status while the
     * PLUS tag is visible, and then schedules itself again 3000 ms later. The loop only ends when
     * stopRefreshTimer removes the pending post and nulls refreshHandler.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Only LocDetail2Callback makes the PLUS tag visible, and only for PLUS locations, so
            // its visibility serves as the "this location is PLUS" test here.
            if (plusTagImage.getVisibility() == View.VISIBLE) {
                requestAllPocStatus();
            }

            // The null check matches stopRefreshTimer, which clears the handler; a run that still
            // happens after that does not reschedule itself.
            if (refreshHandler != null)
                refreshHandler.postDelayed(this, 3000);
        }
    };

    /**
     * Returns to the caller with RESULT_OK and the possibly edited search list, then plays a
     * fade-in and slide-down exit; onBackPressed and the hide-card click both end here.
     */
    private void finishWithAnimation() {
        verbose(TAG, "[finishWithAnimation] :" + plusInfo);
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        // searchItemList is cast to Serializable, so the list object it arrived as must stay
        // serializable; a null list is put as null.
        bundle.putSerializable("search_item_list", (Serializable) searchItemList);
        if (favoriteChanged)
            bundle.putInt("search_item", searchItemIndex);
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.slide_out_down_fade_out);
    }

    /**
     * Asks for the live status of every connector at this location; GetAllPocStatusCallback passes
     * the result to updatePlusPocStatus.
     */
    private void requestAllPocStatus() {
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("countryCode", countryCode);
        params.put("LOCID", locId);
        // The last argument is the endpoint URL with the current time in milliseconds appended, so
        // its value differs on every polling call.
        VelraNorController.getInstance().sendJsonRequest(this, "https://service.plugfinder.example/V2/GetAllPOCStatus.php", params,
                VelraNorEndpoint.CHARGE_SMITH_GET_ALL_POC_STATUS_URL.getUrl() +
                        System.currentTimeMillis(), new GetAllPocStatusCallback());
    }

    /**
     * Requests driving distance and duration from the car position to the station, in metric units
     * and the device language. ChargePoiDistanceCallback fills the distance and duration labels
     * and enables the buttons from the answer.
     */
    private void requestChargePoiDistance() {
        if (destination == null) {
            verbose(TAG, "[getChargePOIDistance] Destination is null");
            return;
        }
        // Both points are sent as "latitude,longitude" strings; for example, 25.068626 and
        // 121.521818 become "25.068626,121.521818". carLocation is set on every path through
        // onCreate, so it is non-null here.
        String origin = carLocation.latitude +
                "," +
                carLocation.longitude;
        String destinationString = destination.latitude +
                "," +
                destination.longitude;

        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("units", "metric");
        params.put("mode", "driving");
        params.put("origins", origin);
        params.put("destinations", destinationString);
        params.put("language", language);

        VelraNorController.getInstance().sendJsonRequest(this,
                "https://service.plugfinder.example/V2/GetDistanceMatrix.php", params,
                VelraNorEndpoint.CHARGE_SMITH_GET_CHARGE_POI_DISTANCE_API_URL.getUrl(), new ChargePoiDistanceCallback());
    }

    /**
     * Skips the request when there is no user email, so signed-out users keep both favorite
     * buttons unselected.
     */
    private void requestFavoriteLoc() {
        String userEmail = WidgetUtils.currentUserEmail();
        if (TextUtils.isEmpty(userEmail)) {
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("user_email", userEmail);

        VelraNorController.getInstance().sendJsonRequest(this,
                "https://service.plugfinder.example/V2/GetFavoriteLOCByEmail.php", params,
                VelraNorEndpoint.CHARGE_SMITH_GET_FAVORITE_LOC_API_URL.getUrl(), new FavoriteLocCallback());
    }

    /**
     * Loads the latest comment photos for the horizontal photo strip; it is sent again after a
     * comment is added or deleted.
     */
    private void requestLastCommentImage() {
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("LOCID", locId);
        params.put("countryCode", countryCode);
        VelraNorController.getInstance().sendJsonRequest(this,
                "https://service.plugfinder.example/V2/GetLastCommentImage.php", params,
                VelraNorEndpoint.CHARGE_SMITH_GET_LAST_LOC_COMMENT_IMAGE_URL.getUrl(), new LastCommentPictureCallback());
    }

    /**
     * Loads the comments for this location; LocCommentCallback turns them into the success rates,
     * the comment title and the per-comment user lookups.
     */
    private void requestLocComments() {
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("id", locId);
        params.put("country_code", countryCode);
        VelraNorController.getInstance().sendJsonRequest(this,
                "https://service.plugfinder.example/V2/GetLOCComment.php", params,
                VelraNorEndpoint.CHARGE_SMITH_GET_LOC_COMMENT_API_URL.getUrl(), new LocCommentCallback());
    }

    /**
     * Loads one comment image for the photo overlay; LocCommentPictureCallback binds the answer
     * into photoDetailView when that view exists.
     */
    private void requestCommentImage(String imageId) {
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("userEmail", WidgetUtils.currentUserEmail());
        params.put("imageID", imageId);
        params.put("countryCode", countryCode);
        VelraNorController.getInstance().sendJsonRequest(this,
                "https://service.plugfinder.example/V2/ViewLOCCommentImage.php", params,
                VelraNorEndpoint.CHARGE_SMITH_VIEW_LOC_COMMENT_IMAGE_URL.getUrl(), new LocCommentPictureCallback());
    }

    /**
     * Loads the full location detail. LocDetail2Callback sets up most of the card, the PLUS state
     * and the polling timer. The request is sent again after comment changes and when a connector
     * detail screen returns with "tpe_loc".
     */
    private void requestLocDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("LOCID", locId);
        params.put("country_code", countryCode);
        params.put("userEmail", WidgetUtils.currentUserEmail());

        VelraNorController.getInstance().sendJsonRequest(this,
                "https://service.plugfinder.example/V2/GetLOCDetail2.php", params,
                VelraNorEndpoint.CHARGE_SMITH_GET_LOC_DETAIL_2_URL.getUrl(), new LocDetail2Callback());
    }

    /**
     * Looks up the commenter's name and profile picture once in the Firebase "users" node and
     * writes them into commentList at position pos. Every lookup that gets an answer, successful
     * or cancelled, ends by refreshing the comment adapter, so n comments cause up to n refreshes
     * as the answers come in.
     */
    private void loadUserInfoFromFirebase(int pos, String userUid) {
        if (userUid == null) {
            verbose(TAG, "[getUserInfoFromFirebaseDb] userUid is null");
            return;
        }

        // A single-value listener fires once and then detaches, so later edits to the user node do
        // not update the card.
        FirebaseDatabase.getInstance().getReference("users").child(userUid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // On a cancelled read the list is still shown, just without this user's name and
                // picture.
                initCommentInfoAdapter(true);
                verbose(TAG, "[getUserInfoFromFirebaseDb] databaseError:" + databaseError);
            }

            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // commentList may have been replaced by a newer response since the lookup started,
                // so pos can be out of range; the IndexOutOfBoundsException is caught and logged,
                // and the name is dropped.
                if (dataSnapshot.hasChild("name")) {
                    String childName = String.valueOf(dataSnapshot.child("name").getValue());

                    try {
                        if (commentList != null && !commentList.isEmpty())
                            commentList.get(pos).setUserName(childName);

                    } catch (IndexOutOfBoundsException e) {
                        verbose(TAG, "[getUserInfoFromFirebaseDb] IndexOutOfBoundsException: " + e.toString());
                    }
                }

                if (dataSnapshot.hasChild("profileImageUrl")) {
                    String childProfileImageUrl = String.valueOf(dataSnapshot.child("profileImageUrl").getValue());
                    verbose(TAG, "[getUserInfoFromFirebaseDb] profileImageUrl:" + childProfileImageUrl);

                    try {
                        if (commentList != null && !commentList.isEmpty())
                            commentList.get(pos).setUserPicture(childProfileImageUrl);
                    } catch (IndexOutOfBoundsException e) {
                        verbose(TAG, "[getUserInfoFromFirebaseDb] IndexOutOfBoundsException: " + e.toString());
                    }
                }

                // Runs after both fields are written, so one refresh covers the name and the
                // picture.
                initCommentInfoAdapter(true);
            }
        });
    }

    /**
     * Shows or hides the comment list. With isShow true, the first call creates the adapter and
     * sets up the recycler, and later calls only swap the data; more than five comments shows the
     * first five plus the show-more label. For example, commentCount 8 gives a five-item list with
     * show-more visible; after onCommentMoreButtonClick sets commentCount to 0, the same list is
     * shown in full.
     */
    private void initCommentInfoAdapter(boolean isShow) {
        verbose(TAG, "[initCommentInfoAdapter] isShow:" + isShow);
        if (isShow) {
            // The divider, layout manager and adapter are attached only once; adding the
            // decoration on every call would stack dividers.
            if (commentAdapter == null) {
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.custom_divider_light_grey);
                if (drawable != null)
                    dividerItemDecoration.setDrawable(drawable);
                commentRecycler.addItemDecoration(dividerItemDecoration);

                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                layoutManager.setOrientation(RecyclerView.VERTICAL);
                commentRecycler.setLayoutManager(layoutManager);
                commentRecycler.setHasFixedSize(true);
                commentRecycler.setNestedScrollingEnabled(false);
                // commentCount, not commentList.size(), decides the branch, which is how
                // onCommentMoreButtonClick can force the full list by setting it to 0.
                if (commentCount <= 5) {
                    commentAdapter = new LocCommentAdapter(this, commentList);
                    commentRecycler.setAdapter(commentAdapter);
                    setShowMoreVisible(false);
                } else {
                    try {
                        // Copies at most the first five comments; Math.min keeps the loop in range
                        // when the list is shorter than commentCount says.
                        List<CommentItem> partList = new ArrayList<>();
                        if (commentList != null && !commentList.isEmpty())
                            for (int i = 0; i < Math.min(5, commentList.size()); i++) {
                                partList.add(commentList.get(i));
                            }

                        commentAdapter = new LocCommentAdapter(this, partList);
                        commentRecycler.setAdapter(commentAdapter);
                        setShowMoreVisible(true);
                    } catch (Exception e) {
                        verbose(TAG, "[initCommentInfoAdapter] Exception:" + e.toString());
                        commentRecycler.setAdapter(null);
                        setShowMoreVisible(false);
                        commentInfoLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                // A null list only clears the existing adapter; the comment section is still made
                // visible below.
                if (commentList == null) {
                    commentAdapter.clearAndRefresh();
                } else if (commentCount <= 5) {
                    commentAdapter.setComments(commentList);
                    setShowMoreVisible(false);
                } else {
                    try {
                        List<CommentItem> partList = new ArrayList<>();
                        if (commentList != null && !commentList.isEmpty())
                            for (int i = 0; i < Math.min(5, commentList.size()); i++) {
                                partList.add(commentList.get(i));
                            }

                        commentAdapter.setComments(partList);
                        setShowMoreVisible(true);
                    } catch (Exception e) {
                        verbose(TAG, "[initCommentInfoAdapter] Exception:" + e.toString());
                        commentAdapter.clearAndRefresh();
                        setShowMoreVisible(false);
                        commentInfoLayout.setVisibility(View.GONE);
                    }
                }
            }
            commentInfoLayout.setVisibility(View.VISIBLE);
        } else {
            // commentAdapter may not exist yet when the first comment response is empty, so it is
            // cleared only when present.
            if (commentAdapter != null)
                commentAdapter.clearAndRefresh();
            setShowMoreVisible(false);
            commentInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh adapter for the ordinary connector groups on every detail response; null
     * input leaves the previous list in place.
     */
    private void initPocDetailAdapter(List<ChargerGroup> poc) {
        if (poc == null)
            return;

        connectorList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        ChargerGroupAdapter2 connectorAdapter = new ChargerGroupAdapter2(this, poc, countryCode);
        connectorList.setAdapter(connectorAdapter);
    }

    /**
     * Creates a new PLUS group adapter and keeps it in plusDetailAdapter so the status polling can
     * push updates into it.
     */
    private void initPlusDetailAdapter(List<ChargerGroup> plus) {
        if (plus == null)
            return;

        plusConnectorList.setVisibility(View.VISIBLE);

        plusConnectorList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The last flag is true when the user has a PLUS session or an unpaid bill. It is
        // evaluated once, when the adapter is created, so later changes to plusInfo reach the list
        // only with the next detail response.
        plusDetailAdapter = new ChargerGroupAdapter(this, plus, countryCode, plusInfo != null || WidgetUtils.hasUnpaidBill(this));
        plusConnectorList.setAdapter(plusDetailAdapter);
    }

    /**
     * Binds all views and sets up the loading shimmer, the map fragment, the status bar padding,
     * the photo pager height and the title fade on scroll. onCreate calls it after setContentView,
     * so every findViewById lookup resolves in the loaded layout.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {

        context = this;
        handler = new Handler();
        Locale locale = Locale.getDefault();
        // Builds a language tag from the device locale; for example, "en" and "US" give "en-US".
        // The tag is sent with the distance request.
        language = locale.getLanguage() + "-" + locale.getCountry();

        markers = new HashMap<>();

        //// 讀取 loading 動畫
        shimmerView = findViewById(R.id.shimmer_view_container);
        setLoadingVisible(true);
        scrollView = findViewById(R.id.search_by_group_scroll_view);
        // INVISIBLE keeps the content in the layout while the shimmer covers the loading time.
        scrollView.setVisibility(View.INVISIBLE);

        initChargerMap();

        cardView = findViewById(R.id.charge_info_big_card);

        // The shimmer is hidden after a fixed 1000 ms, not when a response arrives, so the content
        // can appear before its data is filled.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.setVisibility(View.VISIBLE);
                setLoadingVisible(false);
            }
        }, 1000);

        speedRank1Text = findViewById(R.id.card_charger_speed_rank_1);
        speedRank2Text = findViewById(R.id.card_charger_speed_rank_2);
        speedRank3Text = findViewById(R.id.card_charger_speed_rank_3);
        bestUnitText = findViewById(R.id.card_charger_best_unit);
        nameText = findViewById(R.id.card_charger_name);
        titleText = findViewById(R.id.charge_info_name);
        titleText.setAlpha(0f);
        destinationText = findViewById(R.id.card_charger_destination);
        durationText = findViewById(R.id.card_charger_duration);
        speedText = findViewById(R.id.card_charger_speed);
        timeText = findViewById(R.id.card_charger_time);
        openingText = findViewById(R.id.card_charger_opening);
        priceText = findViewById(R.id.charge_info_detail_price);
        successRateText = findViewById(R.id.success_rate_text);
        plusSuccessRateText = findViewById(R.id.plus_info_success_rate_text);
        addressText = findViewById(R.id.charge_info_detail_address);
        phoneText = findViewById(R.id.charge_info_detail_phone);
        websiteText = findViewById(R.id.charge_info_detail_web_site);
        descriptionText = findViewById(R.id.charge_info_detail_description);
        dataSourceText = findViewById(R.id.main_loc_detail_parking_info_data_source);
        spaceNumText = findViewById(R.id.main_loc_detail_space_num);
        maxKwText = findViewById(R.id.main_loc_detail_max_kw);
        pocStateText = findViewById(R.id.loc_detail_poc_state);
        pocStateHintText = findViewById(R.id.loc_detail_poc_state_hint);
        recentComment1Text = findViewById(R.id.charge_info_recent_comment_1);
        recentComment2Text = findViewById(R.id.charge_info_recent_comment_2);
        recentComment3Text = findViewById(R.id.charge_info_recent_comment_3);
        addressLayout = findViewById(R.id.charge_info_detail_address_layout);
        phoneLayout = findViewById(R.id.charge_info_detail_phone_layout);
        priceLayout = findViewById(R.id.charge_info_detail_price_layout);
        openTimeLayout = findViewById(R.id.charge_info_detail_open_time_layout);
        descriptionLayout = findViewById(R.id.charge_info_detail_description_layout);
        brandLayout = findViewById(R.id.charge_info_detail_charge_brand_layout);
        websiteLayout = findViewById(R.id.charge_info_detail_web_site_layout);
        commentInfoLayout = findViewById(R.id.comment_info_layout);

        naviButton = findViewById(R.id.btn_navi);
        favoriteButton = findViewById(R.id.btn_favorite);
        headerFavoriteButton = findViewById(R.id.btn_favorite_big_card);
        chargeFeedbackButton = findViewById(R.id.btn_charge_feedback);
        plusTagImage = findViewById(R.id.card_charger_plus_tag);

        plusConnectorList = findViewById(R.id.list_plus_info_connector);
        connectorList = findViewById(R.id.list_charger_info_connector);

        plusInfoLayout = findViewById(R.id.plus_info_layout);
        pocInfoLayout = findViewById(R.id.poc_info_layout);

        locButtonLayout = findViewById(R.id.charge_info_button_type_loc);
        plusButtonLayout = findViewById(R.id.charge_info_button_type_plus);
        startPlusButton = findViewById(R.id.btn_start_to_use_plus);
        checkPlusButton = findViewById(R.id.btn_check_plus_state);

        journeyBgView = findViewById(R.id.journey_loc_view_bg);
        journeyLayout = findViewById(R.id.journey_loc_layout);
        photoDetailLayout = findViewById(R.id.loc_comment_picture_detail);
        commentRecycler = findViewById(R.id.list_comment_info);
        commentInfoShowMore = findViewById(R.id.comment_info_show_more);
        photoRecycler = findViewById(R.id.list_comment_last_photo);
        photoTitleText = findViewById(R.id.comment_last_photo_title);

        //// title bar
        actionBarView = findViewById(R.id.search_loc_by_group_action_bar);
        // Only a positive status bar height gets the extra padding dimension added. For example, a
        // 63 px status bar plus a 10 px padding dimension gives a top padding of 73 px.
        int top = WidgetUtils.statusBarHeight(this);
        if (top > 0) {
            top += getResources().getDimensionPixelSize(R.dimen.action_bar_padding_top);
            actionBarView.setPadding(0, top, 0, 0);
        }

        photoIndicator = findViewById(R.id.loc_detail_photo_pager_indicator);
        photoPager = findViewById(R.id.loc_detail_photo_pager);
        // Sets the pager's initial height from the anchor_point dimension before any photo is
        // loaded.
        photoPager.setCurrentPageHeight(getResources().getDimensionPixelSize(R.dimen.anchor_point));

        scrollView.setOnScrollChangeListener(new androidx.core.widget.NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(androidx.core.widget.NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                verbose(TAG, "[onScrollChange] scrollY:" + scrollY);
                // Scroll distance in pixels past which the title starts to fade in.
                int y = 700;
                if (scrollY > y) {
                    // Fade the title in while the list keeps moving further down
                    if (scrollY > oldScrollY) {
                        // Each downward scroll event past 700 px adds 0.1 alpha, capped at 1, so
                        // about ten such events make the title fully opaque; scrolling up while
                        // still past the threshold leaves the alpha unchanged.
                        titleText.setAlpha(Math.min(titleText.getAlpha() + 0.1f, 1f));
                    }
                } else {
                    // At or above 700 px from the top, the title is hidden again at once.
                    titleText.setAlpha(0f);
                }
            }
        });
    }

    /**
     * Starts the in-app review flow only when the review-info request succeeded; both outcomes are
     * just logged, and the flow's result is not used.
     */
    private void launchReviewFlow(ReviewManager manager, Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
            Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
            flow.addOnCompleteListener(task2 -> verbose(TAG, "Google Review API Complete:" + task2.isSuccessful()));
        } else {
            verbose(TAG, "Google Review API failed:");
        }
    }

    /**
     * Opens or closes the comment photo overlay. Opening builds a new CommentPictureDetailView,
     * binds the comment, slides it up and requests the full image. Closing removes every child
     * from the overlay.
     */
    private void showPhotoDetail(boolean isShow, CommentItem commentItem) {
        if (isShow) {
            photoDetailLayout.setVisibility(View.VISIBLE);

            photoDetailView = new CommentPictureDetailView(this);
            photoDetailView.setCallback(this);
            photoDetailView.setUI(commentItem);

            // A new view is added on every open, which is why the close path removes all views
            // from the layout.
            photoDetailLayout.addView(photoDetailView);

            photoDetailLayout.setVisibility(View.VISIBLE);

            Animation animationRight = AnimationUtils.loadAnimation(context, R.anim.slide_in_up);
            photoDetailLayout.startAnimation(animationRight);

            // The comment's image id decides which picture LocCommentPictureCallback later binds
            // into photoDetailView.
            requestCommentImage(commentItem.getImageID());
        } else {
            photoDetailLayout.removeAllViews();
            photoDetailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The three logging helpers pass the signed-in email, region and deviceToken to EventTracker;
     * the param variants carry one or three extra values, with null in unused slots.
     */
    private void logEvent(String eventKey) {
        EventTracker.track(this, eventKey, WidgetUtils.currentUserEmail(), region, deviceToken);
    }

    private void logEventWithParam(String eventKey, String testParam) {
        EventTracker.trackWithValues(this, eventKey, testParam, null, null, WidgetUtils.currentUserEmail(), region, deviceToken);
    }

    private void logEventWithParams(String eventKey, String param1, String param2, String param3) {
        EventTracker.trackWithValues(this, eventKey, param1, param2, param3, WidgetUtils.currentUserEmail(), region, deviceToken);
    }

    /**
     * Fills the speed ranks and recent comments from the intent's searchInfo so the card shows
     * something before the detail response; updateRecentComments later overwrites the comment rows
     * with server data.
     */
    private void updateSpeedAndComments() {
        if (searchInfo == null)
            return;

        int speedRank1 = searchInfo.getSpeedRank1();
        // Unlike ranks two and three, the first rank row is never hidden; with a value of 0 or
        // less it keeps whatever text the layout holds.
        if (speedRank1 > 0)
            speedRank1Text.setText(WidgetUtils.plugTypeName(speedRank1));

        int speedRank2 = searchInfo.getSpeedRank2();
        if (speedRank2 > 0) {
            speedRank2Text.setVisibility(View.VISIBLE);
            speedRank2Text.setText(WidgetUtils.plugTypeName(speedRank2));
        } else {
            speedRank2Text.setVisibility(View.GONE);
        }

        int speedRank3 = searchInfo.getSpeedRank3();
        if (speedRank3 > 0) {
            speedRank3Text.setVisibility(View.VISIBLE);
            speedRank3Text.setText(WidgetUtils.plugTypeName(speedRank3));
        } else {
            speedRank3Text.setVisibility(View.GONE);
        }

        String recentComment1Type = searchInfo.getComment1Type();
        String recentComment1Time = searchInfo.getComment1Time();
        String recentComment2Type = searchInfo.getComment2Type();
        String recentComment2Time = searchInfo.getComment2Time();
        String recentComment3Type = searchInfo.getComment3Type();
        String recentComment3Time = searchInfo.getComment3Time();

        // An empty result from formatCommentTime means no comment or an unparseable time; that row
        // then gets the unknown icon and no text.
        String comment1 = formatCommentTime(recentComment1Time);
        String comment2 = formatCommentTime(recentComment2Time);
        String comment3 = formatCommentTime(recentComment3Time);

        //// 第一筆留言
        if (TextUtils.isEmpty(comment1)) {
            recentComment1Text.setText("");
            recentComment1Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.obj_card_unknow, 0, 0, 0);
        } else {
            // Type "0" gets the success icon; every other type, including null, gets the fail
            // icon.
            if ("0".equals(recentComment1Type))
                recentComment1Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.obj_card_success, 0, 0, 0);
            else
                recentComment1Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.obj_card_fail, 0, 0, 0);
            recentComment1Text.setText(comment1);
        }

        //// 第二筆留言
        if (TextUtils.isEmpty(comment2)) {
            recentComment2Text.setText("");
            recentComment2Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.obj_card_unknow, 0, 0, 0);
        } else {
            if ("0".equals(recentComment2Type))
                recentComment2Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.obj_card_success, 0, 0, 0);
            else
                recentComment2Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.obj_card_fail, 0, 0, 0);

            recentComment2Text.setText(comment2);
        }

        //// 第三筆留言
        if (TextUtils.isEmpty(comment3)) {
            recentComment3Text.setText("");
            recentComment3Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.obj_card_unknow, 0, 0, 0);
        } else {
            if ("0".equals(recentComment3Type))
                recentComment3Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.obj_card_success, 0, 0, 0);
            else
                recentComment3Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.obj_card_fail, 0, 0, 0);
            recentComment3Text.setText(comment3);
        }
    }

    /**
     * Puts a new ChargerMapFragment into the rounded map frame under the tag
     * "fragment_charger_map", which updateMapFragment later uses to find it.
     */
    private void initChargerMap() {
        RoundedLayout chargerMapLayout = findViewById(R.id.frame_charger_map_layout);
        chargerMapLayout.setRounded(true);
        chargerMapLayout.setBorderWidth(3);

        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.frame_charger_map, ChargerMapFragment.newInstance(), "fragment_charger_map");
        // commitAllowingStateLoss lets the commit go through even after state was saved, at the
        // cost of losing it if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Resets both favorite buttons, then selects them again only if locId appears in favoriteList;
     * a null or empty list leaves both unselected.
     */
    private void updateFavoriteState(String locId) {
        favoriteButton.setSelected(false);
        headerFavoriteButton.setSelected(false);
        if (favoriteList == null || favoriteList.isEmpty())
            return;

        for (ChargingStation favorite : favoriteList) {
            // String.valueOf turns a null locId into "null", so the comparison does not throw on a
            // missing id.
            if (String.valueOf(locId).equals(favorite.getLocID())) {
                favoriteButton.setSelected(true);
                headerFavoriteButton.setSelected(true);
            }
        }
    }

    /**
     * Computes the success rate over the last 30 days for all comments and for PLUS comments. For
     * example, four comments within 30 days, three of type "0", two of them PLUS with one success,
     * give 75 for the main rate and 50 for the PLUS rate.
     */
    private void updateSuccessRate(List<CommentItem> list) {
        int count = 0;
        int successCount = 0;
        int plusCount = 0;
        int successPlusCount = 0;

        for (CommentItem commentItem : list) {
            try {
                // Dates must match yyyy/MM/dd; an unparseable date throws DateTimeParseException
                // and that comment is skipped without being counted.
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy/MM/dd");
                LocalDate today = LocalDate.now();
                LocalDate date = LocalDate.parse(commentItem.getCommentDate(), formatter);
                // !isBefore keeps the boundary, so a comment dated exactly 30 days ago still
                // counts.
                if (!date.isBefore(today.minusDays(30))) {
                    count++;
                    if (commentItem.isPlus())
                        plusCount++;
                    // Only type "0" counts as a success; any other type counts only as an attempt.
                    if (commentItem.getCommentType().equals("0")) {
                        successCount++;
                        if (commentItem.isPlus())
                            successPlusCount++;
                    }
                }
            } catch (DateTimeParseException ignored) {
            }
        }

        // Stays -1 when there are no recent comments; if there are also no PLUS comments, that -1
        // is what successRateLabel and successRateInfoColor receive below.
        int currentSuccessRate = -1;
        if (count == 0) {
            successRateText.setText(getString(R.string.main_loc_detail_poc_success_rate_no_data));
            successRateText.setTextColor(getColor(R.color.smith_grey));
        } else {
            // The cast to double avoids integer division, and the result is truncated: 2 of 3
            // gives 66, not 67.
            currentSuccessRate = (int) ((double) successCount / count * 100);
            successRateText.setText(WidgetUtils.successRateText(context, currentSuccessRate));
            successRateText.setTextColor(WidgetUtils.successRateColor(context, currentSuccessRate));
        }

        // pocStateText shows the general rate only when there are no recent PLUS comments; for
        // PLUS locations, updatePlusState also writes pocStateText.
        if (plusCount == 0) {
            plusSuccessRateText.setText(getString(R.string.main_loc_detail_poc_success_rate_no_data));
            plusSuccessRateText.setTextColor(getColor(R.color.smith_grey));
            pocStateText.setText(WidgetUtils.successRateLabel(context, currentSuccessRate));
            pocStateText.setTextColor(WidgetUtils.successRateInfoColor(context, currentSuccessRate));
        } else {
            int currentPlusSuccessRate = (int) ((double) successPlusCount / plusCount * 100);
            plusSuccessRateText.setText(WidgetUtils.successRateText(context, currentPlusSuccessRate));
            plusSuccessRateText.setTextColor(WidgetUtils.successRateColor(context, currentPlusSuccessRate));
        }
    }

    private void updatePlusState(String emptyNum, String totalNum) {
        // Exactly "0" free connectors means full, and the button is dimmed and disabled; any other
        // string, including an empty one, counts as open.
        if ("0".equals(emptyNum)) {
            pocStateText.setText(getString(R.string.main_loc_detail_plus_state_full));
            pocStateText.setTextColor(getColor(R.color.space_state_full));
            startPlusButton.setText(getString(R.string.main_loc_detail_plus_button_is_full));
            startPlusButton.setAlpha(0.35f);
            startPlusButton.setEnabled(false);
        } else {
            // The label is the open text plus "free/total"; for example, "3" and "5" give the open
            // string followed by " 3/5". The button text gets a second, small HTML line with the
            // free count.
            String empty = getString(R.string.main_loc_detail_plus_state_open) + " " + emptyNum + "/" + totalNum;
            String newLine = "<br><small>可用車位：" + emptyNum + "</small>";
            String startPlus = getString(R.string.plus_start_charging) + newLine;
            pocStateText.setText(empty);
            pocStateText.setTextColor(getColor(R.color.space_state_open));
            startPlusButton.setText(Html.fromHtml(startPlus, Html.FROM_HTML_MODE_LEGACY));
            startPlusButton.setAlpha(1f);
            startPlusButton.setEnabled(true);
        }
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" GMT time into a relative label, or returns "" when the time is
     * empty or unparseable; callers treat that empty string as the unknown state.
     */
    private String formatCommentTime(String time) {
        if (TextUtils.isEmpty(time)) {
            verbose(TAG, "[setRecentCommentText] No comment");
            return "";
        }
        String commentTime = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // The server time is read as GMT, so the difference to System.currentTimeMillis() does
            // not depend on the device time zone.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = sdf.parse(time);
            if (date != null) {
                long timestamp = date.getTime();
                long currentTimestamp = System.currentTimeMillis();
                long diff = currentTimestamp - timestamp;
                // Whole days and the remaining whole hours of the difference; for example, 50
                // hours gives days 2 and hours 2.
                long days = diff / (1000 * 60 * 60 * 24);
                long hours = diff % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);
                // A month counts as 30 days and a year as 12 such months: 45 days gives 1 month,
                // and 400 days gives 13 months and so 1 year.
                long months = days / 30;
                long years = months / 12;
                // The year label has no number in front, unlike months, days and hours. A time in
                // the future gives a negative difference and falls through to the moment-ago
                // label.
                if (years > 0) {
                    commentTime = getString(R.string.main_small_card_recent_comment_time_year_ago);
                } else if (months > 0) {
                    commentTime = months + getString(R.string.main_small_card_recent_comment_time_month_ago);
                } else if (days > 0) {
                    commentTime = days + getString(R.string.main_small_card_recent_comment_time_day_ago);
                } else if (hours > 0) {
                    commentTime = hours + getString(R.string.main_small_card_recent_comment_time_hour_ago);
                } else {
                    commentTime = getString(R.string.main_small_card_recent_comment_time_moment_ago);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commentTime;
    }

    /**
     * Hiding only changes visibility; showing also resets the label text.
     */
    private void setShowMoreVisible(boolean isShow) {
        if (isShow) {
            commentInfoShowMore.setText(getString(R.string.comment_info_show_more));
            commentInfoShowMore.setVisibility(View.VISIBLE);
        } else {
            commentInfoShowMore.setVisibility(View.GONE);
        }
    }

    /**
     * Starts an asynchronous review-info request; launchReviewFlow continues when it completes.
     */
    private void showReviewPrompt() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> launchReviewFlow(manager, task));
    }

    /**
     * Shows or hides the journey feedback panel with its dimmed background. Every show adds a new
     * CommentTypeView and every hide removes all views, so the panel holds one view as long as
     * shows and hides alternate.
     */
    private void showJourneyPanel(boolean isShow) {
        if (isShow) {
            // This activity is the callback, so the user's choice comes back through
            // onCommentTypeSelected.
            feedbackView = new CommentTypeView(this);
            feedbackView.setCallback(this);
            journeyLayout.addView(feedbackView);
            journeyLayout.setVisibility(View.VISIBLE);
            journeyBgView.setVisibility(View.VISIBLE);
            journeyLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_in_up));
        } else {
            journeyBgView.setVisibility(View.GONE);
            journeyLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_out_down));
            journeyLayout.setVisibility(View.GONE);
            journeyLayout.removeAllViews();
        }
    }

    /**
     * Shows the fail overlay with its text fading from 0.2 to full opacity over 1500 ms while the
     * animation plays; onCommentTypeSelected hides it again 3000 ms later.
     */
    private void showFailAnimation(boolean isShow) {
        RelativeLayout failLayout = findViewById(R.id.loc_comment_fail_layout);
        if (isShow) {
            failLayout.setVisibility(View.VISIBLE);
            TextView failText = findViewById(R.id.loc_comment_fail_text);
            failText.setAlpha(0.2f);
            failText.animate().alpha(1f).setDuration(1500).start();

            AnimationView animationView = findViewById(R.id.loc_comment_fail_animation);
            animationView.playAnimation();
        } else {
            failLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Works like showFailAnimation for the success overlay, which is used only after a successful
     * charge report.
     */
    private void showSuccessAnimation(boolean isShow) {
        RelativeLayout successLayout = findViewById(R.id.loc_comment_success_layout);
        if (isShow) {
            successLayout.setVisibility(View.VISIBLE);
            TextView successText = findViewById(R.id.loc_comment_success_text);
            successText.setAlpha(0.2f);
            successText.animate().alpha(1f).setDuration(1500).start();

            AnimationView animationView = findViewById(R.id.loc_comment_success_animation);
            animationView.playAnimation();
        } else {
            successLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Non-cancelable notice that onStartToUsePlusButtonClick shows instead of opening the PLUS
     * screen; its only button dismisses it.
     */
    private void showUnpaidBillDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.SystemDialog);
        alertDialog.setTitle(Html.fromHtml(
                "<b>" + getString(R.string.payment_record_bill_not_pay_alert_title) + "</b>", Html.FROM_HTML_MODE_LEGACY)).
                setMessage(R.string.payment_record_bill_not_pay_alert_content).
                setCancelable(false).
                setPositiveButton(Html.fromHtml("<b>" + getString(R.string.btn_ok) + "</b>", Html.FROM_HTML_MODE_LEGACY), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null)
                            dialog.dismiss();
                    }
                });

        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Starts or stops the shimmer together with its visibility, so the animation does not keep
     * running while hidden.
     */
    private void setLoadingVisible(boolean isShow) {
        if (isShow) {
            shimmerView.setVisibility(View.VISIBLE);
            shimmerView.startShimmer();
        } else {
            shimmerView.stopShimmer();
            shimmerView.setVisibility(View.GONE);
        }
    }

    private void showToast(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the add-comment screen for this location, or the login screen when signed out; without
     * a network connection nothing happens.
     */
    private void openAddCommentPage() {
        if (!WidgetUtils.ensureNetwork(this))
            return;

        if (!WidgetUtils.isSignedIn()) {
            openLoginPage();
        } else {
            Intent intent = new Intent(SearchChargeInfoFullCardActivity.this, AddLocCommentActivity.class);
            intent.putExtra("loc_id", locId);
            // The add-comment screen gets all connectors as JSON; pocList is empty until the first
            // detail response, so opening before then passes an empty list.
            intent.putExtra("all_poc_list", new Gson().toJson(pocList));
            intent.putExtra("country_code", countryCode);
            startActivityForResult(intent, REQUEST_CODE_ADD_LOC_COMMENT);
            overridePendingTransition(R.anim.slide_in_down_fast, R.anim.fade_out);
        }
    }

    /**
     * Opens driving directions from carLocation to the given point. It tries the Google Maps app
     * first, then any app that handles the URL, and shows a toast when neither exists.
     */
    private void startNavigation(LatLng destination) {
        if (destination == null) {
            verbose(TAG, "[startNavigation] destination is null");
            return;
        }

        double originLatitude = carLocation.latitude;
        double originLongitude = carLocation.longitude;

        double destinationLatitude = destination.latitude;
        double destinationLongitude = destination.longitude;

        // Locale.US keeps a dot as the decimal separator in %f regardless of the device locale; %f
        // prints six decimals, so a latitude of 25.0686 becomes "25.068600".
        final String baseDirectionURL = "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f";
        String directionURL = String.format(Locale.US, baseDirectionURL,
                originLatitude, originLongitude,
                destinationLatitude, destinationLongitude
        );

        //// Use Google Mode
        directionURL += "&mode=driving";

        // The explicit class name targets the Google Maps activity; if it is not installed,
        // startActivity throws ActivityNotFoundException and the generic fallback below runs.
        Intent i = new Intent();
        i.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse(directionURL));
        try {
            startActivity(i);
        } catch (ActivityNotFoundException ex) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(directionURL)));
            } catch (ActivityNotFoundException exBrowse) {
                Toast toast = Toast.makeText(this, getString(R.string.google_map_not_install), Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }

    /**
     * Opens the edit screen with the comment id and text; a RESULT_OK return for
     * REQUEST_CODE_EDIT_LOC_COMMENT reloads the comment list.
     */
    private void openEditCommentPage(String commentId, String comment) {
        if (!WidgetUtils.ensureNetwork(this))
            return;

        if (!WidgetUtils.isSignedIn()) {
            openLoginPage();
        } else {
            Intent intent = new Intent(SearchChargeInfoFullCardActivity.this, EditLocCommentActivity.class);
            intent.putExtra("comment_id", commentId);
            intent.putExtra("comment_text", comment);
            intent.putExtra("country_code", countryCode);
            intent.putExtra("name", locName);
            startActivityForResult(intent, REQUEST_CODE_EDIT_LOC_COMMENT);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * ACTION_VIEW with a tel: URI opens the dialer with the number filled in rather than placing
     * the call.
     */
    private void dialPhone(String number) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + number));
        startActivity(intent);
    }

    /**
     * Starts the status polling at once. Any pending post from an earlier loop is removed first,
     * so repeated detail responses do not start parallel loops.
     */
    private void startRefreshTimer() {
        if (refreshHandler == null)
            refreshHandler = new Handler(getMainLooper());
        else
            refreshHandler.removeCallbacks(refreshRunnable);

        // post, not postDelayed, sends the first status request right away; the runnable schedules
        // every later one.
        refreshHandler.post(refreshRunnable);
    }

    /**
     * Opens the login screen; CLEAR_TOP brings an existing login activity in the task to the front
     * instead of stacking a new one. No branch in onActivityResult handles REQUEST_CODE_LOGIN; the
     * reload after login comes from onResume.
     */
    private void openLoginPage() {
        Intent intent = new Intent(this, SmithLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Removes any pending poll and drops the handler, so the runnable stops rescheduling itself.
     */
    private void stopRefreshTimer() {
        if (refreshHandler != null)
            refreshHandler.removeCallbacks(refreshRunnable);
        refreshHandler = null;
    }

    /**
     * Records on the server that the user started a charging journey at this location; the
     * response is ignored.
     */
    private void addEvJourney() {
        Map<String, String> data = new HashMap<>();
        data.put("APIKey", AppPreferences.getApiKey());
        data.put("userEmail", WidgetUtils.currentUserEmail());
        data.put("LOCID", locId);
        data.put("countryCode", countryCode);

        VelraNorController.getInstance().sendJsonRequestIgnoringResponse(this,
                "https://service.plugfinder.example/V2/AddEVJourney.php", data,
                VelraNorEndpoint.CHARGE_SMITH_ADD_EV_JOURNEY_URL.getUrl());
    }

    /**
     * Moves the map's center marker and circle to the station and the entrance marker to the
     * navigation point; does nothing if no fragment is found under the tag.
     */
    private void updateMapFragment(LatLng entrancePosition, LatLng centerPosition) {
        FragmentManager fm = getFragmentManager();
        ChargerMapFragment fragment = (ChargerMapFragment) fm.findFragmentByTag("fragment_charger_map");
        if (fragment != null) {
            fragment.updateCenterMarker(centerPosition);
            fragment.updateCenterCircle(centerPosition);
            fragment.updateEntranceMarker(entrancePosition);
        }
    }

    /**
     * Adds the location to the user's favorites; the shared FavoriteLocCallback parses whatever
     * list comes back and updates the buttons from it.
     */
    private void addFavorite(String LOCID) {
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("countryCode", region);
        params.put("user_email", WidgetUtils.currentUserEmail());
        params.put("LOCID", LOCID);

        VelraNorController.getInstance().sendJsonRequest(this,
                "https://service.plugfinder.example/V2/AddFavoriteLOC.php", params,
                VelraNorEndpoint.CHARGE_SMITH_ADD_FAVORITE_LOC_BY_EMAIL_API_URL.getUrl(), new FavoriteLocCallback());
    }

    /**
     * Merges the polled statuses into the PLUS groups, counts available and total connectors, and
     * refreshes the button and state text from those counts. For example, a group with connectors
     * A, B and C, and a status list holding A (available) and B (not available), leaves the group
     * with A and B and shows "1/2".
     */
    private void updatePlusPocStatus(List<ChargePoint2> allPocStatus) {
        if (plusDetailList != null) {
            int availableNum = 0;
            int totalNum = 0;

            // Each group's list is rebuilt from matches only, so a connector missing from the
            // status response drops out of its group until the next detail response replaces
            // plusDetailList.
            for (ChargerGroup chargerGroup : plusDetailList) {
                List<ChargePoint2> newGroupList = new ArrayList<>();
                List<ChargePoint2> groupPocList = chargerGroup.getPlusGroupPocList();
                for (ChargePoint2 groupPoc : groupPocList) {
                    // Nested scan over both lists; a status list that repeats an id adds that
                    // connector twice and counts it twice.
                    for (ChargePoint2 statusPoc : allPocStatus) {
                        if (groupPoc.getId().equals(statusPoc.getId())) {
                            groupPoc.setStatus(statusPoc.getStatus());
                            newGroupList.add(groupPoc);

                            if (statusPoc.isPocAvailable()) {
                                availableNum++;
                            }
                            totalNum++;
                        }
                    }
                }
                // Replaces the group's connector list in place; setGroups below then hands the
                // edited groups to the adapter.
                chargerGroup.setPlusGroupPocList(newGroupList);
            }
            if (plusDetailAdapter != null) {
                plusDetailAdapter.setGroups(plusDetailList);
            }
            // The counts become strings so updatePlusState can be reused; an empty status response
            // gives "0" and shows the location as full.
            updatePlusState(String.valueOf(availableNum), String.valueOf(totalNum));
        }

        // Keeps the list handed to the PLUS screen in step with the polled statuses; entries here
        // are updated but never removed.
        if (plusPocList != null) {
            for (ChargePoint2 myPOC : plusPocList) {
                for (ChargePoint2 statusPoc : allPocStatus) {
                    if (myPOC.getId().equals(statusPoc.getId())) {
                        myPOC.setStatus(statusPoc.getStatus());
                    }
                }
            }
        }
    }

    /**
     * Likes a comment image; the same LocCommentPictureCallback as requestCommentImage handles the
     * answer, so the open overlay is rebound with the returned comment.
     */
    private void likeCommentImage(String imageId) {
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("userEmail", WidgetUtils.currentUserEmail());
        params.put("imageID", imageId);
        params.put("countryCode", countryCode);
        VelraNorController.getInstance().sendJsonRequest(this,
                "https://service.plugfinder.example/V2/LikeLOCCommentImage.php", params,
                VelraNorEndpoint.CHARGE_SMITH_LIKE_LOC_COMMENT_IMAGE_URL.getUrl(), new LocCommentPictureCallback());
    }

    /**
     * Uses the same row logic as the comment part of updateSpeedAndComments, but fed from the
     * detail response, so it overwrites what the intent data showed.
     */
    private void updateRecentComments(ChargingStation s) {
        String recentComment1Type = s.getComment1Type();
        String recentComment1Time = s.getComment1Time();
        String recentComment2Type = s.getComment2Type();
        String recentComment2Time = s.getComment2Time();
        String recentComment3Type = s.getComment3Type();
        String recentComment3Time = s.getComment3Time();

        String comment1 = formatCommentTime(recentComment1Time);
        String comment2 = formatCommentTime(recentComment2Time);
        String comment3 = formatCommentTime(recentComment3Time);

        //// 第一筆留言
        if (TextUtils.isEmpty(comment1)) {
            recentComment1Text.setText("");
            recentComment1Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.obj_card_unknow, 0, 0, 0);
        } else {
            if ("0".equals(recentComment1Type))
                recentComment1Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.obj_card_success, 0, 0, 0);
            else
                recentComment1Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.obj_card_fail, 0, 0, 0);
            recentComment1Text.setText(comment1);
        }

        //// 第二筆留言
        if (TextUtils.isEmpty(comment2)) {
            recentComment2Text.setText("");
            recentComment2Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.obj_card_unknow, 0, 0, 0);
        } else {
            if ("0".equals(recentComment2Type))
                recentComment2Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.obj_card_success, 0, 0, 0);
            else
                recentComment2Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.obj_card_fail, 0, 0, 0);

            recentComment2Text.setText(comment2);
        }

        //// 第三筆留言
        if (TextUtils.isEmpty(comment3)) {
            recentComment3Text.setText("");
            recentComment3Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.obj_card_unknow, 0, 0, 0);
        } else {
            if ("0".equals(recentComment3Type))
                recentComment3Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.obj_card_success, 0, 0, 0);
            else
                recentComment3Text.setCompoundDrawablesWithIntrinsicBounds(R.drawable.obj_card_fail, 0, 0, 0);
            recentComment3Text.setText(comment3);
        }
    }

    /**
     * Sends a quick charge report with the type chosen in onCommentTypeSelected;
     * AddCommentCallback reloads detail, comments and photos when the server answers "OK".
     */
    private void submitComment() {
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("userEmail", WidgetUtils.currentUserEmail());
        params.put("LOCID", locId);
        params.put("countryCode", countryCode);
        params.put("commentType", commentType);
        // uid is sent only when present, whereas deleteComment always sends it.
        if (!TextUtils.isEmpty(WidgetUtils.currentUserUid()))
            params.put("uid", WidgetUtils.currentUserUid());

        // Only the first connector id is sent; without a loaded connector list the value is "0".
        if (pocList == null || pocList.isEmpty()) {
            params.put("POCIDs", "0");
        } else {
            params.put("POCIDs", String.valueOf(pocList.get(0).getId()));
        }

        VelraNorController.getInstance().sendJsonRequest(this,
                "https://service.plugfinder.example/V2/AddLOCComment.php", params,
                VelraNorEndpoint.CHARGE_SMITH_ADD_LOC_COMMENT_URL.getUrl(), new AddCommentCallback());
    }

    /**
     * Asks for confirmation before removing the favorite. Confirming updates both buttons and the
     * search list entry at once, then sends the delete request.
     */
    private void confirmRemoveFavorite() {
        if (!WidgetUtils.ensureNetwork(this))
            return;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(SearchChargeInfoFullCardActivity.this, R.style.SystemDialog);
        alertDialog.setTitle(R.string.remove_favorite_alert_title);
        alertDialog.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                favoriteButton.setSelected(false);
                headerFavoriteButton.setSelected(false);
                // Only this path sets favoriteChanged, which makes finishWithAnimation include the
                // index in the result.
                if (searchItemList != null && !searchItemList.isEmpty()) {
                    searchItemList.get(searchItemIndex).setFavorite(false);
                    favoriteChanged = true;
                }
                deleteFavorite(locId);
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });

        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Asks whether the user has a PLUS session running; CheckPlusUsingCallback stores the answer
     * in plusInfo and switches the start and check buttons.
     */
    private void checkUsingPlus() {
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("userEmail", WidgetUtils.currentUserEmail());

        VelraNorController.getInstance().sendJsonRequest(this,
                "https://service.plugfinder.example/V2/CheckUsingPLUS.php", params,
                VelraNorEndpoint.CHARGE_SMITH_PLUS_CHECK_USING_API_URL.getUrl(), new CheckPlusUsingCallback());
    }

    /**
     * Copies plain text to the clipboard under a fixed label; the copy is skipped if the system
     * returns no clipboard service.
     */
    private void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text label", text);
        if (clipboard != null)
            clipboard.setPrimaryClip(clip);
    }

    /**
     * Removes the favorite on the server; like addFavorite, it sends region as the country code
     * and shares FavoriteLocCallback.
     */
    private void deleteFavorite(String LOCID) {

        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("countryCode", region);
        params.put("user_email", WidgetUtils.currentUserEmail());
        params.put("LOCID", LOCID);

        VelraNorController.getInstance().sendJsonRequest(this,
                "https://service.plugfinder.example/V2/DeleteFavoriteLOC.php", params,
                VelraNorEndpoint.CHARGE_SMITH_DELETE_FAVORITE_LOC_API_URL.getUrl(), new FavoriteLocCallback());
    }

    private void deleteComment(String commentId) {
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("commentID", commentId);
        params.put("countryCode", countryCode);
        params.put("uid", WidgetUtils.currentUserUid());

        // The comment id is appended to the last argument, so each delete request carries a
        // different value.
        VelraNorController.getInstance().sendJsonRequest(this,
                "https://service.plugfinder.example/V2/DeleteLOCComment.php",
                params, VelraNorEndpoint.CHARGE_SMITH_DELETE_LOC_COMMENT_URL.getUrl() + commentId, new DeleteCommentCallback());
    }

    /**
     * Handles the choice made in the journey panel. Choice 0 opens the full comment screen.
     * Choices 1, 2 and 3 submit quick reports with comment types "0", "2" and "1" and show the
     * success or fail overlay for 3000 ms before closing the panel. The logged action codes are: 0
     * gives "3", 1 gives "0", 2 keeps "1", 3 gives "2", and unknown values give "3".
     */
    @Override
    public void onCommentTypeSelected(int commentType) {
        String journeyReportAction = "1";
        switch (commentType) {
            case 0:
                openAddCommentPage();
                showJourneyPanel(false);
                journeyReportAction = "3";
                break;

            case 1:
                // The field must be set before submitComment, because that method reads it when it
                // builds the request.
                this.commentType = "0";
                submitComment();
                showSuccessAnimation(true);

                // The overlay and panel close on a timer, not on the server answer, so they close
                // even if the request fails.
                Handler waitTimeForPic = new Handler();
                waitTimeForPic.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSuccessAnimation(false);
                        showJourneyPanel(false);
                    }
                }, 3000);

                journeyReportAction = "0";
                break;

            case 2:
                this.commentType = "2";
                submitComment();
                showFailAnimation(true);

                Handler waitTime = new Handler();
                waitTime.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFailAnimation(false);
                        showJourneyPanel(false);
                    }
                }, 3000);

                break;

            case 3:
                this.commentType = "1";
                submitComment();
                showFailAnimation(true);

                Handler waitTimeForSubmit = new Handler();
                waitTimeForSubmit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFailAnimation(false);
                        showJourneyPanel(false);
                    }
                }, 3000);

                journeyReportAction = "2";
                break;

            default:
                journeyReportAction = "3";
                break;

        }
        logEventWithParam("Journey_Report_Action", "Action=" + journeyReportAction);
    }

    /**
     * Opens the PLUS screen for one connector when the location has PLUS connectors; with a null
     * or empty plusPocList it does nothing, even for a signed-in user.
     */
    public void openPlusActivity(String pocId) {
        if (!WidgetUtils.ensureNetwork(this))
            return;

        if (!WidgetUtils.isSignedIn()) {
            openLoginPage();
        } else if (plusPocList != null && !plusPocList.isEmpty()) {
            Intent intent = new Intent(this, SmithPlusActivity.class);
            intent.putExtra("plus_poc_list", new Gson().toJson(plusPocList));
            intent.putExtra("plus_poc_id", pocId);
            intent.putExtra("plus_name", locName);
            intent.putExtra("loc_id", locId);
            intent.putExtra("plus_limited_time", plusLimitedTime);
            intent.putExtra("country_code", countryCode);
            intent.putExtra("device_token", deviceToken);
            intent.putExtra("car_location", new double[]{carLocation.latitude, carLocation.longitude});
            intent.putExtra("destination_location", new double[]{destination.latitude, destination.longitude});
            startActivityForResult(intent, REQUEST_CODE_OPEN_SMITH_PLUS);
            overridePendingTransition(R.anim.slide_in_down_fast, R.anim.fade_out);
        }
    }

    /**
     * Shows the edit/remove menu for one comment. Removing asks again, then takes the comment out
     * of the adapter at once, before the delete request answers; DeleteCommentCallback reloads the
     * list when the server confirms.
     */
    public void showCommentMenu(int position, String commentId, String comment) {
        LocCommentEditDialog locCommentEditDialog = new LocCommentEditDialog(this, position, commentId, comment);
        locCommentEditDialog.show();
        locCommentEditDialog.setListener(new LocCommentEditDialog.LocCommentListener() {
            @Override
            public void onCommentRemove(String commentId, int position) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.SystemDialog);
                alertDialog.setTitle(Html.fromHtml("<b>" + getString(R.string.loc_comment_remove_check) + "</b>", Html.FROM_HTML_MODE_LEGACY)).
                        setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (dialog != null)
                                    dialog.dismiss();
                            }
                        }).
                        setPositiveButton(Html.fromHtml("<b>" + getString(R.string.btn_ok) + "</b>", Html.FROM_HTML_MODE_LEGACY), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The adapter row is removed by position, so that position must
                                // still match the shown list when the user confirms.
                                if (commentAdapter != null) {
                                    commentAdapter.removeComment(position);
                                }
                                deleteComment(commentId);
                                if (dialog != null)
                                    dialog.dismiss();
                            }
                        });

                AlertDialog dialog = alertDialog.create();
                dialog.show();
            }

            @Override
            public void onCommentEdit(String commentId, String comment) {
                openEditCommentPage(commentId, comment);
            }
        });
    }

    /**
     * Entry point that opens the photo overlay for a comment.
     */
    public void showCommentPhoto(CommentItem commentItem) {
        showPhotoDetail(true, commentItem);
    }

    /**
     * Before opening the overlay, copies the commenter's name and photo from the already loaded
     * comment with the same UID into data; a stored drawable takes priority over the picture URL.
     */
    public void showCommentDetail(CommentItem data) {
        if (commentList != null && !commentList.isEmpty()) {
            // Resetting commentCount here means that, for more than five comments, the next
            // adapter refresh shows five again, undoing onCommentMoreButtonClick.
            commentCount = commentList.size();

            for (CommentItem commentItem : commentList) {
                if (commentItem.getUID().equals(data.getUID())) {
                    data.setUserName(commentItem.getUserName());
                    Drawable drawable = commentItem.getUserPhoto();
                    if (drawable != null) {
                        data.setUserPhoto(drawable);
                    } else {
                        String profileImageUrl = commentItem.getUserPicture();
                        if (!TextUtils.isEmpty(profileImageUrl))
                            data.setUserPicture(profileImageUrl);
                    }
                }
            }
        }
        showCommentPhoto(data);
    }

    /**
     * Like on a comment image: signed-out users go to login, and an empty id is ignored.
     */
    @Override
    public void onLikeClick(String imageId) {
        if (!WidgetUtils.isSignedIn()) {
            openLoginPage();
        } else if (!TextUtils.isEmpty(imageId)) {
            likeCommentImage(imageId);
        }
    }

    /**
     * No-argument like for the whole location, sent without waiting for an answer.
     */
    @Override
    public void onLikeClick() {
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("countryCode", countryCode);
        params.put("user_email", WidgetUtils.currentUserEmail());
        params.put("LOCID", locId);

        VelraNorController.getInstance().sendJsonRequestIgnoringResponse(this,
                "https://service.plugfinder.example/V2/AddStoreLike.php", params,
                VelraNorEndpoint.CHARGE_SMITH_ADD_STORE_LIKE_API_URL.getUrl());
    }

    /**
     * Closes the photo overlay when its view reports a cancel.
     */
    @Override
    public void onCancel() {
        showPhotoDetail(false, null);
    }

    /**
     * Opens the connector detail screen for one group; the navigating flag blocks a second launch
     * from a quick double tap until the result comes back.
     */
    public void openPocDetail(ChargerGroup group) {
        if (!WidgetUtils.ensureNetwork(this))
            return;

        if (navigating)
            return;
        navigating = true;

        Intent intent = new Intent(this, SmithPocDetailActivity.class);
        intent.putExtra("loc_id", locId);
        intent.putExtra("connector_type1", group.getConnectorType1());
        intent.putExtra("connector_type2", group.getConnectorType2());
        intent.putExtra("tpe_loc", group.isTaipeiData());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQUEST_CODE_OPEN_POC_DETAIL);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Reloads data depending on which launched screen returned. Adding a comment reloads comments
     * and photos, and editing reloads comments. A connector detail result with "tpe_loc" true
     * reloads the location, and a PLUS result with "plus_feedback_nice" true starts the review
     * prompt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        verbose(TAG, "onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);
        if (requestCode == REQUEST_CODE_ADD_LOC_COMMENT) {
            if (resultCode == RESULT_OK) {
                requestLocComments();
                requestLastCommentImage();

                logEvent("Search_Report_Complete");
            }
        } else if (requestCode == REQUEST_CODE_OPEN_POC_DETAIL) {
            // Cleared regardless of resultCode, so openPocDetail works again after any return.
            navigating = false;
            if (data.getBooleanExtra("tpe_loc", false))
                requestLocDetail();
        } else if (requestCode == REQUEST_CODE_EDIT_LOC_COMMENT) {
            if (resultCode == RESULT_OK) {
                requestLocComments();
            }
        } else if (requestCode == REQUEST_CODE_OPEN_SMITH_PLUS) {
            // The PLUS branch checks data for null before reading the feedback flag.
            if (resultCode == RESULT_OK && data != null) {
                boolean feedbackSatisfied = data.getBooleanExtra("plus_feedback_nice", false);
                if (feedbackSatisfied)
                    showReviewPrompt();
            }
        }
    }

    /**
     * Signed-in users get the journey panel while the journey is recorded on the server;
     * signed-out users go to login.
     */
    public void onAddEvJourneyButtonClick(View v) {
        if (!WidgetUtils.isSignedIn()) {
            openLoginPage();
        } else {
            showJourneyPanel(true);
            addEvJourney();
            canUseJourney = false;
            logEventWithParam("Journey_Report_Click", "LOCID=" + locId);
        }
    }

    @Override
    public void onBackPressed() {
        finishWithAnimation();
    }

    /**
     * Opens the PLUS screen in its status view, passing plusInfo as JSON when a session is known.
     */
    public void onCheckPlusStateButtonClick(View view) {
        if (!WidgetUtils.ensureNetwork(this))
            return;

        if (!WidgetUtils.isSignedIn()) {
            openLoginPage();
        } else {
            Intent intent = new Intent(this, SmithPlusActivity.class);
            if (plusInfo != null) {
                intent.putExtra("plus_info", new Gson().toJson(plusInfo));
            }
            intent.putExtra("plus_name", locName);
            intent.putExtra("loc_id", locId);
            intent.putExtra("plus_limited_time", plusLimitedTime);
            intent.putExtra("country_code", countryCode);
            intent.putExtra("device_token", deviceToken);
            startActivityForResult(intent, REQUEST_CODE_OPEN_SMITH_PLUS);
            overridePendingTransition(R.anim.slide_in_down_fast, R.anim.fade_out);
        }
    }

    /**
     * Setting commentCount to 0 makes initCommentInfoAdapter take its "five or fewer" branch and
     * show the whole list.
     */
    public void onCommentMoreButtonClick(View view) {
        commentCount = 0;
        initCommentInfoAdapter(true);
    }

    /**
     * Reads the launch extras, falls back where they are missing, and binds the views; the data
     * requests are left to onResume, which runs after this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WidgetUtils.resetFontScale(this);

        WidgetUtils.setTransparentStatusBar(this);

        setContentView(R.layout.search_loc_by_group_charge_big_card);

        // searchInfo may be null; locId and destination then stay null.
        searchInfo = (ChargeStation2) getIntent().getSerializableExtra("search_info");
        deviceToken = getIntent().getStringExtra("device_token");
        searchItemIndex = getIntent().getIntExtra("search_item", 0);
        // Without a "car_location" extra a fixed fallback coordinate is used, so carLocation is
        // never null after this.
        double[] carLoc = getIntent().getDoubleArrayExtra("car_location");
        if (carLoc != null)
            carLocation = new LatLng(carLoc[0], carLoc[1]);
        else
            carLocation = new LatLng(25.068626, 121.521818);

        if (searchInfo != null) {
            locId = searchInfo.getId();
            destination = new LatLng(searchInfo.getLatitude(), searchInfo.getLongitude());
        }

        // The unchecked cast relies on the caller having put a List of ChargeStation2 under
        // "search_item_list".
        Bundle extras = getIntent().getExtras();
        if (extras != null)
            searchItemList = (List<ChargeStation2>) extras.getSerializable("search_item_list");

        // The PLUS session arrives as JSON and is parsed with Gson; checkUsingPlus in onResume
        // then replaces it with the server's answer.
        String plusInfoData = getIntent().getStringExtra("plus_info");
        if (plusInfoData != null) {
            Type type = new TypeToken<ChargingInfo>() {}.getType();
            plusInfo = new Gson().fromJson(plusInfoData, type);
        }

        uuid = getIntent().getStringExtra("uuid");

        // initViews must run after setContentView and after the extras are read, because it looks
        // up views in that layout.
        initViews();
    }

    /**
     * Stops the polling so the runnable does not keep sending requests after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        WidgetUtils.recycleViewTree(cardView);
        stopRefreshTimer();
    }

    /**
     * Closes the journey panel and logs action code 4 for a cancel.
     */
    public void onEVJourneyLocChargeFeedbackCancelClick(View v) {
        showJourneyPanel(false);
        logEventWithParam("Journey_Report_Action", "Action=4");
    }

    /**
     * Toggles the favorite. A selected button asks for confirmation before removing; an unselected
     * one is selected at once, and the add request follows.
     */
    public void onFavoriteButtonClick(View v) {
        if (!WidgetUtils.isSignedIn()) {
            openLoginPage();
            return;
        }
        if (favoriteButton.isSelected()) {
            confirmRemoveFavorite();
        } else {
            headerFavoriteButton.setSelected(true);
            favoriteButton.setSelected(true);
            if (searchItemList != null && !searchItemList.isEmpty())
                searchItemList.get(searchItemIndex).setFavorite(true);

            addFavorite(locId);
        }
    }

    /**
     * Mirrors onFavoriteButtonClick but decides from the header button's state; both handlers set
     * both buttons, so they stay in step.
     */
    public void onHeaderFavoriteButtonClick(View v) {
        if (!WidgetUtils.isSignedIn()) {
            openLoginPage();
            return;
        }
        if (headerFavoriteButton.isSelected()) {
            confirmRemoveFavorite();
        } else {
            headerFavoriteButton.setSelected(true);
            favoriteButton.setSelected(true);
            if (searchItemList != null && !searchItemList.isEmpty())
                searchItemList.get(searchItemIndex).setFavorite(true);

            addFavorite(locId);
        }
    }

    /**
     * Layout click that closes the card through the same result path as the back button.
     */
    public void onHideChargeInfoBigCardClick(View v) {
        finishWithAnimation();
    }

    /**
     * Reads the station's like count and the user's like, then shows them in the vote dialog.
     */
    public void onLikeButtonClick(View v) {
        if (!WidgetUtils.isSignedIn()) {
            openLoginPage();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("countryCode", countryCode);
        params.put("user_email", WidgetUtils.currentUserEmail());
        params.put("LOCID", locId);

        VelraNorController.getInstance().sendJsonRequest(this,
                "https://service.plugfinder.example/V2/GetStoreInfoByID.php", params,
                VelraNorEndpoint.CHARGE_SMITH_GET_STORE_INFO_BY_ID_API_URL.getUrl(), new StoreInfoCallback());
    }

    /**
     * Navigates to the station position from the intent, not to the entrance coordinates in the
     * detail response.
     */
    public void onNaviButtonClick(View v) {
        startNavigation(destination);
    }

    /**
     * Explains the PLUS success rate in a non-cancelable dialog that only closes through its
     * button.
     */
    public void onPlusInfoSuccessRateInfoClick(View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.SystemDialog);
        alertDialog.setTitle(Html.fromHtml("<b>" + getString(R.string.main_loc_detail_parking_info_plus) + "</b>", Html.FROM_HTML_MODE_LEGACY)).
                setMessage(R.string.main_loc_detail_plus_success_rate_dialog_content).
                setCancelable(false).
                setPositiveButton(Html.fromHtml("<b>" + getString(R.string.main_loc_detail_dialog_close) + "</b>", Html.FROM_HTML_MODE_LEGACY), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null)
                            dialog.dismiss();
                    }
                });

        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Same dialog pattern, explaining the general connector success rate.
     */
    public void onPocInfoSuccessRateInfoClick(View v) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.SystemDialog);
        alertDialog.setTitle(Html.fromHtml("<b>" + getString(R.string.main_loc_detail_poc_success_rate_dialog_title) + "</b>", Html.FROM_HTML_MODE_LEGACY)).
                setMessage(R.string.main_loc_detail_poc_success_rate_dialog_content).
                setCancelable(false).
                setPositiveButton(Html.fromHtml("<b>" + getString(R.string.main_loc_detail_dialog_close) + "</b>", Html.FROM_HTML_MODE_LEGACY), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null)
                            dialog.dismiss();
                    }
                });

        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }

    /**
     * Refreshes everything on every resume, including after returning from the login, comment and
     * PLUS screens. Up to six requests go out, and their callbacks fill the card in whatever order
     * the answers arrive.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateSpeedAndComments();
        checkUsingPlus();
        requestLocDetail();
        requestChargePoiDistance();
        requestFavoriteLoc();
        requestLocComments();
        requestLastCommentImage();
    }

    /**
     * Opens an email draft to the service address; the body holds the location name, device model,
     * OS version, app version and the user's email. A missing email app ends in the catch, which
     * shows a toast.
     */
    public void onSendEmailToModifyClick(View v) {
        if (!WidgetUtils.ensureNetwork(this))
            return;

        if (!WidgetUtils.isSignedIn()) {
            openLoginPage();
        } else {
            try {
                String subject = "[" + getString(R.string.app_name) + "] " + getString(R.string.main_loc_detail_send_email_to_modify);
                String header = getString(R.string.main_loc_detail_send_email_to_modify_content,
                        locName,
                        WidgetUtils.deviceModel(),
                        WidgetUtils.androidVersion(),
                        WidgetUtils.appVersionName(context),
                        WidgetUtils.currentUserEmail());
                String[] mailTo = {"service@plugfinder.example"};

                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                intent.putExtra(Intent.EXTRA_EMAIL, mailTo);
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(header, Html.FROM_HTML_MODE_COMPACT));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this, "此功能須先安裝 Email 才可使用", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shares a text with a link built from locId and countryCode through the system chooser.
     */
    public void onSharePoiClick(View v) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_poi_text) + "https://plugfinder.example/app/share/bestapp.php?poi=" + locId + "&country_code=" + countryCode);
        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_poi_title)));
    }

    /**
     * Starts a PLUS session. Signed-out users go to login, users with an unpaid bill get the
     * notice dialog, and the PLUS screen opens only when connectors are loaded.
     */
    public void onStartToUsePlusButtonClick(View View) {
        if (!WidgetUtils.ensureNetwork(this))
            return;

        if (!WidgetUtils.isSignedIn()) {
            openLoginPage();
        } else if (WidgetUtils.hasUnpaidBill(this)) {
            showUnpaidBillDialog();
        } else if (plusPocList != null && !plusPocList.isEmpty()) {
            Intent intent = new Intent(this, SmithPlusActivity.class);
            intent.putExtra("plus_poc_list", new Gson().toJson(plusPocList));
            intent.putExtra("plus_name", locName);
            intent.putExtra("loc_id", locId);
            intent.putExtra("plus_limited_time", plusLimitedTime);
            intent.putExtra("country_code", countryCode);
            intent.putExtra("device_token", deviceToken);
            intent.putExtra("car_location", new double[]{carLocation.latitude, carLocation.longitude});
            intent.putExtra("destination_location", new double[]{destination.latitude, destination.longitude});
            startActivityForResult(intent, REQUEST_CODE_OPEN_SMITH_PLUS);
            overridePendingTransition(R.anim.slide_in_down_fast, R.anim.fade_out);
        }
    }

    /**
     * Report entry that opens the full comment screen, records the journey, and logs both action
     * code 3 and a click.
     */
    public void onJourneyReport() {
        openAddCommentPage();
        addEvJourney();
        logEventWithParam("Journey_Report_Action", "Action=3");
        logEventWithParam("Journey_Report_Click", "LOCID=" + locId);
    }

    /**
     * Handles the answers to the get, add and delete favorite requests; each answer is parsed as
     * the user's favorite list.
     */
    private class FavoriteLocCallback implements JsonResponseListener {
        @Override
        public void onResponse(JSONObject response) {

            favoriteList = JsonUtils.getFavoriteLocFromJson(response);
            // An empty or unparseable answer leaves the buttons as they are, so a change made
            // before the request stays visible.
            if (favoriteList != null && !favoriteList.isEmpty()) {
                verbose(TAG, "[GetFavoriteLocResponse] Success");
                updateFavoriteState(locId);
            } else {
                verbose(TAG, "[GetFavoriteLocResponse] Failed");
            }
        }

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
            verbose(TAG, "[GetFavoriteLocResponse] Failed:" + error.getMessage());
        }
    }

    /**
     * Shows the vote dialog with the location's total likes and whether this user has liked it,
     * meaning a user like count above 0.
     */
    private class StoreInfoCallback implements JsonResponseListener {
        @Override
        public void onResponse(JSONObject response) {
            PlaceLikes placeLikes = JsonUtils.getStoreInfoByIdFromJson(response);
            if (placeLikes != null) {
                new VoteChargeStationDialog(context, SearchChargeInfoFullCardActivity.this,
                        placeLikes.getTotalLikeNum(), placeLikes.getUserLikeNum() > 0).show();
            } else {
                verbose(TAG, "[GetStoreInfoByIdResponse] Failed");
            }
        }

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
            verbose(TAG, "[GetStoreInfoByIdResponse] Failed:" + error.getMessage());
        }
    }

    /**
     * After a confirmed delete, photos, comments and detail are reloaded so counts, rates and the
     * list match the server.
     */
    private class DeleteCommentCallback implements JsonResponseListener {
        @Override
        public void onResponse(JSONObject response) {
            String result = JsonUtils.getStatusFromJson(response);
            if ("OK".equals(result)) {
                requestLastCommentImage();
                requestLocComments();
                requestLocDetail();
                verbose(TAG, "[AddCommentResponse] Success:");
            } else {
                verbose(TAG, "[AddCommentResponse] Failed:" + result);
            }
        }

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
            verbose(TAG, "[AddCommentResponse] Error");
        }
    }

    /**
     * Sets the photo strip title to the photo count and swaps in a new adapter; an empty or failed
     * answer shows 0 photos and an empty adapter.
     */
    private class LastCommentPictureCallback implements JsonResponseListener {
        @Override
        public void onResponse(JSONObject response) {

            List<CommentItem> commentPhotoList = JsonUtils.getLastLocCommentPhotoFromJson(response);
            verbose(TAG, "[GetLastLocCommentPictureResponse] Success");

            if (commentPhotoList != null && !commentPhotoList.isEmpty()) {
                photoTitleText.setText(String.format(getString(R.string.comment_info_photo), commentPhotoList.size()));
                photoRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                photoRecycler.setHasFixedSize(true);
                // The adapter is set in a posted runnable, so it is attached after the layout
                // manager change has been applied to the recycler.
                photoRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        photoRecycler.setAdapter(new LocationPhotoAdapter(context, commentPhotoList));
                    }
                });

            } else {
                photoTitleText.setText(String.format(getString(R.string.comment_info_photo), 0));
                photoRecycler.setAdapter(new LocationPhotoAdapter(null));
            }
        }

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
            verbose(TAG, "[GetLastLocCommentPictureResponse] Error");
            photoTitleText.setText(String.format(getString(R.string.comment_info_photo), 0));
            photoRecycler.setAdapter(new LocationPhotoAdapter(null));
        }
    }

    /**
     * Stores the comments, updates both success rates and the title count, and starts one user
     * lookup per comment; a non-empty list reaches the adapter only through those lookups.
     */
    private class LocCommentCallback implements JsonResponseListener {
        @Override
        public void onResponse(JSONObject response) {

            commentList = JsonUtils.getLocCommentFromJson(response);
            if (commentList != null && !commentList.isEmpty()) {

                updateSuccessRate(commentList);

                // Sets commentCount from the new list, which resets any earlier full-list choice
                // from the show-more button.
                commentCount = commentList.size();

                try {
                    TextView commentInfoTitleText = findViewById(R.id.comment_info_title);
                    if (commentInfoTitleText != null) {
                        commentInfoTitleText.setText(String.format(getString(R.string.comment_info_title), commentCount));
                    }

                    // Each lookup carries its index so the answer is written back into the
                    // matching item of commentList.
                    for (int i = 0; i < commentCount; i++) {
                        CommentItem item = commentList.get(i);
                        loadUserInfoFromFirebase(i, item.getUID());
                    }
                    verbose(TAG, "[GetLocCommentResponse] Update ChargeComment ===== ");
                } catch (IndexOutOfBoundsException e) {
                    verbose(TAG, "[GetLocCommentResponse] IndexOutOfBoundsException");
                } catch (NullPointerException ignored) {
                    verbose(TAG, "[GetLocCommentResponse] NullPointerException");
                }
            } else {
                // With no comments, the whole comment section is hidden.
                initCommentInfoAdapter(false);
                verbose(TAG, "[GetLocCommentResponse] ChargeInfo is no data");
            }
        }

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
            verbose(TAG, "[GetLocCommentResponse] Error");
        }
    }

    /**
     * Shows distance and duration from the first result, and enables the navigation and feedback
     * buttons only when a duration could be calculated.
     */
    private class ChargePoiDistanceCallback implements JsonResponseListener {
        @Override
        public void onResponse(JSONObject response) {
            List<ChargingStation> chargeInfoList = JsonUtils.getChargePOIDistanceFromJson(context, response);
            if (chargeInfoList != null && !chargeInfoList.isEmpty()) {
                ChargingStation ci = chargeInfoList.get(0);

                String distance = ci.getDistance();
                String duration = ci.getDuration();

                // A duration equal to the can_not_calculate text is taken to mean no route, and
                // that string comparison decides whether the buttons are usable.
                boolean hasDistanceDuration = !getString(R.string.can_not_calculate).equals(duration);

                if (!TextUtils.isEmpty(distance)) {
                    destinationText.setText(distance);
                    destinationText.setBackgroundResource(0);
                } else {
                    destinationText.setText("");
                    destinationText.setBackgroundResource(R.color.smith_card_loading_bg);
                }
                if (!TextUtils.isEmpty(duration)) {
                    durationText.setText(duration);
                    durationText.setBackgroundResource(0);
                } else {
                    durationText.setText("");
                    durationText.setBackgroundResource(R.color.smith_card_loading_bg);
                }

                // plusInfo is read as it stands when this answer arrives, which depends on whether
                // CheckPlusUsingCallback from the same onResume batch has already run.
                boolean isPlusUser = plusInfo != null;
                naviButton.setEnabled(hasDistanceDuration && !isPlusUser);
                naviButton.setAlpha((hasDistanceDuration && !isPlusUser) ? 1f : 0.2f);

                chargeFeedbackButton.setEnabled(hasDistanceDuration);
                chargeFeedbackButton.setAlpha(!hasDistanceDuration ? 0.2f : 1f);

                verbose(TAG, "[GetChargePOIDistance] Update success:");

            } else {
                verbose(TAG, "[GetChargePOIDistance] ChargePOI is no data");
            }
        }

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {

        }
    }

    /**
     * Stores whether the user has a running PLUS session and shows the check button when there is
     * one, otherwise the start button; a failed request counts as no session.
     */
    private class CheckPlusUsingCallback implements JsonResponseListener {
        @Override
        public void onResponse(JSONObject response) {
            ChargingInfo plusInfo = JsonUtils.getLockInfoFromJson(response);
            if (plusInfo != null) {
                verbose(TAG, "[CheckPlusUsingResponse] Success:");
                // The outer-class reference is needed because the local variable shadows the
                // plusInfo field.
                SearchChargeInfoFullCardActivity.this.plusInfo = plusInfo;
                checkPlusButton.setVisibility(View.VISIBLE);
                startPlusButton.setVisibility(View.GONE);
            } else {
                SearchChargeInfoFullCardActivity.this.plusInfo = null;
                startPlusButton.setVisibility(View.VISIBLE);
                checkPlusButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
            verbose(TAG, "[CheckPlusUsingResponse] Error");
            plusInfo = null;
            startPlusButton.setVisibility(View.VISIBLE);
            checkPlusButton.setVisibility(View.GONE);
        }
    }

    /**
     * A null parse result only logs, and connector statuses stay unchanged until the next poll.
     */
    private class GetAllPocStatusCallback implements JsonResponseListener {
        @Override
        public void onResponse(JSONObject response) {
            List<ChargePoint2> chargePOIStatus = JsonUtils.getAllPocStatusResultFromJson(response);
            String result = "[GetAllPocStatusResponse] ";

            if (chargePOIStatus != null) {
                result += "Success:";
                updatePlusPocStatus(chargePOIStatus);
            } else {
                result += "Failed";
            }

            verbose(TAG, result);
        }

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
            verbose(TAG, "[GetAllPocStatusResponse] error:" + error.getMessage());
        }
    }

    /**
     * Used both for viewing and for liking a comment image; a returned comment is bound into
     * photoDetailView whenever one has been created.
     */
    private class LocCommentPictureCallback implements JsonResponseListener {
        @Override
        public void onResponse(JSONObject response) {
            CommentItem commentItem = JsonUtils.getLocCommentPictureFromJson(response);
            verbose(TAG, "[GetLocCommentPictureResponse] Success");

            if (commentItem != null && photoDetailView != null) {
                photoDetailView.bindComment(commentItem);
            }
        }

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
            verbose(TAG, "[GetLocCommentPictureResponse] Error");
        }
    }

    /**
     * Central update of the card from the location detail. It covers photos, power and price, PLUS
     * state and polling, connector lists, map, name, prices, opening hours, address, phone,
     * website, network, description and recent comments. It ends by logging that the large card
     * was shown, with the location's id, name and AC or DC type.
     */
    private class LocDetail2Callback implements JsonResponseListener {
        @Override
        public void onResponse(JSONObject response) {

            ChargingStation data = JsonUtils.getLocDetailFromJson(context, response);
            if (data != null) {
                verbose(TAG, "[GetLocDetail2Response] success:");
                String spaceNum = data.getSpaceNum();
                spaceNumText.setText(spaceNum);

                // canUseJourney takes the server's value on each detail response.
                canUseJourney = data.isUserCanUsingUserJourney();

                //// 載入新照片
                String[] imageUrl = data.getImageUrl();
                if (imageUrl != null) {
                    photoAdapter = new PhotoPagerAdapter(context, imageUrl);
                    photoPager.setAdapter(photoAdapter);

                    final int currentSize = imageUrl.length;
                    // The page indicator is built only for two or more photos.
                    if (currentSize > 1) {
                        final ArrayList<Boolean> chargePhotoList = new ArrayList<>();
                        // Only the first dot starts active, matching the pager's first page.
                        for (int i = 0; i < currentSize; i++)
                            chargePhotoList.add(i == 0);

                        photoIndicatorAdapter = new PageIndicatorAdapter(context, chargePhotoList);
                        photoIndicator.setAdapter(photoIndicatorAdapter);
                        photoIndicator.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

                        if (photoPageListener != null)
                            photoPager.removeOnPageChangeListener(photoPageListener);
                        photoPageListener = new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                                verbose(TAG, "[onPageSelected] :" + position);
                                // Marks only the selected page; for example, position 2 of 4 gives
                                // false, false, true, false.
                                for (int i = 0; i < currentSize; i++)
                                    chargePhotoList.set(i, i == position);
                                photoIndicatorAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        };
                        photoPager.addOnPageChangeListener(photoPageListener);

                    }
                }

                //// 更新現在功率上限與價格
                String maxkW = data.getMaxkW();
                if (!TextUtils.isEmpty(maxkW)) {
                    maxKwText.setText(maxkW);

                    // maxkW must be numeric here, or parseDouble throws. For example, "50" gives
                    // 50 / 0.2 = 250, shown as "250", and "7.5" gives 37.5, rounded to "38".
                    String speed = String.valueOf(Math.round(Double.parseDouble(maxkW) / 0.2));
                    speedText.setText(speed);

                    String pricePerMin = data.getPricePerMin();
                    String pricePerkW = data.getPricePerkW();
                    // For example, DC with maxkW "50" gives "DC 50 kW", and AC with maxkW "7" and
                    // 32 A gives "AC 7 kW ・ 32 A".
                    String bestUnit = data.getIsHasDC() ? "DC " + maxkW + " kW" : "AC " + maxkW + " kW ・ " + data.getMaxAmp() + " A";
                    // PLUS locations append their price to the unit line: charge type "1" uses the
                    // per-kWh price, "0" the per-minute price, and "-1" or any other value keeps
                    // the free text.
                    if (data.isPLUS()) {
                        String priceText = getString(R.string.card_charger_price_free);
                        switch (data.getChargeType()) {
                            case "1":
                                priceText = "$ " + pricePerkW + "元 /度";
                                break;
                            case "0":
                                priceText = "$ " + pricePerMin + "元 /分";
                                break;
                            case "-1":
                            default:
                                break;
                        }
                        bestUnit = bestUnit + " ・ " + priceText;
                    }
                    bestUnitText.setText(bestUnit);
                } else {
                    bestUnitText.setText("");
                }

                // Replaced on every detail response; submitComment and openAddCommentPage read it
                // later.
                pocList = data.getPocList();
                //// PLUS 設定 & 列表
                if (data.isPLUS()) {
                    //// PLUS 功率提示
                    if (data.getIsHasDC()) {
                        // A DC PLUS location gets the combined AC/DC mark unless its AC max power
                        // is exactly "0".
                        plusTagImage.setBackgroundResource(!"0".equals(data.getACMaxkW()) ? R.drawable.obj_ac_dc : R.drawable.obj_dc_plus_mark);
                    } else {
                        plusTagImage.setBackgroundResource(R.drawable.obj_ac_plus_mark);
                    }

                    plusTagImage.setVisibility(View.VISIBLE);
                    locButtonLayout.setVisibility(View.GONE);
                    plusButtonLayout.setVisibility(View.VISIBLE);

                    pocStateHintText.setText(getString(R.string.main_loc_detail_plus_state));
                    // For PLUS locations, the free/total state overwrites the success-rate label
                    // set by the comment response.
                    updatePlusState(data.getPlusEmptyNum(), data.getPlusTotalNum());
                    plusInfoLayout.setVisibility(View.VISIBLE);
                    plusConnectorList.setVisibility(View.VISIBLE);

                    plusPocList = data.getPlusPocList();
                    plusDetailList = data.getPlusDetailInfo();
                    initPlusDetailAdapter(plusDetailList);

                    // Polling runs only while the latest detail marks the location as PLUS; the
                    // else branch stops it.
                    startRefreshTimer();
                } else {
                    pocStateHintText.setText(getString(R.string.main_loc_detail_poc_success_rate_hint));
                    locButtonLayout.setVisibility(View.VISIBLE);
                    plusButtonLayout.setVisibility(View.GONE);
                    plusTagImage.setVisibility(View.GONE);
                    plusInfoLayout.setVisibility(View.GONE);
                    plusConnectorList.setVisibility(View.GONE);
                    // Clearing both lists makes the PLUS launch handlers do nothing and makes
                    // updatePlusPocStatus skip the group merge.
                    plusPocList = null;
                    plusDetailList = null;

                    stopRefreshTimer();
                }

                List<ChargerGroup> pocDetailList = data.getPocDetailInfo();
                // A missing or empty group list hides the whole connector section.
                if (pocDetailList != null && !pocDetailList.isEmpty()) {
                    initPocDetailAdapter(pocDetailList);
                    pocInfoLayout.setVisibility(View.VISIBLE);
                    connectorList.setVisibility(View.VISIBLE);
                } else {
                    pocInfoLayout.setVisibility(View.GONE);
                    connectorList.setVisibility(View.GONE);
                }

                //// 更新地圖
                String naviLatitude = data.getNaviLatitude();
                String naviLongitude = data.getNaviLongitude();
                // The map moves only when both entrance coordinates are present; they arrive as
                // strings and are parsed to doubles.
                if (!TextUtils.isEmpty(naviLatitude) && !TextUtils.isEmpty(naviLongitude)) {
                    LatLng entrance = new LatLng(Double.parseDouble(naviLatitude), Double.parseDouble(naviLongitude));
                    LatLng center = new LatLng(data.getLatitude(), data.getLongitude());

                    updateMapFragment(entrance, center);
                }

                //// 更新名稱
                locName = data.getName();
                if (!TextUtils.isEmpty(locName)) {
                    nameText.setText(locName);
                    titleText.setText(locName);
                } else {
                    nameText.setText("");
                    titleText.setText("");
                }

                //// 收費資訊
                String price = data.getCostPrice();
                // A price equal to the unknown text hides the price row. Otherwise a unit is
                // appended unless the price is the free text, and the parking-info suffix always
                // follows.
                if (getString(R.string.card_charger_unknown).equals(price)) {
                    priceLayout.setVisibility(View.GONE);
                } else {
                    priceLayout.setVisibility(View.VISIBLE);
                    if (!getString(R.string.card_charger_price_free).equals(price))
                        price += "元/小時";

                    price += getString(R.string.main_loc_detail_parking_info_price);
                    priceText.setText(price);
                }

                //// 營業資訊
                String timeData = data.getChargeOpenTime();
                // Both "--" and an empty value mean no opening time, which hides the hours and
                // shows the generic time label.
                if (!TextUtils.isEmpty(timeData) && !"--".equals(timeData)) {
                    openTimeLayout.setVisibility(View.VISIBLE);

                    // time holds the open and close hour of the combined time; for example, "8-22"
                    // gives "8" and "22". Each weekday string below is split the same way into
                    // start and end hours.
                    String[] time = timeData.split("-");

                    String[] monTime = data.getMonOpenHour().split("-");
                    String[] tueTime = data.getTueOpenHour().split("-");
                    String[] wedTime = data.getWedOpenHour().split("-");
                    String[] thuTime = data.getThuOpenHour().split("-");
                    String[] friTime = data.getFriOpenHour().split("-");
                    String[] satTime = data.getSatOpenHour().split("-");
                    String[] sunTime = data.getSunOpenHour().split("-");

                    // Index 0 is Sunday, matching the Sunday case of the switch below. Each entry
                    // appends ":00" to both hours, so "9-18" becomes "9:00-18:00".
                    String[] thisWeek = {
                            "週日 " + sunTime[0] + ":00" + "-" + sunTime[1] + ":00",
                            "週一 " + monTime[0] + ":00" + "-" + monTime[1] + ":00",
                            "週二 " + tueTime[0] + ":00" + "-" + tueTime[1] + ":00",
                            "週三 " + wedTime[0] + ":00" + "-" + wedTime[1] + ":00",
                            "週四 " + thuTime[0] + ":00" + "-" + thuTime[1] + ":00",
                            "週五 " + friTime[0] + ":00" + "-" + friTime[1] + ":00",
                            "週六 " + satTime[0] + ":00" + "-" + satTime[1] + ":00"
                    };

                    // Today's opening hours come first, the rest of the week follows in order
                    String[] day = new String[7];

                    // Each case offsets the index by the day's distance from Sunday, and indices
                    // past 6 wrap around by subtracting 7. On Wednesday, for example, day[0] is
                    // thisWeek[3], day[3] is thisWeek[6], and day[4] wraps to thisWeek[0], Sunday.
                    switch (WidgetUtils.dayOfWeek()) {
                        case Calendar.SUNDAY: {
                            int index = 0;
                            for (String thisDay : thisWeek) {
                                day[index] = thisDay;
                                index += 1;
                            }
                            break;
                        }
                        case Calendar.MONDAY: {
                            int index = 0;
                            for (String thisDay : thisWeek) {
                                // On Monday, only index 6 reaches 7, which wraps to Sunday at
                                // index 0.
                                int dayIndex = index + 1;
                                if (dayIndex == 7)
                                    dayIndex = 0;
                                day[index] = thisWeek[dayIndex];
                                index += 1;
                            }
                            break;
                        }
                        case Calendar.TUESDAY: {
                            int index = 0;
                            for (String thisDay : thisWeek) {
                                int dayIndex = index + 2;
                                if (dayIndex > 6)
                                    dayIndex = dayIndex - 7;
                                day[index] = thisWeek[dayIndex];
                                index += 1;
                            }
                            break;
                        }
                        case Calendar.WEDNESDAY: {
                            int index = 0;
                            for (String thisDay : thisWeek) {
                                int dayIndex = index + 3;
                                if (dayIndex > 6)
                                    dayIndex = dayIndex - 7;
                                day[index] = thisWeek[dayIndex];
                                index += 1;
                            }
                            break;
                        }
                        case Calendar.THURSDAY: {
                            int index = 0;
                            for (String thisDay : thisWeek) {
                                int dayIndex = index + 4;
                                if (dayIndex > 6)
                                    dayIndex = dayIndex - 7;
                                day[index] = thisWeek[dayIndex];
                                index += 1;
                            }
                            break;
                        }
                        case Calendar.FRIDAY: {
                            int index = 0;
                            for (String thisDay : thisWeek) {
                                int dayIndex = index + 5;
                                if (dayIndex > 6)
                                    dayIndex = dayIndex - 7;
                                day[index] = thisWeek[dayIndex];
                                index += 1;
                            }
                            break;
                        }
                        case Calendar.SATURDAY: {
                            int index = 0;
                            for (String thisDay : thisWeek) {
                                int dayIndex = index + 6;
                                if (dayIndex > 6)
                                    dayIndex = dayIndex - 7;
                                day[index] = thisWeek[dayIndex];
                                index += 1;
                            }
                            break;
                        }
                        default:
                            break;
                    }

                    String allTime = day[0] + "\n" + day[1] + "\n" + day[2] + "\n" + day[3] + "\n" + day[4] + "\n" + day[5] + "\n" + day[6];
                    SpannableString message = new SpannableString(allTime);
                    // Only the first line, today's hours, is drawn in bold.
                    message.setSpan(new StyleSpan(Typeface.BOLD), 0, day[0].length(), 0);

                    timeText.setText(message);

                    // Unparseable hours fall back to 0 for opening and 24 for closing, which
                    // treats the location as open all day.
                    int openTime = 0;
                    try {
                        openTime = Integer.parseInt(time[0]);
                    } catch (NumberFormatException ignored) {
                        error(TAG, "[updateMarkerInfo] NumberFormatException");
                    }
                    error(TAG, "[updateMarkerInfo] openTime:" + openTime);

                    int closeTime = 24;
                    try {
                        closeTime = Integer.parseInt(time[1]);
                    } catch (NumberFormatException ignored) {
                        error(TAG, "[updateMarkerInfo] NumberFormatException");
                    }

                    // A failed parse leaves -1, which is below any opening hour, so the location
                    // shows as closed.
                    int currentHour = -1;
                    try {
                        currentHour = Integer.parseInt(WidgetUtils.currentHour());
                    } catch (NumberFormatException ignored) {
                        error(TAG, "[updateMarkerInfo] NumberFormatException");
                    }

                    // Open from the opening hour up to but not including the closing hour: for
                    // "8-22", hour 21 is open and hour 22 is closed.
                    if (currentHour >= openTime && currentHour < closeTime) {
                        openingText.setText(getString(R.string.card_charger_opening));
                        openingText.setTextColor(getColor(R.color.card_charger_info_feedback_status_opening));
                    } else {
                        openingText.setText(getString(R.string.card_charger_close));
                        openingText.setTextColor(getColor(R.color.smith_error));
                    }
                } else {
                    openTimeLayout.setVisibility(View.GONE);
                    openingText.setText(getString(R.string.card_charger_time));
                    openingText.setTextColor(getColor(R.color.text_smith_black));
                }

                //// 地址資訊
                locAddress = data.getAddress();
                if (!TextUtils.isEmpty(locAddress)) {
                    addressLayout.setVisibility(View.VISIBLE);
                    addressText.setText(locAddress);

                    // The click listener copies locAddress as it is when tapped; each detail
                    // response overwrites that field.
                    addressText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            copyToClipboard(locAddress);
                            showToast(R.string.copy_success);
                        }
                    });
                } else {
                    addressLayout.setVisibility(View.GONE);
                    addressText.setText("");
                }

                //// 電話號碼
                String phone = data.getPhone();
                if (!TextUtils.isEmpty(phone)) {
                    phoneLayout.setVisibility(View.VISIBLE);
                    phoneText.setText(phone);
                    // The listener keeps the phone number from this response; a later response
                    // sets a new listener.
                    phoneText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialPhone(phone);
                        }
                    });
                } else {
                    phoneLayout.setVisibility(View.GONE);
                    phoneText.setText("");
                }

                //// 網站
                String webSite = data.getWebsite();
                if (!TextUtils.isEmpty(webSite)) {
                    websiteLayout.setVisibility(View.VISIBLE);
                    websiteText.setText(webSite);
                } else {
                    websiteLayout.setVisibility(View.GONE);
                    websiteText.setText("");
                }

                String chargeBrand = data.getChargingNetwork();
                if (!TextUtils.isEmpty(chargeBrand)) {
                    brandLayout.setVisibility(View.VISIBLE);
                    // Network names containing the literal checked here are underlined; all others
                    // are shown as plain text.
                    if (chargeBrand.contains("VelraNor")) {
                        SpannableString content = new SpannableString(chargeBrand);
                        content.setSpan(new UnderlineSpan(), 0, chargeBrand.length(), 0);
                        dataSourceText.setText(content);
                    } else {
                        dataSourceText.setText(chargeBrand);
                    }
                } else {
                    brandLayout.setVisibility(View.GONE);
                    dataSourceText.setText("");
                }

                //// 說明
                String description = data.getDescription();
                if (!TextUtils.isEmpty(description)) {
                    descriptionLayout.setVisibility(View.VISIBLE);
                    descriptionText.setText(description);
                } else {
                    descriptionLayout.setVisibility(View.GONE);
                    descriptionText.setText("");
                }

                //// 留言
                updateRecentComments(data);

                // Logged on every detail response, so each resume logs the card again.
                logEventWithParams("Search_LargeCard_Show", "LOCID=" + locId, "LOCName=" + locName, "LOCType=" + (data.getIsHasDC() ? "DC" : "AC"));
            }
        }

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {

        }
    }

    /**
     * On an "OK" status, reloads detail, comments and photos so the new quick report appears in
     * the rates and recent comments.
     */
    private class AddCommentCallback implements JsonResponseListener {
        @Override
        public void onResponse(JSONObject response) {

            String result = JsonUtils.getStatusFromJson(response);
            if ("OK".equals(result)) {
                requestLocDetail();
                requestLocComments();
                requestLastCommentImage();

                logEvent("Search_Report_Click");
                verbose(TAG, "[AddCommentResponse] Success:");
            } else {
                verbose(TAG, "[AddCommentResponse] Failed:" + result);
            }
        }

        @Override
        public void onErrorResponse(com.android.volley.VolleyError error) {
            verbose(TAG, "[AddCommentResponse] Error");
        }
    }
}
