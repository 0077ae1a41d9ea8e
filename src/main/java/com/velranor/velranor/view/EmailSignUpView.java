/*
 * Collects an email and password for account sign-up, checking each keystroke, and passes the
 * trimmed pair to an EmailSignUpListener when the next button is pressed. Each text watcher stores
 * its field's trimmed value in shared state. It then recomputes the next button from the stored
 * values of both fields, so the button is on only when the email is valid and the password meets
 * the minimum length, whichever field was edited last. When either field gains focus, the next
 * button moves into its own layout with a slide-in animation. Callers set the listener through
 * setCallback and add feedback through the public error, message and check-icon methods.
 */
package com.velranor.velranor.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.parking.json.FadeAnimations;
import app.parking.json.WidgetUtils;
import com.velranor.velranor.R;
import com.google.android.material.textfield.TextInputEditText;

public class EmailSignUpView extends LinearLayout {
    private TextInputEditText emailEdit;
    private TextInputEditText passwordEdit;

    private TextView emailErrorText;
    private TextView passwordErrorText;

    private ImageView checkOkIcon;
    private AutoTextResizeButton nextButton;

    /**
     * Last trimmed text of each field, written only by the text watchers. Both stay null until the
     * user types into that field. These values, not the raw edit text, are what onNextStepClicked
     * receives.
     */
    private String email;
    private String password;

    private EmailSignUpListener listener;

    public EmailSignUpView(Context context) {
        this(context, null);
    }

    public EmailSignUpView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmailSignUpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.login_sign_up_email_account_controller, this);

        emailErrorText = findViewById(R.id.login_email_account_edit_error);
        emailEdit = findViewById(R.id.login_email_account_edit);
        nextButton = findViewById(R.id.login_email_account_btn_next_step);

        // The hint is set here, cleared in onTextChanged while the field holds text, and restored
        // when the field is emptied again.
        emailEdit.setHint(getContext().getString(R.string.login_email_account_hint));
        emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    moveNextButtonToLayout();
                }
            }
        });

        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String hint = s.length() > 0 ? null : getContext().getString(R.string.login_email_account_hint);
                emailEdit.setHint(hint);
                email = s.toString().trim();
                boolean emailValid = WidgetUtils.isValidEmail(email);
                // An error shows only for non-empty input. Typing "a" makes the field non-empty
                // and invalid, so the error appears; deleting back to empty clears it.
                setUserEmailError(s.length() > 0 && !emailValid);
                // Also checks the password stored by the other watcher, so editing the email can
                // turn the button off again after it was enabled.
                setNextButtonEnable(emailValid && WidgetUtils.hasMinPasswordLength(password));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until setCallback has supplied a listener.
                if (listener != null) {
                    listener.onNextStepClicked(email, password);
                }
            }
        });

        checkOkIcon = findViewById(R.id.login_email_account_check_ok);
        // Hidden until playCheckAnimation reveals it.
        checkOkIcon.setVisibility(GONE);

        passwordErrorText = findViewById(R.id.login_email_password_error);
        passwordEdit = findViewById(R.id.login_email_password_edit);
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    moveNextButtonToLayout();
                }
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                password = s.toString().trim();
                boolean isValid = WidgetUtils.hasMinPasswordLength(password);
                // Same rule as the email field: an empty password clears the message instead of
                // showing the length error.
                setUserPasswordError(s.length() > 0 && !isValid);
                setNextButtonEnable(isValid && WidgetUtils.isValidEmail(email));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void showAlreadyRegisteredMessage() {
        // Shares the email error view, so the next keystroke in the email field replaces this
        // message through setUserEmailError.
        emailErrorText.setText(getContext().getString(R.string.register_already));
    }

    public void playCheckAnimation() {
        Animation animation = FadeAnimations.fadeIn();
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Made visible only when the fade-in begins, so the icon appears through the
                // animation instead of showing before it starts.
                checkOkIcon.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        checkOkIcon.startAnimation(animation);
    }

    public void moveNextButtonToLayout() {
        RelativeLayout buttonLayout = findViewById(R.id.login_email_account_btn_layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Clearing the layout first keeps a single copy of the button in it across repeated focus
        // changes. If the button already sits in this layout, the removal also detaches it, which
        // addView needs.
        buttonLayout.removeAllViews();
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        buttonLayout.addView(nextButton, params);
        // Runs on every focus gain of either field, so switching between the fields replays the
        // slide-in.
        nextButton.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up));
    }

    public void setCallback(EmailSignUpListener callback) {
        listener = callback;
    }

    public void setNextButtonEnable(boolean enable) {
        nextButton.setEnabled(enable);
    }

    public void setUserEmailError(boolean error) {
        String message = error ? getContext().getString(R.string.input_account_error) : null;
        emailErrorText.setText(message);
    }

    public void setUserEmailHint(String hint) {
        // Writes into the email error view, so it replaces any error shown there and is itself
        // replaced on the next email edit.
        emailErrorText.setText(hint);
    }

    public void setUserPasswordError(boolean error) {
        String message = error ? getContext().getString(R.string.input_pw_length_error) : null;
        passwordErrorText.setText(message);
    }

    public interface EmailSignUpListener {
        void onNextStepClicked(String email, String password);
    }
}
