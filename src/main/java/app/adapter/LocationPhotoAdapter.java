/*
 * Shows a location's comment photos as a list that ends with one extra add-comment button row,
 * even when there are no photos. Each photo row loads its image with Picasso into a
 * PhotoLoadCallback, which shows the bitmap and makes it clickable through PhotoClickListener;
 * that click comes back here in attachPhoto. Both attachPhoto and the add button pass control to
 * the host activity, found by checking the type of the context.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.charging.model.CommentItem;

import com.velranor.velranor.R;
import com.velranor.velranor.activity.SearchChargeInfoFullCardActivity;
import com.velranor.velranor.activity.SmithMainActivity;
import com.velranor.velranor.view.CustomImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LocationPhotoAdapter extends RecyclerView.Adapter<LocationPhotoAdapter.PhotoHolder> {

    /**
     * Null after the one-argument constructor until onCreateViewHolder takes the parent's context.
     */
    private Context context;
    private List<CommentItem> photos;

    public LocationPhotoAdapter(List<CommentItem> photos) {
        this.photos = photos;
    }

    public LocationPhotoAdapter(Context context, List<CommentItem> photos) {
        this.context = context;
        this.photos = photos;
    }

    /**
     * Each host activity type has its own method for the add-comment action; any other context
     * does nothing.
     */
    private void openAddComment() {
        if (context instanceof SmithMainActivity) {
            ((SmithMainActivity)context).reportJourneyClosed();
        } else if (context instanceof SearchChargeInfoFullCardActivity) {
            ((SearchChargeInfoFullCardActivity)context).onJourneyReport();
        }
    }

    /**
     * Called from PhotoClickListener; stores the id and loaded bitmap on the comment item first,
     * so the host activity receives the item with its image attached.
     */
    final void attachPhoto(final String imageId, final Bitmap bitmap, final CommentItem item) {
        item.setImageID(imageId);
        item.setImageBitmap(bitmap);
        if (context instanceof SmithMainActivity) {
            ((SmithMainActivity)context).applyCachedUserInfo(item);
        } else if (context instanceof SearchChargeInfoFullCardActivity) {
            ((SearchChargeInfoFullCardActivity)context).showCommentDetail(item);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoHolder holder, int position) {
        if (holder instanceof PhotoViewHolder) {
            PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
            CommentItem item = photos.get(position);
            String photoUrl = item.getImageUrl();
            final String photoId = item.getImageID();

            // A recycled holder may still carry the callback of an earlier load; cancelling it
            // stops that image from landing in the row after it has been rebound to another photo.
            if (viewHolder.photoView.getTag() instanceof PhotoLoadCallback) {
                Picasso.get().cancelRequest((PhotoLoadCallback) viewHolder.photoView.getTag());
            }
            // Loading needs both an id and a URL; otherwise the row shows the placeholder image
            // and no callback is made.
            if (!TextUtils.isEmpty(photoId) && !TextUtils.isEmpty(photoUrl)) {
                PhotoLoadCallback callback = new PhotoLoadCallback(this, viewHolder, photoId, item);
                Picasso.get()
                        .load(photoUrl)
                        .into(callback);
                // keep a reference to the target on the view while it loads
                viewHolder.photoView.setTag(callback);
            } else {
                viewHolder.photoView.setImageResource(R.drawable.image_ev_today_list_pic);
            }
        } else if (holder instanceof AddCommentViewHolder) {
            ((AddCommentViewHolder)holder).addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAddComment();
                }
            });
        }
    }

    @NonNull
    @Override
    public PhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (context == null) {
            context = parent.getContext();
        }
        // View type 0 is a photo row and any other value the add-comment row, matching
        // getItemViewType.
        if (viewType == 0) {
            return new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_loc_detail_picture, parent, false));
        } else {
            return new AddCommentViewHolder(LayoutInflater.from(context).inflate(R.layout.item_loc_detail_picture_add_comment, parent, false));
        }
    }

    @Override
    public int getItemCount() {
        // One row per photo plus the add button, so 3 photos give 4 rows; a null or empty list
        // gives only the button.
        return (photos != null && !photos.isEmpty()) ? photos.size() + 1 : 1;
    }

    /**
     * Returns 0 for photo rows and 1 otherwise: with 3 photos, positions 0 to 2 give 0 and
     * position 3 gives 1, and with no photos position 0 gives 1.
     */
    @Override
    public int getItemViewType(int position) {
        // the item after the last photo is the add-comment button
        return (photos != null && !photos.isEmpty() && position != photos.size()) ? 0 : 1;
    }

    static class AddCommentViewHolder extends PhotoHolder {
        ImageView addButton;

        public AddCommentViewHolder(View itemView) {
            super(itemView);
            addButton = itemView.findViewById(R.id.item_add_comment);
        }
    }

    /**
     * Common base so one adapter can return both row kinds from onCreateViewHolder.
     */
    static class PhotoHolder extends RecyclerView.ViewHolder {
        public PhotoHolder(View itemView) {
            super(itemView);
        }
    }

    static class PhotoViewHolder extends PhotoHolder {
        CustomImageView photoView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.item_pic);
        }

    }
}
