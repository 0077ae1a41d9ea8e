/*
 * Hosts a PIN entry step whose constructor inflates the layout and wires the PIN view, the resend
 * link and the tutorial link, forwarding each user action to one EmailVerifyCallback. A host
 * registers the callback with setCallback, then drives the screen through the setters: it toggles
 * the error, check, hint and resend views and rewrites the resend text on each countdown tick.
 * Every forward first checks for a null callback, so actions that arrive before setCallback are
 * dropped rather than queued.
 */
package com.velranor.velranor.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.parking.json.ResultCallback;

import com.velranor.velranor.R;

public class EmailVerifyView extends LinearLayout {

    private TextView sendHint;
    private PINView pinView;
    private TextView resendCountdown;
    /**
     * Receives every user action; while it is null, each click and PIN event is ignored.
     */
    private EmailVerifyCallback callback;
    private TextView tutorial;

    public EmailVerifyView(Context context) {
        this(context, null);
    }

    public EmailVerifyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmailVerifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout.inflate(context, R.layout.login_sign_up_email_verify_controller, this);
        sendHint = findViewById(R.id.login_email_verify_send_hint);
        pinView = findViewById(R.id.login_email_verify_pin_view);
        pinView.setup();
        // PINView's onResult is forwarded as a PIN change. Its onCancelled is reported as
        // onPinIncomplete.
        pinView.setOnPINViewChangedListener(new ResultCallback() {
            @Override
            public void onResult(String str) {
                if (callback != null) {
                    callback.onPinEntered(str);
                }
            }

            @Override
            public void onCancelled() {
                if (callback != null) {
                    callback.onPinIncomplete();
                }
            }
        });
        resendCountdown = findViewById(R.id.login_email_verify_resend_countdown);
        // Starts with the plain resend text, not a countdown, so the link reads as resend until
        // setSMSResendCountDownText first runs.
        resendCountdown.setText(Html.fromHtml(getContext().getString(R.string.login_email_verify_pin_resend_without_countdown), Html.FROM_HTML_MODE_COMPACT));
        resendCountdown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onResendClick();
                }
            }
        });
        tutorial = findViewById(R.id.login_email_verify_tutorial);
        tutorial.setText(Html.fromHtml(getContext().getString(R.string.login_email_verify_tutorial), Html.FROM_HTML_MODE_COMPACT));
        tutorial.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onTutorialClick();
                }
            }
        });
    }

    public void clearPin() {
        pinView.clear();
    }

    public void showKeyboard() {
        pinView.showKeyboard();
    }

    public void setPinErrorVisible(boolean visible) {
        // Looked up on each call rather than cached; GONE collapses its space so the views below
        // move up.
        TextView pinError = findViewById(R.id.login_email_verify_pin_error);
        pinError.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCheckVisible(boolean visible) {
        TextView check = findViewById(R.id.login_email_verify_check);
        check.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setResendVisible(boolean visible) {
        // Uses INVISIBLE rather than GONE, so hiding the resend line keeps its space and the
        // layout around it does not shift.
        resendCountdown.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setSendHintVisible(boolean visible) {
        sendHint.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCallback(EmailVerifyCallback callback) {
        this.callback = callback;
    }

    public void setEmailVerifySendCountDownText(String email) {
        // The address is inserted into the send hint's format string; a format string without a
        // placeholder simply ignores the extra argument.
        sendHint.setText(String.format(getContext().getString(R.string.login_email_verify_send_hint), email));
    }

    public void setSMSPhoneCheckText(String countryCode) {
        TextView phoneCheck = findViewById(R.id.login_email_verify_check);
        // Writes into the same view that setCheckVisible toggles, filling its format string with
        // the given value.
        phoneCheck.setText(String.format(getContext().getString(R.string.login_email_verify_check), countryCode));
    }

    public void setSMSResendCountDownText(String time) {
        // The last tick, "0:00" (the host pads the seconds), switches back to the resend text.
        if ("0:00".equals(time)) {
            resendCountdown.setText(Html.fromHtml(getContext().getString(R.string.login_email_verify_pin_resend_without_countdown), Html.FROM_HTML_MODE_COMPACT));
        } else {
            // Any other value, e.g. "0:45", is passed as the format argument of the countdown
            // string.
            resendCountdown.setText(getContext().getString(R.string.login_sms_auth_resend_countdown, time));
        }
    }

    public void setTitleText(boolean isOldUser) {
        // Old users get the step indicator hidden with INVISIBLE, which keeps its space, plus the
        // old-user title; new users see the step and the default title.
        findViewById(R.id.login_email_verify_step).setVisibility(isOldUser ? INVISIBLE : VISIBLE);
        TextView title = findViewById(R.id.login_email_verify_title);
        title.setText(getContext().getString(isOldUser ? R.string.login_email_verify_old_user : R.string.login_email_verify));
    }

    /**
     * Its methods are called directly from the view listeners above, on the UI thread, and no
     * state is kept between calls.
     */
    public interface EmailVerifyCallback {
        void onPinEntered(String result);

        void onPinIncomplete();

        void onResendClick();

        void onTutorialClick();
    }
}
