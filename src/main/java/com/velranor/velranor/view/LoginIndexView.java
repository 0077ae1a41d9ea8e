/*
 * Builds the first login screen, with sign-up and sign-in buttons and a privacy link, and forwards
 * each click to a LoginIndexCallback once one is set with setCallback. The host animates the
 * button block in and out with showButtons and hideButtons. It can also highlight the sign-up
 * button or read that button's view and Y position, e.g. to place something over it. Clicks made
 * before setCallback are dropped.
 */
package com.velranor.velranor.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velranor.velranor.R;

public class LoginIndexView extends LinearLayout {

    private AutoTextResizeButton signUpButton;
    private LoginIndexCallback callback;
    private TextView privacyText;
    private int[] location = new int[2];

    public LoginIndexView(Context context) {
        this(context, null);
    }

    public LoginIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LinearLayout.inflate(context, R.layout.login_sign_up_index_controller, this);
        signUpButton = findViewById(R.id.login_index_btn_sign_up);
        // Kept local because, once its click is wired, it is never touched again, unlike
        // signUpButton.
        AutoTextResizeButton signInButton = findViewById(R.id.btn_sign_in);
        privacyText = findViewById(R.id.tv_login_privacy);
        signUpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSignUpClick();
                }
            }
        });
        signInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSignInClick();
                }
            }
        });
        privacyText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onPrivacyClick();
                }
            }
        });
        // The privacy string is parsed as HTML so its markup renders styled; the whole view, not a
        // single span, receives the click.
        privacyText.setText(Html.fromHtml(getContext().getString(R.string.login_privacy_text), Html.FROM_HTML_MODE_COMPACT));
    }

    public void showButtons() {
        RelativeLayout buttonsLayput = findViewById(R.id.login_index_btn_layout);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up);
        // Only plays the slide animation; this method does not change the layout's visibility.
        buttonsLayput.startAnimation(animation);
    }

    public void hideButtons() {
        RelativeLayout buttonsLayput = findViewById(R.id.login_index_btn_layout);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down);
        buttonsLayput.startAnimation(animation);
    }

    public void setSignUpHighlight(boolean enabled) {
        // Resource 0 clears the background, so turning the highlight off removes the drawable
        // entirely instead of swapping in another one.
        int res = enabled ? R.drawable.btn_hightlight_normal : 0;
        signUpButton.setBackgroundResource(res);
    }

    public float getBtnSignUpLocationY() {
        // getY is the button's top within its parent plus any translation, in pixels, not a screen
        // coordinate.
        return signUpButton.getY();
    }

    public View getBtnSignUpView() {
        return signUpButton;
    }

    public void setCallback(LoginIndexCallback callback) {
        this.callback = callback;
    }

    public interface LoginIndexCallback {

        void onSignUpClick();

        void onSignInClick();

        void onPrivacyClick();
    }
}
