/*
 * Runs a one-time email code check for the signed-in user and returns RESULT_OK once the server
 * accepts the code. onCreate enters state 1041, which asks the server for a code; an OK reply
 * starts a five-minute countdown shown on the view. A PIN typed into EmailVerifyView reaches
 * onPinEntered, is sent to the server, and the reply's status string picks the next state.
 * gotoState is the one place where the screen and the flow change. The countdown timer and the
 * delayed success handler are shared by the states and are both cancelled in onDestroy.
 */
package com.velranor.velranor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.velranor.velranor.R;
import com.velranor.velranor.application.AppPreferences;
import com.velranor.velranor.application.VelraNorController;
import com.velranor.velranor.view.EmailVerifyView;

import com.android.volley.VolleyError;
import app.input.keyboard.KeyboardUtils;
import app.velranor.endpoint.VelraNorEndpoint;
import app.velranor.endpoint.JsonResponseListener;
import app.parking.json.EventTracker;
import app.parking.json.JsonUtils;
import app.parking.json.Logger;
import app.parking.json.WidgetUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Registered as the EmailVerifyView callback in initViews, so PIN, resend and tutorial events from
 * the view arrive in the callback methods at the end of the class.
 */
public class SmithEmailVerifyActivity extends AppCompatActivity implements EmailVerifyView.EmailVerifyCallback {
	private static final String TAG = "SmithEmailVerifyActivity";

	private ViewGroup container;
	private EmailVerifyView verifyView;
	private RelativeLayout verifySuccessView;

	/**
	 * Null until the first OK reply to a code request. A new timer replaces it on every start.
	 */
	private CountDownTimer countDownTimer;

	/**
	 * Created with the activity, so its delayed runnable runs on the thread that built the
	 * activity.
	 */
	private final Handler delayHandler = new Handler();

	/**
	 * Taken from the launching intent and passed only to event tracking.
	 */
	private String deviceToken;
	/**
	 * Empty until onCreate reads the current user's email. It is sent with both requests and shown
	 * in the view texts.
	 */
	private String userEmail = "";

	/**
	 * Holds the last value passed to gotoState.
	 */
	private int flowState = 1041;

	private void startCountdown() {
		// Five minutes, ticking every second. The field is overwritten on each call, so the older
		// timer must be cancelled first. State 1041 also does this before it asks for a new code.
		cancelCountdown();
		countDownTimer = new CountDownTimer(5 * 60 * 1000, 1000) {

			public void onTick(long millisUntilFinished) {
				// A tick that reports the full five minutes is ignored, so no text is drawn for
				// it.
				if (millisUntilFinished == 5 * 60 * 1000) {
					return;
				}
				// Minutes, then the seconds left over: 125000 ms gives 2 minutes and 125 - 120 = 5
				// seconds, shown as 2:05.
				String time = String.format(Locale.getDefault(), "%d:%02d",
						TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
						TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
								TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
				);
				if (verifyView != null) {
					verifyView.setSMSResendCountDownText(time);
					verifyView.setResendVisible(true);
				}
			}

			public void onFinish() {
				// Running out of time is treated like a failed send. State 1044 clears the PIN and
				// offers resend.
				gotoState(1044);
			}
		};
		countDownTimer.start();
	}

	private void cancelCountdown() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	/**
	 * Sends the API key, the email and the entered code. VerifyCodeListener handles the reply.
	 */
	private void verifyAuthCode(String code) {
		HashMap<String, String> data = new HashMap<>();
		data.put("APIKey", AppPreferences.getApiKey());
		data.put("userEmail", userEmail);
		data.put("authCode", code);

		VelraNorController.getInstance().sendJsonRequest(this, "https://service.evhub.example/V2/VerifyEmailAuthCode.php",
				data, VelraNorEndpoint.CHARGE_SMITH_VERIFY_EMAIL_AUTH_CODE_API_URL.getUrl(), new VerifyCodeListener());
	}

	private class VerifyCodeListener implements JsonResponseListener {

		@Override
		public void onResponse(JSONObject response) {
			final String status = JsonUtils.getStatusFromJson(response);
			Logger.verbose(TAG, "[VerifyEmailAuthCodeResponse] status:" + status);
			if (status != null) {
				// Statuses are compared as exact strings. Any other non-null status leaves the
				// state and the view as they are.
				switch (status) {
					case "OK":
						gotoState(1046);
						break;
					case "Failed : Verification Failed(The phone number is incorrect or authentication code has expired)":
						gotoState(1042);
						break;
					case "Failed : Verification Failed(The authentication code is incorrect)":
						gotoState(1043);
						break;
				}
			} else {
				Logger.verbose(TAG, "[VerifyEmailAuthCodeResponse] Failed");
				gotoState(1044);
			}
			// Logged for every reply that parses, including a null status, which is sent as
			// "Status=null".
			EventTracker.trackWithValues(SmithEmailVerifyActivity.this, "Email_Auth_Verify",
					"Status=" + status, null, null,
					WidgetUtils.currentUserEmail(), "TW", deviceToken);
		}

		@Override
		public void onErrorResponse(VolleyError errorResponse) {
			Logger.verbose(TAG, "[VerifyEmailAuthCodeResponse] Failed");
			// A network or HTTP error is handled the same way as a reply without a status.
			gotoState(1044);
		}
	}

	/**
	 * The countdown does not start here. It starts only when the server answers OK.
	 */
	private void requestAuthCode() {
		HashMap<String, String> data = new HashMap<>();
		data.put("APIKey", AppPreferences.getApiKey());
		data.put("userEmail", userEmail);

		VelraNorController.getInstance().sendJsonRequest(this, "https://service.evhub.example/V2/GetEmailAuthCode.php",
				data, VelraNorEndpoint.CHARGE_SMITH_GET_EMAIL_AUTH_CODE_API_URL.getUrl(), new GetCodeListener());
	}

