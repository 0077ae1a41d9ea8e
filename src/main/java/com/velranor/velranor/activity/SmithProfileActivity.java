/*
 * Shows the signed-in user's profile screen, with photo, name, join date, a pager of car cards,
 * earned badges and an unread-news counter, and sends taps on to other screens. Data arrives in
 * layers. onResume first paints a profile cached in preferences, then fetchUserInfoByEmail
 * replaces it from the server. That listener fetches the car catalogue, whose own listener
 * reconciles the chosen car through updateCarInfoData. The car picker is a chain of brand, series
 * and model dialogs that share carsById and three multimaps, and each step clears the state of the
 * steps after it. Leaving the screen goes through finishWithTab, which hands the chosen tab and
 * any address result back to the caller.
 */
package com.velranor.velranor.activity;

import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velranor.velranor.R;
import com.velranor.velranor.application.AppPreferences;
import com.velranor.velranor.application.VelraNorController;
import com.velranor.velranor.view.AnimationView;
import com.velranor.velranor.view.CarInfoGoToSettingView;
import com.velranor.velranor.view.CarInfoView;
import com.velranor.velranor.view.DotsProgressBar;
import com.velranor.velranor.view.OptionPickerDialog;
import com.velranor.velranor.view.TeslaV2xConnectedView;
import com.velranor.velranor.view.TeslaV2xConnectingView;
import com.velranor.velranor.view.TeslaV2xDisconnectView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import com.android.volley.VolleyError;
import app.adapter.BadgeAdapter;
import app.adapter.ViewPagerAdapter;
import app.velranor.endpoint.VelraNorEndpoint;
import app.velranor.endpoint.JsonResponseListener;
import app.charging.model.Badge;
import app.charging.model.News;
import app.charging.model.UserProfile;
import app.charging.model.Vehicle;
import app.parking.json.WidgetUtils;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.InstanceIdResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

import static app.parking.json.JsonUtils.getBadgeInfoFromJson;
import static app.parking.json.JsonUtils.getCarInfoListFromJson;
import static app.parking.json.JsonUtils.getUserActionRecordFromJson;
import static app.parking.json.JsonUtils.getStatusFromJson;
import static app.parking.json.JsonUtils.getUserInfoByEmailFromJson;
import static app.parking.json.Logger.verbose;
import static app.parking.json.WidgetUtils.appendUserId;
import static app.parking.json.WidgetUtils.currentUserEmail;
import static app.parking.json.WidgetUtils.currentUserJoinDate;
import static app.parking.json.WidgetUtils.ensureNetwork;
import static app.parking.json.WidgetUtils.hasUnpaidBill;
import static app.parking.json.WidgetUtils.isCarOnline;
import static app.parking.json.WidgetUtils.isFeatureOff;
import static app.parking.json.WidgetUtils.joinWithHash;
import static app.parking.json.WidgetUtils.recycleViewTree;
import static app.parking.json.WidgetUtils.resetFontScale;
import static app.parking.json.WidgetUtils.setFullScreenLayout;

public class SmithProfileActivity extends AppCompatActivity {
    private static final String TAG = "SmithProfileActivity";

    /**
     * Starts true and is not reassigned in this class, so a back press always returns a result
     * through finishWithTab(0) instead of a plain finish.
     */
    private boolean closeToMapOnBack = true;
    private int tabIndex = 0;
    private ImageView userPhotoView, walletSettingsState;
    private ScrollView scrollView;
    private ViewPager carInfoViewPager;
    private TabLayout carInfoTabLayout;
    private TextView newsBadgeText;
    private TextView userNameText, dateText, carInfoIntroText, welcomeText;
    private AlertDialog alertDialog;
    private CarInfoView carInfoCardView;
    private RelativeLayout progressLayout;
    private DotsProgressBar dotsProgressBar;
    /**
     * Set only from the address screen's result (request 3). finishWithTab forwards it to the
     * caller when it is non-empty.
     */
    private String userAddressNum = "";
    /**
     * The current car selection. updateCarInfoData compares incoming values against these fields
     * to decide whether to push an update. setCarModelYearByDefault sets carInfoId from the
     * picker.
     */
    private String carBrand = "", carModel = "", carInfoId = "";
    // Badge view
    private View badgeLayout;
    private RecyclerView badgeRecyclerView;
    private AnimationView badgeUnlockAnimation;
    private TextView badgeUnlockDesc;
    private View badgeUnlockLayout;
    private View defaultCarSelectView, defaultCarDivView, carV2XSettingView;
    private TextView defaultCarNameText;
    /**
     * Drives refreshRunnable. stopPeriodicRefresh sets it to null, and that also keeps the
     * runnable from posting itself again.
     */
    private Handler handler;
    // Profile data
    private UserProfile userInfo;
    /**
     * Address-changed flag from request 3. finishWithTab always sends it back, and it stays false
     * until that result arrives.
     */
    private boolean addressUpdated;
    // Options picker
    private String carSeries = "", selectedSeries = "", selectedModel = "", selectedModelYear = "";
    /**
     * Stays -1 until a brand is confirmed in showCarBrandPicker. showCarSeriesPicker copies the
     * brand into carSeries only after that.
     */
    private int selectedBrandIndex = -1;
    /**
     * Cars of the chosen brand keyed by id. getSeriesList rebuilds it, and getModelList and
     * getModelYearList read it to turn ids back into vehicles.
     */
    private HashMap<String, Vehicle> carsById = new HashMap<>();
    /**
     * ArrayListMultimap keeps the values under each key in insertion order. The first id under a
     * key is therefore the first matching car in catalogue order, which setCarModelYearByDefault
     * relies on.
     */
    private Multimap<String, String> seriesToIds = ArrayListMultimap.create();
    private Multimap<String, String> modelToIds = ArrayListMultimap.create();
    private Multimap<String, String> modelYearToIds = ArrayListMultimap.create();

    // car info
    private List<Vehicle> carInfoList = new ArrayList<>();
    /**
     * Badges from the launching intent or from the server; showBadgeList displays only the awarded
     * ones.
     */
    private List<Badge> badgeList = new ArrayList<>();
    private HashMap<String, Integer> carIndexMap = new HashMap<>();

    /**
     * Filled asynchronously by fetchDeviceToken and null until that task succeeds. Until then the
     * wallet intent carries null and the update request leaves out the token.
     */
    private String deviceToken;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A news_info extra is opened before anything else loads, so such a launch lands on the
        // news screen with this one beneath it. A badge_info extra that parses to a non-empty list
        // is shown at once and saves a server round trip. A missing, empty or null-parsing extra
        // falls back to fetchBadgeInfo.
        super.onCreate(savedInstanceState);
        resetFontScale(this);
        setFullScreenLayout(this);
        setContentView(R.layout.activity_smith_profile_index);

