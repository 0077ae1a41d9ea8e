/*
 * Drives a profile editing screen for a user and their car, and reports each change to the host as
 * a Handler message rather than saving anything itself. The host activity supplies car data
 * (brands, vehicles per brand, a vehicle by id) and must implement ProfileUpdateListener. The
 * Handler comes only through newInstance. Vehicle choice is a cascade: a brand fills carInfoById
 * and seriesToIds, a chosen series fills modelToIds, and a chosen model fills modelYearToIds. The
 * first id of the first model year is then sent out. setUserInfo and refreshUserInfo push profile
 * data into views found in onActivityCreated, while click and text listeners are attached in
 * onResume.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.velranor.velranor.R;
import com.velranor.velranor.activity.SmithProfileEditActivity;
import com.velranor.velranor.view.OptionPickerDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.charging.model.UserProfile;
import app.charging.model.Vehicle;
import app.parking.json.Logger;
import app.parking.json.WidgetUtils;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Lifecycle order matters: onAttach stores the listener and context, onCreateView inflates the
 * layout, onActivityCreated looks up every view, and onResume wires the listeners. setUserInfo,
 * refreshUserInfo and the pickers therefore need onActivityCreated to have run first.
 */
public class ProfileUpdateFragment extends Fragment {

    private static final String TAG = "FragmentProfileUpdate";
    /**
     * Host activity, cast in onAttach and cleared in onDetach; used only to report navigation from
     * onResume.
     */
    private ProfileUpdateFragment.ProfileUpdateListener listener;
    private TextInputEditText nameEdit;
    private TextInputLayout nameLayout;
    private TextView backButton;
    /**
     * Callback the host must implement, since onAttach throws otherwise; onResume calls onNavigate
     * each time the fragment resumes while attached.
     */
    public interface ProfileUpdateListener {
        void onNavigate(Uri uri);
    }
    /**
     * Channel for every change this fragment reports, with the message what codes read by whoever
     * owns the Handler. Set only by the private constructor reached through newInstance.
     */
    private Handler uiHandler;
    private TextView phoneView;
    private TextView phoneVerifiedView;
    private TextView carInfoNotConnectedView;

    private RelativeLayout carBrandLayout;
    private RelativeLayout carSeriesLayout;
    private RelativeLayout carModelLayout;
    private RelativeLayout birthdayLayout;
    private RelativeLayout sexLayout;

    private TextView carBrandView;
    private TextView carSeriesView;
    private TextView carModelView;
    private TextView sexView;
    private TextView birthdayView;

    private ImageView carBrandAlarm;
    private ImageView carSeriesAlarm;
    private ImageView sexAlarm;
    private ImageView birthdayAlarm;

    private TextView saveView;


    private TextView btnSaveView;


    private ImageView userPhotoView;
    private RelativeLayout userPhotoLayout;

    private TextWatcher nameWatcher;
    private String pendingName = "";
    /**
     * Name last loaded by setUserInfo. The name watcher compares edits against it and sends it
     * back when the field is cleared; edits never overwrite it.
     */
    private String userName = "";
    /**
     * Holds the country code, a space, then the number; refreshUserInfo compares against it to
     * skip rewriting an unchanged phone row.
     */
    private String phoneNumber = "";

    /**
     * Index confirmed in the brand picker, or -1 when the series picker was opened straight from
     * the series row. showCarModelSeriesPicker commits the brand only when this is not -1.
     */
    private int carBrandIndex = -1;
    /**
     * Current selections in the cascade; clearSeries, clearModels and clearModelYears reset lower
     * levels when a higher one changes.
     */
    private String carBrand = "";
    private String carSeries = "";
    private String carModelName = "";
    private String carModelYear = "";

