/*
 * Drives an SMS PIN verification screen. It relays PIN entry results and resend taps to an
 * SmsAuthListener, and exposes setters that show or hide the error, phone-check, countdown and
 * resend parts. PIN events from PINView are translated through a ResultCallback: a result becomes
 * onPinEntered and a cancel becomes onPinIncomplete. showResendButton re-seats the resend button
 * in its layout and slides it in, and the text setters fill string templates with the phone number
 * or countdown value.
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

import com.velranor.velranor.R;

import app.parking.json.ResultCallback;

public class ProfileSmsAuthView extends LinearLayout {
    /**
     * Optional listener; events arriving while it is null are dropped.
     */
    private SmsAuthListener callback;

    private RelativeLayout resendLayout;
    private AutoTextResizeButton resendButton;
    private TextView        resendCountdownView, sendHintView;
    private PINView pinView;

    public interface SmsAuthListener {
        void onPinEntered(String pin);
        void onResendClicked();
        void onPinIncomplete();
    }

    public ProfileSmsAuthView(Context context) {
        this(context, null);
    }

    public ProfileSmsAuthView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public ProfileSmsAuthView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.profile_sms_auth_controller, this);

        resendCountdownView = findViewById(R.id.profile_sms_auth_resend_countdown);
        sendHintView = findViewById(R.id.profile_sms_auth_send_hint);

        pinView = findViewById(R.id.profile_sms_auth_pin_view);
        // setup runs before the listener is registered, so PIN events are only forwarded after
        // construction completes.
        pinView.setup();
        pinView.setOnPINViewChangedListener(new ResultCallback() {
            @Override
            public void onCancelled() {
                // The PIN view's cancel signal is reported as an incomplete PIN.
                if (callback != null) callback.onPinIncomplete();
            }

            @Override
            public void onResult(String str) {
                if (callback != null) callback.onPinEntered(str);
            }
        });

        resendLayout = findViewById(R.id.profile_sms_auth_btn_resend_layout);

        resendButton = findViewById(R.id.profile_sms_auth_btn_resend);
        resendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reports the tap; the host decides whether to resend and must itself restart
                // the countdown or hide the button.
                if (callback != null) callback.onResendClicked();
            }
        });
    }

    public void clearPinInput() {
        pinView.clear();
    }

    public void showPinKeyboard() {
        pinView.showKeyboard();
    }

    public void showResendButton() {
        // Full width, wrapped height, pinned to the top of the resend layout.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clears the layout, including the button if it is already a child there, so it can be
        // re-added without already having a parent; any other children of the layout are dropped
        // too.
        resendLayout.removeAllViews();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        resendLayout.addView(resendButton, layoutParams);
        // Makes the layout visible before the slide-in starts, so the animation can be seen.
        setResendLayoutVisible(true);

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up);
        resendButton.startAnimation(animation);
    }

    public void setPinErrorVisible(boolean isVisible) {
        // Looked up on every call rather than kept in a field; the same goes for the phone-check
        // text below.
        TextView pinError = findViewById(R.id.profile_sms_auth_pin_error);
        pinError.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setPhoneCheckVisible(boolean isVisible) {
        TextView phoneCheck = findViewById(R.id.profile_sms_auth_phone_check);
        phoneCheck.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setResendLayoutVisible(boolean isVisible) {
        resendLayout.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setCountdownVisible(boolean isVisible) {
        // The countdown and the send hint are always shown or hidden together.
        resendCountdownView.setVisibility(isVisible ? VISIBLE : GONE);
        sendHintView.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setCallback(SmsAuthListener callback) {
        // Replaces the listener for PIN and resend events.
        this.callback = callback;
    }

    public void setSMSPhoneCheckText(String phone) {
        TextView phoneCheck = findViewById(R.id.profile_sms_auth_phone_check);
        // Fills the phone number into the template using the default locale.
        String text = String.format(getContext().getString(R.string.login_sms_auth_phone_check), phone);
        phoneCheck.setText(text);
    }

    public void setSMSResendCountDownText(String time) {
        // The countdown value is passed as text and inserted unchanged; the caller formats the
        // time and calls this again for each tick.
        String text = String.format(getContext().getString(R.string.login_sms_auth_resend_countdown), time);
        resendCountdownView.setText(text);
    }
}
