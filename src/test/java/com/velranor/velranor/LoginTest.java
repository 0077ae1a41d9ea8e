/*
 * Exercises the login activity against the test backend and Firebase auth, starting each test
 * signed out on a newly built screen kept through its controller. The helpers click and type by
 * view id and wait with TestBackend.waitUntil whenever a step needs a backend or auth answer
 * before the next view appears. The sign-up tests go through email, phone, SMS code, name, photo
 * and car choice, then check the user record the backend holds. The sign-in tests cover a wrong
 * and a right password, a remembered account, password reset and password change. A static sign-up
 * helper and LocCommentTest's photo helper let other tests reuse these flows.
 */
package com.velranor.velranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.firebase.auth.FirebaseAuth;
import com.velranor.stub.BackendServer;
import com.velranor.velranor.activity.SmithLoginActivity;
import com.velranor.velranor.application.AppPreferences;
import com.velranor.velranor.application.VelraNorController;
import com.velranor.velranor.view.PINView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import app.parking.json.WidgetUtils;
import app.velranor.endpoint.JsonResponseListener;
import app.velranor.endpoint.VelraNorEndpoint;

/** Sign-up, sign-in and password recovery, run through SmithLoginActivity as a user would. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private BackendServer backend;
    /**
     * Kept so the password-change test can recreate the screen; the activity field must be
     * refreshed from it afterwards.
     */
    private ActivityController<SmithLoginActivity> controller;
    /**
     * The screen all helpers act on; tests that build a new screen assign it here so that click,
     * type and text follow it.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
        // Each test starts signed out, so no account from an earlier test is current.
        FirebaseAuth.getInstance().signOut();
        // As the station card and EV Today start it (for a result).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmithLoginActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The controller is kept, not just the activity, so recreate() can be used.
        controller = Robolectric.buildActivity(SmithLoginActivity.class, intent).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        TestBackend.stop(backend);
    }

    @Test
    public void createAnAccountByEmail() throws Exception {
        signUp("new.driver@velranor.example");

        assertEquals("new.driver@velranor.example", WidgetUtils.currentUserEmail());
        // The backend record appears after the sign-up answer, so its presence is polled; source
        // "0" is what this email sign-up leaves in it.
        TestBackend.waitUntil(() -> backend.user("new.driver@velranor.example") != null);
        assertEquals("0", backend.user("new.driver@velranor.example").optString("source"));
    }

    @Test
    public void signUpStepsSaveThePhonePhotoNameAndCar() throws Exception {
        signUp("steps@velranor.example");
        // The number is typed without a prefix; the backend files its code under the same digits
        // with 886 in front, "886912345678".
        type(R.id.login_phone_edit, "912345678");
        click(R.id.login_phone_btn_next_step);
        TestBackend.waitUntil(() -> backend.lastAuthCode("886912345678") != null);
        // A code that is sure to be wrong: "111111" if the real code is "000000", else "000000".
        // This makes the refusal path run before the right code.
        typeCode("000000".equals(backend.lastAuthCode("886912345678")) ? "111111" : "000000");
        // The PIN error view turns visible when a code is refused.
        TestBackend.waitUntil(() -> activity.findViewById(R.id.login_sms_auth_pin_error).getVisibility() == View.VISIBLE);
        // The real code then passes, and the name step appears.
        typeCode(backend.lastAuthCode("886912345678"));
        TestBackend.waitUntil(() -> activity.findViewById(R.id.link_name_edit) != null);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(R.id.link_user_photo_layout);
        // No source dialog here: the photo layout starts the picker directly, so pickPhoto is used
        // instead of pickFromGallery.
        LocCommentTest.pickPhoto(activity);
        // Once the upload is done, the user's picture URL on the backend points under
        // /storage/UserPhotos/.
        TestBackend.waitUntil(() -> backend.user("steps@velranor.example").optString("user_picture_url").contains("/storage/UserPhotos/"));

        type(R.id.link_name_edit, "Mei");
        click(R.id.link_name_and_photo_btn_next_step);
        TestBackend.waitUntil(() -> activity.findViewById(R.id.link_car_brand_recycler_view) != null);
        ViewGroup brands = activity.findViewById(R.id.link_car_brand_recycler_view);
        // Rows exist only after the window is measured and laid out; layOut is repeated before
        // each list, because each step brings a new one.
        layOut();
        // Brand row 1 is the one whose car_brand and car_info_id are checked below.
        brands.getChildAt(1).performClick();
        click(R.id.link_car_brand_btn_next_step);
        ViewGroup series = activity.findViewById(R.id.link_car_model_recycler_view_series);
        layOut();
        series.getChildAt(0).performClick();
        ViewGroup models = activity.findViewById(R.id.link_car_model_recycler_view_model);
        layOut();
        models.getChildAt(0).performClick();
        click(R.id.link_car_model_btn_next_step);
        TestBackend.waitUntil(() -> activity.findViewById(R.id.link_btn_car_complete_ready_to_go) != null);
        click(R.id.link_btn_car_complete_ready_to_go);

        // The ready-to-go tap ends sign-up at once, with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The car model may be written after the screen finishes, so it is polled before the other
        // fields are read.
        TestBackend.waitUntil(() -> "Leaf".equals(backend.user("steps@velranor.example").optString("car_model")));
        assertEquals("Mei", backend.user("steps@velranor.example").optString("user_name"));
        assertEquals("Nissan", backend.user("steps@velranor.example").optString("car_brand"));
        assertEquals("4", backend.user("steps@velranor.example").optString("car_info_id"));
        assertEquals("912345678", backend.user("steps@velranor.example").optString("user_phone"));
        assertEquals("1", backend.user("steps@velranor.example").optString("isVerify"));
    }

    @Test
    public void theRightCodeGoesOnToTheNameStepWhenTheSendAnswerNeverCame() throws Exception {
        signUp("slow.network@velranor.example");
        type(R.id.login_phone_edit, "912345678");
        click(R.id.login_phone_btn_next_step);
        // The SMS arrives, but the send's answer is held back: a later send under its tag drops it, as the app's queue does.
        for (int i = 0; i < 1500 && backend.lastAuthCode("886912345678") == null; i++) {
            // Up to 1500 polls 10 ms apart, about 15 s, for the code to reach the backend; the
            // loop stops as soon as it does.
            Thread.sleep(10);
        }
        // The country list URL and the empty listener only give a request to carry the SMS-send
        // tag.
        VelraNorController.getInstance().sendJsonRequest(activity, "https://service.example/V2/GetCountryList.php", new HashMap<>(),
                VelraNorEndpoint.CHARGE_SMITH_GET_SMS_AUTH_CODE_API_URL.getUrl(), new JsonResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // The code is typed with no send answer received; the waits below show that verification
        // still completes.
        typeCode(backend.lastAuthCode("886912345678"));

        TestBackend.waitUntil(() -> activity.findViewById(R.id.link_name_edit) != null);
        TestBackend.waitUntil(() -> "1".equals(backend.user("slow.network@velranor.example").optString("isVerify")));
    }

    @Test
    public void aTeslaWithAWrongCarPasswordIsNotLinked() throws Exception {
        // The helper waits for the completion step, so the flow reaches it even though the car
        // connect fails.
        signUpWithATesla("wrong.car@velranor.example", "owner@cars.example", "wrong123");

        // The failed connect is reported in the app's custom toast dialog.
        TextView notice = ShadowDialog.getLatestDialog().findViewById(R.id.custom_toast_text);
        assertEquals(activity.getString(R.string.link_car_connect_failed), notice.getText().toString());
        // Nothing about the car is kept: no value under the user-specific key_prefs_ct, no car
        // ids, and no binding on the backend.
        assertNull(AppPreferences.getString(activity, WidgetUtils.appendUserId("key_prefs_ct")));
        assertEquals(0, AppPreferences.getStringArray(activity, WidgetUtils.appendUserId("key_prefs_car_id")).length);
        assertEquals("", backend.user("wrong.car@velranor.example").optString("carBindingNum"));
    }

    @Test
    public void signInRefusesAWrongPasswordThenSignsIn() throws Exception {
        // Creating the account signs it in, so it is signed out before the screen is used.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("known@velranor.example", "secret12");
        FirebaseAuth.getInstance().signOut();
        click(R.id.btn_sign_in);
        click(R.id.login_sign_in_account_source_email);
        type(R.id.login_sign_in_email_account_edit, "known@velranor.example");
        type(R.id.login_sign_in_email_password_edit, "wrong123");
        click(R.id.login_sign_in_email_btn_next_step);
        // The error text stays empty until the auth answer arrives, so non-empty text marks the
        // refusal.
        TestBackend.waitUntil(() -> 0 < text(R.id.login_sign_in_email_account_edit_error).length());
        assertEquals(activity.getString(R.string.login_sign_in_password_error), text(R.id.login_sign_in_email_account_edit_error));
        // An empty email means no user is signed in after the refusal.
        assertEquals("", WidgetUtils.currentUserEmail());

        // The same step is retried without navigating; the email typed earlier is still in its
        // field.
        type(R.id.login_sign_in_email_password_edit, "secret12");
        click(R.id.login_sign_in_email_btn_next_step);
        TestBackend.waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("known@velranor.example", WidgetUtils.currentUserEmail());
    }

    @Test
    public void theRememberedAccountSignsInWithItsPassword() throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("known@velranor.example", "secret12");
        FirebaseAuth.getInstance().signOut();
        // The remembered email is stored before the new screen is built, so that screen's setup
        // can find it.
        AppPreferences.putString(activity, "key_prefs_login_email", "known@velranor.example");
        // A new screen without the CLEAR_TOP intent; the field is reassigned so the helpers act on
        // it.
        activity = Robolectric.buildActivity(SmithLoginActivity.class).setup().get();
        // The index shows the part of the remembered email before @, "known", in the old-account
        // name string.
        assertEquals(activity.getString(R.string.login_sign_in_index_old_account_name, "known"),
                text(R.id.login_sign_in_index_old_account_name));

        // The remembered account skips typing the email; only the password is entered.
        click(R.id.login_sign_in_index_old_account);
        type(R.id.login_sign_in_email_password_edit, "secret12");
        click(R.id.login_sign_in_email_btn_next_step);
        TestBackend.waitUntil(activity::isFinishing);
        assertEquals("known@velranor.example", WidgetUtils.currentUserEmail());
    }

    @Test
    public void forgotPasswordSendsTheResetMailToAKnownEmailOnly() throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("driver@velranor.example", "secret12");
        FirebaseAuth.getInstance().signOut();
        click(R.id.btn_sign_in);
        click(R.id.login_sign_in_account_source_email);
        click(R.id.login_sign_in_email_forget_password);

        // An address with no account gets the not-registered error under the reset email field.
        type(R.id.login_sign_in_forget_password_email_edit, "stranger@velranor.example");
        click(R.id.login_sign_in_forget_password_btn_next_step);
        TestBackend.waitUntil(() -> 0 < text(R.id.login_sign_in_forget_password_email_edit_error).length());
        assertEquals(activity.getString(R.string.login_sign_in_email_account_do_not_register),
                text(R.id.login_sign_in_forget_password_email_edit_error));

        type(R.id.login_sign_in_forget_password_email_edit, "driver@velranor.example");
        click(R.id.login_sign_in_forget_password_btn_next_step);
        // Success shows as a dialog, and the reset call is asynchronous, so the dialog is polled
        // for.
        TestBackend.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        TextView notice = ShadowDialog.getLatestDialog().findViewById(R.id.custom_toast_text);
        assertEquals(activity.getString(R.string.login_forget_password_sent, "driver@velranor.example"), notice.getText().toString());
        // After the mail is sent, the screen is back on the password step.
        assertNotNull(activity.findViewById(R.id.login_sign_in_email_password_edit));
    }

    @Test
    public void changePasswordSignsInWithTheOldOneAndSetsTheNewOne() throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("changer@velranor.example", "secret12");
        FirebaseAuth.getInstance().signOut();
        click(R.id.btn_sign_in);
        click(R.id.login_sign_in_account_source_email);
        type(R.id.login_sign_in_email_account_edit, "changer@velranor.example");
        click(R.id.login_sign_in_email_change_password);
        // A rotation on this step restarts the screen, and the user opens the step again.
        controller.recreate();
        // recreate() builds a new activity instance, so the field is refreshed and the earlier
        // steps are repeated on it.
        activity = controller.get();
        click(R.id.btn_sign_in);
        click(R.id.login_sign_in_account_source_email);
        type(R.id.login_sign_in_email_account_edit, "changer@velranor.example");
        click(R.id.login_sign_in_email_change_password);
        type(R.id.profile_reset_password_old_edit, "secret12");
        type(R.id.profile_reset_password_new_edit, "better34");
        type(R.id.profile_reset_password_new_repeat_edit, "better34");
        click(R.id.profile_reset_password_confirm);
        TestBackend.waitUntil(activity::isFinishing);

        assertEquals("changer@velranor.example", WidgetUtils.currentUserEmail());
        // Signing out and back in with the new password shows that it replaced the old one.
        FirebaseAuth.getInstance().signOut();
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("changer@velranor.example", "better34").isSuccessful());
    }

    /** For other screens' tests: a new user signs up with a Tesla, links it with the car account and is back from sign-up. */
    static void signUpWithALinkedTesla(BackendServer backend, String email) throws Exception {
        // Signed out, so the sign-up starts with no user current.
        FirebaseAuth.getInstance().signOut();
        // A new LoginTest holds the caller's backend and a new screen, because the instance
        // helpers read both fields.
        LoginTest login = new LoginTest();
        login.backend = backend;
        login.activity = Robolectric.buildActivity(SmithLoginActivity.class).setup().get();
        login.signUpWithATesla(email, "owner@cars.example", "drive123");
        // Leaves the completion step as a user does, which ends sign-up.
        login.click(R.id.link_btn_car_complete_ready_to_go);
    }

    /** Signs up (phone, code, name) with the first Tesla model and connects the car account, up to the completion step. */
    private void signUpWithATesla(String email, String account, String password) throws Exception {
        signUp(email);
        type(R.id.login_phone_edit, "912345678");
        click(R.id.login_phone_btn_next_step);
        // The code is typed once the screen counts down to a resend, as the user sees it.
        TestBackend.waitUntil(() -> activity.findViewById(R.id.login_sms_auth_resend_countdown).isShown());
        typeCode(backend.lastAuthCode("886912345678"));
        TestBackend.waitUntil(() -> activity.findViewById(R.id.link_name_edit) != null);
        type(R.id.link_name_edit, "Mei");
        click(R.id.link_name_and_photo_btn_next_step);
        TestBackend.waitUntil(() -> activity.findViewById(R.id.link_car_brand_recycler_view) != null);
        // The first brand, series and model are taken; pickFirst lays the window out before each
        // one.
        pickFirst(R.id.link_car_brand_recycler_view);
        click(R.id.link_car_brand_btn_next_step);
        pickFirst(R.id.link_car_model_recycler_view_series);
        pickFirst(R.id.link_car_model_recycler_view_model);
        click(R.id.link_car_model_btn_next_step);
        // The car account's credentials decide whether linking succeeds; the wait below reaches
        // the completion step either way.
        type(R.id.link_car_connect_account_edit, account);
        type(R.id.link_car_connect_password_edit, password);
        click(R.id.link_btn_car_connect);
        TestBackend.waitUntil(() -> activity.findViewById(R.id.link_btn_car_complete_ready_to_go) != null);
    }

    private void signUp(String email) throws Exception {
        click(R.id.login_index_btn_sign_up);
        click(R.id.login_sign_up_btn_email);
        type(R.id.login_email_account_edit, email);
        type(R.id.login_email_password_edit, "secret12");
        click(R.id.login_email_account_btn_next_step);
        // The phone step appears only after the asynchronous account creation.
        TestBackend.waitUntil(() -> activity.findViewById(R.id.login_phone_edit) != null);
    }

    private void click(int id) {
        View view = activity.findViewById(id);
        // The resource entry name in the messages tells which view was missing or disabled.
        assertNotNull(activity.getResources().getResourceEntryName(id), view);
        // A user cannot tap a disabled button, so the helper refuses to click one.
        assertTrue(activity.getResources().getResourceEntryName(id) + " is disabled", view.isEnabled());
        view.performClick();
    }

    /**
     * Sets the text directly; setText fires the field's text watchers as typing would.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types the code into the PIN entry's hidden input, replacing what was typed before. */
    private void typeCode(String code) {
        PINView pin = activity.findViewById(R.id.login_sms_auth_pin_view);
        // Clears the earlier attempt before the new code is set on the last child, the hidden
        // input.
        pin.clear();
        ((EditText) pin.getChildAt(pin.getChildCount() - 1)).setText(code);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void pickFirst(int list) {
        // Lays the window out first so the list has created its rows; child 0 is the first row
        // shown.
        layOut();
        ((ViewGroup) activity.findViewById(list)).getChildAt(0).performClick();
    }

    private void layOut() {
        View root = activity.getWindow().getDecorView();
        // Measures the whole window at exactly 1080 by 1920 and lays it out, so the lists on the
        // current step create their rows before getChildAt reads them.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }
}