        bindViews();

        String newsInfo = getIntent().getStringExtra("news_info");
        if (!TextUtils.isEmpty(newsInfo))
            openNews(newsInfo);

        Gson gson = new Gson();
        String badgeInfo = getIntent().getStringExtra("badge_info");
        if (badgeInfo != null) {
            // TypeToken keeps the generic List<Badge> type that Gson needs; a raw List type would
            // deserialize into maps instead of Badge objects.
            java.lang.reflect.Type type = new TypeToken<List<Badge>>() {
            }.getType();
            // Gson returns null for empty input, which is why the result is null-checked before
            // use.
            badgeList = gson.fromJson(badgeInfo, type);
            if (badgeList != null && !badgeList.isEmpty()) {
                showBadgeList();
            } else {
                fetchBadgeInfo();
            }
        } else {
            fetchBadgeInfo();
        }

        // Started last and completes whenever Firebase answers, possibly after the user has
        // already tapped into wallet settings.
        fetchDeviceToken();
    }

    /**
     * Must run right after setContentView and before any other method touches the view fields.
     * setupWithViewPager links the tab strip to the pager, so the tab titles follow whichever
     * adapter is set later.
     */
    private void bindViews() {
        userPhotoView = findViewById(R.id.profile_index_user_photo);
        carInfoTabLayout = findViewById(R.id.profile_index_car_info_tabs);
        carInfoViewPager = findViewById(R.id.profile_index_car_info_tabs_viewpager);
        welcomeText = findViewById(R.id.profile_index_car_info_tabs_welcome_text);
        userNameText = findViewById(R.id.profile_index_info_user_name);
        dateText = findViewById(R.id.profile_index_info_date);
        progressLayout = findViewById(R.id.smith_profile_index_progressbar);
        dotsProgressBar = findViewById(R.id.progressbar);
        carInfoTabLayout.setupWithViewPager(carInfoViewPager);
        carInfoIntroText =  findViewById(R.id.profile_index_car_info_intro);
        defaultCarSelectView = findViewById(R.id.profile_index_car_select_default);
        defaultCarDivView = findViewById(R.id.profile_index_car_select_default_div);
        defaultCarNameText = findViewById(R.id.profile_index_car_select_default_name);
        carV2XSettingView = findViewById(R.id.profile_index_car_v2x_setting);
        scrollView = findViewById(R.id.profile_index_scroll_view);
        badgeLayout = findViewById(R.id.profile_index_badge_layout);
        badgeRecyclerView = findViewById(R.id.profile_index_badge_list);
        badgeUnlockAnimation = findViewById(R.id.badge_unlock_layout_animation);
        badgeUnlockDesc = findViewById(R.id.badge_unlock_layout_desc);
        badgeUnlockLayout = findViewById(R.id.badge_unlock_layout);
        walletSettingsState = findViewById(R.id.wallet_settings_state);
        newsBadgeText = findViewById(R.id.smith_news_badge);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Clears any error dialog left from an earlier start, then shows a fresh one only if the
        // network is still down. Coming back online therefore removes the warning.
        dismissDialog();
        if (!WidgetUtils.isNetworkAvailable(this))
            showInternetErrorDialog();
    }

    @Override
    public void onResume() {
        super.onResume();
        // appendUserId makes the key per user; saveUserInfo writes to the same key.
        UserProfile profile = AppPreferences.getUserProfile(this, appendUserId("key_prefs_user_info"));
        if (profile != null) {
            userInfo = profile;
            // Paints from the cached copy first so the screen is not blank while the server
            // request below is in flight. Both this path and the server listener call
            // updateUserViews.
            updateUserViews();
            fetchCarInfoList();
            // Uses the current fields as arguments. On the first resume they are empty, so
            // updateCarInfoData falls back to the brand and model saved in preferences.
            updateCarInfoData(carBrand, carModel);
            setCarInfoCard(carBrand);
        }
        // Runs even with no cached profile; without a signed-in email it returns at once.
        fetchUserInfoByEmail();
        if (hasUnpaidBill(this)) {
            walletSettingsState.setImageResource(R.drawable.icon_profile_alarm);
        }

        // Refreshes the unread-news badge on every resume.
        fetchUserActionRecord();
    }

    @Override
    protected void onPause() {
        super.onPause();
        verbose(TAG, "[onPause]");
        // Removes pending refresh posts but keeps the handler, so the refresh can be posted again.
        // onStop drops the handler entirely.
        pauseRefresh();
    }

    @Override
    protected void onStop() {
        super.onStop();
        verbose(TAG, "[onStop]");
        stopPeriodicRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing first keeps a still-open dialog from leaking its window once the activity is
        // destroyed.
        dismissDialog();
        recycleViewTree(carInfoViewPager);
        recycleViewTree(userPhotoView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes pair with launches in this class: 3 from onGotoFavoriteClick, 10 from
        // onGotoV2XSettingsClick, 8 from onGotoSettingsClick and 6 from onGotoProfileEditClick.
        // Only the break paths reach finishWithTab(0) after the switch; every other path returns
        // and the screen stays open.
        verbose(TAG, "[onActivityResult], requestCode = " + requestCode + ", resultCode = " + resultCode);

        switch (requestCode) {
            case 3:
                // A non-OK address result changes nothing. An OK result stores the returned number
                // and flag when data is present, then breaks, so this screen closes to the map tab
                // and carries them.
                if (resultCode != RESULT_OK) {
                    return;
                }
                if (data != null) {
                    userAddressNum = data.getStringExtra("user_address_num");
                    addressUpdated = data.getBooleanExtra("user_address_update", false);
                }
                break;
            case 10:
                // V2X settings asked to jump to the car tab, so close with tab 1; any other result
                // keeps this screen.
                if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("go_to_smith", false)) {
                    finishWithTab(1);
                }
                return;
            case 8:
                // Settings reported a sign-out, so break and close with tab 0; any other settings
                // result keeps the screen open.
                if (resultCode == RESULT_OK && data != null && data.getBooleanExtra("settings_sign_out", false)) {
                    break;
                }
                return;
            default:
                // Also covers request 6 from the profile editor. The screen stays, and onResume
                // reloads the profile.
                return;
        }

        finishWithTab(0);
    }

    @Override
    public void onBackPressed() {
        if (closeToMapOnBack) {
            finishWithTab(0);
        } else
            super.onBackPressed();
    }

    // Back to smith map
    public void onTabItemMapClick(View view) {
        finishWithTab(0);
    }

    // Back to car info
    public void onTabItemCarInfoClick(View view) {
        finishWithTab(1);
    }

    public void onGotoNewsClick(View view) {
        // A null argument opens the news screen without pointing it at a specific item.
        openNews(null);
    }

    public void onGotoOfficialFanPagesClick(View view) {
        // As in the other navigation handlers, an offline tap returns here without navigating.
        if (!ensureNetwork(this)) {
            return;
        }

        // buildFacebookIntent yields a plain view intent for this page URL.
        Intent intent = buildFacebookIntent("https://m.facebook.com/example.page/");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void onGotoFacebookGroupClick(View view) {
        if (!ensureNetwork(this)) {
            return;
        }

        Intent intent = buildFacebookIntent("https://m.facebook.com/groups/000000000000000");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void onGotoWalletSettingsClick(View view) {
        // Unlike most entries this one skips the network check. It passes deviceToken, which is
        // null if fetchDeviceToken has not finished.
        Intent intent = new Intent(this, SmithWalletSettingsActivity.class);
        intent.putExtra("device_token", deviceToken);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void onGotoJourneyRecordClick(View view) {
        if (!ensureNetwork(this)) {
            return;
        }

        Intent intent = new Intent(this, SmithJourneyRecordActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void onGotoV2XSettingsClick(View view) {
        if (!ensureNetwork(this)) {
            return;
        }

        Intent intent = new Intent(this, SmithV2XSettingsActivity.class);
        // Launched for a result with request 10, so onActivityResult can close this screen onto
        // the car tab.
        startActivityForResult(intent, 10);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void onGotoProfileEditClick(View view) {
        if (!ensureNetwork(this)) {
            return;
        }

        Intent intent = new Intent(this, SmithProfileEditActivity.class);
        // Hands the current profile to the editor. Request 6 has no case in onActivityResult, so
        // coming back only triggers onResume.
        intent.putExtra("user_info", userInfo);
        startActivityForResult(intent, 6);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    public void onConnectNowClick(View view) {}

    public void onCarSettingsClick(View view) {
        if (!ensureNetwork(this)) {
            return;
        }

        // Starts the brand, series and model picker chain. Nothing appears if the car catalogue
        // has not loaded yet.
        showCarBrandPicker();
    }

    public void onGotoSettingsClick(View view) {
        if (!ensureNetwork(this)) {
            return;
        }

        Intent intent = new Intent(this, SmithSettingsActivity.class);
        // Request 8 lets a sign-out inside settings close this screen as well.
        startActivityForResult(intent, 8);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /* Get in touch */

    public void onGotoHelpAndTipsClick(View view) {
        if (!ensureNetwork(this)) {
            return;
        }

        // Help and feedback open in the in-app web screen and slide in from the top, unlike the
        // side slide used elsewhere.
        Intent intent = new Intent(this, SmithWebActivity.class);
        intent.putExtra("web_url", "https://support.example/hc/zh-tw/categories/900000379706");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_down_fast, R.anim.fade_out);
    }

    public void onGotoUserFeedbackClick(View view) {
        if (!ensureNetwork(this)) {
            return;
        }

        Intent intent = new Intent(this, SmithWebActivity.class);
        intent.putExtra("web_url", "https://docs.google.com/forms/d/e/YOUR_FORM_ID/viewform");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_down_fast, R.anim.fade_out);
    }

    /**
     * Car settings
     */

    private void showCarBrandPicker() {
        // The confirm handler records the brand index and opens the series picker 300 ms later, so
        // the first dialog can close before the next appears. The handler captures brands, so
        // optionIndex indexes the same list that was shown.
        ArrayList<String> brands = getBrandList();
        if (brands == null || brands.isEmpty())
            return;
        OptionPickerDialog picker = new OptionPickerDialog(this, "", brands, true);
        picker.show();
        picker.setOnConfirmListener(new OptionPickerDialog.OptionConfirmListener() {
            @Override
            public void onConfirm(int optionIndex) {
                verbose(TAG, "[showCarBrandPicker] optionIndex:" + optionIndex);
                selectedBrandIndex = optionIndex;
                String brand = brands.get(optionIndex);
                verbose(TAG, "[showCarBrandPicker] brand:" + brand);

                // This runs on the UI thread, so the new Handler posts back to the main looper.
                // getSeriesList runs inside the delayed task and rebuilds carsById and seriesToIds
                // for the chosen brand.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showCarSeriesPicker(getSeriesList(brand), brand);
                    }
                }, 300);
            }
        });
    }

    /**
     * Second picker step. On confirm it clears model and model-year state from any earlier pass,
     * so a changed series never reuses stale ids. It then shows the models of the chosen series
     * 300 ms later.
     */
    public void showCarSeriesPicker(final ArrayList<String> seriesList, final String brand) {
        if (seriesList == null || seriesList.isEmpty())
            return;
        OptionPickerDialog picker = new OptionPickerDialog(this, getString(R.string.link_car_model_series), seriesList, false);
        picker.show();
        picker.setOnConfirmListener(new OptionPickerDialog.OptionConfirmListener() {
            @Override
            public void onConfirm(int optionIndex) {
                verbose(TAG, "[showCarModelSeriesPicker] optionIndex:" + optionIndex);
                clearModels();
                clearModelYears();
                // Keeps the brand from being copied before any brand was confirmed. After the
                // first confirm the index stays non-negative.
                if (selectedBrandIndex != -1)
                    carSeries = brand;
                selectedSeries = seriesList.get(optionIndex);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showCarModelPicker(getModelList(selectedSeries));
                    }
                }, 300);
            }
        });
    }

    /**
     * Last step. The model year is never asked for: setCarModelYearByDefault takes the first year
     * and the first car id under it. The progress shown here is hidden by updateCarInfoData when
     * nothing changed, or by the update listener once the server answers.
     */
    public void showCarModelPicker(final ArrayList<String> models) {
        if (models == null || models.isEmpty())
            return;
        OptionPickerDialog picker = new OptionPickerDialog(this, getString(R.string.link_car_model_model), models, false);
        picker.show();
        picker.setOnConfirmListener(new OptionPickerDialog.OptionConfirmListener() {
            @Override
            public void onConfirm(int optionIndex) {
                verbose(TAG, "[showCarModelModelPicker] optionIndex:" + optionIndex);
                showProgress();
                clearModelYears();
                selectedModel = models.get(optionIndex);
                setCarModelYearByDefault(getModelYearList(selectedModel));
                // Passes the brand and the series as updateCarInfoData's brand and model
                // arguments. carInfoId was set just above, so a change of model alone still counts
                // as an update.
                updateCarInfoData(carSeries, selectedSeries);
            }
        });
    }

    public void onBadgeUnLockConfirmClick(View view) {
        // Close unlock layout
        badgeUnlockLayout.setVisibility(View.GONE);
        badgeUnlockAnimation.cancelAnimation();
    }

    public void onGotoFavoriteClick(View view) {
        if (!ensureNetwork(this)) {
            return;
        }

        Intent intent = new Intent(this, UserAddressActivity.class);
        // Request 3 brings back the address number and update flag that onActivityResult handles.
        startActivityForResult(intent, 3);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Only consecutive equal brands collapse, so the list is distinct only when carInfoList comes
     * grouped by brand. For brands in the order A, A, B, A the result is A, B, A.
     */
    public ArrayList<String> getBrandList() {
        ArrayList<String> brandList = new ArrayList<>();
        if (carInfoList == null || carInfoList.isEmpty())
            return brandList;
        String prevBrand = "";
        for (Vehicle car : carInfoList) {
            String brand = car.getBrand();
            if (!prevBrand.equals(brand)) {
                brandList.add(brand);
                prevBrand = brand;
            }
        }
        return brandList;
    }

    /**
     * An unknown brand returns an empty list early and leaves the previous maps untouched.
     * Otherwise it resets carsById and the series map, then lists series in catalogue order, again
     * collapsing only neighbours. A car with no series is filed under the car_info_unlimited
     * label, so choosing that label still finds it.
     */
    private ArrayList<String> getSeriesList(final String brand) {
        ArrayList<String> seriesList = new ArrayList<>();
        List<Vehicle> cars = getCarsByBrand(brand);
        if (cars == null || cars.isEmpty())
            return seriesList;
        clearSeries();
        carsById.clear();
        seriesToIds.clear();
        String prevSeries = "";
        for (Vehicle car : cars) {
            String carId = car.getId();
            String series = TextUtils.isEmpty(car.getSeries()) ? getString(R.string.car_info_unlimited) : car.getSeries();
            carsById.put(carId, car);
            seriesToIds.put(series, carId);

            if (!prevSeries.equals(series)) {
                seriesList.add(series);
                prevSeries = series;
            }
        }
        return seriesList;
    }

    /**
     * Reads the ids filed under the chosen series, looks each car up in carsById and rebuilds
     * modelToIds. Example: ids c1, c2, c3 with models M, M, N give the list M, N and the map M to
     * c1, c2 and N to c3. A series that is not in the map yields an empty list, which the model
     * picker ignores.
     */
    private ArrayList<String> getModelList(final String selectedCarSeries) {
        // 1. Find car ids by series.
        int idCount = seriesToIds.get(selectedCarSeries).size();
        String[] carIds = seriesToIds.get(selectedCarSeries).toArray(new String[idCount]);
        // 2. Fill out model list.
        ArrayList<String> modelList = new ArrayList<>();
        // 3. Clear model map and build model and id mapping.
        modelToIds.clear();
        String prevModel = "";
        for (String carId : carIds) {
            Vehicle car = carsById.get(carId);
            String model = TextUtils.isEmpty(car.getModel()) ? getString(R.string.car_info_unlimited) : car.getModel();
            modelToIds.put(model, carId);

            if (!prevModel.equals(model)) {
                modelList.add(model);
                prevModel = model;
            }
        }

        return modelList;
    }

    /**
     * Same pattern one level down: modelYearToIds is rebuilt from the ids of the chosen model, and
     * blank years are filed under the car_info_unlimited label.
     */
    private ArrayList<String> getModelYearList(final String selectedCarModel) {
        // 1. Find car ids by model.
        int idCount = modelToIds.get(selectedCarModel).size();
        String[] carIds = modelToIds.get(selectedCarModel).toArray(new String[idCount]);
        // 2. Fill out model year list.
        ArrayList<String> modelYearList = new ArrayList<>();
        // 3. Clear model year map and build model year and id mapping.
        modelYearToIds.clear();
        String prevGrade = "";
        for (String carId : carIds)  {
            Vehicle car = carsById.get(carId);
            String modelYear = TextUtils.isEmpty(car.getModelYear()) ? getString(R.string.car_info_unlimited) : car.getModelYear();
            modelYearToIds.put(modelYear, carId);

            if (!prevGrade.equals(modelYear)) {
                modelYearList.add(modelYear);
                prevGrade = modelYear;
            }
        }

        return modelYearList;
    }

    public Vehicle findCarById(final String carId) {
        // Scans the whole list without stopping, so with repeated ids the last match wins. The
        // result is null when the list is empty or nothing matches.
        Vehicle selectedCar = null; // return null if not found
        if (carInfoList == null || carInfoList.isEmpty())
            return selectedCar;
        for (Vehicle car : carInfoList) {
            if (carId.equals(car.getId()))
                selectedCar = car;
        }
        return selectedCar;
    }

    private void saveUserInfo() {
        // Writes the profile under the same per-user key that onResume reads, so the next resume
        // starts from the latest server copy.
        if (userInfo == null) {
            return;
        }
        AppPreferences.putObject(this, appendUserId("key_prefs_user_info"), userInfo);
    }

    public List<Vehicle> getCarsByBrand(final String carBrand) {
        // Exact, case-sensitive brand match that keeps catalogue order; the result is an empty
        // list rather than null when nothing loads.
        List<Vehicle> cars = new ArrayList<>();
        if (carInfoList == null || carInfoList.isEmpty())
            return cars;
        for (Vehicle car : carInfoList) {
            if (carBrand.equals(car.getBrand())) {
                cars.add(car);
            }
        }
        return cars;
    }


    /*************** Invoke APIs **********************/

    /**
     * Update User Info To Server Api from CarBrand
     */
    private void updateUserInfoToServer() {
        // Sends the whole profile rather than only the changes: each non-empty profile field
        // becomes a parameter. user_email starts as the signed-in email and is replaced by the
        // profile's email when that is set. isVerifyEmail is sent whenever a profile exists, even
        // when its value is empty.
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("user_email", currentUserEmail());
        params.put("phone_OS", "Android");

        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getName())) {
                params.put("user_name", userInfo.getName());
            }
            if (!TextUtils.isEmpty(userInfo.getProfileImageUrl())) {
                params.put("user_picture_url", userInfo.getProfileImageUrl());
            }

            if (!TextUtils.isEmpty(userInfo.getEmail())) {
                params.put("user_email", userInfo.getEmail());
            }
            if (!TextUtils.isEmpty(userInfo.getPassword())) {
                params.put("user_pwd", userInfo.getPassword());
            }
            if (!TextUtils.isEmpty(userInfo.getCountryCode())) {
                params.put("user_countrycode", userInfo.getCountryCode());
            }

            if (!TextUtils.isEmpty(userInfo.getPhone())) {
                params.put("user_phone", userInfo.getPhone());
            }
            if (!TextUtils.isEmpty(userInfo.getIsVerify())) {
                params.put("isVerify", userInfo.getIsVerify());
            }
            if (!TextUtils.isEmpty(userInfo.getSource())) {
                params.put("source", userInfo.getSource());
            }
            if (!TextUtils.isEmpty(currentUserJoinDate())) {
                params.put("creationDate", currentUserJoinDate());
            }
            if (!TextUtils.isEmpty(userInfo.getSex())) {
                params.put("gender", userInfo.getSex());
            }
            if (!TextUtils.isEmpty(userInfo.getBirthday())) {
                params.put("birthday", userInfo.getBirthday());
            }
            if (!TextUtils.isEmpty(userInfo.getCarBrand())) {
                params.put("car_brand", userInfo.getCarBrand());
            }
            if (!TextUtils.isEmpty(userInfo.getCarModel())) {
                params.put("car_model", userInfo.getCarModel());
            }
            if (!TextUtils.isEmpty(userInfo.getCarInfoId())) {
                params.put("car_info_id", userInfo.getCarInfoId());
            }
            params.put("isVerifyEmail", userInfo.getIsEmailVerify());
        }

        // These come after the profile block, so when both are set the activity's picker values
        // replace the profile's. For example, a profile car_brand A and a carBrand B sends B.
        if (!TextUtils.isEmpty(carBrand)) {
            params.put("car_brand", carBrand);
        }
        if (!TextUtils.isEmpty(carModel)) {
            params.put("car_model", carModel);
        }
        if (!TextUtils.isEmpty(deviceToken)) {
            params.put("token", deviceToken);
        }
        if (!TextUtils.isEmpty(carInfoId)) {
            params.put("car_info_id", carInfoId);
        }

        verbose(TAG, "[updateUserInfoToServerDb] getIsEmailVerify:" + userInfo.getIsEmailVerify());

        // The listener hides progress and fetches the profile again, whether the request succeeds
        // or fails.
        VelraNorController.getInstance().sendJsonRequest(this, "https://api.service.example/V2/UpdateUserInfo.php",
                params, VelraNorEndpoint.CHARGE_SMITH_UPDATE_USER_INFO_API_URL.getUrl(), new UpdateUserInfoListener());
    }

    private void fetchUserInfoByEmail() {
        // Skipped when there is no signed-in email. Its listener is what replaces userInfo and
        // triggers the car catalogue fetch.
        if (TextUtils.isEmpty(WidgetUtils.currentUserEmail())) {
            verbose(TAG, "[getUserInfoFromServer] email is no data");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("user_email", currentUserEmail());

        VelraNorController.getInstance().sendJsonRequest(this, "https://api.service.example/V2/GetUserInfoByEmail.php",
                params, VelraNorEndpoint.CHARGE_SMITH_GET_USER_INFO_BY_EMAIL_API_URL.getUrl(), new UserInfoByEmailListener());
    }

    private void fetchUserActionRecord() {
        // Of this record, only the unread news count is used, by UserActionRecordListener.
        if (TextUtils.isEmpty(currentUserEmail())) {
            verbose(TAG, "[getUserInfoFromServer] email is no data");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("userEmail", currentUserEmail());

        VelraNorController.getInstance().sendJsonRequest(this, "https://api.service.example/V2/GetUserActionRecord.php",
                params, VelraNorEndpoint.CHARGE_SMITH_GET_USER_ACTION_RECORD_URL.getUrl(), new UserActionRecordListener());
    }

    private void fetchCarInfoList() {
        // Needs no user parameter, because the listener matches the result against userInfo's car
        // id.
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());

        VelraNorController.getInstance().sendJsonRequest(this, "https://api.service.example/V2/GetCarInfoList.php",
                params, VelraNorEndpoint.CHARGE_SMITH_GET_CAR_INFO_LIST_API_URL.getUrl(), new CarInfoListListener());
    }

    /**
     * Get badge's information from server
     */
    private void fetchBadgeInfo() {
        verbose(TAG, "[getBadgeInfo]:");

        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("user_email", currentUserEmail());

        VelraNorController.getInstance().sendJsonRequest(this, "https://api.service.example/V2/GetUserBadgeInfo.php",
                params, VelraNorEndpoint.CHARGE_SMITH_GET_USER_BADGE_INFO_API_URL.getUrl(), new BadgeInfoListener());
    }

    /**
     * Features
     */

    private void showCreationDate(String date) {
        // Reads the server time as GMT in yyyy-MM-dd HH:mm:ss form and shows the local calendar
        // day as yyyy/MM/dd, so near midnight the shown day can differ from the server's. A null
        // or unparsable string throws inside the try and leaves the text unchanged. The default
        // label appears only if parse returns null.
        String defaultDate = getString(R.string.user_creation_date_default);
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date joinDate = inputFormat.parse(date);
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            String formattedDate = (joinDate != null) ? outputFormat.format(joinDate) : defaultDate;
            dateText.setText(formattedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setCarModelYearByDefault(final ArrayList<String> modelYearList) {
        // Takes the first model year in list order and the first car id filed under it as
        // carInfoId. Example: years Y1, Y2, with Y1 mapped to c4, c7, give selectedModelYear Y1
        // and carInfoId c4.
        try {
            String modelYear = selectedModelYear = modelYearList.get(0);
            int idCount = modelYearToIds.get(modelYear).size();
            String[] modelYearIdArray = modelYearToIds.get(selectedModelYear).toArray(new String[idCount]);
            carInfoId = modelYearIdArray[0]; // get car id by index 0
        } catch (ArrayIndexOutOfBoundsException e) {
            verbose(TAG, "[setCarModelYearByDefault] error");
        }
    }

    private void fetchDeviceToken() {
        // The token lands in deviceToken only on success and with a result. The wallet launch and
        // updateUserInfoToServer read it later.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    verbose(TAG, "[getDeviceToken] getInstanceId failed:" + task.getException());
                    return;
                }
                if (task.getResult() != null) {
                    String token = task.getResult().getToken();
                    deviceToken = token;
                }
            }
        });
    }

    private void updateUserViews() {
        // Needs userInfo to be non-null, and both callers set it first. The profile's car goes
        // through updateCarInfoData, which pushes an update only if it differs from the current
        // selection.
        loadUserPhoto(userInfo.getProfileImageUrl());
        showCreationDate(userInfo.getCreationDate());
        updateCarInfoData(userInfo.getCarBrand(), userInfo.getCarModel());
        String name = userInfo.getName();
        userNameText.setText(name);
    }

    /**
     * Change car info and refresh car info card.
     */
    private void updateCarInfoData(String carBrand, String carType) {
        // Empty arguments fall back to the per-user brand and model saved in preferences. A
        // non-empty value that differs from the current field replaces it, updates the card and is
        // saved back. Example: with carBrand A, a call with B sets B and pushes; a repeat call
        // with B changes nothing and just hides progress.
        verbose(TAG, "[updateCarInfoData] carBrand:" + carBrand);
        verbose(TAG, "[updateCarInfoData] carType:" + carType);

        String brand = carBrand;
        if (TextUtils.isEmpty(carBrand)) {
            String userCarBrand = AppPreferences.getString(this, appendUserId("key_prefs_car_brand"));
            if (!TextUtils.isEmpty(userCarBrand)) {
                brand = userCarBrand;
            } else {
                // There is no brand anywhere, so the default setup card is shown. brand stays
                // empty, so the brand block below is skipped.
                setCarInfoCard(null);
            }
        }

        String model = carType;
        if (TextUtils.isEmpty(carType)) {
            String userCarModel = AppPreferences.getString(this, appendUserId("key_prefs_car_model"));
            if (!TextUtils.isEmpty(userCarModel))
                model = userCarModel;
        }

        boolean isUpdateData = false;
        if (!TextUtils.isEmpty(brand) && !brand.equals(this.carBrand)) {
            this.carBrand = brand;
            if (carInfoCardView != null)
                carInfoCardView.setCarBrand(brand);
            AppPreferences.putString(this, appendUserId("key_prefs_car_brand"), brand);
            isUpdateData = true;
        }

        if (!TextUtils.isEmpty(model) && !model.equals(this.carModel)) {
            this.carModel = model;
            if (carInfoCardView != null)
                carInfoCardView.setCarSeries(model);
            AppPreferences.putString(this, appendUserId("key_prefs_car_model"), model);
            isUpdateData = true;
        }

        // A new model within the same brand and series changes only the car id.
        if (!TextUtils.isEmpty(carInfoId) && userInfo != null && !carInfoId.equals(userInfo.getCarInfoId()))
            isUpdateData = true;

        verbose(TAG, "[updateCarInfoData] isUpdateData:" + isUpdateData);
        // Any change rebuilds the card, sends the profile to the server and mirrors brand and
        // model into the realtime database. On that path, progress is hidden by the server
        // listener.
        if (isUpdateData) {
            setCarInfoCard(brand);
            updateUserInfoToServer();
            saveCarInfoToDatabase();
        } else {
            hideProgress();
        }
    }

    private void saveCarInfoToDatabase() {
        // Writes under users/<uid>/carBrand and carModel. Empty values are not written, so an
        // older value stays in the database.
        String userUid = WidgetUtils.currentUserUid();
        if (userUid == null) {
            verbose(TAG, "userUid is null");
            return;
        }
        DatabaseReference userDatabases = FirebaseDatabase.getInstance().getReference("users");
        if (!TextUtils.isEmpty(carBrand)) {
            userDatabases.child(userUid).child("carBrand").setValue(carBrand);
        }
        if (!TextUtils.isEmpty(carModel)) {
            userDatabases.child(userUid).child("carModel").setValue(carModel);
        }
    }

    private void loadUserPhoto(String photoUrl) {
        // A non-empty URL loads through Picasso into a Target that sets a circular drawable and
        // falls back to the default logo on failure. An empty URL shows the logo at once.
        verbose(TAG, "[setUserPhoto] url:" + photoUrl);
        if (!TextUtils.isEmpty(photoUrl)) {
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    RoundedBitmapDrawable roundBitmap = WidgetUtils.toCircularDrawable(SmithProfileActivity.this, bitmap);
                    userPhotoView.setImageDrawable(roundBitmap);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    RoundedBitmapDrawable roundBitmap = WidgetUtils.circularBitmapFromResource(SmithProfileActivity.this, R.drawable.obj_photo_logo_bg);
                    userPhotoView.setImageDrawable(roundBitmap);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };

            Picasso.get().load(photoUrl).into(target);

            // Picasso keeps only a weak reference to a Target. Holding it as the view's tag stops
            // it from being collected before the image arrives.
            userPhotoView.setTag(target);
        } else {
            RoundedBitmapDrawable bitmap = WidgetUtils.circularBitmapFromResource(this, R.drawable.obj_photo_logo_bg);
            userPhotoView.setImageDrawable(bitmap);
        }
    }

    private void setCarInfoCard(String brand) {
        // Chooses the card by whether a brand is known. No brand gives the setup card; any brand
        // gives the plain car card built from the current carBrand and carModel.
        verbose(TAG, "[setCarInfoCard] carBrand:" + brand);
        if (TextUtils.isEmpty(brand)) {
            setDefaultCarInfoCard();
        } else {
            showNonTeslaCarInfoCard();
        }
    }

    private boolean isV2XAuthed() {
        // Counts as authorised when a non-empty value is stored under the ct key for the current
        // email.
        String ct = AppPreferences.getString(this, buildEmailKey("key_prefs_ct"));
        return !TextUtils.isEmpty(ct);
    }

    private void setDefaultCarInfoCard() {
        // A single card needs no tabs, so the tab strip, V2X setting and intro rows are hidden.
        ArrayList<View> cardList = new ArrayList<>();
        CarInfoGoToSettingView settingView = new CarInfoGoToSettingView(this);
        String titles[] = new String[]{"Unknown"};

        cardList.add(settingView);
        View carInfoTabLayout = findViewById(R.id.profile_index_car_info_tabs_layout);
        carInfoTabLayout.setVisibility(View.GONE);
        carV2XSettingView.setVisibility(View.GONE);
        carInfoIntroText.setVisibility(View.GONE);
        welcomeText.setText(getString(R.string.position_ev));
        carInfoViewPager.setAdapter(new ViewPagerAdapter(cardList, titles));
        carInfoViewPager.setCurrentItem(0);
        defaultCarSelectView.setVisibility(View.GONE);
        defaultCarDivView.setVisibility(View.GONE);
    }

    private void showNonTeslaCarInfoCard() {
        ArrayList<View> cardList = new ArrayList<>();
        verbose(TAG, "[setCarInfoCardWithOutV2X]  Non-Tesla owner");
        // Creates a new CarInfoView on each call and keeps it in carInfoCardView, so
        // updateCarInfoData can later change the brand and series on the card in place.
        carInfoCardView = new CarInfoView(this);
        carInfoCardView.setCarBrand(carBrand);
        carInfoCardView.setCarSeries(carModel);
        String[] titles = new String[]{"Unknown"};

        cardList.add(carInfoCardView);
        View carInfoTabLayout = findViewById(R.id.profile_index_car_info_tabs_layout);
        carInfoTabLayout.setVisibility(View.GONE);
        carV2XSettingView.setVisibility(View.GONE);
        carInfoIntroText.setVisibility(View.GONE);
        welcomeText.setText(getString(R.string.position_ev));
        carInfoViewPager.setAdapter(new ViewPagerAdapter(cardList, titles));
        carInfoViewPager.setCurrentItem(0);
        defaultCarSelectView.setVisibility(View.GONE);
        defaultCarDivView.setVisibility(View.GONE);
    }


    /**
     * Refresh car info cards periodically
     */
    private Runnable refreshRunnable = new Runnable() {
        // Runs the refresh and posts itself again every 3000 ms while handler exists. When
        // isFeatureOff returns false, it stops the cycle and drops the handler.
        @Override
        public void run() {
            if (!isFeatureOff(SmithProfileActivity.this)) {
                stopPeriodicRefresh();
                verbose(TAG, "User disconnected");
                return;
            }
            refreshCarInfoCards();
            if (handler != null) {
                handler.postDelayed(refreshRunnable, 3000);
            }
        }
    };

    private void refreshCarInfoCards() {
        // Without authorisation, a single connecting card marked as failed replaces the pager.
        // Otherwise one card is built for each car id saved for this email, from the vehicle
        // cached under the key joined with that id. Offline cars get a disconnect card. Online
        // cars show a charging state or a battery area, plus level and range.
        if (!isV2XAuthed()) {
            verbose(TAG, "[setCarInfoCardForTeslaWithV2X] V2X Auth Failed");
            ArrayList<View> cardList = new ArrayList<>();
            TeslaV2xConnectingView connectingView = new TeslaV2xConnectingView(this);
            connectingView.setLoginFailed(true);
            cardList.add(connectingView);
            String[] titles = new String[]{"Unknown"};
            welcomeText.setText(getString(R.string.position_ev));
            carInfoViewPager.setAdapter(new ViewPagerAdapter(cardList, titles));
            return;
        }

        String[] carIds = AppPreferences.getStringArray(this, buildEmailKey("key_prefs_car_id"));
        // With no saved cars the pager is left as it is.
        if (carIds == null || carIds.length <= 0)
            return;
        ArrayList<View> teslaCardViews = new ArrayList<>();

        for (String carId : carIds) {
            Vehicle teslaCar = AppPreferences.getVehicle(this, joinWithHash("key_prefs_smith", carId));

            LinearLayout v2xView;
            if (!isCarOnline(this, carId)) {
                verbose(TAG, "[setCarInfoCardForTeslaWithV2X] V2X offline");
                v2xView = new TeslaV2xDisconnectView(this);
                if (teslaCar != null) {
                    ((TeslaV2xDisconnectView) v2xView).setCarInfo(teslaCar.getV2XSeries(), teslaCar.getV2XModel());
                }
            } else {
                verbose(TAG, "[setCarInfoCardForTeslaWithV2X] V2X online");
                v2xView = new TeslaV2xConnectedView(this);
                if (teslaCar != null) {
                    ((TeslaV2xConnectedView) v2xView).setBrandSeries(teslaCar.getV2XSeries(), teslaCar.getV2XModel());
                    if (teslaCar.isChargingState()) {
                        ((TeslaV2xConnectedView) v2xView).showCharging();
                    } else {
                        ((TeslaV2xConnectedView) v2xView).setBatteryArea(teslaCar.getBatteryLevel());
                    }
                    ((TeslaV2xConnectedView) v2xView).setBatteryLevel(teslaCar.getBatteryLevel());
                    ((TeslaV2xConnectedView) v2xView).setBatteryRange(teslaCar.getBatteryRangeAfterConvert());
                }
            }
            teslaCardViews.add(v2xView);
        }

        // Captured before setAdapter, which starts the pager back at the first page; restoring it
        // keeps the user on the card they were viewing across refreshes.
        int previousIndex = carInfoViewPager.getCurrentItem();
        // Tab titles come from the car names saved for this email.
        String[] names = AppPreferences.getStringArray(this, buildEmailKey("key_prefs_car_name"));
        welcomeText.setText(getString(R.string.profile_welcome));
        carInfoViewPager.setAdapter(new ViewPagerAdapter(teslaCardViews, names));
        carInfoViewPager.setCurrentItem(previousIndex);
    }


    private void stopPeriodicRefresh() {
        if (handler != null) {
            // Unlike pauseRefresh, this also nulls the handler, so refreshRunnable stops posting
            // itself even if a run is already under way.
            handler.removeCallbacks(refreshRunnable);
        }
        handler = null;
    }

    private void pauseRefresh() {
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }
    }

    private void clearModels() {
        // Each clear helper empties one picker map and its selection. The pickers call them so
        // that a later step never reads ids left from an earlier choice.
        modelToIds.clear();
        selectedModel = "";
    }

    private void clearSeries() {
        seriesToIds.clear();
        selectedSeries = "";
    }

    private void clearModelYears() {
        modelYearToIds.clear();
        selectedModelYear = "";
    }

    private void showBadgeList() {
        // Only awarded badges are listed. Nested scrolling is off because the list sits inside the
        // outer ScrollView, which then does all the scrolling, and the view jumps back to the top
        // once the list is filled. With no awarded badge, the adapter is removed and the section
        // hidden.
        final List<Badge> unlockList = new ArrayList<>();
        for (Badge badge : badgeList) {
            if (badge.isBadgeAwarded()) {
                unlockList.add(badge);
            }
        }

        if (!unlockList.isEmpty()) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            badgeRecyclerView.setLayoutManager(layoutManager);
            badgeRecyclerView.setHasFixedSize(true);
            badgeRecyclerView.setNestedScrollingEnabled(false);
            BadgeAdapter badgeAdapter = new BadgeAdapter(this, unlockList);
            badgeRecyclerView.setAdapter(badgeAdapter);
            badgeAdapter.setOnBadgeClickListener(new BadgeAdapter.OnBadgeClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The adapter got the filtered unlockList, so the position indexes that list
                    // and not badgeList.
                    Badge badge = unlockList.get(position);
                    if (badge != null) {
                        badgeUnlockLayout.setVisibility(View.VISIBLE);
                        // Plays the badge's completion animation from its URL in a loop until
                        // onBadgeUnLockConfirmClick hides the overlay and cancels it.
                        badgeUnlockAnimation.setAnimationFromUrl(badge.getBadgeCompleteImg());
                        badgeUnlockAnimation.playAnimation();
                        badgeUnlockAnimation.setRepeatCount(ValueAnimator.INFINITE);
                        badgeUnlockDesc.setText(badge.getBadgeDesc());
                    }
                }
            });
            badgeLayout.setVisibility(View.VISIBLE);
            scrollView.scrollTo(0, 0);
        } else {
            badgeRecyclerView.setAdapter(null);
            badgeLayout.setVisibility(View.GONE);
        }
    }

    private void showInternetErrorDialog() {
        // Returns early while a dialog is showing, so repeated starts never stack dialogs. The
        // button opens the system wireless settings, and the catch covers devices with no activity
        // for that action.
        if (alertDialog != null && alertDialog.isShowing()) {
            verbose(TAG, "[showInternetErrorDialog] Dialog is showing");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.SystemDialog);
        builder.setTitle(R.string.title_alert_no_internet);
        builder.setMessage(R.string.msg_alert_no_internet);
        builder.setPositiveButton(getString(R.string.btn_label_refresh), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // jump to wireless settings
                try {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    private void dismissDialog() {
        // Does nothing when no dialog was ever created or it is already hidden.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    private void showProgress() {
        // The null check covers any call made before bindViews has run.
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
            dotsProgressBar.start();
        }
    }

    public void hideProgress() {
        if (progressLayout != null) {
            dotsProgressBar.hideNow();
            progressLayout.setVisibility(View.GONE);
        }
    }

    private void finishWithTab(int tabIndex) {
        // Returns the tab to open, the profile's car brand and any address result, always with
        // RESULT_OK, then finishes with a fade. It is reached from back, the tab bar and
        // onActivityResult.
        Intent intent = new Intent();
        intent.putExtra("smith_tab_select", tabIndex);
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getCarBrand())) {
            intent.putExtra("car_brand", userInfo.getCarBrand());
        }
        if (!TextUtils.isEmpty(userAddressNum)) {
            intent.putExtra("user_address_num", userAddressNum);
        }
        intent.putExtra("user_address_update", addressUpdated);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.tab_select_fade_in, R.anim.tab_select_fade_out);
    }

    private void openNews(String newsInfo) {
        // Needs the network. With news_info the extra is passed on to the news screen; without it
        // the screen is opened with no extra.
        if (!ensureNetwork(this)) {
            return;
        }

        Intent intent = new Intent(this, SmithNewsActivity.class);
        if (!TextUtils.isEmpty(newsInfo)) {
            intent.putExtra("news_info", newsInfo);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private String buildEmailKey(String key) {
        // Keys V2X data per account: key#email when signed in, otherwise the bare key, which every
        // signed-out session shares.
        String mail = currentUserEmail();
        return !TextUtils.isEmpty(mail) ? key + "#" + mail : key;
    }

    private Intent buildFacebookIntent(final String url) {
        // The installed-app lookup only logs when it fails. Either way the result is the same
        // plain ACTION_VIEW intent for the URL.
        try {
            getPackageManager().getPackageInfo("com.facebook.katana", 0);
        } catch (Exception e) {
            verbose(TAG, "FB not installed");
        }

        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /*************** API response listener **********************/

    private class UpdateUserInfoListener implements JsonResponseListener {
        /**
         * Success and failure both hide progress and fetch the profile again, so the screen always
         * ends up on server data; the status is only logged.
         */
        @Override
        public void onResponse(JSONObject response) {
            String status = getStatusFromJson(response);
            hideProgress();
            verbose(TAG, status == null ? "[UpdateUserInfoResponse] Failed" : "[UpdateUserInfoResponse] status:" + status);
            fetchUserInfoByEmail();
        }

        @Override
        public void onErrorResponse(VolleyError e) {
            verbose(TAG, "[UpdateUserInfoResponse] Failed");

            hideProgress();
            fetchUserInfoByEmail();
        }
    }

    private class UserInfoByEmailListener implements JsonResponseListener {
        /**
         * A response with a status and a parsed profile replaces userInfo, repaints, fetches the
         * car catalogue again and caches the profile. With no status or no profile, the current
         * data stays.
         */
        @Override
        public void onResponse(JSONObject response) {
            String resp = "[GetUserInfoByEmailResponse] Failed";

            String status = getStatusFromJson(response);
            if (status != null) {
                // The local variable shadows the field, so the assignment below reaches the field
                // through SmithProfileActivity.this.
                UserProfile userInfo = getUserInfoByEmailFromJson(response);
                if (userInfo == null) {
                    resp = "[GetUserInfoByEmailResponse] UserInfo is no data";
                } else {
                    resp = "[GetUserInfoByEmailResponse] Get UserInfo By Email ";
                    SmithProfileActivity.this.userInfo = userInfo;
                    verbose(TAG, "[updateUserInfoToServerDb] GetUserInfoByEmailResponse:" + userInfo.getIsEmailVerify());
                    updateUserViews();
                    fetchCarInfoList();
                    saveUserInfo();
                }
            }
            verbose(TAG, resp);
            hideProgress();
        }

        @Override
        public void onErrorResponse(VolleyError e) {
            verbose(TAG, "[GetUserInfoByEmailResponse] Failed");
            hideProgress();
        }
    }

    private class UserActionRecordListener implements JsonResponseListener {
        /**
         * "0" hides the badge, and values above 99 show 99+, so 150 gives 99+ and 7 gives 7. A
         * null news object leaves the badge as it was.
         */
        @Override
        public void onResponse(JSONObject response) {
            News news = getUserActionRecordFromJson(response);

            if (news != null) {
                String newsNum = news.getNewsNoReadNum();
                if ("0".equals(newsNum)) {
                    newsBadgeText.setVisibility(View.GONE);
                    newsBadgeText.setText("");
                } else {
                    if (Integer.parseInt(newsNum) > 99) {
                        newsBadgeText.setText("99+");
                    } else {
                        newsBadgeText.setText(newsNum);
                    }
                    newsBadgeText.setVisibility(View.VISIBLE);
                }
                verbose(TAG, "[GetUserActionRecordResponse] onSuccessResponse ");
            }
        }
        @Override
        public void onErrorResponse(VolleyError e) {
            verbose(TAG, "[GetUserActionRecordResponse] Failed");
        }
    }

    private class CarInfoListListener implements JsonResponseListener {

        @Override
        public void onResponse(JSONObject response) {
            carInfoList = getCarInfoListFromJson(response);
            verbose(TAG, "[GetCarInfoListResponse] Success");
            if (userInfo == null)
                return;
            Vehicle car = findCarById(userInfo.getCarInfoId());
            if (car == null)
                return;
            updateCarInfoData(car.getBrand(), car.getSeries());
        }

        @Override
        public void onErrorResponse(VolleyError e) {
        }
    }

    private class BadgeInfoListener implements JsonResponseListener {
        /**
         * An empty or failed result keeps whatever badges are already on screen.
         */
        @Override
        public void onResponse(JSONObject response) {
            List<Badge> badgeListList = getBadgeInfoFromJson(response);
            if (badgeListList != null && !badgeListList.isEmpty()) {
                verbose(TAG, "[GetBadgeInfoResponse] Success");
                badgeList = badgeListList;
                showBadgeList();
            } else {
                verbose(TAG, "[GetBadgeInfoResponse] No data");
            }
        }

        @Override
        public void onErrorResponse(VolleyError e) {
            verbose(TAG, "[GetBadgeInfoResponse] Failed:" + e.getMessage());
        }
    }
}
