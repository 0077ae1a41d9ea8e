/*
 * Checks the profile screen and its editor against a stub backend. Before each test the backend is
 * seeded with one user (name, Tesla Model 3, car_info_id 1, creation time) and one badge award.
 * openProfile builds the screen with an optional news ID and returns only once the seeded name is
 * shown, so every test starts from loaded data. The car tests walk the picker dialogs through
 * openCarSettings and pick, then poll the backend user record and the Firebase database for the
 * saved car. Other tests follow the editor's result back to the profile, the map tab's result
 * intent, and the news item opened from a notification.
 */
package com.velranor.velranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.velranor.stub.BackendServer;
import com.velranor.velranor.activity.SmithNewsActivity;
import com.velranor.velranor.activity.SmithProfileActivity;
import com.velranor.velranor.activity.SmithProfileEditActivity;
import com.velranor.velranor.view.AnimationView;
import com.velranor.velranor.view.WheelPickerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.UUID;

import app.parking.json.WidgetUtils;

/** The profile, started as the main screen's profile tab starts it, and its editor. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private BackendServer backend;
    private String email;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        email = UUID.randomUUID() + "@velranor.example";
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        // Seeds the user through the backend's UpdateUserInfo call as key–value pairs; car_info_id
        // 1 is the starting car that the picker test changes.
        TestBackend.post(backend, "UpdateUserInfo", "user_email", email, "user_name", "Mei Chen", "car_brand", "Tesla",
                "car_model", "Model 3", "car_info_id", "1", "creationDate", "2024-03-01 12:00:00", "source", "0");
        // Only badge 2 is awarded, so the badge list should hold exactly one entry.
        backend.list("badge_awards").put(new JSONObject().put("user_email", email).put("badge_id", "2"));
    }

    @After
    public void tearDown() {
        TestBackend.stop(backend);
    }

    /** The intent of the main screen's profile tab (no news item, no badges handed over). */
    private ActivityController<SmithProfileActivity> openProfile(String newsId) throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("news_info", newsId);
        ActivityController<SmithProfileActivity> controller = Robolectric.buildActivity(SmithProfileActivity.class, intent).setup();
        SmithProfileActivity profile = controller.get();
        // Profile data arrives asynchronously, so the helper returns only once the user name is
        // shown.
        TestBackend.waitUntil(() -> "Mei Chen".equals(text(profile, R.id.profile_index_info_user_name)));
        return controller;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The car settings open their first picker once the car list has arrived: tapped until it opens. */
    private static void openCarSettings(SmithProfileActivity profile) throws InterruptedException {
        // Each poll round clicks again, and the loop ends at the first showing dialog, which is
        // the brand picker.
        TestBackend.waitUntil(() -> {
            profile.findViewById(R.id.profile_index_car_settings).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
    }

    private static void pick(int index) throws InterruptedException {
        TestBackend.waitUntil(() -> {
            // Each round advances the main looper by 100 ms so posted work can open the next
            // picker. A confirmed picker closes, so the latest showing dialog is the one to
            // answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelPickerView) picker.findViewById(R.id.option_picker_view)).scrollToIndex(index, false);
        picker.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void showsTheUsersDataCarAndAwardedBadgesOnly() throws Exception {
        SmithProfileActivity profile = openProfile(null).get();
        // The seeded creation date-time is shown as the date alone, with slashes.
        assertEquals("2024/03/01", text(profile, R.id.profile_index_info_date));
        RecyclerView badges = profile.findViewById(R.id.profile_index_badge_list);
        // The adapter is set asynchronously, and one child matches the single seeded award.
        TestBackend.waitUntil(() -> badges.getAdapter() != null && badges.getChildCount() == 1);
        assertEquals("Explorer", ((TextView) badges.getChildAt(0).findViewById(R.id.badge_name)).getText().toString());
        assertEquals("身份成就", ((TextView) badges.getChildAt(0).findViewById(R.id.badge_group)).getText().toString());
        badges.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.badge_unlock_layout).getVisibility());
        assertEquals("You checked in at ten stations.", text(profile, R.id.badge_unlock_layout_desc));
        AnimationView unlock = profile.findViewById(R.id.badge_unlock_layout_animation);
        // The test waits for the unlock animation to load before dismissing the layout.
        TestBackend.waitUntil(() -> unlock.getComposition() != null);
        profile.findViewById(R.id.badge_unlock_confirm).performClick();
        assertEquals(View.GONE, profile.findViewById(R.id.badge_unlock_layout).getVisibility());
        assertEquals("Tesla", text(profile, R.id.profile_car_brand));
        assertEquals("Model 3", text(profile, R.id.profile_car_series));
        // Twelve seeded news items, none read yet.
        TestBackend.waitUntil(() -> profile.findViewById(R.id.smith_news_badge).getVisibility() == View.VISIBLE);
        assertEquals("12", text(profile, R.id.smith_news_badge));
    }

    @Test
    public void anotherModelOfTheSameSeriesIsSavedAndWrittenToTheDatabase() throws Exception {
        SmithProfileActivity profile = openProfile(null).get();
        openCarSettings(profile);
        pick(0);   // Tesla
        pick(0);   // Model 3
        pick(1);   // Long Range: car 2
        // After the third pick the user holds car_info_id 2, while car_model stays Model 3 because
        // only the variant changed.
        TestBackend.waitUntil(() -> "2".equals(backend.user(email).optString("car_info_id")));
        assertEquals("Model 3", backend.user(email).getString("car_model"));

        String[] stored = new String[1];
        // Reads carBrand once under users/<uid> in the Firebase database; the listener fills
        // stored[0], and the poll below waits for Tesla.
        FirebaseDatabase.getInstance().getReference("users").child(WidgetUtils.currentUserUid()).child("carBrand")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        stored[0] = String.valueOf(snapshot.getValue());
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        TestBackend.waitUntil(() -> "Tesla".equals(stored[0]));

        // The second round switches brand. The series text is awaited because it updates after the
        // save.
        openCarSettings(profile);
        pick(1);   // Nissan
        pick(0);   // Leaf
        pick(0);   // e+: car 4
        TestBackend.waitUntil(() -> "4".equals(backend.user(email).optString("car_info_id")));
        TestBackend.waitUntil(() -> "Leaf".equals(text(profile, R.id.profile_car_series)));
        assertEquals("Nissan", text(profile, R.id.profile_car_brand));
    }

    @Test
    public void anEditedNameIsSavedAndShownOnTheProfile() throws Exception {
        ActivityController<SmithProfileActivity> controller = openProfile(null);
        SmithProfileActivity profile = controller.get();
        // The profile first sends its own update (with the phone's OS); the edit comes after it, as a user's would.
        TestBackend.waitUntil(() -> "Android".equals(backend.user(email).optString("phone_OS")));
        profile.findViewById(R.id.profile_index_edit).performClick();
        // The edit click starts the editor for result. Its intent is taken from the shadow and
        // used to build the editor, because the started activity is not created by itself here.
        Intent editIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(SmithProfileEditActivity.class.getName(), editIntent.getComponent().getClassName());

        SmithProfileEditActivity edit = Robolectric.buildActivity(SmithProfileEditActivity.class, editIntent).setup().get();
        // Idling the main looper lets the editor show the loaded preview.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mei Chen", text(edit, R.id.profile_preview_name));
        edit.findViewById(R.id.profile_preview_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) edit.findViewById(R.id.profile_update_name_edit)).setText("Mei Lin");
        edit.findViewById(R.id.btn_save).performClick();
        TestBackend.waitUntil(() -> "Mei Lin".equals(backend.user(email).optString("user_name")));
        // After the save, the test waits until the preview name view can be found again before
        // reading it.
        TestBackend.waitUntil(() -> edit.findViewById(R.id.profile_preview_name) != null);
        assertEquals("Mei Lin", text(edit, R.id.profile_preview_name));
        // Saving the name leaves the car fields untouched.
        assertEquals("Tesla", backend.user(email).getString("car_brand"));

        edit.findViewById(R.id.profile_preview_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The profile shows the new name after a pause and resume; the editor's result is not
        // passed to it in this test.
        controller.pause().resume();
        assertEquals("Mei Lin", text(profile, R.id.profile_index_info_user_name));
    }

    @Test
    public void theMapTabReturnsTheTabAndTheCarBrand() throws Exception {
        SmithProfileActivity profile = openProfile(null).get();
        profile.findViewById(R.id.profile_index_tab_map).performClick();
        assertTrue(profile.isFinishing());
        Intent result = shadowOf(profile).getResultIntent();
        // Tab 0 is the map tab. user_address_update is read with a default of true, so false
        // proves the extra was set to false.
        assertEquals(0, result.getIntExtra("smith_tab_select", -1));
        assertEquals("Tesla", result.getStringExtra("car_brand"));
        assertEquals(false, result.getBooleanExtra("user_address_update", true));
    }

    @Test
    public void aSystemNewsNotificationOpensThatNewsItem() throws Exception {
        // A news ID in news_info makes the profile start the news screen at once, passing the same
        // ID on.
        SmithProfileActivity profile = openProfile("2").get();
        Intent news = shadowOf(profile).getNextStartedActivity();
        assertEquals(SmithNewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("2", news.getStringExtra("news_info"));
    }
}
