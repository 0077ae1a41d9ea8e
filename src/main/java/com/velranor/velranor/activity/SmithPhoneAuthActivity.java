/*
 * Walks the user through confirming a phone number by SMS and hands the number back to the caller.
 * Input callbacks, server responses, the resend timer and the success animation mostly act by
 * calling gotoState with an integer flow code. That method swaps two views in controllerContainer
 * through showController: phone entry and code entry. Entering a number sends the SMS request, an
 * OK reply starts a five-minute resend countdown, and the typed code is checked by a second
 * request. A successful check plays an animation whose end finishes with RESULT_OK and the
 * country_code and phone extras, while back finishes with RESULT_CANCELED.
 */
package com.velranor.velranor.activity;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.velranor.velranor.R;
import com.velranor.velranor.application.VelraNorController;
import com.velranor.velranor.application.AppPreferences;
import com.velranor.velranor.view.AnimationView;
import com.velranor.velranor.view.OptionPickerDialog;
import com.velranor.velranor.view.PhoneInputView2;
import com.velranor.velranor.view.ProfileSmsAuthView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.android.volley.VolleyError;
import app.velranor.endpoint.VelraNorEndpoint;
import app.velranor.endpoint.JsonResponseListener;
import app.charging.model.CountryCode;
import app.charging.model.CountryOption;
import app.parking.json.EventTracker;
import app.parking.json.FadeAnimations;
import app.parking.json.JsonUtils;
import app.parking.json.Logger;
import app.parking.json.WidgetUtils;
import app.input.keyboard.KeyboardUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class SmithPhoneAuthActivity
    extends AppCompatActivity
    implements PhoneInputView2.PhoneCallback,
               ProfileSmsAuthView.SmsAuthListener,
               OptionPickerDialog.OptionConfirmListener {

  private static final String TAG = "SmithPhoneAuthActivity";
  private String userEmail = "";
  /**
   * Default dialing prefix, kept with its leading plus. onCreate overwrites it with the
   * country_code extra and onConfirm with the picked option, and both server requests put it in
   * front of phoneNumber.
   */
  private String countryCode = "+886";
  /**
   * Seeded from the phone extra. onPhoneChanged then sets it to the typed value when that passes
   * the length check, and to empty otherwise.
   */
  private String phoneNumber = "";
  private String verifiedFlag = "";
  private String pendingToken = "";
  private String pendingCode = "";
  private String countryIsoCode = "TW";
  /**
   * Filled asynchronously by fetchDeviceToken and null until that task succeeds. It is sent as-is
   * with the SMS request and the success event.
   */
  private String deviceToken;
  /**
   * Replaced by each successful country-list response. onCountryCodeClicked treats null or empty
   * as not yet loaded.
   */
  private List<CountryCode> countryList = new ArrayList<>();
  private PhoneInputView2 phoneInputView;
  private ProfileSmsAuthView authCodeView;
  private ViewGroup controllerContainer;
  /**
   * Which controller showController last added: -1 before any, 1 for phone entry, 2 for code
   * entry. showController compares it with the requested one to decide between clearing the
   * container at once and fading the old view out.
   */
  private int currentState = -1;
  /**
   * Phone-code options filled in the same loop and order as the picker labels, so a picked
   * position indexes this list.
   */
  private ArrayList<CountryOption> countryOptions = new ArrayList<>();
  /**
   * The running resend countdown, if any. cancelSmsResendCountDown cancels it but keeps the
   * reference.
   */
  private CountDownTimer resendTimer;

  /**
   * Resend and Next both go to state 106, which recreates the code view and sends a fresh SMS
   * request.
   */
  @Override public void onResendClicked() {
    gotoState(106);
  }

  @Override public void onNextClicked() {
    KeyboardUtils.hideKeyboard(SmithPhoneAuthActivity.this);
    gotoState(106);
  }

  @Override protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    WidgetUtils.resetFontScale(SmithPhoneAuthActivity.this);
    WidgetUtils.setFullScreenLayout(SmithPhoneAuthActivity.this);
    setContentView(R.layout.activity_smith_profile_phone_verify);
    // The container must be looked up before gotoState(105), because showController adds the phone
    // view to it.
    setupContainer();
    // The extras replace the field defaults. getStringExtra returns null for a missing key.
    countryCode = getIntent().getStringExtra("country_code");
    phoneNumber = getIntent().getStringExtra("phone");
    gotoState(105);
    // Both fetches run asynchronously after the phone view is on screen. The picker and the SMS
    // request use their results once they have arrived.
    fetchCountryList();
    fetchDeviceToken();
  }

  @Override public void onPhoneChanged(String phone) {

    // An accepted number is stored and enables Next. Anything that fails the check clears
    // phoneNumber, so an earlier accepted value is not kept.
    if (WidgetUtils.hasValidPasswordLength(phone)) {
      phoneNumber = phone;
      phoneInputView.setNextButtonEnable(true);
    } else {
      phoneNumber = "";
      phoneInputView.setNextButtonEnable(false);
    }
  }

  /**
   * The code view calls this once a full code is typed. The keyboard is hidden before the
   * verification request goes out.
   */
  @Override public void onPinEntered(String code) {
    KeyboardUtils.hideKeyboard(SmithPhoneAuthActivity.this);
    verifySmsAuthCode(code);
  }

  @Override public void onCountryCodeClicked() {
    // With no list loaded, the tap only starts another fetch. The user has to tap again after the
    // response arrives to see the picker.
    if (countryList == null || countryList.isEmpty()) {
      fetchCountryList();
    } else {
      // Each label reads like "+886 - <country name>". It is built in the same loop that fills
      // countryOptions so the indexes line up.
      ArrayList<String> displayCountryList = new ArrayList<>();

      for (CountryCode country : countryList) {
        String phoneCode = country.getPhoneCode();
        displayCountryList.add(phoneCode + " - " + country.getCountryName());
        countryOptions.add(new CountryOption(phoneCode));
      }

      OptionPickerDialog dialog =
          new OptionPickerDialog(SmithPhoneAuthActivity.this, SmithPhoneAuthActivity.this,
              displayCountryList);
      dialog.show();
    }
  }

  /**
   * While the code is incomplete, the error and phone-check lines from a previous attempt are
   * hidden.
   */
  @Override public void onPinIncomplete() {
    authCodeView.setPinErrorVisible(false);
    authCodeView.setPhoneCheckVisible(false);
  }

  @Override public void onConfirm(int position) {
    // The position refers to the dialog's label list. If the phone view is null, the choice is
    // dropped.
    if (phoneInputView != null && countryOptions.size() > 0) {
      countryCode = countryOptions.get(position).getPhoneCode();
      phoneInputView.setUserPhoneCountryCode(countryCode);
      Logger.verbose(TAG, "[onOptionPickerSelected] mUserPhoneCountryCode:" + countryCode);
    }
  }

  /**
   * Toolbar back and system back both cancel the flow through state 1000.
   */
  public void onProfilePhoneBackClick(View view) {
    gotoState(1000);
  }

  @Override public void onBackPressed() {
    gotoState(1000);
  }

  /**
   * Cancelling the timer here stops its onFinish from calling gotoState(1062) after the activity
   * is gone.
   */
  @Override protected void onDestroy() {
    cancelSmsResendCountDown();
    super.onDestroy();
  }

  /**
   * Requests the dialing-code list with the stored API key. CountryListCallback stores the parsed
   * result.
   */
  private void fetchCountryList() {

    Map<String, String> request = new HashMap<>();
    request.put("APIKey", AppPreferences.getApiKey());

    VelraNorController.getInstance().sendJsonRequest(this,
        "https://service.example/V2/GetCountryList.php", request,
        VelraNorEndpoint.CHARGE_SMITH_GET_COUNTRY_LIST_API_URL.getUrl(),
        new CountryListCallback());
  }

  private class CountryListCallback implements JsonResponseListener {

    @Override public void onResponse(JSONObject response) {
      countryList = JsonUtils.getCountryListFromJson(response);
    }

    /**
     * A failed request leaves countryList as it was. If it is still empty, the next picker tap
     * fetches again.
     */
    @Override public void onErrorResponse(VolleyError error) {
    }
  }

  /**
   * Reads the Firebase instance ID token asynchronously. It is stored in deviceToken only when
   * non-null and different from the held value, and failures are only logged.
   */
  private void fetchDeviceToken() {
    FirebaseInstanceId.getInstance()
        .getInstanceId()
        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
          @Override public void onComplete(@NonNull Task<InstanceIdResult> task) {
            if (!task.isSuccessful()) {
              Logger.verbose(TAG, "[getDeviceToken] getInstanceId failed:" + task.getException());
              return;
            } else {
              if (task.getResult() != null) {
                String newToken = task.getResult().getToken();
                if (newToken != null && !newToken.equals(deviceToken)) {
                  deviceToken = newToken;
                }
              }
            }
          }
        });
  }

  /**
   * Sends the full number with its plus, e.g. "+886" + "912345678" gives "+886912345678", together
   * with the device token and the current user email. SendSmsCodeCallback picks the next state.
   */
  private void requestSmsAuthCode() {
    String fullPhoneNumber = countryCode + phoneNumber;
    Map<String, String> request = new HashMap<>();
    request.put("APIKey", AppPreferences.getApiKey());
    request.put("phoneNumber", fullPhoneNumber);
    request.put("deviceToken", deviceToken);
    request.put("userEmail", WidgetUtils.currentUserEmail());

    VelraNorController.getInstance().sendJsonRequest(this,
        "https://service.example/V2/GetSMSAuthCode.php", request,
        VelraNorEndpoint.CHARGE_SMITH_GET_SMS_AUTH_CODE_API_URL.getUrl(),
        new SendSmsCodeCallback());
  }

  private void verifySmsAuthCode(String smsCode) {
    String fullPhoneNumber = countryCode + phoneNumber;
    // The verify request drops the plus, so "+886912345678" becomes "886912345678".
    fullPhoneNumber = fullPhoneNumber.replace("+", "");

    Map<String, String> request = new HashMap<>();
    request.put("APIKey", AppPreferences.getApiKey());
    request.put("phoneNumber", fullPhoneNumber);
    request.put("authCode", smsCode);

    VelraNorController.getInstance().sendJsonRequest(this,
        "https://service.example/V2/VerifySMSAuthCode.php", request,
        VelraNorEndpoint.CHARGE_SMITH_VERIFY_SMS_AUTH_CODE_API_URL.getUrl(),
        new VerifySmsCodeCallback());
  }

  private class SendSmsCodeCallback implements JsonResponseListener {

    /**
     * Network failures go to 1063, which shows the number and the resend button without a
     * countdown.
     */
    @Override public void onErrorResponse(VolleyError error) {
      Logger.verbose(TAG, "[GetSMSAuthCodeResponse] Failed");
      gotoState(1063);
    }

    @Override public void onResponse(JSONObject response) {
      String responseMsg = JsonUtils.getStatusFromJson(response);
      Logger.verbose(TAG, "[GetSMSAuthCodeResponse] status:" + responseMsg);
      // OK starts the countdown and leaves the view as it is. The expired-or-wrong-number status
      // breaks out to 1063, as does a missing status, and any other status returns with no change
      // on screen.
      if (responseMsg != null) {
        switch (responseMsg) {
          case "OK":
            startSmsResendCountDown();
            return;
          case "Failed : Verification Failed(The phone number is incorrect or authentication code has expired)":
            break;
          default:
            return;
        }
      } else {
        Logger.verbose(TAG, "[GetSMSAuthCodeResponse] Failed");
      }
      gotoState(1063);
    }
  }

  private class VerifySmsCodeCallback implements JsonResponseListener {

    @Override public void onErrorResponse(VolleyError error) {
      Logger.verbose(TAG, "[VerifySMSAuthCodeResponse] Failed");
      gotoState(1062);
    }

    @Override public void onResponse(JSONObject response) {
      String responseMsg = JsonUtils.getStatusFromJson(response);
      Logger.verbose(TAG, "[VerifySMSAuthCodeResponse] status:" + responseMsg);
      // OK goes to 107, a wrong code to 1061, and an expired code or wrong number to 1060. A
      // missing status goes to 1062, and any other status leaves the screen unchanged.
      if (responseMsg != null) {
        switch (responseMsg) {
          case "OK":
            gotoState(107);
            break;
          case "Failed : Verification Failed(The authentication code is incorrect)":
            gotoState(1061);
            break;
          case "Failed : Verification Failed(The phone number is incorrect or authentication code has expired)":
            gotoState(1060);
            break;
          default:
            return;
        }
      } else {
        Logger.verbose(TAG, "[VerifySMSAuthCodeResponse] Failed");
        gotoState(1062);
      }
    }
  }

  /**
   * 105 and 106 choose which input view is shown, 107 marks success, and 1000 and 1001 finish the
   * activity. The 1060 to 1063 codes only adjust the code view, and unknown codes are only logged.
   */
  private void gotoState(int flowState) {
    Logger.verbose(TAG, "[gotoState] flowState:" + flowState);
    Intent i;
    switch (flowState) {
      // show the phone number input
      case 105:
        showController(1);
        break;
      // show the code input and (re)send the SMS code
      case 106:
        showController(2);
        // The old countdown is cancelled before the new request so its onFinish cannot reset the
        // new code view.
        cancelSmsResendCountDown();
        requestSmsAuthCode();
        break;
      // phone number verified
      case 107:
        // The success animation's end leads to 1001, which returns the number. The tracking event
        // is sent straight away without waiting for it.
        verifiedFlag = "1";
        userEmail = WidgetUtils.currentUserEmail();
        cancelSmsResendCountDown();
        showVerifySuccess();
        EventTracker.track(SmithPhoneAuthActivity.this, "Setup_Phone_Input", userEmail,
            countryIsoCode, deviceToken);
        break;
      // leave without a result
      case 1000:
        cancelSmsResendCountDown();
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        break;
      // code expired
      case 1060:
        // Each code-view state does nothing when no code view exists.
        if (authCodeView == null) {
          break;
        }
        authCodeView.showPinKeyboard();
        authCodeView.setPinErrorVisible(true);
        // An expired code can't be retried, so the resend button takes the countdown's place.
        authCodeView.showResendButton();
        authCodeView.setCountdownVisible(false);
        break;
      // wrong code
      case 1061:
        if (authCodeView == null) {
          break;
        }
        authCodeView.showPinKeyboard();
        authCodeView.setPinErrorVisible(true);
        break;
      // request failed or resend count down finished
      case 1062:
      case 1063:
        if (authCodeView == null) {
          break;
        }
        // Clears any partly typed code and shows the target number so the user can check it before
        // resending.
        authCodeView.clearPinInput();
        authCodeView.setSMSPhoneCheckText(phoneNumber);
        authCodeView.setPhoneCheckVisible(true);
        authCodeView.setPinErrorVisible(false);
        authCodeView.showResendButton();
        authCodeView.setCountdownVisible(false);
        break;
      // return the verified phone number
      case 1001:
        // Returns the confirmed prefix and number under the same extra names onCreate read them
        // from.
        i = new Intent();
        i.putExtra("country_code", countryCode);
        i.putExtra("phone", phoneNumber);
        setResult(RESULT_OK, i);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        break;
      default:
    }
  }

  /**
   * Clipping is turned off so animated children are not cut off at the container's bounds or
   * padding.
   */
  private void setupContainer() {
    controllerContainer = this.findViewById(R.id.controller_container);
    controllerContainer.setClipChildren(false);
    controllerContainer.setClipToPadding(false);
  }

  /**
   * Fades out the given controller's view, removes it 500 ms later and then nulls its field. Any
   * other value, such as the initial -1, clears the container at once.
   */
  private void removePreviousController(int stateToRemove) {
    Logger.verbose(TAG, "[removePreviousController] controller:" + stateToRemove);
    AlphaAnimation fadeOut = FadeAnimations.fadeOut();
    Handler handler = new Handler();
    switch (stateToRemove) {
      case 1:
        if (phoneInputView == null) {
          break;
        }
        phoneInputView.startAnimation(fadeOut);
        handler.postDelayed(new Runnable() {
          @Override public void run() {
            controllerContainer.removeView(phoneInputView);
            phoneInputView = null;
          }
        }, 500);
        break;
      case 2:
        if (authCodeView == null) {
          break;
        }
        authCodeView.startAnimation(fadeOut);
        handler.postDelayed(new Runnable() {
          @Override public void run() {
            controllerContainer.removeView(authCodeView);
            authCodeView = null;
          }
        }, 500);
        break;
      default:
        controllerContainer.removeAllViews();
    }
  }

  private void showController(int state) {
    // Showing the same controller again, as on a resend from the code view, clears it immediately
    // instead of fading. A new view is created below in either case.
    if (currentState == state) {
      controllerContainer.removeAllViews();
    } else {
      removePreviousController(currentState);
    }
    AlphaAnimation fadeIn = FadeAnimations.fadeIn();
    switch (state) {
      case 1:
        // The phone view is seeded with the current prefix and number, so values from the intent
        // appear already filled in.
        phoneInputView = new PhoneInputView2(SmithPhoneAuthActivity.this);
        phoneInputView.setCallback(SmithPhoneAuthActivity.this);
        phoneInputView.setUserPhoneCountryCode(countryCode);
        phoneInputView.setUserPhoneNumber(phoneNumber);
        controllerContainer.addView(phoneInputView);
        phoneInputView.startAnimation(fadeIn);
        break;
      case 2:
        authCodeView = new ProfileSmsAuthView(SmithPhoneAuthActivity.this);
        authCodeView.setCallback(SmithPhoneAuthActivity.this);
        controllerContainer.addView(authCodeView);
        authCodeView.startAnimation(fadeIn);
        break;
    }
    // Recorded after the switch so the next call knows which view to fade out.
    currentState = state;
  }

  /**
   * Reveals the success overlay, fades its text from 0.2 to full opacity over 2000 ms and plays
   * the animation. The animation's end triggers 1001, which finishes with the result.
   */
  private void showVerifySuccess() {
    RelativeLayout successLayout = this.findViewById(R.id.profile_verify_success_layout);
    successLayout.setVisibility(View.VISIBLE);
    TextView tvSuccess = this.findViewById(R.id.tv_login_verify_success);
    tvSuccess.setAlpha(0.2f);
    tvSuccess.animate().alpha(1.0f).setDuration(2000).start();

    AnimationView animView = this.findViewById(R.id.profile_verify_success_animation);
    animView.playAnimation();
    animView.addAnimatorListener(new Animator.AnimatorListener() {
      @Override public void onAnimationStart(Animator animation) {
      }

      @Override public void onAnimationEnd(Animator animation) {
        gotoState(1001);
      }

      @Override public void onAnimationCancel(Animator animation) {
      }

      @Override public void onAnimationRepeat(Animator animation) {
      }
    });
  }

  private void startSmsResendCountDown() {
    // Five minutes: 300 × 1000 = 300000 ms, ticking once per second.
    long duration = 300L * 1000L;
    resendTimer = new CountDownTimer(duration, 1000) {
      @Override public void onTick(long millisUntilFinished) {
        Logger.verbose(TAG, "[startSMSResendCountDownTimer] millisUntilFinished:" + millisUntilFinished);
        // A tick equal to the full duration is skipped. The text is minutes plus the remaining
        // seconds with no padding: 125000 ms gives 2 minutes and 125 − 120 = 5 seconds, so "2:5".
        if (millisUntilFinished != duration) {
          String hms = String.format(Locale.getDefault(), "%d:%d",
              TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
              TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                  TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
          if (authCodeView != null) {
            authCodeView.setSMSResendCountDownText(hms);
            authCodeView.setCountdownVisible(true);
          }
        }
      }

      // At zero the flow moves to 1062, which hides the countdown and offers resend.
      @Override public void onFinish() {
        gotoState(1062);
      }

    }.start();
  }

  /**
   * Does nothing when no timer has been started.
   */
  private void cancelSmsResendCountDown() {
    if (resendTimer != null) {
      resendTimer.cancel();
    }
  }
}