    /**
     * Every vehicle returned for the last brand loaded, keyed by id; the three multimaps below
     * hold ids that are resolved here.
     */
    private HashMap< String, Vehicle > carInfoById = new HashMap<>();
    // option text -> car info ids
    private Multimap< String, String > seriesToIds = ArrayListMultimap.create();
    /**
     * Built by loadModels from the ids of one series, then read by loadModelYears.
     */
    private Multimap< String, String > modelToIds = ArrayListMultimap.create();
    /**
     * Built by loadModelYears from the ids of one model; selectDefaultModelYear takes its first
     * id.
     */
    private Multimap< String, String > modelYearToIds = ArrayListMultimap.create();
    /**
     * Context from onAttach, used to build the round photo drawables.
     */
    private Context hostContext;

    private ProgressBar progressBar;
    /**
     * Chooses which message both save buttons send: 118 while true, 131 otherwise; starts true.
     */
    private boolean isCreating = true;
    private View progressBg;
    private View completeBg;
    private ImageView completeView;

    /**
     * Used by the framework to re-create the fragment; it leaves uiHandler unset, so only
     * instances from newInstance can send messages.
     */
    public ProfileUpdateFragment() {
    }

    /**
     * The lint suppression covers the non-default fragment constructor, which stays private and is
     * reached through newInstance.
     */
    @SuppressLint("ValidFragment")
    private ProfileUpdateFragment(Handler handler) {
        this.uiHandler = handler;
    }

    /**
     * Factory that hands the fragment the Handler through which every profile change is reported.
     */
    public static ProfileUpdateFragment newInstance(Handler handler) {
        return new ProfileUpdateFragment(handler);
    }

    /**
     * Rebuilds carInfoById and seriesToIds from the host's vehicles for a brand and returns the
     * series labels to offer. If the host is another activity, an empty list comes back, which the
     * series picker ignores.
     */
    private ArrayList< String > loadSeries(String brand) {
        List< Vehicle > vehicles;
        SmithProfileEditActivity activity = getActivity() instanceof SmithProfileEditActivity ?
                ((SmithProfileEditActivity) getActivity()) : null;
        ArrayList< String > options = new ArrayList<>();
        if (activity != null) {
            vehicles = activity.getCarInfosByBrand(brand);
            // With no vehicles for the brand the previous maps survive, so a later loadModels
            // still sees the earlier brand's data.
            if (vehicles != null && !vehicles.isEmpty()) {
                clearSeries();
                carInfoById.clear();
                seriesToIds.clear();
                String lastSeries = "";
                for (Vehicle curr : vehicles) {
                    String currId = curr.getId();
                    // A blank series is grouped under the localized unlimited label, so it can
                    // still be picked and mapped back to ids.
                    String series = TextUtils.isEmpty(curr.getSeries()) ? getContext().getString(R.string.car_info_unlimited) : curr.getSeries();
                    carInfoById.put(currId, curr);
                    seriesToIds.put(series, currId);
                    // Compares only with the previous label, so duplicates collapse only when
                    // vehicles arrive grouped. For example, series A, A, B, A yield options A, B,
                    // A, while seriesToIds maps A to three ids.
                    if (!lastSeries.equals(series)) {
                        options.add(series);
                        lastSeries = series;
                    }
                }
            }
        }
        return options;
    }

    /**
     * Resets the series selection and its id map; models and years are cleared by their own
     * helpers.
     */
    private void clearSeries() {
        seriesToIds.clear();
        carSeries = "";
    }

    private void clearModels() {
        modelToIds.clear();
        carModelName = "";
    }

    private void clearModelYears() {
        modelYearToIds.clear();
        carModelYear = "";
    }

