/*
 * Shows a row of picture slots where each slot either holds a chosen bitmap or shows the layout's
 * empty-state image and background. Slot clicks are sent to the listener with the adapter
 * position, which onBindViewHolder stores in the view tag. Callers add empty slots up to the limit
 * given to the constructor, and fill a slot with setPictureBitmap once a picture is available.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;
import app.charging.model.SelectableItem;
import com.velranor.velranor.view.CustomImageView;

import java.util.List;

public class UploadPictureAdapter extends RecyclerView.Adapter<UploadPictureAdapter.UploadPictureViewHolder> implements View.OnClickListener {

    protected static class UploadPictureViewHolder extends RecyclerView.ViewHolder {
        CustomImageView pictureView;
        Drawable emptyImage;
        Drawable emptyBackground;

        public UploadPictureViewHolder(View view) {
            super(view);
            pictureView = view.findViewById(R.id.item_upload_pic_bg);
            // The inflated layout's own drawable and background are saved when the holder is
            // created, so a recycled holder that showed a picture can be reset to its empty state.
            emptyImage = pictureView.getDrawable();
            emptyBackground = view.getBackground();
        }
    }

    private Context context;

    /**
     * Upper bound on slots for addEmptyPicture, set by the constructor.
     */
    private int limit = 0;
    private final int maxPictures = 5;

    private List<SelectableItem> pictures;

    // click listener
    private OnPictureClickListener listener;

    public UploadPictureAdapter(List<SelectableItem> list, int limit) {
        this.pictures = list;
        this.limit = limit;
    }

    public UploadPictureAdapter setOnPictureClickListener(OnPictureClickListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public UploadPictureAdapter.UploadPictureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.item_find_charge_station_upload_picture, parent, false);
        view.setOnClickListener(this);
        return new UploadPictureViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UploadPictureAdapter.UploadPictureViewHolder holder, int position) {
        SelectableItem item = pictures.get(position);
        Bitmap bitmap = item.getBitmap();
        // A slot with a bitmap gets the picture and a square frame. Otherwise the saved
        // empty-state drawables are restored.
        if (null != bitmap) {
            holder.pictureView.setImageBitmap(bitmap);
            holder.itemView.setBackgroundResource(R.drawable.btn_main_filter_square_off);
        } else {
            holder.pictureView.setImageDrawable(holder.emptyImage);
            holder.itemView.setBackground(holder.emptyBackground);
        }
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return null == pictures ? 0 : pictures.size();
    }

    @Override
    public void onClick(View v) {
        // Reads the position stored at the last bind.
        int position = (int) v.getTag();
        if (null != listener) {
            listener.onPictureClick(v, position);
        }
    }

    public void addEmptyPicture() {
        int position = getItemCount();
        // The add is ignored once the count reaches the limit. With a limit of 3 and 3 slots,
        // nothing is added.
        if (position < limit) {
            SelectableItem item = new SelectableItem();
            pictures.add(item);
            notifyItemInserted(position);
        }
    }

    public void setPictureBitmap(int position, Bitmap bitmap) {
        SelectableItem item = pictures.get(position);
        item.setBitmap(bitmap);
        // Refreshes every row, even though only the one item at the given position changed.
        notifyDataSetChanged();
    }

    public interface OnPictureClickListener {
        void onPictureClick(View view, int position);
    }
}
