/*
 * Runs sign-in and sign-up as a stack of step views. show() puts each step into the container and
 * pushes it onto steps, and onBackPressed pops back a step or cancels the activity. The step views
 * call back into this activity, which keeps the flow's state in fields (e-mail, country code,
 * phone, car list, brand, name) that later steps read, so the steps must run in order. Accounts
 * live in Firebase Auth, and profile fields reach the backend through updateUserInfo.
 * finishSignedIn stores the account for the next launch and returns RESULT_OK.
 */
package com.velranor.velranor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.OAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.velranor.velranor.R;
import com.velranor.velranor.application.AppPreferences;
import com.velranor.velranor.application.VelraNorController;
import com.velranor.velranor.view.CarBrandView;
import com.velranor.velranor.view.EmailSignUpView;
import com.velranor.velranor.view.ForgetPasswordView;
import com.velranor.velranor.view.LinkCarCompleteView;
import com.velranor.velranor.view.LinkCarConnectView;
import com.velranor.velranor.view.LinkCarModelController;
import com.velranor.velranor.view.LinkNameAndPhotoController;
import com.velranor.velranor.view.LoginEmailAccountView;
import com.velranor.velranor.view.LoginIndexView;
import com.velranor.velranor.view.LoginSourceView;
import com.velranor.velranor.view.OptionPickerDialog;
import com.velranor.velranor.view.PhoneInputView;
import com.velranor.velranor.view.SignInIndexView;
import com.velranor.velranor.view.SignUpSourceView;
import com.velranor.velranor.view.SmsAuthView;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.charging.model.CountryCode;
import app.charging.model.LoginSession;
import app.fragment.ResetPasswordFragment;
import app.charging.model.SelectableItem;
import app.charging.model.UserProfile;
import app.charging.model.Vehicle;
import app.parking.json.JsonUtils;
import app.parking.json.Logger;
import app.parking.json.PhotoPicker;
import app.parking.json.WidgetUtils;
import app.velranor.endpoint.JsonResponseListener;
import app.velranor.endpoint.VelraNorEndpoint;

/**
 * Sign-in and sign-up. Each step is one of the login views, shown in controller_container; back
 * returns to the step before. Sign-up goes e-mail, phone, SMS code, name and photo, car brand, car
 * model (and linking a Tesla), then done. Finishes with RESULT_OK once an account is signed in.
 */
