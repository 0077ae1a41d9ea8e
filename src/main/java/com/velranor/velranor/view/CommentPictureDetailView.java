/*
 * Shows one picture from a comment in a detail layout: the author's photo and name, the image, its
 * date, text, view count and like state, with like and cancel actions reported to a listener.
 * setUI fills the author and content fields, and bindComment fills the counters and like styling.
 * bindComment also stores the image id and like flag that the like click handler reads later, so
 * it must run before a like tap can be reported. The author photo comes from a ready drawable when
 * the item has one; otherwise it is loaded from a URL through Picasso and cropped to a circle.
 */
package com.velranor.velranor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import app.charging.model.CommentItem;
import app.parking.json.WidgetUtils;
import com.velranor.velranor.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class CommentPictureDetailView extends RelativeLayout {

    /**
     * Both callbacks run on the click thread; onLikeClick receives the image id set by the latest
     * bindComment call, or null if it has never run.
     */
    public interface CommentPictureListener {
        void onLikeClick(String imageId);
        void onCancel();
    }

    private String imageId;
    private RelativeLayout likeButton;
    /**
     * Mirrors the bound item's user-like flag; while true, like taps are swallowed so a picture
     * cannot be liked twice from this view.
     */
    private boolean liked = false;
    private CommentPictureListener callback;
    /**
     * Kept in a field because Picasso holds targets weakly; without this reference the target
     * could be collected before the bitmap arrives.
     */
    private Target photoTarget;

    public CommentPictureDetailView(Context context) {
        this(context, null);
    }

    public CommentPictureDetailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentPictureDetailView(Context context, AttributeSet attrs, int dsid) {
        super(context, attrs, dsid);
        CommentPictureDetailView.inflate(context, R.layout.loc_comment_picture_detail, this);

        likeButton = this.findViewById(R.id.btn_like);
        likeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view does not set liked itself after a tap; the listener must call
                // bindComment again with updated data to switch the button to its liked look.
                if (callback != null && !liked) {
                    callback.onLikeClick(imageId);
                }
            }
        });

        findViewById(R.id.loc_comment_picture_detail_cancel).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }


    /**
     * Each call overwrites imageId and liked, so the like handler always acts on the most recently
     * bound item.
     */
    public void bindComment(CommentItem item) {
        imageId = item.getImageID();
        TextView count = this.findViewById(R.id.loc_comment_picture_detail_view_count);
        count.setText(getContext().getString(R.string.loc_comment_picture_detail_view_count, item.getViewCount()));

        liked = item.isUserLike();
        TextView likeText = this.findViewById(R.id.like_count);
        ImageView likeIcon = this.findViewById(R.id.btn_like_icon);
        // Liked state shows the like count in black with the "on" icon and background; otherwise a
        // fixed like label in white with the "off" assets.
        if (liked) {
            likeText.setText(item.getLikeCount());
            likeText.setTextColor(Color.BLACK);
            likeIcon.setImageResource(R.drawable.btn_like_on);
            likeButton.setBackgroundResource(R.drawable.btn_like_bg_on);

        } else {
            likeText.setText(getContext().getString(R.string.loc_comment_picture_detail_like));
            likeText.setTextColor(Color.WHITE);
            likeIcon.setImageResource(R.drawable.btn_like_off);
            likeButton.setBackgroundResource(R.drawable.btn_like_bg);
        }

    }

    public void setCallback(CommentPictureListener listener) {
        this.callback = listener;
    }

    /**
     * Fields whose source is empty are left untouched, so reusing the view for another item can
     * leave the previous user's name or photo visible.
     */
    public void setUI(CommentItem item) {
        Drawable drawable = item.getUserPhoto();
        // A ready drawable wins over the URL, and in that case no network load is started.
        if (drawable != null) {
            ImageView photoView = this.findViewById(R.id.loc_comment_picture_detail_user_photo);
            photoView.setImageDrawable(drawable);
        } else {
            String url = item.getUserPicture();
            if (!TextUtils.isEmpty(url)) {
                photoTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        // The loaded bitmap is wrapped in a circular drawable before display; the
                        // photo view is looked up again inside the callback.
                        RoundedBitmapDrawable draw = WidgetUtils.toCircularDrawable(getContext(), bitmap);
                        ImageView v = CommentPictureDetailView.this.findViewById(R.id.loc_comment_picture_detail_user_photo);
                        v.setImageDrawable(draw);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable drawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable drawable) {

                    }
                };
                Picasso.get().load(url).into(photoTarget);
            }
        }

        // The name is only written when non-empty; an empty name keeps the earlier text.
        if (!TextUtils.isEmpty(item.getUserName())) {
            TextView name = this.findViewById(R.id.loc_comment_picture_detail_user_name);
            name.setText(item.getUserName());
        }

        ImageView loadImage = this.findViewById(R.id.loc_comment_picture_detail_image);
        // The comment image is taken as an already decoded bitmap; no loading happens here.
        loadImage.setImageBitmap(item.getImageBitmap());

        TextView dateText = this.findViewById(R.id.loc_comment_picture_detail_date);
        dateText.setText(item.getCommentDate());

        TextView comment = this.findViewById(R.id.loc_comment_picture_detail_comment);
        comment.setText(item.getComment());
    }

}
