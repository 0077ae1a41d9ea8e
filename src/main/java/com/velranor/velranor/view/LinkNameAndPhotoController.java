/*
 * A form view for entering a user name and showing a round profile photo. A TextWatcher keeps
 * userName equal to the trimmed text while it is non-blank, otherwise empty, and toggles the field
 * hint and two message views. The next and skip buttons hand userName to the callback and then
 * clear it. Tapping the photo area reports its width. Photos come from a Bitmap or are loaded by
 * Picasso from a URL, and both are shown as circular drawables.
 */
package com.velranor.velranor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.velranor.velranor.R;
import com.google.android.material.textfield.TextInputEditText;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import app.parking.json.WidgetUtils;

public class LinkNameAndPhotoController
        extends LinearLayout
{
    public interface LinkNameCallback
    {
        void onPhotoClick(int aSize);
        void onNameNext(String aName);
        void onSkip(String aName);
    }

    private TextInputEditText nameEdit;
    private TextView nameErrorText;
    private TextView nameEmptyText;
    private AutoTextResizeButton nextButton;
    private AutoTextResizeButton skipButton;
    private RelativeLayout photoLayout;
    private ImageView userPhoto;

    private LinkNameCallback callback;
    /**
     * Holds the trimmed name only while the field holds non-blank text, and "" otherwise.
     */
    private String userName;

    public LinkNameAndPhotoController(Context context)
    {
        this(context, null);
    }

    public LinkNameAndPhotoController(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LinkNameAndPhotoController(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        LinearLayout.inflate(context, R.layout.link_name_and_photo_controller, this);

        nameEdit = findViewById(R.id.link_name_edit);
        nameErrorText = findViewById(R.id.link_name_edit_error);
        nameEmptyText = findViewById(R.id.link_name_edit_empty);
        nextButton = findViewById(R.id.link_name_and_photo_btn_next_step);
        skipButton = findViewById(R.id.link_name_and_photo_btn_skip_setting_car_info);
        photoLayout = findViewById(R.id.link_user_photo_layout);
        userPhoto = findViewById(R.id.link_user_photo);

        nameEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Traces: "Bob" stores "Bob" and returns. "  " stores the trimmed "", shows the
                // empty message, clears the other message and falls through. An empty field
                // restores the hint. The last two cases end with userName reset to "".
                if (s.length() > 0)
                {
                    // The hint is removed while any text is present and restored when the field
                    // becomes empty.
                    nameEdit.setHint(null);
                    userName = s.toString().trim();
                    if (!TextUtils.isEmpty(userName))
                    {
                        setUserNameHint(true);
                        setUserNameEmpty(false);
                        // Returning here skips the reset below, so userName keeps the valid
                        // trimmed name.
                        return;
                    }
                    setUserNameHint(false);
                    setUserNameEmpty(true);
                }
                else
                {
                    nameEdit.setHint(LinkNameAndPhotoController.this.getContext().getString(R.string.user_name_hint));
                    setUserNameHint(true);
                    setUserNameEmpty(false);
                }
                userName = "";
            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        photoLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View aView)
            {
                // Reports the layout's width in pixels, which is 0 before it has been laid out.
                if (callback != null) callback.onPhotoClick(photoLayout.getWidth());
            }
        });
        nextButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View aView)
            {
                if (callback != null)
                {
                    callback.onNameNext(userName);
                    // userName is cleared after the hand-off, so a second tap without new typing
                    // passes "".
                    userName = "";
                }
            }
        });
        skipButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View aView)
            {
                if (callback != null)
                {
                    callback.onSkip(userName);
                    userName = "";
                }
            }
        });
    }

    private void setUserNameEmpty(boolean aIsEmpty)
    {
        // Passing null clears the message view.
        nameEmptyText.setText(aIsEmpty ? getContext().getString(R.string.link_name_empty) : null);
    }

    private void setUserNameHint(boolean aIsVaild)
    {
        // true shows link_name_hint in nameErrorText, and false clears it.
        nameErrorText.setText(aIsVaild ? getContext().getString(R.string.link_name_hint) : null);
    }

    public void setCallback(LinkNameCallback aCallback)
    {
        callback = aCallback;
    }

    public void setUserNameText(String aName)
    {
        // setText fires the TextWatcher, so userName and the messages update as if the user had
        // typed.
        nameEdit.setText(aName);
    }

    public void setUserPhoto(Bitmap aPhotoBmp)
    {
        // A null bitmap is ignored and the current image stays.
        if (aPhotoBmp != null)
        {
            RoundedBitmapDrawable roundedDrawable = WidgetUtils.toCircularDrawable(getContext(), aPhotoBmp);
            userPhoto.setImageDrawable(roundedDrawable);
        }
    }

    public void setUserPhoto(String aPhotoUrl)
    {
        // With no URL, WidgetUtils.currentUserPhotoUrl() is used as the load path. The placeholder shows
        // only when that is empty too or the load fails.
        if (TextUtils.isEmpty(aPhotoUrl)) aPhotoUrl = WidgetUtils.currentUserPhotoUrl();
        if (!TextUtils.isEmpty(aPhotoUrl))
        {
            // The load is asynchronous. Picasso calls back on the main thread, either with the
            // bitmap, which is then shown round, or with a failure, which shows the placeholder.
            Target newTarget = new Target()
            {
                @Override
                public void onPrepareLoad(Drawable aPlaceHolderDrawable)
                {}

                @Override
                public void onBitmapFailed(Exception aException, Drawable aErrorDrawable)
                {
                    userPhoto.setImageResource(R.drawable.obj_photo_logo_bg);
                }

                @Override
                public void onBitmapLoaded(Bitmap aBitmap, Picasso.LoadedFrom aFrom)
                {
                    RoundedBitmapDrawable roundedDrawable = WidgetUtils.toCircularDrawable(getContext(), aBitmap);
                    userPhoto.setImageDrawable(roundedDrawable);
                }
            };

            Picasso.get().load(aPhotoUrl).into(newTarget);
            // keep a strong reference so the target is not garbage collected
            userPhoto.setTag(newTarget);
        }
        else
        {
            userPhoto.setImageResource(R.drawable.obj_photo_logo_bg);
        }
    }
}
