/*
 * Binds a list of journey records into rows showing the record name, the record time, a type icon
 * loaded by URL and an optional AC or DC plus badge. Each row's edit button opens a
 * delete-confirmation dialog through EditClickListener, whose confirm path calls removeRecord back
 * on this adapter. The list is held by reference, so removing a row also changes the caller's
 * list.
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

import app.charging.model.ChargingRecord;

import com.velranor.velranor.R;
import com.velranor.velranor.view.AutoTextResizeTextView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class JourneyRecordItemAdapter extends RecyclerView.Adapter<JourneyRecordItemAdapter.ItemViewHolder> {

    /**
     * The caller's list itself; removeRecord edits it in place.
     */
    private List<ChargingRecord> records;
    /**
     * Package-visible so that the dialog listeners can build dialogs and find the host activity.
     * It is filled from the parent view if the constructor got null.
     */
    Context context;

    public JourneyRecordItemAdapter(Context context, List<ChargingRecord> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public void onBindViewHolder(@NonNull final ItemViewHolder holder, int position) {

        ChargingRecord record = records.get(position);
        holder.titleView.setText(record.getName());
        holder.dateView.setText(record.getRecordTime());

        String url = record.getImageUrl();
        // A recycled holder may still have an icon request in flight for an earlier record.
        // Cancelling it keeps that late bitmap from landing on this row.
        if(holder.iconTarget != null) {
            Picasso.get().cancelRequest(holder.iconTarget);
        }
        if(!TextUtils.isEmpty(url)) {
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    holder.poiTypeIcon.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            // Storing the target on the holder lets the next bind cancel it. It also keeps the
            // target reachable while Picasso loads.
            holder.iconTarget = target;
            Picasso.get().load(url).into(target);
        }

        // DC plus records get the DC mark and other plus records get the AC mark. Non-plus records
        // have their background cleared with resource 0, so a recycled row drops its old badge.
        if(record.isPlus()) {
            if(record.isDC()) {
                holder.plusTagIcon.setBackgroundResource(R.drawable.obj_dc_plus_mark);
            } else {
                holder.plusTagIcon.setBackgroundResource(R.drawable.obj_ac_plus_mark);
            }

        } else {
            holder.plusTagIcon.setBackgroundResource(0);
        }

        // A new listener is created on each bind and captures the record and its current position
        // for the delete dialog.
        holder.editButton.setOnClickListener(new EditClickListener(this, record, position));
    }

    @NonNull
    @Override
    public JourneyRecordItemAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Falls back to the parent's context when the adapter was built without one. Later binds
        // and dialogs use this field.
        if(context == null) {
            context = parent.getContext();
        }
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_journey_record_loc_by_month, parent, false));
    }

    /**
     * Caches the row views, found once per inflated layout, plus the icon target from the last
     * bind.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView poiTypeIcon;
        AutoTextResizeTextView titleView;
        AutoTextResizeTextView dateView;
        ImageView plusTagIcon;
        ImageView editButton;
        Target iconTarget;

        private ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            poiTypeIcon = itemView.findViewById(R.id.poi_type);
            titleView = itemView.findViewById(R.id.title);
            dateView = itemView.findViewById(R.id.date);
            plusTagIcon = itemView.findViewById(R.id.plus_type_tag);
            editButton = itemView.findViewById(R.id.btn_edit_more);
        }
    }

    /**
     * Removes the entry at position and tells RecyclerView to animate the removal and rebind the
     * rows after it, so their edit listeners capture fresh positions. Example: with 5 records,
     * removing position 1 leaves 4, and 4 − 1 = 3 rows (positions 1 to 3) are refreshed. A null or
     * empty list does nothing.
     */
    public void removeRecord(int position) {

        if(records == null || records.isEmpty()) {
            return;
        }

        records.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, records.size() - position);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }
}