	private class GetCodeListener implements JsonResponseListener {
		@Override
		public void onResponse(JSONObject response) {
			final String status = JsonUtils.getStatusFromJson(response);
			Logger.verbose(TAG, "[GetEmailAuthCodeResponse] status:" + status);
			if (status != null) {
				// There is no break after the second case, but it is the last one, so nothing
				// falls through. Unknown statuses start no countdown and change no state.
				switch (status) {
					case "OK":
						startCountdown();
						break;
					case "Failed : Verification Failed(The phone number is incorrect or authentication code has expired)":
						gotoState(1045);
				}
			} else {
				Logger.verbose(TAG, "[GetEmailAuthCodeResponse] Failed");
				gotoState(1045);
			}
		}

		@Override
		public void onErrorResponse(VolleyError errorResponse) {
			Logger.verbose(TAG, "[GetEmailAuthCodeResponse] Failed");
			gotoState(1045);
		}
	}

	/**
	 * flowState is set after the switch for every value, including ones with no case.
	 */
	private void gotoState(int nextFlowState) {
		Logger.verbose(TAG, "[gotoState] flowState:" + nextFlowState);

		switch (nextFlowState) {
			// Send a new code
			case 1041: {
				if (verifyView != null) {
					verifyView.clearPin();
					verifyView.setTitleText(true);
					verifyView.setEmailVerifySendCountDownText(userEmail);
					verifyView.setSendHintVisible(true);
				}
				cancelCountdown();
				requestAuthCode();
			}
			break;

			// Code could not be sent or verified, or the countdown ran out
			case 1044:
			// Failure to send, failure to verify and timeout all share one screen: the PIN is
			// cleared, the check text is shown and resend is offered.
			case 1045: {
				if (verifyView != null) {
					verifyView.clearPin();
					verifyView.setSMSPhoneCheckText(userEmail);
					verifyView.setCheckVisible(true);
					verifyView.setSendHintVisible(false);
					verifyView.setPinErrorVisible(false);
					verifyView.setResendVisible(true);
				}
			}
			break;

			// Show success UI, set state later
			case 1046: {
				// Stopping the timer first keeps it from driving the flow to 1044 during the 1.5 s
				// success display.
				cancelCountdown();
				verifySuccessView.setVisibility(View.VISIBLE);
				// onDestroy removes this runnable, so it cannot finish an activity that is already
				// gone.
				delayHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						verifySuccessView.setVisibility(View.GONE);
						gotoState(1001);
					}
				}, 1500);
			}
			break;

			// Verified
			case 1001:
				setResult(RESULT_OK, new Intent());
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.slide_out_down_fade_out);
				break;

			// Code expired or incorrect
			case 1042:
			// Unlike 1044 and 1045, the PIN is not cleared. The keyboard reopens with the error
			// shown, so the user can retype.
			case 1043:
				if (verifyView != null) {
					verifyView.showKeyboard();
					verifyView.setSendHintVisible(false);
					verifyView.setPinErrorVisible(true);
					verifyView.setCheckVisible(false);
				}
				break;

			// Cancelled by the user
			case 1000:
				cancelCountdown();
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.fade_in, R.anim.slide_out_down_fade_out);
				break;
		}

		flowState = nextFlowState;
	}

	/**
	 * The verify view is built in code and added to the container. Turning clipping off lets its
	 * children draw outside their bounds.
	 */
	private void initViews() {
		container = findViewById(R.id.controller_container);
		container.setClipChildren(false);
		container.setClipToPadding(false);

		verifySuccessView = findViewById(R.id.verify_auth_code_success);
		verifyView = new EmailVerifyView(this);
		verifyView.setCallback(this);
		container.addView(verifyView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WidgetUtils.resetFontScale(this);

		WidgetUtils.setFullScreenLayout(this);

		deviceToken = getIntent().getStringExtra("device_token");

		setContentView(R.layout.activity_smith_email_verify);
		initViews();

		userEmail = WidgetUtils.currentUserEmail();
		// The email must be read before state 1041, because the code request sends it.
		gotoState(1041);

		EventTracker.track(this, "Email_Auth_Start",
				WidgetUtils.currentUserEmail(), "TW", deviceToken);
	}

	@Override
	protected void onDestroy() {
		cancelCountdown();
		// A null token removes every pending callback and message on this handler.
		delayHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		gotoState(1000);
	}

	public void onCancelButtonClick(View view) {
		gotoState(1000);
	}

	@Override
	public void onPinEntered(String pin) {
		// The keyboard is hidden before the request is sent. The reply then moves the state
		// through VerifyCodeListener.
		KeyboardUtils.hideKeyboard(this);
		verifyAuthCode(pin);
	}

	@Override
	public void onPinIncomplete() {
		// verifyView is set in initViews before the callback is registered, so it is not
		// null-checked here.
		verifyView.setPinErrorVisible(false);
		verifyView.setCheckVisible(false);
		verifyView.setSendHintVisible(true);
	}

	@Override
	public void onTutorialClick() {
		// If ensureNetwork returns false, the help page is not opened.
		if (!WidgetUtils.ensureNetwork(this)) {
			return;
		}

		Intent intent = new Intent(this, SmithWebActivity.class);
		intent.putExtra("web_url", "https://help.evhub.example/hc/zh-tw/articles/4405808235545");
		this.startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public void onResendClick() {
		// Resend reuses the initial send state, which also restarts the countdown after an OK
		// reply.
		gotoState(1041);
	}
}