public class SmithLoginActivity extends AppCompatActivity implements LoginIndexView.LoginIndexCallback,
        SignInIndexView.SignInIndexListener, LoginSourceView.LoginSourceListener, SignUpSourceView.SignUpSourceListener,
        LoginEmailAccountView.EmailLoginListener, EmailSignUpView.EmailSignUpListener,
        ForgetPasswordView.ForgetPasswordListener, PhoneInputView.PhoneInputCallback, SmsAuthView.SmsAuthCallback,
        LinkNameAndPhotoController.LinkNameCallback, CarBrandView.CarBrandListener,
        LinkCarModelController.LinkCarModelCallback, LinkCarConnectView.ConnectListener,
        LinkCarCompleteView.CompleteListener, ResetPasswordFragment.PasswordResetListener {

    private static final String TAG = SmithLoginActivity.class.getSimpleName();

    /** The last signed-in account, offered again on the sign-in index. */
    private static final String KEY_PREFS_LOGIN_EMAIL = "key_prefs_login_email";
    /**
     * Paired with the e-mail key. It can hold null when the server gave no name; onCreate then
     * falls back to the user part of the e-mail.
     */
    private static final String KEY_PREFS_LOGIN_NAME = "key_prefs_login_name";

    /**
     * Every step shown so far, newest first; its top is always the view in the container. Only
     * show() pushes and only onBackPressed pops, so a step reached again by a forward action is
     * pushed again rather than reused.
     */
    private final ArrayDeque<View> steps = new ArrayDeque<>();
    private FrameLayout container;
    /**
     * Filled asynchronously in onCreate. updateUserInfo sends it only if it has arrived by then,
     * so early profile writes may go out without it.
     */
    private String deviceToken;
    /**
     * Kept so that asynchronous responses can update the step that sent the request. Each field is
     * replaced with a new view whenever its step is shown again.
     */
    private LoginEmailAccountView accountView;
    private ForgetPasswordView forgetView;
    private EmailSignUpView signUpView;
    private PhoneInputView phoneView;
    private SmsAuthView smsView;
    private LinkNameAndPhotoController nameView;

    /**
     * The account of the current flow. Sign-in, sign-up, provider sign-in and change password set
     * it, and every updateUserInfo and finishSignedIn call sends or stores it.
     */
    private String email;
    private String userName;
    /**
     * Used until the country picker replaces it. The SMS requests join it directly in front of the
     * typed number.
     */
    private String countryCode = "+886";
    private String phone;
    private List<CountryCode> countryList;
    private List<Vehicle> carInfoList;
    private String carBrand;
    /**
     * Only one countdown runs at a time: startResendCountdown cancels the previous one, and
     * onDestroy and a verified code cancel the current one.
     */
    private CountDownTimer resendTimer;
    /**
     * Filled by the reset form's messages. changePassword reads both, so they must arrive before
     * the confirm message.
     */
    private String oldPassword;
    private String newPassword;

    /** The change-password form's messages: old password, new password, confirm, cancel. */
    private final Handler resetHandler = new Handler(Looper.getMainLooper(), message -> {
        // message.obj is cast to String for the two text codes, so the form must send strings
        // there. Other codes fall through, and every message is reported as handled.
        switch (message.what) {
            case 117:
                oldPassword = (String) message.obj;
                break;
            case 116:
                newPassword = (String) message.obj;
                break;
            case 109:
                changePassword();
                break;
            case 108:
                onBackPressed();
                break;
        }
        return true;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smith_login);
        container = findViewById(R.id.controller_container);
        // The listener is tied to this activity, so a token that arrives after the activity is
        // gone is dropped.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(this, task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                deviceToken = task.getResult().getToken();
            }
        });

        // A saved e-mail means an earlier sign-in, so the returning-account index is shown instead
        // of the first-time one.
        String lastEmail = AppPreferences.getString(this, KEY_PREFS_LOGIN_EMAIL);
        if (TextUtils.isEmpty(lastEmail)) {
            LoginIndexView indexView = new LoginIndexView(this);
            indexView.setCallback(this);
            show(indexView);
            indexView.showButtons();
        } else {
            SignInIndexView signInIndexView = new SignInIndexView(this);
            signInIndexView.setCallback(this);
            String lastName = AppPreferences.getString(this, KEY_PREFS_LOGIN_NAME);
            // A null or empty saved name falls back to the user part of the saved e-mail, which is
            // the case after fetchUserName got no profile.
            signInIndexView.setSignInOldAccountName(TextUtils.isEmpty(lastName) ? WidgetUtils.emailUsername(lastEmail) : lastName);
            signInIndexView.setSignInOldAccountSource(getString(R.string.login_auth_email));
            show(signInIndexView);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so that onTick and onFinish cannot touch smsView after the activity is
        // destroyed.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // With one step left, back leaves the activity as cancelled. Otherwise it pops the current
        // step and re-adds the one below; that is the same View object, so its typed state is
        // kept.
        if (steps.size() > 1) {
            steps.pop();
            container.removeAllViews();
            container.addView(steps.peek());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * The container holds one step at a time. Pushing after the swap keeps the top of the deque
     * equal to the view on screen.
     */
    private void show(View step) {
        container.removeAllViews();
        container.addView(step);
        steps.push(step);
    }

    /* ── sign-in ───────────────────────────────────────────────── */

    @Override
    public void onSignInClick() {
        LoginSourceView sourceView = new LoginSourceView(this);
        sourceView.setCallback(this);
        show(sourceView);
    }

    @Override
    public void onNewAccountClicked() {
        onSignInClick();
    }

    @Override
    public void onOldAccountClicked() {
        // onEmailClick creates and shows accountView first, so the calls below fill the freshly
        // shown step.
        onEmailClick();
        String lastEmail = AppPreferences.getString(this, KEY_PREFS_LOGIN_EMAIL);
        accountView.setOldUserInfo(AppPreferences.getString(this, KEY_PREFS_LOGIN_NAME), lastEmail);
        accountView.setOldUserAccountState(true);
    }

    @Override
    public void onEmailClick() {
        accountView = new LoginEmailAccountView(this);
        accountView.setCallback(this);
        show(accountView);
    }

    @Override
    public void onCreateClick() {
        onSignUpClick();
    }

    @Override
    public void onNextStep(String email, String password) {
        // Without a network the method returns before anything is stored or sent.
        if (!WidgetUtils.ensureNetwork(this)) {
            return;
        }
        this.email = email;
        // email is saved before the result arrives so that fetchUserName and finishSignedIn can
        // use it.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnCompleteListener(this, task -> {
            if (task.isSuccessful()) {
                fetchUserName();
            } else {
                // Invalid credentials are shown as a wrong password; any other failure is shown as
                // an unregistered e-mail.
                accountView.setUserEmailHint(getString(task.getException() instanceof FirebaseAuthInvalidCredentialsException
                        ? R.string.login_sign_in_password_error : R.string.login_sign_in_email_account_do_not_register));
            }
        });
    }

    /** Remembers the signed-in account with its name from the server, then finishes. */
    private void fetchUserName() {
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("user_email", email);
        VelraNorController.getInstance().sendJsonRequest(this, "https://api.service.example/V2/GetUserInfoByEmail.php",
                params, VelraNorEndpoint.CHARGE_SMITH_GET_USER_INFO_BY_EMAIL_API_URL.getUrl(), new JsonResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        UserProfile profile = JsonUtils.getUserInfoByEmailFromJson(response);
                        // A missing profile or a failed request still finishes signed in; only the
                        // stored name becomes null.
                        finishSignedIn(profile == null ? null : profile.getName());
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        finishSignedIn(null);
                    }
                });
    }

    private void finishSignedIn(String name) {
        // These stored values drive onCreate on the next launch: the e-mail selects the
        // returning-account index, and the name labels it.
        AppPreferences.putString(this, KEY_PREFS_LOGIN_EMAIL, email);
        AppPreferences.putString(this, KEY_PREFS_LOGIN_NAME, name);
        setResult(RESULT_OK);
        finish();
    }

    /** The "forgot password" link of the e-mail sign-in step. */
    public void onForgetPasswordClick(View view) {
        forgetView = new ForgetPasswordView(this);
        forgetView.setCallback(this);
        show(forgetView);
    }

    /** The "change password" link of the e-mail sign-in step, for the account typed or remembered there. */
    public void onChangePasswordClick(View view) {
        // Reads the e-mail field through the activity's view tree, so the e-mail sign-in step must
        // be on screen. An empty field falls back to the remembered account.
        String typed = ((TextView) findViewById(R.id.login_sign_in_email_account_edit)).getText().toString().trim();
        email = TextUtils.isEmpty(typed) ? AppPreferences.getString(this, KEY_PREFS_LOGIN_EMAIL) : typed;
        // A bare FrameLayout with a known id serves as the step so the fragment has a container.
        // commitNow places the fragment at once, after show() has attached that container.
        FrameLayout step = new FrameLayout(this);
        step.setId(R.id.reset_password_container);
        show(step);
        getFragmentManager().beginTransaction()
                .replace(R.id.reset_password_container, ResetPasswordFragment.newInstance(resetHandler)).commitNow();
    }

    /** Signs in with the old password, sets the new one and stays signed in. */
    private void changePassword() {
        // The new password is set only if signing in with the old one succeeds; the account then
        // finishes signed in like a normal sign-in.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, oldPassword)
                .continueWithTask(task -> task.getResult().getUser().updatePassword(newPassword))
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        fetchUserName();
                    } else {
                        // A failure in either the sign-in or the password update shows the same
                        // wrong-password notice.
                        WidgetUtils.showNoticeDialog(this, getString(R.string.login_sign_in_password_error));
                    }
                });
    }

    @Override
    public void onNavigate(Uri uri) {
        Logger.verbose(TAG, "[onNavigate] " + uri);
    }

    @Override
    public void onNextStep(String email) {
        checkUserEmail(email, new JsonResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // A null account source means the backend knows no account with this e-mail, so no
                // reset mail is sent.
                if (JsonUtils.getUserAccountSourceFromJson(response) == null) {
                    forgetView.showNotRegisteredError();
                    return;
                }
                FirebaseAuth.getInstance().sendPasswordResetEmail(email).addOnCompleteListener(SmithLoginActivity.this, task -> {
                    if (task.isSuccessful()) {
                        WidgetUtils.showNoticeDialog(SmithLoginActivity.this,
                                String.format(getString(R.string.login_forget_password_sent), email));
                        // Pops the forget-password step, returning to the e-mail sign-in step.
                        onBackPressed();
                    } else {
                        forgetView.showNotRegisteredError();
                    }
                });
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed lookup shows a generic error and leaves the step in place.
                WidgetUtils.showDataUpdateError(SmithLoginActivity.this);
            }
        });
    }

    private void checkUserEmail(String email, JsonResponseListener listener) {
        // Without a network the listener is never called, so callers get neither a response nor an
        // error.
        if (!WidgetUtils.ensureNetwork(this)) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("user_email", email);
        VelraNorController.getInstance().sendJsonRequest(this, "https://api.service.example/V2/CheckUserEmail.php",
                params, VelraNorEndpoint.CHARGE_SMITH_CHECK_USER_EMAIL_API_URL.getUrl(), listener);
    }

    /* ── Google and Facebook ─────────────────────────────────────── */

    @Override
    public void onGoogleClick() {
        signInWithProvider("google.com");
    }

    @Override
    public void onFacebookClick() {
        signInWithProvider("facebook.com");
    }

    @Override
    public void onGoogleClicked() {
        signInWithProvider("google.com");
    }

    @Override
    public void onFacebookClicked() {
        signInWithProvider("facebook.com");
    }

    /**
     * The four provider buttons of the two index views all arrive here with a provider id. On
     * success the e-mail is taken from the signed-in user and the flow ends like an e-mail
     * sign-in.
     */
    private void signInWithProvider(String providerId) {
        Task<AuthResult> task = FirebaseAuth.getInstance().startActivityForSignInWithProvider(this,
                OAuthProvider.newBuilder(providerId).build());
        task.addOnCompleteListener(this, result -> {
            if (result.isSuccessful()) {
                email = WidgetUtils.currentUserEmail();
                fetchUserName();
            } else {
                WidgetUtils.showNoticeDialog(this, result.getException().getMessage());
            }
        });
    }

    @Override
    public void onPrivacyClick() {
        startActivity(new Intent(this, SmithPrivacyActivity.class));
    }

    @Override
    public void onPrivacyClicked() {
        onPrivacyClick();
    }

    /* ── sign-up: e-mail, phone and SMS code ───────────────────────── */

    @Override
    public void onSignUpClick() {
        SignUpSourceView sourceView = new SignUpSourceView(this);
        sourceView.setCallback(this);
        show(sourceView);
    }

    @Override
    public void onEmailClicked() {
        signUpView = new EmailSignUpView(this);
        signUpView.setCallback(this);
        show(signUpView);
    }

    @Override
    public void onNextStepClicked(String email, String password) {
        checkUserEmail(email, new JsonResponseListener() {
            @Override
            public void onResponse(JSONObject response) {
                // Sign-up stops before Firebase is asked if the backend already has any account
                // source for this e-mail.
                if (JsonUtils.getUserAccountSourceFromJson(response) != null) {
                    signUpView.showAlreadyRegisteredMessage();
                    return;
                }
                FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password).addOnCompleteListener(SmithLoginActivity.this, task -> {
                    if (!task.isSuccessful()) {
                        // A collision reported by Firebase gets the same message as the backend
                        // check.
                        if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                            signUpView.showAlreadyRegisteredMessage();
                        } else {
                            signUpView.setUserEmailHint(task.getException().getMessage());
                        }
                        return;
                    }
                    // The field is set only after creation succeeds, because updateUserInfo and
                    // the later steps send it.
                    SmithLoginActivity.this.email = email;
                    Map<String, String> params = new HashMap<>();
                    // The first profile write records the source code used by the e-mail path and
                    // the account's creation date.
                    params.put("source", "0");
                    params.put("creationDate", WidgetUtils.currentUserJoinDate());
                    updateUserInfo(params);
                    signUpView.playCheckAnimation();
                    phoneView = new PhoneInputView(SmithLoginActivity.this);
                    phoneView.setCallback(SmithLoginActivity.this);
                    phoneView.setUserPhoneCountryCode(countryCode);
                    // Next stays disabled until onPhoneChanged accepts a number.
                    phoneView.setNextButtonEnable(false);
                    show(phoneView);
                });
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                WidgetUtils.showDataUpdateError(SmithLoginActivity.this);
            }
        });
    }

    /** Saves the given profile fields of the account being signed up. */
    private void updateUserInfo(Map<String, String> params) {
        // Each profile write adds the key, e-mail, OS and any token to the caller's map, changing
        // it in place. The reply is ignored.
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("user_email", email);
        params.put("phone_OS", "Android");
        if (!TextUtils.isEmpty(deviceToken)) {
            params.put("token", deviceToken);
        }
        VelraNorController.getInstance().sendJsonRequestIgnoringResponse(this, "https://api.service.example/V2/UpdateUserInfo.php",
                params, VelraNorEndpoint.CHARGE_SMITH_UPDATE_USER_INFO_API_URL.getUrl());
    }

    @Override
    public void onCountryCodeClick() {
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        VelraNorController.getInstance().sendJsonRequest(this, "https://service.example/V2/GetCountryList.php", params,
                VelraNorEndpoint.CHARGE_SMITH_GET_COUNTRY_LIST_API_URL.getUrl(), new JsonResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The list is kept so that a picked index can be mapped back. Items are
                        // built in the same order, so picker index i is entry i of countryList,
                        // shown as its phone code, a space and its name.
                        countryList = JsonUtils.getCountryListFromJson(response);
                        if (countryList == null) {
                            return;
                        }
                        ArrayList<String> items = new ArrayList<>();
                        for (CountryCode code : countryList) {
                            items.add(code.getPhoneCode() + " " + code.getCountryName());
                        }
                        new OptionPickerDialog(SmithLoginActivity.this, index -> {
                            // phoneView must already exist, as it does when the phone step's own
                            // country button opens the picker.
                            countryCode = countryList.get(index).getPhoneCode();
                            phoneView.setUserPhoneCountryCode(countryCode);
                        }, items).show();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        WidgetUtils.showDataUpdateError(SmithLoginActivity.this);
                    }
                });
    }

    @Override
    public void onPhoneChanged(String value) {
        phone = value;
        // The same 6 to 14 character rule as the profile's phone step.
        phoneView.setNextButtonEnable(WidgetUtils.hasValidPasswordLength(value));
    }

    @Override
    public void onNextClick() {
        // The SMS step is shown before the request goes out so the response can update it. The
        // confirmation text puts a space between code and number; the request does not.
        smsView = new SmsAuthView(this);
        smsView.setCallback(this);
        smsView.setSMSPhoneCheckText(countryCode + " " + phone);
        show(smsView);
        requestSmsCode();
    }

    private void requestSmsCode() {
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        // Example: code +44 and phone 7700900123 are sent here as +447700900123, and onPinEntered
        // sends 447700900123.
        params.put("phoneNumber", countryCode + phone);
        params.put("userEmail", email);
        VelraNorController.getInstance().sendJsonRequest(this, "https://service.example/V2/GetSMSAuthCode.php", params,
                VelraNorEndpoint.CHARGE_SMITH_GET_SMS_AUTH_CODE_API_URL.getUrl(), new JsonResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only the status OK starts the countdown; any other status or a request
                        // error offers resend at once.
                        if ("OK".equals(JsonUtils.getStatusFromJson(response))) {
                            smsView.setResendLayoutVisible(false);
                            smsView.setCountdownVisible(true);
                            smsView.showKeyboard();
                            startResendCountdown();
                        } else {
                            smsView.showResendButton();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        smsView.showResendButton();
                    }
                });
    }

    private void startResendCountdown() {
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        // Five minutes with one-second ticks. For example, 125000 ms left gives 125 s, shown as
        // 2:05.
        resendTimer = new CountDownTimer(5 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long seconds = millisUntilFinished / 1000;
                smsView.setSMSResendCountDownText(String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60));
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the timer display is hidden and resend becomes
                // available.
                smsView.setCountdownVisible(false);
                smsView.showResendButton();
            }
        };
        resendTimer.start();
    }

    /** The whole code has been typed. */
    @Override
    public void onPinEntered(String result) {
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        // The verify request sends the same number as the code request, minus its plus sign.
        params.put("phoneNumber", (countryCode + phone).replace("+", ""));
        params.put("authCode", result);
        VelraNorController.getInstance().sendJsonRequest(this, "https://service.example/V2/VerifySMSAuthCode.php", params,
                VelraNorEndpoint.CHARGE_SMITH_VERIFY_SMS_AUTH_CODE_API_URL.getUrl(), new JsonResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!"OK".equals(JsonUtils.getStatusFromJson(response))) {
                            smsView.setPinErrorVisible(true);
                            return;
                        }
                        // The code was accepted, so the countdown stops and cannot bring up resend
                        // over the next step.
                        if (resendTimer != null) {
                            resendTimer.cancel();
                        }
                        Map<String, String> phoneParams = new HashMap<>();
                        phoneParams.put("user_countrycode", countryCode);
                        phoneParams.put("user_phone", phone);
                        // Saves the phone fields together with a verified flag, since the code has
                        // just been accepted.
                        phoneParams.put("isVerify", "1");
                        updateUserInfo(phoneParams);
                        nameView = new LinkNameAndPhotoController(SmithLoginActivity.this);
                        nameView.setCallback(SmithLoginActivity.this);
                        show(nameView);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        smsView.setPinErrorVisible(true);
                    }
                });
    }

    /** The code became incomplete again. */
    @Override
    public void onPinIncomplete() {
        // Clears the rejected-code error as soon as the code is edited again.
        smsView.setPinErrorVisible(false);
    }

    @Override
    public void onResendClick() {
        // Clears the old code and hides resend before asking again; the response either restarts
        // the countdown or shows resend.
        smsView.clearPin();
        smsView.setResendLayoutVisible(false);
        requestSmsCode();
    }

    /* ── sign-up: name, photo and car ──────────────────────────────── */

    /** Picks a photo from the gallery, shows it and saves it as the user's picture. */
    @Override
    public void onPhotoClick(int aSize) {
        // The picked image is shown at once and then uploaded. The backend and the database learn
        // its URL only after both the upload and the URL lookup succeed.
        new PhotoPicker(this, 0).setOnImagePickedListener(uri -> {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                nameView.setUserPhoto(bitmap);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                // The storage name joins the current time with the e-mail's user part, so each
                // pick uploads a new file.
                StorageReference photoRef = FirebaseStorage.getInstance()
                        .getReference("UserPhotos/" + System.currentTimeMillis() + "_" + WidgetUtils.emailUsername(email) + ".png");
                photoRef.putBytes(png.toByteArray(), new StorageMetadata.Builder().setContentType("image/png").build())
                        .addOnSuccessListener(snapshot -> photoRef.getDownloadUrl().addOnSuccessListener(photoUrl -> {
                            Map<String, String> params = new HashMap<>();
                            params.put("user_picture_url", photoUrl.toString());
                            updateUserInfo(params);
                            // The station card shows comment authors with this photo.
                            if (WidgetUtils.currentUserUid() != null) {
                                FirebaseDatabase.getInstance().getReference("users").child(WidgetUtils.currentUserUid())
                                        .child("profileImageUrl").setValue(photoUrl.toString());
                            }
                        }))
                        .addOnFailureListener(e -> WidgetUtils.showDataUpdateError(this));
            } catch (IOException e) {
                // An image that cannot be read is only logged, and the step stays as it was.
                Logger.verbose(TAG, "[onPhotoClick] " + e);
            }
        }).setFileName(getString(R.string.app_name)).setOnCancelListener(() -> { }).start();
    }

    @Override
    public void onNameNext(String aName) {
        // The name is saved before the car list is fetched, so it is kept even if the list fails.
        saveName(aName);
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        VelraNorController.getInstance().sendJsonRequest(this, "https://api.service.example/V2/GetCarInfoList.php",
                params, VelraNorEndpoint.CHARGE_SMITH_GET_CAR_INFO_LIST_API_URL.getUrl(), new JsonResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        carInfoList = JsonUtils.getCarInfoListFromJson(response);
                        if (carInfoList == null) {
                            WidgetUtils.showDataUpdateError(SmithLoginActivity.this);
                            return;
                        }
                        // Brands keep their first-seen order and drop duplicates; for example,
                        // cars of brands A, B, A give A, B.
                        ArrayList<String> brands = new ArrayList<>();
                        for (Vehicle car : carInfoList) {
                            if (!brands.contains(car.getBrand())) {
                                brands.add(car.getBrand());
                            }
                        }
                        CarBrandView brandView = new CarBrandView(SmithLoginActivity.this);
                        brandView.setCallback(SmithLoginActivity.this);
                        brandView.setCarBrandOption(brands);
                        show(brandView);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        WidgetUtils.showDataUpdateError(SmithLoginActivity.this);
                    }
                });
    }

    /** Skips the car: the account is ready. */
    @Override
    public void onSkip(String aName) {
        // With an empty name, userName keeps any earlier value, which may be null.
        saveName(aName);
        finishSignedIn(userName);
    }

    private void saveName(String aName) {
        // An empty name is neither stored nor sent, locally or remotely.
        if (!TextUtils.isEmpty(aName)) {
            userName = aName;
            Map<String, String> params = new HashMap<>();
            params.put("user_name", aName);
            updateUserInfo(params);
            // The station card shows comment authors by this name.
            if (WidgetUtils.currentUserUid() != null) {
                FirebaseDatabase.getInstance().getReference("users").child(WidgetUtils.currentUserUid()).child("name").setValue(aName);
            }
        }
    }

    @Override
    public void onBrandConfirmed(String carBrand) {
        this.carBrand = carBrand;
        List<Vehicle> cars = new ArrayList<>();
        // Relies on carInfoList being set by onNameNext; only the models of the confirmed brand
        // are offered.
        for (Vehicle car : carInfoList) {
            if (carBrand.equals(car.getBrand())) {
                cars.add(car);
            }
        }
        LinkCarModelController modelView = new LinkCarModelController(this);
        modelView.setCallback(this);
        modelView.setCarModelTitleText(carBrand);
        modelView.setCarModelOption(cars);
        modelView.setNextButtonEnable(false);
        show(modelView);
    }

    @Override
    public void onCarInfoConfirmed(String aSeries, String aVehicleId, ArrayList<SelectableItem> aFilterItems) {
        Map<String, String> params = new HashMap<>();
        params.put("car_brand", carBrand);
        params.put("car_model", aSeries);
        params.put("car_info_id", aVehicleId);
        updateUserInfo(params);
        // Only this brand, matched by exact string, gets the connect step; every other brand goes
        // straight to completion.
        if ("Tesla".equals(carBrand)) {
            LinkCarConnectView connectView = new LinkCarConnectView(this);
            connectView.setCallback(this);
            connectView.setNextButtonEnable(false);
            show(connectView);
        } else {
            showComplete();
        }
    }

    /**
     * Linking the car signs in to the car maker's server, which commands the car; the backend
     * stands in for it. Step 1 opens the login, step 2 posts the account and password with its
     * form, step 3 trades its code verifier for a token; then the account's cars and each car's
     * state are read and stored. Whatever it answers, sign-up ends on the completion step.
     */
    @Override
    public void onLoginRequested(String account, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("email", account);
        params.put("password", password);
        // The requests run strictly in order, each sent from the previous one's response. A null
        // result, a non-OK status or a request error calls linkFailed, which ends the chain.
        sendV2XRequest("GetV2XAuthStep1", VelraNorEndpoint.CHARGE_SMITH_GET_V2X_AUTH_STEP_1_URL, params, response -> {
            LoginSession session = JsonUtils.getV2XAuthStep1FromJson(response);
            if (session == null) {
                linkFailed();
                return;
            }
            // Step 2 reuses the same map, so it also carries step 1's key, account and password
            // alongside the session fields.
            params.put("URL", session.getUrl());
            params.put("Cookie", session.getCookie());
            params.put("_csrf", session.getCsrf());
            params.put("_phase", session.getPhase());
            params.put("_process", session.getProcess());
            params.put("transaction_id", session.getTransID());
            params.put("cancel", session.getCancel());
            sendV2XRequest("GetV2XAuthStep2", VelraNorEndpoint.CHARGE_SMITH_GET_V2X_AUTH_STEP_2_URL, params, signedIn -> {
                if (!"OK".equals(JsonUtils.getStatusFromJson(signedIn))) {
                    linkFailed();
                    return;
                }
                // Step 3 starts a fresh map holding only the key and step 1's transaction id and
                // code verifier.
                Map<String, String> codeParams = new HashMap<>();
                codeParams.put("APIKey", AppPreferences.getApiKey());
                codeParams.put("transaction_id", session.getTransID());
                codeParams.put("code_verifier", session.getCodeVerifier());
                sendV2XRequest("GetV2XAuthStep3", VelraNorEndpoint.CHARGE_SMITH_GET_V2X_AUTH_STEP_3_URL, codeParams, tokenResponse -> {
                    // An empty or missing token ends the link as a failure.
                    String token = JsonUtils.getCarBindingTokenFromJson(tokenResponse);
                    if (TextUtils.isEmpty(token)) {
                        linkFailed();
                        return;
                    }
                    Map<String, String> tokenParams = new HashMap<>();
                    tokenParams.put("access_token", token);
                    sendV2XRequest("GetTeslaVehicles", VelraNorEndpoint.CHARGE_SMITH_CAR_TESLA_VEHICLES, tokenParams, vehicles -> {
                        List<Vehicle> cars = JsonUtils.getCarBindingVehiclesFromJson(vehicles);
                        // A vehicle list that cannot be read ends the link as a failure.
                        if (cars == null) {
                            linkFailed();
                            return;
                        }
                        // Starts the per-car state reads with an empty state list.
                        linkCars(token, cars, new ArrayList<>());
                    });
                });
            });
        });
    }

    /** Reads each car's state in turn, then stores the link as the car tab and the profile read it and saves the binding. */
    private void linkCars(String token, List<Vehicle> cars, List<Vehicle> states) {
        // The state list doubles as the index: its size is the next car to read. For example, two
        // cars read car 0, then car 1, then fall through to storing. An empty car list goes
        // straight to storing.
        if (states.size() < cars.size()) {
            Map<String, String> params = new HashMap<>();
            params.put("access_token", token);
            params.put("id", cars.get(states.size()).getId());
            sendV2XRequest("GetV2XFromTesla", VelraNorEndpoint.CHARGE_SMITH_GET_V2X_FROM_TESLA_API_URL, params, response -> {
                // A null state is still added so that positions keep matching the car list.
                states.add(JsonUtils.getV2XDataByIdFromJson(response));
                linkCars(token, cars, states);
            });
            return;
        }
        String[] carIds = new String[cars.size()];
        String[] carNames = new String[cars.size()];
        for (int i = 0; i < cars.size(); i++) {
            carIds[i] = cars.get(i).getId();
            carNames[i] = cars.get(i).getDisplayName();
            // Only a state that was read is stored. A car without one is still listed and marked
            // offline.
            if (states.get(i) != null) {
                AppPreferences.putObject(this, WidgetUtils.joinWithHash("key_prefs_smith", carIds[i]), states.get(i));
            }
            AppPreferences.putString(this, WidgetUtils.joinWithHash("key_prefs_car_state", carIds[i]),
                    states.get(i) != null && states.get(i).getIsOnline() ? "online" : "offline");
        }
        // These keys are built with appendUserId, while the state keys above are built from each
        // car id.
        AppPreferences.putStringArray(this, WidgetUtils.appendUserId("key_prefs_car_id"), carIds);
        AppPreferences.putStringArray(this, WidgetUtils.appendUserId("key_prefs_car_name"), carNames);
        AppPreferences.putString(this, WidgetUtils.appendUserId("key_prefs_ct"), token);
        Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("user_email", email);
        params.put("access_token", token);
        // The binding is saved without waiting for a reply, and completion is shown right away.
        VelraNorController.getInstance().sendJsonRequestIgnoringResponse(this, "https://service.voltgrid.example/V2/SaveCarBinding.php",
                params, VelraNorEndpoint.CHARGE_SMITH_SAVE_CAR_BINDING_API_URL.getUrl());
        showComplete();
    }

    /** Sends one request of the car link; an error ends the link as failed. */
    private void sendV2XRequest(String name, VelraNorEndpoint endpoint, Map<String, String> params, Response.Listener<JSONObject> next) {
        // Every error response goes to linkFailed, so the caller's next listener sees only
        // successful responses.
        VelraNorController.getInstance().sendJsonRequest(this, "https://service.example/V2/" + name + ".php", params,
                endpoint.getUrl(), new JsonResponseListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        next.onResponse(response);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        linkFailed();
                    }
                });
    }

    private void linkFailed() {
        // A failed link still ends on the completion step; the account itself remains created.
        WidgetUtils.showNoticeDialog(this, getString(R.string.link_car_connect_failed));
        showComplete();
    }

    @Override
    public void onSafetyUrlClicked() {
        onPrivacyClick();
    }

    @Override
    public void onRememberChanged(boolean isRemember) {
        Logger.verbose(TAG, "[onRememberChanged] " + isRemember);
    }

    /**
     * showReadyButton is called only after show() has put the view into the container.
     */
    private void showComplete() {
        LinkCarCompleteView completeView = new LinkCarCompleteView(this);
        completeView.setCallback(this);
        show(completeView);
        completeView.showReadyButton();
    }

    @Override
    public void onCompleteConfirmed() {
        // userName is null unless saveName stored a name during this run.
        finishSignedIn(userName);
    }
}