    /**
     * Returns model labels for a series using the ids recorded by loadSeries and the vehicles in
     * carInfoById, and rebuilds modelToIds. A series absent from seriesToIds gives an empty
     * multimap collection, so the result is empty and the model picker shows nothing.
     */
    private ArrayList< String > loadModels(String series) {
        Vehicle vehicle;
        int ids_count = seriesToIds.get(series).size();
        String[] ids = seriesToIds.get(series).toArray(new String[ids_count]);
        ArrayList< String > options = new ArrayList<>();
        modelToIds.clear();
        String lastModel = "";
        for (int i = 0; i < ids.length; i += 1) {
            String currId = ids[i];
            vehicle = carInfoById.get(currId);
            // A blank model becomes the unlimited label as in loadSeries, and adjacent duplicate
            // labels collapse the same way.
            String model = TextUtils.isEmpty(vehicle.getModel()) ? getContext().getString(R.string.car_info_unlimited) : vehicle.getModel();
            modelToIds.put(model, currId);
            if (!lastModel.equals(model)) {
                options.add(model);
                lastModel = model;
            }
        }
        return options;
    }

    /**
     * Same pattern one level down: the ids of the chosen model become year labels and
     * modelYearToIds entries, with blank years shown as unlimited.
     */
    private ArrayList< String > loadModelYears(String model) {
        Vehicle vehicle;
        int ids_count = modelToIds.get(model).size();
        String[] ids = modelToIds.get(model).toArray(new String[ids_count]);
        ArrayList< String > options = new ArrayList<>();
        modelYearToIds.clear();
        String lastModelYear = "";
        for (int i = 0; i < ids.length; i += 1) {
            String currId = ids[i];
            vehicle = carInfoById.get(currId);
            String modelYear = TextUtils.isEmpty(vehicle.getModelYear()) ? getContext().getString(R.string.car_info_unlimited) : vehicle.getModelYear();
            modelYearToIds.put(modelYear, currId);
            if (!lastModelYear.equals(modelYear)) {
                options.add(modelYear);
                lastModelYear = modelYear;
            }
        }
        return options;
    }

    /**
     * Takes the first year in the list and reports the first vehicle id under it as message 103.
     * Example: years 2020 and 2021, with 2020 mapped to ids 17 and 23, set carModelYear to 2020
     * and send 17. The message is sent even after the caught exception, then carrying the id's
     * initial value.
     */
    private void selectDefaultModelYear(ArrayList< String > modelYears) {
        String id = "";
        try {
            carModelYear = modelYears.get(0);
            int id_count = modelYearToIds.get(carModelYear).size();
            String[] ids = modelYearToIds.get(carModelYear).toArray(new String[id_count]);
            id = ids[0];
        } catch (ArrayIndexOutOfBoundsException error) {
            Logger.verbose(TAG, "[setCarModelYearByDefault] error");
        }
        // sends the id of the selected car info
        uiHandler.obtainMessage(103, id).sendToTarget();
    }

    /**
     * The month arrives zero-based from DatePicker, hence the +1. Parts are not zero-padded, so
     * (1990, 0, 5) gives 1990/1/5.
     */
    private String formatDate(int year, int month, int day) {
        return String.valueOf(year) + "/" + String.valueOf(month + 1) + "/" + String.valueOf(day);
    }

