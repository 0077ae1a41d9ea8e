/*
 * Sign-up choice screen with three buttons (Google, Facebook and email). Each button forwards its
 * tap to a SignUpSourceListener once setCallback has set one, and taps before that are dropped.
 * Callers can also play a slide-out animation on any single button, switch a highlight background
 * on the Google button, and get the Google button view itself.
 */
package com.velranor.velranor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.velranor.velranor.R;

public class SignUpSourceView extends LinearLayout {
    private AutoTextResizeButton googleButton;
    private AutoTextResizeButton facebookButton;
    private AutoTextResizeButton emailButton;

    private SignUpSourceListener listener;

    public SignUpSourceView(Context context) {
        this(context, null);
    }

    public SignUpSourceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignUpSourceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.login_sign_up_account_source_controller, this);
        googleButton = findViewById(R.id.login_sign_up_btn_google);
        facebookButton = findViewById(R.id.login_sign_up_btn_facebook);
        emailButton = findViewById(R.id.login_sign_up_btn_email);

        googleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGoogleClicked();
                }
            }
        });

        facebookButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFacebookClicked();
                }
            }
        });

        emailButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEmailClicked();
                }
            }
        });
    }

    public void animateEmailButtonOut() {
        // Each animate method loads a fresh animation from the same resource and plays it on one
        // button only. None of them changes the button's visibility.
        Animation buttonOut = AnimationUtils.loadAnimation(getContext(), R.anim.login_auth_button_slide_out_down);
        emailButton.startAnimation(buttonOut);
    }

    public void animateFacebookButtonOut() {
        Animation buttonOut = AnimationUtils.loadAnimation(getContext(), R.anim.login_auth_button_slide_out_down);
        facebookButton.startAnimation(buttonOut);
    }

    public void animateGoogleButtonOut() {
        Animation buttonOut = AnimationUtils.loadAnimation(getContext(), R.anim.login_auth_button_slide_out_down);
        googleButton.startAnimation(buttonOut);
    }

    public void setGoogleHighlight(boolean hightlight) {
        // Resource 0 removes the background, so turning the highlight off leaves the Google button
        // with no background drawable at all.
        googleButton.setBackgroundResource(hightlight ? R.drawable.btn_hightlight_normal : 0);
    }

    public View getBtnGoogleAuthView() {
        // Returns the live button view itself, so callers can position or change it directly.
        return googleButton;
    }

    public void setCallback(SignUpSourceListener callback) {
        listener = callback;
    }

    public interface SignUpSourceListener {
        void onFacebookClicked();
        void onEmailClicked();
        void onGoogleClicked();
    }
}
