/*
 * Drives the e-mail and the phone verification screens under Robolectric against a local backend
 * that each test starts and stops. The codes the screens ask the backend to send are read back
 * with lastAuthCode and typed into the pin view's input. finishes then advances the main looper's
 * clock until the screen closes, and the test checks its result and the backend's record.
 */
package com.velranor.velranor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.velranor.stub.BackendServer;
import com.velranor.velranor.activity.SmithEmailVerifyActivity;
import com.velranor.velranor.activity.SmithPhoneAuthActivity;
import com.velranor.velranor.view.WheelPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The e-mail and phone verification screens, typing the code that the backend sent. */
@RunWith(RobolectricTestRunner.class)
public class VerifyTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.start();
    }

    @After
    public void tearDown() {
        TestBackend.stop(backend);
    }

    @Test
    public void emailIsVerifiedWithTheSentCodeAfterAWrongOne() throws Exception {
        String email = "driver@velranor.example";
        // The backend starts this user unverified, so the later "1" shows that the screen changed
        // it.
        backend.user(email).put("isVerifyEmail", "0");
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret12");
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret12");
        Activity activity = Robolectric.buildActivity(SmithEmailVerifyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SmithEmailVerifyActivity.class)
                        .putExtra("device_token", "token-1")).setup().get();
        // A code on record for the e-mail shows that the screen has asked for one.
        TestBackend.waitUntil(() -> backend.lastAuthCode(email) != null);
        String code = backend.lastAuthCode(email);

        EditText pin = pinInput(activity, R.id.login_email_verify_pin_view);
        // Guaranteed to differ from the sent code: "111111" when the code is "000000", "000000"
        // otherwise.
        pin.setText("000000".equals(code) ? "111111" : "000000");
        TestBackend.waitUntil(() -> activity.findViewById(R.id.login_email_verify_pin_error).getVisibility() == View.VISIBLE);
        // The field is emptied before the right code is typed.
        pin.setText("");
        pin.setText(code);

        finishes(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1", backend.user(email).optString("isVerifyEmail"));
    }

    @Test
    public void phoneInAnotherCountryIsVerifiedBySmsAndReturned() throws Exception {
        Activity activity = Robolectric.buildActivity(SmithPhoneAuthActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SmithPhoneAuthActivity.class)
                        .putExtra("country_code", "+886").putExtra("phone", "912345678")).setup().get();
        // The click repeats on each poll until any dialog shows, since the picker may not open on
        // the first try.
        TestBackend.waitUntil(() -> {
            activity.findViewById(R.id.profile_phone_country_code).performClick();
            return ShadowDialog.getLatestDialog() != null;
        });
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelPickerView) picker.findViewById(R.id.option_picker_view)).scrollToIndex(1, false);
        picker.findViewById(R.id.btn_confirm).performClick();
        activity.findViewById(R.id.profile_phone_btn_next_step).performClick();

        // The backend keys codes by country digits followed by the number: "81" + "912345678"
        // gives "81912345678", which proves the new country was sent.
        TestBackend.waitUntil(() -> backend.lastAuthCode("81912345678") != null);
        pinInput(activity, R.id.profile_sms_auth_pin_view).setText(backend.lastAuthCode("81912345678"));

        finishes(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("+81", result.getStringExtra("country_code"));
        assertEquals("912345678", result.getStringExtra("phone"));
    }

    /**
     * The pin view's last child is the EditText that takes the typed digits.
     */
    private static EditText pinInput(Activity activity, int id) {
        ViewGroup pin = activity.findViewById(id);
        return (EditText) pin.getChildAt(pin.getChildCount() - 1);
    }

    /** Lets the answers arrive and the success view's time pass. */
    private static void finishes(Activity activity) throws InterruptedException {
        // Each poll moves the looper's clock 100 ms, so delayed work such as the success view's
        // timeout runs; the overall limit stays TestBackend's 15 seconds.
        TestBackend.waitUntil(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return activity.isFinishing();
        });
    }
}
