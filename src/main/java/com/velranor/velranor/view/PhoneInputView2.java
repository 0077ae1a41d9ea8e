/*
 * Builds a phone-entry step with a country-code label, a phone field and a next button, and
 * forwards taps and edits through the PhoneCallback set by setCallback. Focusing the phone field
 * calls showNextButton, which moves the next button into its container and slides it in. The host
 * controls the button state with setNextButtonEnable and fills in values with the two setters;
 * setting the number also fires onPhoneChanged, because the text watcher reacts to programmatic
 * text too.
 */
package com.velranor.velranor.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velranor.velranor.R;
import com.google.android.material.textfield.TextInputEditText;

public class PhoneInputView2 extends LinearLayout {

    private TextView countryCodeView;
    private TextInputEditText phoneEdit;
    private AutoTextResizeButton nextButton;

    private PhoneCallback callback;

    public PhoneInputView2(Context context) {
        this(context, null);
    }

    public PhoneInputView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhoneInputView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.profile_sms_phone_controller, this);

        countryCodeView = findViewById(R.id.profile_phone_country_code);
        phoneEdit = findViewById(R.id.profile_phone_edit);
        nextButton = findViewById(R.id.profile_phone_btn_next_step);

        countryCodeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.onCountryCodeClicked();
            }
        });

        phoneEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only focus gain acts; losing focus leaves the button where it is.
                if (hasFocus)
                    showNextButton();
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke sends the trimmed number, so the host can re-check validity and
                // call setNextButtonEnable.
                if (callback != null)
                    callback.onPhoneChanged(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.onNextClicked();
            }
        });
    }

    /**
     * Runs on every focus gain of the phone field, so the button is re-placed and re-animated each
     * time.
     */
    public void showNextButton ()
    {
        RelativeLayout buttonLayout = findViewById(R.id.profile_phone_btn_layout);
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Clearing the container first detaches nextButton if it is already there, since addView
        // rejects a child that still has a parent.
        buttonLayout.removeAllViews();
        // Pins the button to the top of the RelativeLayout at full width.
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        buttonLayout.addView(nextButton, buttonLayoutParams);
        Animation slideInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up);
        nextButton.startAnimation(slideInAnimation);
    }

    public interface PhoneCallback {
        void onNextClicked();
        void onPhoneChanged(String phone);
        void onCountryCodeClicked();
    }

    public void setCallback(PhoneCallback callback) {
        this.callback = callback;
    }

    public void setNextButtonEnable(boolean enable) {
        this.nextButton.setEnabled(enable);
    }

    public void setUserPhoneCountryCode(String countryCode) {
        this.countryCodeView.setText(countryCode);
    }

    /**
     * setText also fires the text watcher, so the callback receives onPhoneChanged for this value.
     */
    public void setUserPhoneNumber(String phone) {
        this.phoneEdit.setText(phone);
    }
}
