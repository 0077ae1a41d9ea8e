/*
 * Edits the signed-in user's profile through two fragments that share this activity's main-thread
 * handler. The preview shows the saved profile with report and journey counts, and the update page
 * edits a Gson deep copy that is taken each time that page is shown. The update fragment's
 * messages either write single draft fields or trigger back, photo pick and save. A picked photo
 * is uploaded to Firebase Storage first, and a save asked for during the upload waits until it
 * ends. A successful save makes the draft the profile, copies name and photo to the Realtime
 * Database, caches the profile in preferences and returns to the preview.
 */
package com.velranor.velranor.activity;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.velranor.velranor.R;
import com.velranor.velranor.application.AppPreferences;
import com.velranor.velranor.application.VelraNorController;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.charging.model.UserProfile;
import app.charging.model.Vehicle;
import app.fragment.ProfilePreviewFragment;
import app.fragment.ProfileUpdateFragment;
import app.parking.json.JsonUtils;
import app.parking.json.Logger;
import app.parking.json.PhotoPicker;
import app.parking.json.WidgetUtils;
import app.velranor.endpoint.JsonResponseListener;
import app.velranor.endpoint.VelraNorEndpoint;

/**
 * Profile editor, started by the profile for result 6 with "user_info" (UserProfile). It shows the profile in
 * ProfilePreviewFragment and edits a copy of it in ProfileUpdateFragment, whose handler messages it answers; saving
 * sends the copy with UpdateUserInfo. The result is RESULT_OK once something was saved.
 */
