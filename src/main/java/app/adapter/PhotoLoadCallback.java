/*
 * Picasso target for one photo row. It shows the placeholder when loading starts, then puts the
 * bitmap into the row's image view and makes that view clickable with a PhotoClickListener that
 * carries the bitmap. The adapter, image id and comment item it keeps are read by that listener
 * when the photo is clicked.
 */
package app.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import app.charging.model.CommentItem;

import com.velranor.velranor.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

class PhotoLoadCallback implements Target {
    final LocationPhotoAdapter.PhotoViewHolder photoViewHolder;
    final String imageId;
    final CommentItem item;
    final LocationPhotoAdapter adapter;
    PhotoLoadCallback(LocationPhotoAdapter adapter, LocationPhotoAdapter.PhotoViewHolder viewHolder, String imageId, CommentItem item) {
        this.adapter = adapter;
        this.photoViewHolder = viewHolder;
        this.imageId = imageId;
        this.item = item;
    }
    @Override
    public void onPrepareLoad(final Drawable drawable) {
        photoViewHolder.photoView.setImageResource(R.drawable.image_ev_today_list_pic);
    }
    @Override
    public void onBitmapFailed(final Exception e, final Drawable drawable) {
    }
    @Override
    public void onBitmapLoaded(final Bitmap bitmap, final Picasso.LoadedFrom loadedFrom) {
        photoViewHolder.photoView.setImageBitmap(bitmap);
        photoViewHolder.photoView.setOnClickListener(new PhotoClickListener(this, bitmap));
    }
}
