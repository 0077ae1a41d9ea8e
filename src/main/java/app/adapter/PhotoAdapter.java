/*
 * Shows parking photos from a list of CommentItem2 entries, loading each image URL with Picasso
 * and showing a placeholder drawable when the URL is empty. The mode fixed at construction chooses
 * the row layout, through getItemViewType and onCreateViewHolder, and whether a loaded photo is
 * clickable. Mode 0 uses the compact layout and, once a bitmap arrives, a tap asks a hosting
 * SmithPlusActivity to show the whole list. Any other mode uses the full-screen layout with no
 * click handling.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;
import com.velranor.velranor.activity.SmithPlusActivity;

import app.charging.model.CommentItem2;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
    private Context context;
    private List<CommentItem2> photos;
    /**
     * 0 selects the compact, clickable layout, and every other value selects the full-screen one.
     */
    private int mode;

    public PhotoAdapter(Context context, List<CommentItem2> photos, int mode) {
        this.context = context;
        this.photos = photos;
        this.mode = mode;
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        String url = photos.get(position).getImageUrl();
        // The tag holds the Picasso target from an earlier bind; cancelling it keeps a late bitmap
        // of the old photo out of this recycled row.
        Object previousTarget = holder.photo.getTag();
        if (previousTarget instanceof com.squareup.picasso.Target) {
            com.squareup.picasso.Picasso.get().cancelRequest((com.squareup.picasso.Target) previousTarget);
        }
        if (!TextUtils.isEmpty(url)) {
            com.squareup.picasso.Target bitmapTarget = new com.squareup.picasso.Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom loadedFrom) {
                    holder.photo.setImageBitmap(bitmap);
                    // The click handler is attached only after a successful load, so in mode 0 a
                    // photo that failed or is still loading does not respond to taps.
                    if (mode == 0) {
                        holder.photo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Nothing happens when the adapter's context is not a
                                // SmithPlusActivity. The whole photos list is passed on, not only
                                // this item.
                                if (context instanceof SmithPlusActivity) {
                                    ((SmithPlusActivity) context).showParkingList(photos);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            com.squareup.picasso.Picasso.get().load(url).into(bitmapTarget);
            // Keeps a strong reference so the target is not garbage-collected before loading ends
            holder.photo.setTag(bitmapTarget);

        } else {
            // For an empty or null URL the static placeholder is shown and no request is started.
            holder.photo.setImageResource(R.drawable.image_parking_photo_pic);
        }
    }

    @NonNull
    @Override
    public PhotoAdapter.PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        if (viewType == 0) {
            return new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_plus_parking, parent, false));
        } else {
            return new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_plus_parking_full_screen, parent, false));
        }
    }

    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same view type because mode does not vary by position; 0 selects
        // item_plus_parking and 1 selects the full-screen layout in onCreateViewHolder.
        return mode == 0 ? 0 : 1;
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.photo);
        }
    }
}
