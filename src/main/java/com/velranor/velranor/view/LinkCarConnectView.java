/*
 * Collects an account and a password for linking a car, and enables the connect button only while
 * both fields hold non-blank text. Text watchers keep trimmed copies of both fields, and the
 * button passes those copies to onLoginRequested. It also renders an HTML safety link whose tap is
 * forwarded, and keeps a "remember" toggle that starts selected and reports each change. A
 * slide-and-rotate animation on the connect icon plays as the view is built and can be replayed in
 * either direction.
 */
package com.velranor.velranor.view;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velranor.velranor.R;
import com.google.android.material.textfield.TextInputEditText;

public class LinkCarConnectView extends LinearLayout {
    /**
     * A null listener makes the connect button, the safety link and the remember toggle report
     * nothing, though the toggle's look still flips.
     */
    private ConnectListener     callback;

    private ImageView       connectIcon, rememberIcon;
    private TextInputEditText     accountEdit, passwordEdit;
    private TextView        safetyUrlView;
    private AutoTextResizeButton         connectButton;

    /**
     * Trimmed field contents, null until the field is first edited. TextUtils.isEmpty treats null
     * as empty, so the button stays off until both fields have been typed into.
     */
    private String          accountText, passwordText;

    public interface ConnectListener {
        void onLoginRequested(String account, String password);
        void onSafetyUrlClicked();
        void onRememberChanged(boolean isRemember);
    }

    public LinkCarConnectView (Context context) {
        this(context, null);
    }

    public LinkCarConnectView (Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public LinkCarConnectView (Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.link_car_connect_controller, this);

        connectIcon = findViewById(R.id.link_car_connect_icon);
        accountEdit = findViewById(R.id.link_car_connect_account_edit);
        passwordEdit = findViewById(R.id.link_car_connect_password_edit);
        connectButton = findViewById(R.id.link_btn_car_connect);

        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming means input made only of spaces counts as empty; for example, "  "
                // becomes "" and the button stays disabled.
                accountText = s.toString().trim();
                setNextButtonEnable(!TextUtils.isEmpty(accountText) && !TextUtils.isEmpty(passwordText));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordText = s.toString().trim();
                // Rechecks both fields on every change, so clearing either one disables the button
                // again.
                setNextButtonEnable(!TextUtils.isEmpty(accountText) && !TextUtils.isEmpty(passwordText));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        connectButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the trimmed values, not the raw text, so leading and trailing spaces never
                // reach the login request.
                if (callback != null) callback.onLoginRequested(accountText, passwordText);
            }
        });

        safetyUrlView = findViewById(R.id.link_v2x_safety_url);
        // The string resource is treated as HTML so its markup is shown as formatted text; the
        // two-argument Html.fromHtml overload is only available from API level 24.
        Spanned spanned = Html.fromHtml(getContext().getString(R.string.v2x_safety_url), Html.FROM_HTML_MODE_COMPACT);
        safetyUrlView.setText(spanned);
        safetyUrlView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onSafetyUrlClicked();
            }
        });

        rememberIcon = findViewById(R.id.btn_v2x_remember_account);
        // The toggle starts selected, but the listener is only told about changes made by taps,
        // not about this initial state.
        rememberIcon.setSelected(true);
        rememberIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the selected state and reports the new value, so the first tap reports
                // false.
                boolean isSelected = !rememberIcon.isSelected();
                rememberIcon.setSelected(isSelected);
                if (callback != null) callback.onRememberChanged(isSelected);
            }
        });

        // Plays the slide-in once at construction, before any listener or window is attached.
        playSlideAnimation(true);
    }

    /**
     * true slides the icon from 200 px left to its resting place, false slides it from rest to 200
     * px left; each comes with the matching rotate resource. The set's 500 ms duration and its
     * shared interpolator apply to both children, and setFillAfter keeps the icon at the end
     * position, so after false it stays shifted left until another animation runs.
     */
    public void playSlideAnimation(boolean isRight) {
        AnimationSet animSet = new AnimationSet(true);
        animSet.setFillAfter(true);

        Animation rotateAnimation;
        TranslateAnimation translateAnimation;
        if (isRight) {
            rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_right);
            translateAnimation = new TranslateAnimation(-200, 0, 0, 0);
        } else {
            rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_left);
            translateAnimation = new TranslateAnimation(0, -200, 0, 0);
        }
        animSet.addAnimation(rotateAnimation);
        animSet.addAnimation(translateAnimation);
        animSet.setDuration(500);
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());

        connectIcon.startAnimation(animSet);
    }

    /**
     * Replaces the listener that receives login, link and toggle events.
     */
    public void setCallback(ConnectListener callback) {
        this.callback = callback;
    }

    public void setNextButtonEnable(boolean enabled) {
        // Public so a host can also change the button state, for example while a login is running;
        // the next text change recomputes it from the two fields.
        connectButton.setEnabled(enabled);
    }
}
