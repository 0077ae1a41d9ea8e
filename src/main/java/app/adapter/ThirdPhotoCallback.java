/*
 * Picasso target for the third photo slot of a comment row. It hides the slot while loading, shows
 * the bitmap when it arrives, and makes the image clickable so the adapter can open it in the host
 * activity.
 */
package app.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.charging.model.CommentItem;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

class ThirdPhotoCallback implements Target {

    final LocCommentAdapter adapter;
    final LocCommentAdapter.CommentViewHolder holder;
    /**
     * Image ID taken from the comment item at bind time. It is written back into the item when the
     * photo is clicked.
     */
    final String photoId;
    final CommentItem item;

    ThirdPhotoCallback(LocCommentAdapter adapter, LocCommentAdapter.CommentViewHolder holder, String photoId, CommentItem item) {
        this.adapter = adapter;
        this.holder = holder;
        this.photoId = photoId;
        this.item = item;
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        // Clears and hides the slot before the load, so a recycled row does not show the previous
        // comment's photo. If the load fails, the slot stays hidden because the failure handler
        // does nothing.
        holder.picture3.setImageResource(0);
        holder.picture3.setVisibility(View.GONE);
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {

    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        holder.picture3.setVisibility(View.VISIBLE);
        holder.picture3.setImageBitmap(bitmap);
        // The listener carries this bitmap, together with the photo ID, back to the adapter.
        holder.picture3.setOnClickListener(new ThirdPhotoClickListener(this, bitmap));
    }
}
