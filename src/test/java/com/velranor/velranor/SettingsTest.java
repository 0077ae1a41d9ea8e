/*
 * Robolectric tests for the settings screen and the V2X car settings screen, each run against its
 * own stub backend with a newly created account as the current user. Each test launches a screen,
 * clicks its views and runs the main looper so that posted and delayed work completes. It then
 * checks what the screen left behind: whether it is finishing, the extras in its result, the alert
 * dialogs it shows, the intents it starts, per-user preferences and backend records. The backend
 * and the account address are set in setUp and read by every test, so setUp must run before any
 * screen is built.
 */
package com.velranor.velranor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.firebase.auth.FirebaseAuth;
import com.velranor.stub.BackendServer;
import com.velranor.velranor.activity.SmithPlusActivity;
import com.velranor.velranor.activity.SmithSettingsActivity;
import com.velranor.velranor.activity.SmithV2XSettingsActivity;
import com.velranor.velranor.activity.SmithWalletSettingsActivity;
import com.velranor.velranor.activity.V2XTutorialActivity;
import com.velranor.velranor.application.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.parking.json.WidgetUtils;

/** The settings and the V2X car settings, started as the profile starts them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The Robolectric application, used to build launch intents and resolve string resources for
     * comparison with what the screens show.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new stub server for each test, started in setUp and stopped in tearDown, so bills, users
     * and comments from one test never reach another.
     */
    private BackendServer backend;
    /**
     * A random address per test keeps backend records and per-user preferences apart between
     * tests; the V2X log-out test prefixes it before signing up.
     */
    private String email;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        email = UUID.randomUUID() + "@velranor.example";
        // The tests treat this account as the current user from here on: the log-out test expects
        // it gone after the click, and the removal test expects it still present after a refusal.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
    }

    @After
    public void tearDown() {
        TestBackend.stop(backend);
    }

    /**
     * Sign-out happens at once on the click, while the screen closes only after the looper has run
     * for two seconds, so the finishing check must follow the idle.
     */
    @Test
    public void logOutSignsOutAndTellsTheProfile() {
        SmithSettingsActivity activity = launch(SmithSettingsActivity.class);
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.profile_settings_app_version)).getText().toString());

        activity.findViewById(R.id.settings_log_out).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        // The result extra defaults to false here, so the assertion holds only if the screen
        // really sets settings_sign_out to true for its caller.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("settings_sign_out", false));
    }

    /**
     * Removal is tried three times: while a PLUS session runs, then with the bill that session
     * left unpaid, and finally after the bill's record has been changed and the wallet screen has
     * read it again.
     */
    @Test
    public void removingTheAccountIsRefusedWhilePlusRunsOrABillIsUnpaidThenMailed() throws Exception {
        // A comment sent by this user makes the backend's report count "1", which is checked below
        // and again in the mailed body as "Reports: 1".
        Map<String, String> comment = new HashMap<>();
        comment.put("userEmail", email);
        comment.put("LOCID", "1024");
        comment.put("countryCode", "TW");
        comment.put("commentType", "1");
        TestBackend.send(app, "AddLOCCommentWithImage", comment);
        SmithPlusActivity plus = PlusTest.open("plus-1", PlusTest.STATION);
        plus.findViewById(R.id.btn_plus_start).performClick();
        // The settings screen opens only after the PLUS screen shows its in-use layout, so the
        // first removal attempt meets a running session.
        TestBackend.waitUntil(() -> plus.findViewById(R.id.plus_using_layout).getVisibility() == View.VISIBLE);
        SmithSettingsActivity activity = launch(SmithSettingsActivity.class);
        Map<String, String> count = new HashMap<>();
        count.put("user_email", email);
        assertEquals("1", TestBackend.send(app, "GetUserRecordCount", count).getString("userReportCount"));
        // Lets pending main-thread work from the launch finish before the first removal click
        // reads the state.
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.settings_remove_account).performClick();
        assertRefused(R.string.user_is_using_ev_plus_alert_content);
        // Locked up: the bill that PLUS wrote is unpaid.
        plus.findViewById(R.id.btn_plus_stop).performClick();
        // Stopping PLUS completes asynchronously, so the test polls the unpaid-bill flag instead
        // of checking it straight after the click.
        TestBackend.waitUntil(() -> WidgetUtils.hasUnpaidBill(app));
        activity.findViewById(R.id.settings_remove_account).performClick();
        assertRefused(R.string.payment_record_bill_not_pay_alert_content);
        // A refused removal starts no activity and keeps the user signed in.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());

        // Paid: the wallet screen reads the state again, and the removal request is mailed.
        backend.record("bills", "user_email", email).put("paymentCompleted", "0");
        // The stored bill is changed on the backend only, so the app's flag clears only once the
        // wallet screen built here has fetched it again.
        Robolectric.buildActivity(SmithWalletSettingsActivity.class, new Intent(app, SmithWalletSettingsActivity.class)).setup();
        TestBackend.waitUntil(() -> !WidgetUtils.hasUnpaidBill(app));
        activity.findViewById(R.id.settings_remove_account).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"service@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The body is passed as the failure message so a mismatch prints the whole mail. It must
        // hold the address, a journey count of 0 and the report count of 1.
        assertTrue(body, body.contains("E-mail: " + email) && body.contains("EV journeys: 0") && body.contains("Reports: 1"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // As with plain log-out, the sign-out result is set only after a delay, here one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("settings_sign_out", false));
    }

    /**
     * Per-user storage is shown by changing one toggle for each of two accounts and checking that
     * neither change reaches the other account.
     */
    @Test
    public void theMapTogglesAreKeptPerUser() {
        SmithV2XSettingsActivity activity = launch(SmithV2XSettingsActivity.class);
        ToggleButton predict = activity.findViewById(R.id.profile_car_v2x_setting_predict_power_switch);
        // A new user starts with the predict toggle on, and turning it off switches its label to
        // the close string.
        assertTrue(predict.isChecked());
        predict.performClick();
        assertEquals(app.getString(R.string.close), ((TextView) activity.findViewById(R.id.profile_car_v2x_setting_predict_power)).getText());

        FirebaseAuth.getInstance().createUserWithEmailAndPassword("other-" + email, "secret2");
        SmithV2XSettingsActivity other = launch(SmithV2XSettingsActivity.class);
        // The second account still sees predict checked, so the first account's change is not
        // shared with it.
        assertTrue(((ToggleButton) other.findViewById(R.id.profile_car_v2x_setting_predict_power_switch)).isChecked());
        ((ToggleButton) other.findViewById(R.id.profile_car_v2x_setting_battery_range_switch)).performClick();

        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1");
        SmithV2XSettingsActivity again = launch(SmithV2XSettingsActivity.class);
        // Back as the first user, predict stays off. Battery range, which only the second user
        // turned off, is still on and labelled open.
        assertFalse(((ToggleButton) again.findViewById(R.id.profile_car_v2x_setting_predict_power_switch)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.profile_car_v2x_setting_battery_range_switch)).isChecked());
        assertEquals(app.getString(R.string.open), ((TextView) again.findViewById(R.id.profile_car_v2x_setting_battery_range)).getText());
    }

    @Test
    public void v2xLogOutClearsTheCarAndUnbindsIt() throws Exception {
        // The prefix gives the Tesla sign-up its own address while keeping the random part unique.
        email = "car-" + email;
        LoginTest.signUpWithALinkedTesla(backend, email);
        TestBackend.waitUntil(() -> "1".equals(backend.user(email).optString("carBindingNum")));
        // One car id is stored under the preference key that WidgetUtils.appendUserId makes for
        // the current user.
        assertEquals(1, AppPreferences.getStringArray(app, WidgetUtils.appendUserId("key_prefs_car_id")).length);
        SmithV2XSettingsActivity activity = launch(SmithV2XSettingsActivity.class);

        activity.findViewById(R.id.v2x_settings_log_out).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The local car list is empty right after the confirmed log-out has been idled, while the
        // backend's binding count reaches "0" only later, so that check polls.
        assertEquals(0, AppPreferences.getStringArray(app, WidgetUtils.appendUserId("key_prefs_car_id")).length);
        TestBackend.waitUntil(() -> "0".equals(backend.user(email).optString("carBindingNum")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        // The default is true, so this passes only if the screen puts go_to_smith into its result
        // and sets it to false.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("go_to_smith", true));
    }

    @Test
    public void theTutorialsStartSendsTheUserToTheCar() {
        SmithV2XSettingsActivity settings = launch(SmithV2XSettingsActivity.class);
        settings.findViewById(R.id.v2x_settings_tutorial).performClick();
        // The intent started for result is reused both to build the tutorial and to hand its
        // result back, so the reply matches the settings screen's request.
        Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        V2XTutorialActivity tutorial = Robolectric.buildActivity(V2XTutorialActivity.class, intent).setup().get();
        androidx.viewpager.widget.ViewPager pager = tutorial.findViewById(R.id.v2x_tutorial_page);
        assertEquals(3, pager.getAdapter().getCount());
        // The tutorial has three pages, and the test moves to the last one (index 2) before
        // tapping start.
        pager.setCurrentItem(2);

        tutorial.findViewById(R.id.v2x_tutorial_start).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
        shadowOf(settings).receiveResult(intent, Activity.RESULT_OK, shadowOf(tutorial).getResultIntent());
        assertTrue(settings.isFinishing());
        // The default is false here, so the settings screen must forward go_to_smith as true after
        // the tutorial returns RESULT_OK.
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("go_to_smith", false));
    }

    /**
     * Compares the latest alert's message with the given string resource, then presses its
     * positive button and idles so that the dismissal is handled before the next click.
     */
    private void assertRefused(int message) {
        AlertDialog refusal = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(message), shadowOf(refusal).getMessage().toString());
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the screen with a plain intent, as the profile starts it, and drives it through
     * Robolectric's setup to a resumed, visible state.
     */
    private <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(app, type)).setup().get();
    }

}
