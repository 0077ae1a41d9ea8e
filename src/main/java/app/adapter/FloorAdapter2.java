/*
 * Shows floors as toggle squares with at most one selected. A tap clears every other item, flips
 * the tapped one, redraws and passes the view and position to the listener, so tapping the
 * selected floor leaves none selected. Selected floors get white text on the "on" background,
 * others black text on the "off" one.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;

import java.util.List;

import app.charging.model.SelectableItem;

public class FloorAdapter2 extends RecyclerView.Adapter<FloorAdapter2.FloorViewHolder> implements View.OnClickListener {
    public interface OnFloorClickListener {
        void onItemClick(View view, int position);
    }

    private OnFloorClickListener listener;
    /**
     * Set in onCreateViewHolder and read in onBindViewHolder for text colors; RecyclerView creates
     * a holder before binding it, so it is set by then.
     */
    private Context context;
    private List<SelectableItem> items;
    private int selectedPosition = -1;

    public FloorAdapter2(List<SelectableItem> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull FloorViewHolder holder, int position) {
        SelectableItem floor = items.get(position);
        boolean isSelected = floor.isSelected();

        String name = floor.getText();
        holder.titleView.setText(name);

        if (isSelected) {
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.backgroundView.setBackgroundResource(R.drawable.btn_main_filter_square_on);
        } else {
            holder.titleView.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            holder.backgroundView.setBackgroundResource(R.drawable.btn_main_filter_square_off);
        }

        holder.itemView.setTag(position);
    }

    @NonNull
    @Override
    public FloorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_find_charge_station_floor, parent, false);
        itemView.setOnClickListener(this);
        return new FloorAdapter2.FloorViewHolder(itemView);
    }

    public FloorAdapter2 setOnFloorClickListener(OnFloorClickListener l) {
        listener = l;
        return this;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onClick(View v) {
        // The position comes from the tag set in onBindViewHolder.
        int pos = (int) v.getTag();

        // E.g. with floor 2 selected, tapping 2 leaves none selected, while tapping 0 selects 0
        // and clears 2.
        for (int i = 0; i < items.size(); i++) {
            SelectableItem item = items.get(i);
            item.setSelected(i == pos ? !item.isSelected() : false);
        }

        notifyDataSetChanged();

        if (listener != null) {
            listener.onItemClick(v, pos);
        }
    }

    protected static class FloorViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView backgroundView;

        public FloorViewHolder(@NonNull View itemView) {
            super(itemView);

            backgroundView = itemView.findViewById(R.id.item_find_charge_station_floor_bg);
            titleView = itemView.findViewById(R.id.item_find_charge_station_floor_title);
        }
    }
}