public class SmithProfileEditActivity extends AppCompatActivity
        implements ProfilePreviewFragment.ProfilePreviewListener, ProfileUpdateFragment.ProfileUpdateListener {
    private static final String TAG = "SmithProfileEditActivity";
    /**
     * Request code for the phone verification screen; only a result with this code and RESULT_OK
     * changes the draft's phone.
     */
    private static final int REQUEST_PHONE = 7;

    /**
     * userInfo is the last saved or received profile and feeds the preview; draft is the copy the
     * update page edits, replaced by a fresh copy whenever that page is shown, so unsaved edits
     * are dropped on leaving it.
     */
    private UserProfile userInfo, draft;
    /**
     * Starts empty, so the car lookups below return nothing until GetCarInfoList answers; a failed
     * request leaves it empty.
     */
    private List<Vehicle> carInfoList = new ArrayList<>();
    private ProfilePreviewFragment previewFragment;
    private ProfileUpdateFragment updateFragment;
    /**
     * Null until GetUserRecordCount answers; onNavigate passes them to the preview as they are,
     * null included.
     */
    private String reportCount, journeyCount;
    /**
     * photoUploading is true from the start of a Storage upload until its success or failure
     * callback; savePending records a save asked for in that window so it can run once the upload
     * succeeds.
     */
    private boolean photoUploading, savePending;

    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Field messages carry their value in obj; anything that is not a String becomes an
            // empty string, which saveDraft then leaves out of the request.
            String value = msg.obj instanceof String ? (String) msg.obj : "";
            switch (msg.what) {
                // These cases write into draft, so they rely on the update page having been shown
                // and draft having been set.
                case 100: draft.setName(value); break;
                case 101: draft.setCarBrand(value); break;
                case 102: draft.setCarModel(value); break;
                case 103: draft.setCarInfoId(value); break;
                case 108: onBackPressed(); break;
                case 110: pickPhoto(); break;
                case 111: show(updateFragment); break;
                // Both message codes save in the same way.
                case 118:
                case 131: saveDraft(); break;
                case 129: draft.setSex(value); break;
                case 130: draft.setBirthday(value); break;
                default: break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smith_profile_edit);
        // Without the extra, a blank profile holding only the current user's email is edited.
        userInfo = (UserProfile) getIntent().getSerializableExtra("user_info");
        if (userInfo == null) {
            userInfo = new UserProfile();
            userInfo.setEmail(WidgetUtils.currentUserEmail());
        }
        // Both fragments are created once and reused; show() swaps them in the container.
        previewFragment = ProfilePreviewFragment.newInstance(uiHandler);
        updateFragment = ProfileUpdateFragment.newInstance(uiHandler);
        show(previewFragment);
        // Both requests are asynchronous; their answers update a fragment only if it is still
        // added at that moment.
        fetchCarInfoList();
        fetchUserRecordCount();
    }

    private void show(Fragment fragment) {
        if (fragment == updateFragment) {
            // A round trip through JSON gives a deep copy, so edits to draft don't touch userInfo
            // until a save succeeds; a name typed and then left with back leaves the preview
            // unchanged.
            draft = new Gson().fromJson(new Gson().toJson(userInfo), UserProfile.class);
        }
        // commitAllowingStateLoss lets network callbacks switch fragments even after the activity
        // state was saved, at the cost of losing the change if the activity is restored.
        getFragmentManager().beginTransaction().replace(R.id.profile_edit_container, fragment).commitAllowingStateLoss();
    }

    /** Each fragment reports here on resume, once its views are bound. */
    @Override
    public void onNavigate(Uri uri) {
        // The preview identifies itself with this URI string; any other URI is treated as the
        // update page.
        if ("fragment_profile_index".equals(uri.toString())) {
            previewFragment.setUserInfo(userInfo);
            previewFragment.setJourneyRecordAmount(journeyCount);
            previewFragment.setReportCount(reportCount);
        } else {
            updateFragment.setUserInfo(draft);
            updateFragment.setUserPhotoUrl(draft.getProfileImageUrl());
            // Set on each resume of the update page, because its views are created again whenever
            // it is put back in the container.
            findViewById(R.id.profile_update_phone).setOnClickListener(v -> {
                Intent intent = new Intent(this, SmithPhoneAuthActivity.class);
                intent.putExtra("country_code", draft.getCountryCode());
                intent.putExtra("phone", draft.getPhone());
                startActivityForResult(intent, REQUEST_PHONE);
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back on the update page returns to the preview and drops the draft edits; only on the
        // preview does it close the activity.
        if (updateFragment.isAdded()) {
            show(previewFragment);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, and results with no data, keep the draft's phone as it was.
        if (requestCode == REQUEST_PHONE && resultCode == RESULT_OK && data != null) {
            draft.setCountryCode(data.getStringExtra("country_code"));
            draft.setPhone(data.getStringExtra("phone"));
        }
    }

    /** Gallery photo: shown at once, uploaded to Storage, and its download URL kept in the draft. */
    private void pickPhoto() {
        new PhotoPicker(this, 0).setOnImagePickedListener(uri -> {
            try {
                // The update page shows the local bitmap before the upload, so the photo appears
                // even if the upload later fails.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                updateFragment.setUserPhoto(bitmap);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // PNG ignores the quality value, so the bitmap is written losslessly.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                StorageReference photoRef = FirebaseStorage.getInstance()
                        .getReference("UserPhotos/" + System.currentTimeMillis() + "_" + WidgetUtils.emailUsername(userInfo.getEmail()) + ".png");
                // Set before the upload starts, so a save tapped from now on is deferred by
                // saveDraft.
                photoUploading = true;
                // The download URL is asked for only after the bytes are stored; a failure at
                // either step ends the upload with ok false.
                photoRef.putBytes(png.toByteArray(), new StorageMetadata.Builder().setContentType("image/png").build())
                        .addOnSuccessListener(snapshot -> photoRef.getDownloadUrl()
                                .addOnSuccessListener(photoUrl -> {
                                    draft.setProfileImageUrl(photoUrl.toString());
                                    onPhotoUploaded(true);
                                })
                                .addOnFailureListener(e -> onPhotoUploaded(false)))
                        .addOnFailureListener(e -> onPhotoUploaded(false));
            } catch (IOException e) {
                // If the image can't be read, no upload starts and photoUploading keeps its
                // previous value.
                Logger.verbose(TAG, "[pickPhoto] " + e);
            }
        }).setFileName(getString(R.string.app_name)).setOnCancelListener(() -> { }).start();
    }

    /**
     * A failed upload shows an error and drops a deferred save, keeping the draft's old image URL,
     * so the user has to save again.
     */
    private void onPhotoUploaded(boolean ok) {
        photoUploading = false;
        if (!ok) {
            WidgetUtils.showDataUpdateError(this);
        }
        if (savePending) {
            savePending = false;
            if (ok) {
                saveDraft();
            }
        }
    }

    private void saveDraft() {
        // Saving during an upload only marks it pending; onPhotoUploaded resumes it.
        if (photoUploading) {
            savePending = true;
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        // Falls back to the signed-in email when the profile has none.
        params.put("user_email", TextUtils.isEmpty(draft.getEmail()) ? WidgetUtils.currentUserEmail() : draft.getEmail());
        params.put("phone_OS", "Android");
        // Optional fields, each sent only when non-empty; with only a name and a gender set, just
        // user_name and gender are added to the three fixed parameters.
        String[][] fields = {{"user_name", draft.getName()}, {"user_picture_url", draft.getProfileImageUrl()},
                {"user_countrycode", draft.getCountryCode()}, {"user_phone", draft.getPhone()},
                {"gender", draft.getSex()}, {"birthday", draft.getBirthday()}, {"car_brand", draft.getCarBrand()},
                {"car_model", draft.getCarModel()}, {"car_info_id", draft.getCarInfoId()}};
        for (String[] field : fields) {
            if (!TextUtils.isEmpty(field[1])) {
                params.put(field[0], field[1]);
            }
        }
        VelraNorController.getInstance().sendJsonRequest(this, "https://api.service.example/V2/UpdateUserInfo.php",
                params, VelraNorEndpoint.CHARGE_SMITH_UPDATE_USER_INFO_API_URL.getUrl(), new JsonResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any status other than OK keeps the draft and stays on the update page,
                        // so the user can try again.
                        if (!"OK".equals(JsonUtils.getStatusFromJson(response))) {
                            WidgetUtils.showDataUpdateError(SmithProfileEditActivity.this);
                            return;
                        }
                        // The draft object itself becomes the profile; showing the update page
                        // later copies it again, so the two objects stay separate.
                        userInfo = draft;
                        // The station card shows comment authors by this name and photo.
                        if (!TextUtils.isEmpty(draft.getName()) && WidgetUtils.currentUserUid() != null) {
                            FirebaseDatabase.getInstance().getReference("users").child(WidgetUtils.currentUserUid())
                                    .child("name").setValue(draft.getName());
                        }
                        if (!TextUtils.isEmpty(draft.getProfileImageUrl()) && WidgetUtils.currentUserUid() != null) {
                            FirebaseDatabase.getInstance().getReference("users").child(WidgetUtils.currentUserUid())
                                    .child("profileImageUrl").setValue(draft.getProfileImageUrl());
                        }
                        // The saved profile is cached under a preference key that is specific to
                        // each user.
                        AppPreferences.putObject(SmithProfileEditActivity.this, WidgetUtils.appendUserId("key_prefs_user_info"), userInfo);
                        // Set on each successful save; a later failure does not reset it.
                        setResult(RESULT_OK);
                        // Showing the preview triggers onNavigate, which fills it from the new
                        // userInfo.
                        show(previewFragment);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        WidgetUtils.showDataUpdateError(SmithProfileEditActivity.this);
                    }
                });
    }

    private void fetchCarInfoList() {
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        VelraNorController.getInstance().sendJsonRequest(this, "https://api.service.example/V2/GetCarInfoList.php",
                params, VelraNorEndpoint.CHARGE_SMITH_GET_CAR_INFO_LIST_API_URL.getUrl(), new JsonResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null result keeps the previous list.
                        List<Vehicle> cars = JsonUtils.getCarInfoListFromJson(response);
                        if (cars != null) {
                            carInfoList = cars;
                            // The update page may have filled its car rows before the list came.
                            if (updateFragment.isAdded()) {
                                // Setting the draft again lets the update page rebuild its car
                                // fields now that brands and models can be looked up.
                                updateFragment.setUserInfo(draft);
                            }
                        }
                    }

                    // Errors are ignored and the car list stays as it was.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    private void fetchUserRecordCount() {
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("user_email", WidgetUtils.currentUserEmail());
        VelraNorController.getInstance().sendJsonRequest(this, "https://api.example/V2/GetUserRecordCount.php",
                params, VelraNorEndpoint.CHARGE_SMITH_GET_USER_RECORD_COUNT_URL.getUrl(), new JsonResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The counts arrive inside a UserProfile, and only its two count fields
                        // are used.
                        UserProfile counts = JsonUtils.getUserReportCountFromJson(response);
                        if (counts != null) {
                            reportCount = counts.getUserReportCount();
                            journeyCount = counts.getUserEVJourneyCount();
                            // While the update page is showing, the counts wait for the preview's
                            // next onNavigate.
                            if (previewFragment.isAdded()) {
                                previewFragment.setJourneyRecordAmount(journeyCount);
                                previewFragment.setReportCount(reportCount);
                            }
                        }
                    }

                    // Errors leave the counts null or at their earlier values.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    /** The brands in list order, consecutive repeats dropped (as the profile's brand picker lists them). */
    public ArrayList<String> getCarBrands() {
        ArrayList<String> brands = new ArrayList<>();
        for (Vehicle car : carInfoList) {
            // Only the previous brand is compared, so a brand appears once only when the list
            // groups it; brands A, A, B, A give A, B, A.
            if (brands.isEmpty() || !brands.get(brands.size() - 1).equals(car.getBrand())) {
                brands.add(car.getBrand());
            }
        }
        return brands;
    }

    /**
     * Exact, case-sensitive match; a car with a null brand never matches.
     */
    public List<Vehicle> getCarInfosByBrand(String brand) {
        List<Vehicle> cars = new ArrayList<>();
        for (Vehicle car : carInfoList) {
            if (car.getBrand() != null && car.getBrand().equals(brand)) {
                cars.add(car);
            }
        }
        return cars;
    }

    /**
     * Returns the first car with this id, or null when none matches or the list hasn't loaded yet.
     */
    public Vehicle getCarInfoById(String id) {
        for (Vehicle car : carInfoList) {
            if (car.getId() != null && car.getId().equals(id)) {
                return car;
            }
        }
        return null;
    }
}
