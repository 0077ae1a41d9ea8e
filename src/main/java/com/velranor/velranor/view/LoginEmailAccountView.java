/*
 * Drives the email and password sign-in form, including a returning-user mode that hides the email
 * field. Both text watchers store trimmed values in shared email and password fields, and both
 * recompute the next button from the same rule: a valid email and a password of minimum length.
 * Focusing the password field with a valid email already entered slides the next button to the top
 * of its container. setOldUserInfo plus setOldUserAccountState(true) replace the email field with
 * a greeting and account label while still filling the email field, so the password watcher alone
 * can enable the button. A next-button click passes both stored values to the listener.
 */
package com.velranor.velranor.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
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

public class LoginEmailAccountView extends LinearLayout {

    public interface EmailLoginListener {
        void onNextStep(String email, String password);
    }

    private EmailLoginListener listener;

    private TextView titleText;
    private TextView oldUserAccountText;
    private TextInputEditText emailEdit;
    private TextView emailErrorText;
    private TextInputEditText passwordEdit;
    private TextView passwordErrorText;
    private AutoTextResizeButton nextButton;

    /**
     * Set by the email watcher or by setOldUserInfo; whichever ran last decides what the next
     * click sends.
     */
    private String email;
    /**
     * Stays null until the password field first changes.
     */
    private String password;

    public LoginEmailAccountView(Context context) {
        this(context, null);
    }

    public LoginEmailAccountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginEmailAccountView(Context context, AttributeSet attrs, int dsid) {
        super(context, attrs, dsid);
        LoginEmailAccountView.inflate(context, R.layout.login_sign_in_email_account_controller, this);

        emailErrorText = this.findViewById(R.id.login_sign_in_email_account_edit_error);
        emailEdit = this.findViewById(R.id.login_sign_in_email_account_edit);

        passwordErrorText = this.findViewById(R.id.login_sign_in_email_password_error);
        passwordEdit = this.findViewById(R.id.login_sign_in_email_password_edit);

        nextButton = this.findViewById(R.id.login_sign_in_email_btn_next_step);

        titleText = this.findViewById(R.id.login_sign_in_email_title);
        oldUserAccountText = this.findViewById(R.id.login_sign_in_email_old_user_account);


        String hint = getContext().getString(R.string.login_email_account_hint);
        emailEdit.setHint(hint);
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                emailEdit.setHint(s.length() > 0 ? null : getContext().getString(R.string.login_email_account_hint));

                email = s.toString().trim();
                setUserEmailError(s.length() > 0 && !WidgetUtils.isValidEmail(email));
                // The button enables only when both checks pass, so typing a valid email before
                // any password keeps it disabled.
                setNextButtonEnable(WidgetUtils.isValidEmail(email) && WidgetUtils.hasMinPasswordLength(password));
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        passwordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The button only moves into view when the stored email is already valid at the
                // moment the password field gains focus; focusing it earlier does nothing.
                if (WidgetUtils.isValidEmail(email) && hasFocus) {
                    showNextButton();
                }
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming means leading or trailing spaces do not count toward the minimum length
                // check.
                password = s.toString().trim();
                // Like the email error, an empty password shows no length error.
                setUserPasswordError(s.length() > 0 && !WidgetUtils.hasMinPasswordLength(password));
                setNextButtonEnable(WidgetUtils.isValidEmail(email) && WidgetUtils.hasMinPasswordLength(password));
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNextStep(email, password);
                }

            }
        });
    }

    /**
     * Removes everything in the button container and re-adds the button aligned to its top, then
     * plays the slide-in animation. addView throws if the button has a parent other than this
     * container.
     */
    public void showNextButton() {
        RelativeLayout nextButtonLayout = this.findViewById(R.id.login_sign_in_email_btn_layout);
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
     * When name is empty, the greeting falls back to WidgetUtils.emailUsername(account). Both
     * labels format their string resource with the value, and email is set to account without
     * going through the email field or its watcher.
     */
    public void setOldUserInfo(String name, String account) {
        String userName = TextUtils.isEmpty(name) ? WidgetUtils.emailUsername(account) : name;
        String title = getContext().getString(R.string.login_sign_in_email_old_user_name);
        titleText.setText(String.format(title, userName));

        String accountTitle = getContext().getString(R.string.login_sign_in_email_old_user_account);
        oldUserAccountText.setText(String.format(accountTitle, account));

        // Because the email watcher is bypassed, the button state is not recomputed here; the next
        // password change does that.
        email = account;
    }

    public void setCallback(EmailLoginListener listener) {
        this.listener = listener;
    }

    public void setNextButtonEnable(boolean enable) {
        nextButton.setEnabled(enable);
    }

    /**
     * Shows either the returning-user account label or the email input block, never both.
     */
    public void setOldUserAccountState(boolean show) {
        oldUserAccountText.setVisibility(show ? View.VISIBLE : View.GONE);
        View mailAccountLayout = this.findViewById(R.id.login_sign_in_email_account_layout);
        mailAccountLayout.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    public void setUserEmailError(boolean errorMessage) {
        emailErrorText.setText(errorMessage ? getContext().getString(R.string.input_account_error) : null);
    }

    /**
     * Writes any text, including null, into the email error line, bypassing the validation
     * message.
     */
    public void setUserEmailHint(String message) {
        emailErrorText.setText(message);
    }
    /**
     * setText triggers the email watcher, which updates email, the error line and the button
     * before focus moves on.
     */
    public void setUserEmailText(String accountText) {
        emailEdit.setText(accountText);
        // Set the cursor focus on password field.
        passwordEdit.requestFocus();

	}
    /**
     * True shows the password-length error; false empties the line.
     */
    public void setUserPasswordError(boolean errorMessage) {
        passwordErrorText.setText(errorMessage ? getContext().getString(R.string.input_pw_length_error) : null);
    }

}