    /**
     * Opens a date picker starting at today. On confirm, the formatted date is shown, its alarm
     * icon is hidden and the date is sent as message 130.
     */
    private void showBirthdayPicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), R.style.DatePicker, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                String date = formatDate(year, month, dayOfMonth);
                birthdayView.setText(date);
                birthdayAlarm.setVisibility(View.INVISIBLE);
                uiHandler.obtainMessage(130, date).sendToTarget();
            }
        }, year, month, day);

        datePickerDialog.show();
    }

    /**
     * Brand step of the cascade. Confirming records the index and, 300 ms later, opens the series
     * picker with series loaded for that brand. The brand is written to carBrand and its view only
     * once a series is confirmed. Nothing opens when the host is not SmithProfileEditActivity or
     * has no brands.
     */
    private void showCarBrandPicker() {
        final SmithProfileEditActivity activity = getActivity() instanceof SmithProfileEditActivity ?
                ((SmithProfileEditActivity) getActivity()) : null;
        if (activity != null) {
            final ArrayList brands = activity.getCarBrands();
            if (brands != null && !brands.isEmpty()) {
                OptionPickerDialog pickerDialog = new OptionPickerDialog(activity, "", brands,
                        true);
                pickerDialog.show();
                pickerDialog.setOnConfirmListener(new OptionPickerDialog.OptionConfirmListener() {

                    @Override
                    public void onConfirm(int optionIndex) {
                        Logger.verbose(TAG, "[showCarBrandPicker] optionIndex:" + optionIndex);
                        carBrandIndex = optionIndex;
                        final String brand = (String) brands.get(optionIndex);
                        Logger.verbose(TAG, "[showCarBrandPicker] brand:" + brand);
                        // The runnable captures brand, so the series picker commits this brand
                        // even though carBrand still holds the previous one.
                        uiHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                showCarModelSeriesPicker(loadSeries(brand), brand);
                            }

                        }, 300);
                    }
                });
            }
        }

    }

    /**
     * Options come from the profile_sex array, and the index is sent one-based as message 129. The
     * second option sends 2, matching the sexIndex - 1 lookup in setUserInfo and refreshUserInfo,
     * where 0 means unset.
     */
    private void showSexPicker() {
        String[] sexNames = getResources().getStringArray(R.array.profile_sex);
        final ArrayList< String > sex = new ArrayList<>(Arrays.asList(sexNames));
        OptionPickerDialog pickerDialog = new OptionPickerDialog(getActivity(), "", sex, false);
        pickerDialog.show();
        pickerDialog.setOnConfirmListener(new OptionPickerDialog.OptionConfirmListener() {

            @Override
            public void onConfirm(int optionIndex) {
                Logger.verbose(TAG, "[showSexPicker] optionIndex:" + optionIndex);
                String choose = sex.get(optionIndex);
                sexView.setText(choose);
                sexAlarm.setVisibility(View.INVISIBLE);
                uiHandler.obtainMessage(129, String.valueOf(optionIndex+1)).sendToTarget();
            }
        });
    }

    /**
     * 显示用户个人信息
     *
     * @param userProfile 用户基本信息
     */
    public void setUserInfo(UserProfile userProfile) {
        if (userProfile == null) {
            Logger.verbose(TAG, "[setUserInfo] userInfo is null");
            return;
        }
        // Built as code, space, number: code 86 and phone 12345 give "86 12345". When only the
        // phone is present, the result starts with a space.
        phoneNumber = "";
        String phoneCountryCode = userProfile.getCountryCode();
        if (phoneCountryCode != null) {
            phoneNumber = phoneCountryCode;
            phoneView.setText(phoneNumber);
        }
        String phone = userProfile.getPhone();
        if (phone != null) {
            phoneNumber += " " + phone;
            phoneView.setText(phoneNumber);
        }
        String name = userProfile.getName();
        // Only a non-null name replaces userName, which the name watcher later compares against.
        if (name != null) {
            userName = name;
            nameEdit.setText(userName);
        }
        final SmithProfileEditActivity activity = getActivity() instanceof SmithProfileEditActivity ?
                ((SmithProfileEditActivity) getActivity()) : null;

        if (activity != null) {
            String carInfoId = userProfile.getCarInfoId();
            // A car info id other than 0, null included, is resolved through the host; 0 falls
            // back to the brand and model strings stored on the profile. Each empty field shows
            // its alarm icon instead of a value.
            if (!"0".equals(carInfoId)) {
                Vehicle vehicle = activity.getCarInfoById(carInfoId);
                if (vehicle != null) {
                    String carBrand = vehicle.getBrand();
                    String carSeries = vehicle.getSeries();
                    String carModel = vehicle.getModel();

                    if (!TextUtils.isEmpty(carBrand)) {
                        this.carBrand = carBrand;
                        carBrandView.setText(carBrand);
                        carBrandAlarm.setVisibility(View.INVISIBLE);
                    } else {
                        carBrandAlarm.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(carSeries)) {
                        this.carSeries = carSeries;
                        carSeriesView.setText(carSeries);
                        carSeriesAlarm.setVisibility(View.INVISIBLE);
                    } else {
                        carSeriesAlarm.setVisibility(View.VISIBLE);
                    }
                    if (!TextUtils.isEmpty(carModel)) {
                        // The model only updates the view, and carModelName keeps its value; a
                        // blank model shows the unlimited label.
                        carModelView.setText(carModel);
                    } else {
                        carModelView.setText(getString(R.string.car_info_unlimited));
                    }

                }
            } else {
                String carBrand = userProfile.getCarBrand();
                // The profile's car model string is treated as the series here, filling carSeries
                // and the series row.
                String carSeries = userProfile.getCarModel();
                if (!TextUtils.isEmpty(carBrand)) {
                    this.carBrand = carBrand;
                    carBrandView.setText(carBrand);
                    carBrandAlarm.setVisibility(View.INVISIBLE);
                } else {
                    carBrandAlarm.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(carSeries)) {
                    this.carSeries = carSeries;
                    carSeriesView.setText(carSeries);
                    carSeriesAlarm.setVisibility(View.INVISIBLE);
                } else {
                    carSeriesAlarm.setVisibility(View.VISIBLE);
                }

            }
        }

        //设置性别
        String sex = userProfile.getSex();
        String[] sexResources = getResources().getStringArray(R.array.profile_sex);
        // Stored sex is a one-based index into profile_sex, with 0 meaning unset. A null,
        // non-numeric or out-of-range value throws inside the try and is swallowed, leaving the
        // row and its alarm as they were.
        if (!"0".equals(sex)) {
            try {
                int sexIndex = Integer.parseInt(sex);
                sexView.setText(sexResources[sexIndex - 1]);
                sexAlarm.setVisibility(View.INVISIBLE);
            } catch (Exception error) {

            }

        } else {
            sexAlarm.setVisibility(View.VISIBLE);
        }
        //设置生日
        String bir = userProfile.getBirthday();
        // A non-empty birthday is shown exactly as stored, without the formatDate layout being
        // enforced.
        if (!TextUtils.isEmpty(bir)) {
            birthdayView.setText(bir);
            birthdayAlarm.setVisibility(View.INVISIBLE);

        } else {
            birthdayAlarm.setVisibility(View.VISIBLE);

        }


    }

    /**
     * 设置用户头像
     *
     * @param bitmap 用户头像
     */
    public void setUserPhoto(Bitmap bitmap) {
        // Does nothing until onActivityCreated has found the view, or when no bitmap is given.
        if (userPhotoView == null || bitmap == null) {
            return;
        }
        Logger.verbose(TAG, "[setUserPhoto] bitmap:" + bitmap);
        RoundedBitmapDrawable roundedDrawable = WidgetUtils.toCircularDrawable(hostContext, bitmap);
        userPhotoView.setImageDrawable(roundedDrawable);
    }

    /**
     * 设置用户头像的URL地址
     *
     * @param url 用户头像的URL
     */
    public void setUserPhotoUrl(String url) {
        Logger.verbose(TAG, "[setUserInfo] url:" + url);
        if (TextUtils.isEmpty(url)) {
            // When there is no URL, the value of currentUserPhotoUrl is used as the path to load
            // instead.
            url = WidgetUtils.currentUserPhotoUrl();
        }
        // When neither the argument nor WidgetUtils yields a URL, the default logo drawable is
        // shown instead.
        if (!TextUtils.isEmpty(url)) {
            // load the bitmap, and then using it for profile photo
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    RoundedBitmapDrawable roundedDrawable = WidgetUtils.toCircularDrawable(hostContext, bitmap);
                    userPhotoView.setImageDrawable(roundedDrawable);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    // 图片加载失败，使用默认的
                    RoundedBitmapDrawable roundedDrawable = WidgetUtils.circularBitmapFromResource(hostContext, R.drawable.obj_photo_logo_bg);
                    userPhotoView.setImageDrawable(roundedDrawable);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            Picasso.get().load(url).into(target);
            // Picasso holds a Target only weakly, so storing it as the view's tag keeps it alive
            // until the load completes or fails.
            userPhotoView.setTag(target);
        } else {
            RoundedBitmapDrawable roundedDrawable = WidgetUtils.circularBitmapFromResource(hostContext, R.drawable.obj_photo_logo_bg);
            userPhotoView.setImageDrawable(roundedDrawable);
        }
    }

    /**
     * Model step: confirming clears year state, records the model and immediately selects its
     * first year through selectDefaultModelYear, so no year picker appears. It relies on
     * modelToIds having been built by loadModels for the same series.
     */
    public void showCarModelModelPicker(final ArrayList< String > models) {
        if (models != null && !models.isEmpty()) {
            OptionPickerDialog pickerDialog = new OptionPickerDialog(getActivity(),
                    getString(R.string.link_car_model_model), models, false);
            pickerDialog.show();
            pickerDialog.setOnConfirmListener(
                (new OptionPickerDialog.OptionConfirmListener() {

                    @Override
                    public void onConfirm(int optionIndex) {
                        clearModelYears();
                        carModelName = models.get(optionIndex);
                        carModelView.setText(carModelName);
                        Logger.verbose(TAG, "[showCarModelModelPicker] mCarModelModelText:" + carModelName);
                        ArrayList< String > modelYears = loadModelYears(carModelName);
                        selectDefaultModelYear(modelYears);
                    }
                }
            ));
        }
    }

    /**
     * Series step: confirming resets model and year state, commits the brand only when it came
     * from the brand picker, and then sends the brand as 101 and the series as 102. After 300 ms
     * the model picker opens with models for carSeries as it stands at that moment.
     */
    public void showCarModelSeriesPicker(final ArrayList< String > series, final String brand) {
        if (series != null && !series.isEmpty()) {
            OptionPickerDialog pickerDialog = new OptionPickerDialog(getActivity(),
                    getString(R.string.link_car_model_series), series, false);
            pickerDialog.show();
            pickerDialog.setOnConfirmListener(
                (new OptionPickerDialog.OptionConfirmListener() {

                    @Override
                    public void onConfirm(int optionIndex) {
                        Logger.verbose(TAG, "[showCarModelSeriesPicker] optionIndex:" + optionIndex);
                        clearModels();
                        clearModelYears();
                        // From the series row, carBrandIndex is -1 and carBrand already matches
                        // the shown brand, so it is left untouched.
                        if (carBrandIndex != -1) {
                            carBrand = brand;
                            carBrandView.setText(carBrand);
                            carBrandAlarm.setVisibility(View.INVISIBLE);
                        }
                        carSeries = series.get(optionIndex);
                        carSeriesView.setText(carSeries);
                        carSeriesAlarm.setVisibility(View.INVISIBLE);
                        Logger.verbose(TAG, "[showCarModelSeriesPicker] mCarModelSeriesText:" + carSeries);
                        uiHandler.obtainMessage(101, carBrand).sendToTarget();
                        uiHandler.obtainMessage(102, carSeries).sendToTarget();
                        uiHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                showCarModelModelPicker(loadModels(carSeries));
                            }

                        }, 300);
                    }
                }
            ));
        }
    }


    /**
     * 更新用户信息界面的现实信息
     *
     * @param name         用户名称
     * @param phone        用户电话
     * @param countryCode  电话国家编号
     * @param carBrand     用户车辆品牌
     * @param carModelName 用户车辆型号
     * @param phoneVerity  手机号码是否已经认证
     */
    public void refreshUserInfo(String name, String phone, String countryCode, String carBrand,
                                String carModelName, boolean phoneVerity, String sex, String bir) {
        // Only views change here; phoneNumber, userName, carBrand and carSeries keep their old
        // values. Each check therefore compares against what setUserInfo or the pickers last
        // stored, not against the previous refresh.
        if (countryCode != null && phone != null) {
            String number = countryCode + " " + phone;
            if (!number.equals(phoneNumber)) {
                phoneView.setText(number);
            }
        }
        if (name != null && !name.equals(userName)) {
            nameEdit.setText(name);
        }
        if (carBrand != null && !carBrand.equals(this.carBrand)) {
            carBrandView.setText(carBrand);
        }
        // The carModelName argument is compared with carSeries and shown in the series row, the
        // same pairing setUserInfo uses when the car info id is 0.
        if (carModelName != null && !carModelName.equals(this.carSeries)) {
            carSeriesView.setText(carModelName);
        }
        //设置性别
        String[] sexResources = getResources().getStringArray(R.array.profile_sex);
        // Sex and birthday follow the same rules as in setUserInfo, including the silently ignored
        // bad sex values.
        if (!"0".equals(sex)) {
            try {
                int sexIndex = Integer.parseInt(sex);
                sexView.setText(sexResources[sexIndex - 1]);
                sexAlarm.setVisibility(View.INVISIBLE);
            } catch (Exception error) {

            }

        } else {
            sexAlarm.setVisibility(View.VISIBLE);

        }
        //设置生日
        if (!TextUtils.isEmpty(bir)) {
            birthdayView.setText(bir);
            birthdayAlarm.setVisibility(View.INVISIBLE);

        } else {
            birthdayAlarm.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are looked up through the activity, so the inflated fragment layout must already
        // be part of the activity's hierarchy when this runs.
        super.onActivityCreated(savedInstanceState);
        backButton = (TextView) getActivity().findViewById(R.id.profile_update_back);
        nameEdit = (TextInputEditText) getActivity().findViewById(R.id.profile_update_name_edit);
        nameLayout = (TextInputLayout) getActivity().findViewById(R.id.profile_update_name_text);
        phoneView = (TextView) getActivity().findViewById(R.id.profile_update_phone);
        phoneVerifiedView = (TextView) getActivity().findViewById(R.id.profile_update_phone_is_verity);
        carInfoNotConnectedView = (TextView) getActivity().findViewById(R.id.profile_car_info_is_not_connect);

        carBrandLayout = (RelativeLayout) getActivity().findViewById(R.id.profile_update_car_brand_layout);
        carSeriesLayout = (RelativeLayout) getActivity().findViewById(R.id.profile_update_car_series_layout);
        carModelLayout = (RelativeLayout) getActivity().findViewById(R.id.profile_update_car_model_layout);
        sexLayout = (RelativeLayout) getActivity().findViewById(R.id.profile_sex_layout);
        birthdayLayout = (RelativeLayout) getActivity().findViewById(R.id.profile_birthday_layout);

        carBrandView = (TextView) getActivity().findViewById(R.id.profile_update_car_brand);
        carSeriesView = (TextView) getActivity().findViewById(R.id.profile_update_car_series);
        carModelView = (TextView) getActivity().findViewById(R.id.profile_update_car_model);

        carBrandAlarm = (ImageView) getActivity().findViewById(R.id.profile_update_car_brand_alarm);
        carSeriesAlarm = (ImageView) getActivity().findViewById(R.id.profile_update_car_series_alarm);


        sexView = (TextView) getActivity().findViewById(R.id.profile_sex);
        birthdayView = (TextView) getActivity().findViewById(R.id.profile_birthday);

        sexAlarm = (ImageView) getActivity().findViewById(R.id.profile_sex_alarm);
        birthdayAlarm = (ImageView) getActivity().findViewById(R.id.profile_birthday_alarm);

        saveView = (TextView) getActivity().findViewById(R.id.profile_update_save);


        btnSaveView = (TextView) getActivity().findViewById(R.id.btn_save);


        userPhotoView = (ImageView) getActivity().findViewById(R.id.profile_update_user_photo);
        userPhotoLayout = (RelativeLayout) getActivity().findViewById(R.id.profile_update_user_photo_layout);

        progressBar = (ProgressBar) getActivity().findViewById(R.id.profile_update_progressbar);
        progressBg = getActivity().findViewById(R.id.profile_update_progress_bg);
        completeView = (ImageView) getActivity().findViewById(R.id.profile_update_complete);
        completeBg = getActivity().findViewById(R.id.profile_update_complete_bg);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without ProfileUpdateListener fails at attach time rather than at the first
        // navigation callback.
        if (context instanceof ProfileUpdateListener) {
            listener = (ProfileUpdateListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        hostContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_smith_profile_update, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the reference dropped, the navigation callback in onResume is skipped while
        // detached.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are set again on every resume; setOnClickListener replaces the previous one,
        // so repeats do not stack.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiHandler.obtainMessage(108).sendToTarget();
            }
        });

        userPhotoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the photo row's current width, as text, with message 110.
                Message message = uiHandler.obtainMessage(110,
                        String.valueOf(userPhotoLayout.getWidth()));
                message.sendToTarget();
            }
        });

        // TextWatchers accumulate, so the previous watcher is removed before a new one is added on
        // each resume.
        nameEdit.removeTextChangedListener(nameWatcher);
        nameWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Input is trimmed, so "  Ann " becomes "Ann". Every edit that differs from
                // userName is sent as message 100, even mid-typing, and clearing the field sends
                // the loaded name. As a result, this watcher never sends an empty name.
                String newName = nameEdit.getText().toString().trim();
                // an empty name falls back to the current one
                if (TextUtils.isEmpty(newName)) {
                    uiHandler.obtainMessage(100, userName).sendToTarget();
                } else if (!newName.equals(userName)) {
                    uiHandler.obtainMessage(100, newName).sendToTarget();
                }
            }

        };
        nameEdit.addTextChangedListener(nameWatcher);

        carBrandLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showCarBrandPicker();
            }

        });

        carSeriesLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.verbose(TAG, "[onClick] mUserCarBrandText:" + carBrand);
                Logger.verbose(TAG, "[onClick] mCarBrandOptions:" + carBrandIndex);
                // Resetting the index marks this as a series-only change, so confirming keeps
                // carBrand as it is.
                carBrandIndex = -1;
                showCarModelSeriesPicker(loadSeries(carBrand), carBrand);
            }

        });

        carModelLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reloads the series first so that seriesToIds and carInfoById match carBrand. It
                // then uses the series text on screen, which setUserInfo or refreshUserInfo may
                // have set without any picker.
                loadSeries(carBrand);
                ArrayList< String > models = loadModels(carSeriesView.getText().toString());
                showCarModelModelPicker(models);
            }

        });

        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSexPicker();
            }
        });

        birthdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBirthdayPicker();
            }
        });

        saveView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message msg;
                // Both save buttons run this same choice between 118 and 131.
                if (isCreating) {
                    msg = uiHandler.obtainMessage(118);
                } else {
                    msg = uiHandler.obtainMessage(131);
                }
                msg.sendToTarget();
            }

        });

        btnSaveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg;
                if (isCreating) {
                    msg = uiHandler.obtainMessage(118);
                } else {
                    msg = uiHandler.obtainMessage(131);
                }
                msg.sendToTarget();

            }
        });

        // Reports this screen to the host under the fragment_profile_update URI on every resume
        // while attached.
        if (listener != null) {
            listener.onNavigate(Uri.parse("fragment_profile_update"));
        }
    }

}
