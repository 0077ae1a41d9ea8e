/*
 * Drives an SMS code step made of a PIN view, a countdown line with its send hint, and a resend
 * button that the host reveals once resending is allowed. PIN results and cancellations from the
 * PIN view go to an SmsAuthCallback, and so do resend clicks. The host sets the callback, writes
 * the countdown and phone texts, and toggles each part through the visibility setters.
 * showResendButton both shows the resend layout and slides the button in.
 */
package com.velranor.velranor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.parking.json.ResultCallback;

import com.velranor.velranor.R;

public class SmsAuthView extends LinearLayout {
    private TextView resendCountdown;
    private TextView sendHint;
    /**
     * Holds resendButton; showResendButton replaces its children, and setResendLayoutVisible shows
     * or hides the whole layout.
     */
    private RelativeLayout resendLayout;
    private AutoTextResizeButton resendButton;
    private SmsAuthCallback callback;
    private PINView pinView;

    public SmsAuthView(Context context) {
        this(context, null);
    }

    public SmsAuthView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmsAuthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout.inflate(context, R.layout.login_sms_auth_controller, this);
        resendCountdown = findViewById(R.id.login_sms_auth_resend_countdown);
        sendHint = findViewById(R.id.login_sms_auth_send_hint);
        pinView = findViewById(R.id.login_sms_auth_pin_view);
        pinView.setup();
        // onCancelled from PINView is reported as onPinIncomplete.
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
        resendLayout = findViewById(R.id.login_sms_auth_btn_resend_layout);
        resendButton = findViewById(R.id.login_sms_auth_btn_resend);
        resendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onResendClick();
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

    public void showResendButton() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Clearing the layout and re-adding the button, aligned to the top at full width, leaves
        // the button as its single child each time this runs.
        resendLayout.removeAllViews();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        resendLayout.addView(resendButton, layoutParams);
        // The layout is made visible before the animation starts; while it is GONE, the button
        // inside could not be seen sliding in.
        setResendLayoutVisible(true);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up);
        resendButton.startAnimation(animation);
    }

    public void setPinErrorVisible(boolean visible) {
        TextView pinError = findViewById(R.id.login_sms_auth_pin_error);
        pinError.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPhoneCheckVisible(boolean visible) {
        TextView phoneCheck = findViewById(R.id.login_sms_auth_phone_check);
        phoneCheck.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setResendLayoutVisible(boolean visible) {
        // GONE also removes the layout's space; a later showResendButton turns it back on.
        resendLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCountdownVisible(boolean visible) {
        // The countdown and its send hint always appear and disappear together.
        resendCountdown.setVisibility(visible ? VISIBLE : GONE);
        sendHint.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setCallback(SmsAuthCallback callback) {
        this.callback = callback;
    }

    public void setSMSPhoneCheckText(String phone) {
        TextView phoneCheck = findViewById(R.id.login_sms_auth_phone_check);
        // The given phone text fills the placeholder of the check string and is shown in the view
        // that setPhoneCheckVisible toggles.
        phoneCheck.setText(String.format(getContext().getString(R.string.login_sms_auth_phone_check), phone));
    }

    public void setSMSResendCountDownText(String time) {
        // The time string is inserted as given, so any padding such as "0:09" must already be done
        // by the caller.
        resendCountdown.setText(String.format(getContext().getString(R.string.login_sms_auth_resend_countdown), time));
    }


    /**
     * Called directly from the listeners above, and only when a callback has been set.
     */
    public interface SmsAuthCallback {

        void onPinEntered(String result);

        void onPinIncomplete();

        void onResendClick();
    }
}
