/*
 * Offers four sign-in choices and reports which one was tapped. The constructor inflates the
 * layout and gives each of the four buttons a click handler that forwards to the matching listener
 * method. It keeps no other state, and taps before setCallback are ignored.
 */
package com.velranor.velranor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.velranor.velranor.R;

public class LoginSourceView extends LinearLayout {

    /**
     * Each method maps to exactly one button, and none carries data; the listener decides what
     * each choice leads to.
     */
    public interface LoginSourceListener {
        void onGoogleClick();
        void onFacebookClick();
        void onEmailClick();
        void onCreateClick();
    }

    /**
     * May be replaced at any time; the click handlers read it when the tap happens, so the latest
     * listener receives the event.
     */
    private LoginSourceListener listener;

    public LoginSourceView(Context context) {
        this(context, null);
    }

    public LoginSourceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoginSourceView(Context context, AttributeSet attrs, int dsid) {
        super(context, attrs, dsid);
        LoginSourceView.inflate(context, R.layout.login_sign_in_account_source_controller, this);

        AutoTextResizeButton google = this.findViewById(R.id.login_sign_in_account_source_google);
        AutoTextResizeButton facebook = this.findViewById(R.id.login_sign_in_account_source_facebook);
        AutoTextResizeButton email = this.findViewById(R.id.login_sign_in_account_source_email);
        AutoTextResizeButton create = this.findViewById(R.id.login_sign_in_account_source_create);
        // The four handlers share one pattern: a null check, then a single forward call.
        google.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onGoogleClick();
                }
            }
        });

        facebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFacebookClick();
                }
            }
        });

        email.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEmailClick();
                }
            }
        });

        create.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCreateClick();
                }
            }
        });


    }

    /**
     * Passing null turns all four buttons into no-ops without removing their click handlers.
     */
    public void setCallback(LoginSourceListener listener) {
        this.listener = listener;
    }

}
