/*
 * Collects a phone number through a tappable country code, a text field and a next button, and
 * reports country-code taps, every edit of the trimmed number and next clicks to a
 * PhoneInputCallback. Each time the field gains focus, the next button is put back into its layout
 * and slid in. The host keeps the button's enabled state in step with the input through
 * setNextButtonEnable, and it can prefill both the code and the number.
 */
package com.velranor.velranor.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velranor.velranor.R;
import com.google.android.material.textfield.TextInputEditText;

public class PhoneInputView extends LinearLayout {

    private TextView countryCode;
    private TextInputEditText phoneEdit;
    private AutoTextResizeButton nextButton;
    private PhoneInputCallback callback;

    public PhoneInputView(Context context) {
        this(context, null);
    }

    public PhoneInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhoneInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout.inflate(context, R.layout.login_sign_up_phone_controller, this);
        countryCode = findViewById(R.id.login_phone_country_code);
        phoneEdit = findViewById(R.id.login_phone_edit);
        nextButton = findViewById(R.id.login_phone_btn_next_step);
        countryCode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCountryCodeClick();
                }
            }
        });
        phoneEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Runs on every focus gain, so the button is re-added and re-animated each
                    // time the field is focused again.
                    showNextButton();
                }
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (callback != null) {
                    // Fires on each change, including programmatic setText; surrounding spaces are
                    // trimmed, e.g. " 0912 " reaches the callback as "0912".
                    callback.onPhoneChanged(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onNextClick();
                }
            }
        });
    }

    public void showNextButton() {
        RelativeLayout buttonsLayout = findViewById(R.id.login_phone_btn_layout);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Clearing first leaves nextButton as the only child of the layout before it is added back
        // at the top with full width.
        buttonsLayout.removeAllViews();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        buttonsLayout.addView(nextButton, layoutParams);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up);
        nextButton.startAnimation(animation);
    }

    public void setCallback(PhoneInputCallback callback) {
        this.callback = callback;
    }

    public void setNextButtonEnable(boolean enabled) {
        // The view never calls this itself; enabling is left to whoever receives onPhoneChanged.
        nextButton.setEnabled(enabled);
    }

    public void setUserPhoneCountryCode(String code) {
        countryCode.setText(code);
    }

    public void setUserPhoneNumber(String phone) {
        // Because setText fires the text watcher, prefilling also sends onPhoneChanged to any
        // callback already set.
        phoneEdit.setText(phone);
    }

    public interface PhoneInputCallback {

        void onCountryCodeClick();

        void onPhoneChanged(String value);

        void onNextClick();
    }
}
