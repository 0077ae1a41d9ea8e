/*
 * Drives the email step of a password reset form. The constructor wires the email field, error
 * line and next button: typing trims the text into the email field, sets or clears the error line,
 * and enables the button only for a valid address. Focusing the field moves the button to the top
 * of its container and slides it in. A next-button click hands the latest email to the listener,
 * which can then report an unknown address back through showNotRegisteredError.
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

import app.parking.json.WidgetUtils;
import com.velranor.velranor.R;
import com.google.android.material.textfield.TextInputEditText;

public class ForgetPasswordView extends LinearLayout {

    public interface ForgetPasswordListener {
        void onNextStep(String email);
    }

    private ForgetPasswordListener listener;

    private TextInputEditText emailEdit;
    private TextView emailErrorText;
    private AutoTextResizeButton nextButton;

    /**
     * Holds the trimmed text last seen by the text watcher and stays null until the first text
     * change, so a click before typing would pass null.
     */
    private String email;

    public ForgetPasswordView(Context context) {
        this(context, null);
    }

    public ForgetPasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForgetPasswordView(Context context, AttributeSet attrs, int dsid) {
        super(context, attrs, dsid);
        ForgetPasswordView.inflate(context, R.layout.login_sign_in_forget_password_controller, this);

        emailErrorText = this.findViewById(R.id.login_sign_in_forget_password_email_edit_error);
        emailEdit = this.findViewById(R.id.login_sign_in_forget_password_email_edit);

        nextButton = this.findViewById(R.id.login_sign_in_forget_password_btn_next_step);


        String hint = getContext().getString(R.string.login_email_account_hint);
        emailEdit.setHint(hint);
        // Every time the field gains focus the button is re-added and the slide-in animation plays
        // again.
        emailEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showNextButton();
                }
            }
        });

        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The hint is cleared while text is present and restored when the field is
                // emptied.
                emailEdit.setHint(s.length() > 0 ? null : getContext().getString(R.string.login_email_account_hint));

                email = s.toString().trim();
                // An empty field shows no error even though it is not a valid address; the button
                // is still disabled in that case. Example: "ab" shows the error and disables next,
                // while an address that passes WidgetUtils.isValidEmail clears the error and
                // enables it.
                setUserEmailError(s.length() > 0 && !WidgetUtils.isValidEmail(email));
                setNextButtonEnable(WidgetUtils.isValidEmail(email));
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNextStep(email);
                }

            }
        });
    }

    /**
     * Clears the button container and puts the button back aligned to its top. addView throws if
     * the button still has a parent other than this container, so the button must live in that
     * container or nowhere.
     */
    public void showNextButton() {
        RelativeLayout nextButtonLayout = this.findViewById(R.id.login_sign_in_forget_password_btn_layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        nextButtonLayout.removeAllViews();
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        nextButtonLayout.addView(nextButton, params);
        Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up);
        nextButton.startAnimation(slideIn);
    }

    /**
     * Overwrites the error line; the next text change clears or replaces it again.
     */
    public void showNotRegisteredError() {
        emailErrorText.setText(getContext().getString(R.string.login_sign_in_email_account_do_not_register));
    }

    public void setCallback(ForgetPasswordListener listener) {
        this.listener = listener;
    }

    public void setNextButtonEnable(boolean enable) {
        nextButton.setEnabled(enable);
    }

    /**
     * True shows the generic account-input error; false sets null, which empties the error line.
     */
    public void setUserEmailError(boolean errorMessage) {
        emailErrorText.setText(errorMessage ? getContext().getString(R.string.input_account_error) : null);
    }

    /**
     * Setting text fires the text watcher, so the email field, error line and button state are all
     * updated as if the user had typed it.
     */
    public void setUserEmailText(String accountText) {
        emailEdit.setText(accountText);
    }



}
