/*
 * Shows charge positions as selectable chips in single-select or multi-select mode, each with a
 * plus tag taken from the matching charge point. items and plugs are parallel lists read at the
 * same index. One click listener, the adapter itself, serves every row: the position stored in the
 * view tag during binding picks the item, the selection flags are updated, all rows are redrawn
 * and then the registered OnItemClickListener is told.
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

import app.charging.model.ChargePoint2;
import app.charging.model.SelectableItem;

import com.velranor.velranor.R;

import java.util.ArrayList;
import java.util.List;

public class PositionAdapter2 extends RecyclerView.Adapter<PositionAdapter2.PositionViewHolder>
        implements View.OnClickListener {

    private OnItemClickListener listener;
    private List<SelectableItem> items;
    private List<ChargePoint2> plugs = new ArrayList<>();
    private Context context;
    private boolean multiSelect;

    public PositionAdapter2(List<SelectableItem> items, List<ChargePoint2> plugs) {
        this.items = items;
        this.plugs = plugs;
    }

    /**
     * Switching mode clears every selection and redraws, so no selection from the previous mode
     * carries over.
     */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(false);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull PositionViewHolder holder, int position) {
        SelectableItem item = items.get(position);
        boolean isSelected = item.isSelected();
        holder.title.setText(item.getText());
        if (isSelected) {
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.title.setBackgroundResource(R.drawable.radius_bg_black);
        } else {
            holder.title.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            holder.title.setBackgroundResource(R.drawable.radius_bg_light_grey);
        }

        // Read at the item's index, so plugs must hold at least as many entries as items.
        ChargePoint2 plug = plugs.get(position);
        // Only plus charge points show the tag, and its DC or AC mark follows the point's electric
        // type.
        if (plug.isPLUS()) {
            holder.plusTag.setVisibility(View.VISIBLE);
            if (plug.isDC(plug.getElectricType())) {
                holder.plusTag.setBackgroundResource(R.drawable.obj_dc_plus_mark);
            } else {
                holder.plusTag.setBackgroundResource(R.drawable.obj_ac_plus_mark);
            }
        } else {
            holder.plusTag.setVisibility(View.GONE);
        }

        // onClick reads this tag back to find the row, so it is set again on every bind as rows
        // are recycled.
        holder.itemView.setTag(position);
    }

    @NonNull
    @Override
    public PositionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Taken from the parent on each creation; onBindViewHolder needs it to resolve colours.
        context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.item_add_loc_comment_position, parent, false);
        v.setOnClickListener(this);
        return new PositionViewHolder(v);
    }

    public PositionAdapter2 setOnItemClickListener(OnItemClickListener l) {
        this.listener = l;
        return this;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onClick(View v) {
        // The tag holds the position written at the last bind.
        int position = (int) v.getTag();

        SelectableItem item = items.get(position);

        // Multi-select toggles only the clicked item; single-select marks the clicked item and
        // clears all others, so clicking an already selected item leaves it selected.
        if (multiSelect) {
            item.setSelected(!item.isSelected());
        } else {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setSelected(i == position);
            }
        }
        notifyDataSetChanged();
        if (null != listener) {
            listener.onItemClick(v, position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    protected static class PositionViewHolder extends RecyclerView.ViewHolder {
        ImageView plusTag;
        TextView title;

        public PositionViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_add_loc_comment_position);
            plusTag = itemView.findViewById(R.id.item_add_loc_comment_position_plus_tag);
        }
    }
}
