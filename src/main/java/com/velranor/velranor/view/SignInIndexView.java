/*
 * Sign-in start screen that forwards taps on its new-account, existing-account and privacy views
 * to a SignInIndexListener; taps before setCallback are ignored. Callers fill in the existing
 * account's name, source and photo. The photo is loaded with Picasso into a Target, which turns
 * the bitmap into a circular drawable. A default image shows when there is no URL or the load
 * fails.
 */
package com.velranor.velranor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import app.parking.json.WidgetUtils;
import com.velranor.velranor.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class SignInIndexView extends LinearLayout {
    private LinearLayout newAccountButton;
    private LinearLayout oldAccountButton;
    private TextView privacyText;
    private ImageView userPhoto;

    private SignInIndexListener listener;

    public SignInIndexView(Context context) {
        this(context, null);
    }

    public SignInIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignInIndexView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.login_sign_in_index_controller, this);
        newAccountButton = findViewById(R.id.login_sign_in_index_new_account);
        oldAccountButton = findViewById(R.id.login_sign_in_index_old_account);
        privacyText = findViewById(R.id.login_sign_in_index_privacy);
        userPhoto = findViewById(R.id.login_sign_in_index_user_photo);

        newAccountButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNewAccountClicked();
                }
            }
        });

        oldAccountButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOldAccountClicked();
                }
            }
        });

        privacyText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPrivacyClicked();
                }
            }
        });

        // The privacy string is parsed as HTML so its markup renders as styled text. The whole
        // text view is a single tap target for onPrivacyClicked.
        privacyText.setText(Html.fromHtml(getContext().getString(R.string.login_privacy_text), Html.FROM_HTML_MODE_COMPACT));
    }

    public void setCallback(SignInIndexListener callback) {
        listener = callback;
    }

    public void setSignInOldAccountName(String name) {
        // Looked up on each call instead of being cached in a field. The name is inserted through
        // the format string resource.
        TextView oldName = findViewById(R.id.login_sign_in_index_old_account_name);
        oldName.setText(String.format(getContext().getString(R.string.login_sign_in_index_old_account_name), name));
    }

    public void setSignInOldAccountSource(String source) {
        TextView name = findViewById(R.id.login_sign_in_index_old_account_source);
        name.setText(source);
    }

    /**
     * An empty uri falls back to WidgetUtils.currentUserPhotoUrl(). The default image is shown only when
     * both are empty; a failed load also ends on that image.
     */
    public void setUserPhoto(String uri) {
        if (TextUtils.isEmpty(uri)) {
            // Falls back to the current user's stored photo URL when none is given.
            uri = WidgetUtils.currentUserPhotoUrl();
        }
        if (!TextUtils.isEmpty(uri)) {
            // A new target is created on each call. The tag set below is overwritten by a later
            // call, so only the newest target stays referenced from the view.
            Target mTarget = new Target() {
                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    userPhoto.setImageResource(R.drawable.obj_photo_logo_bg);
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // A loaded bitmap is shown as a circular drawable, not as the raw image.
                    RoundedBitmapDrawable roundedBitmap = WidgetUtils.toCircularDrawable(getContext(), bitmap);
                    userPhoto.setImageDrawable(roundedBitmap);
                }
            };
            Picasso.get()
                    .load(uri)
                    .into(mTarget);
            // Keep a strong reference so the target is not garbage collected before loading finishes
            userPhoto.setTag(mTarget);
        } else {
            userPhoto.setImageResource(R.drawable.obj_photo_logo_bg);
        }
    }

    public interface SignInIndexListener {
        void onNewAccountClicked();
        void onOldAccountClicked();
        void onPrivacyClicked();
    }
}
