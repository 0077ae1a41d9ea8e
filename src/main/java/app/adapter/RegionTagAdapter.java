/*
 * Shows region tags where, after any tap, exactly the tapped tag is selected: the tap selects it,
 * clears the rest, redraws, then passes the view and position to the listener. Tapping the already
 * selected tag keeps it selected. Selection shows through the selected state of both the name view
 * and the row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;

import java.util.List;

import app.charging.model.SelectableItem;

public class RegionTagAdapter extends RecyclerView.Adapter<RegionTagAdapter.RegionTagViewHolder> implements View.OnClickListener{
    public interface OnRegionTagClickListener {
        void onItemClick(View view, int position);
    }

    private OnRegionTagClickListener listener;
    private Context context;
    private List<SelectableItem> items;
    private int selectedPosition = -1;

    public RegionTagAdapter(Context context, List<SelectableItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RegionTagViewHolder holder, int position) {
        SelectableItem tag = items.get(position);
        boolean isSelected = tag.isSelected();
        holder.nameView.setSelected(isSelected);
        holder.itemView.setSelected(isSelected);

        String name = tag.getText();
        holder.nameView.setText(name);

        holder.itemView.setTag(position);
    }

    @NonNull
    @Override
    public RegionTagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A context given to the constructor takes precedence over the parent's.
        if (context == null)
            context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_region_tag, parent, false);
        itemView.setOnClickListener(this);
        return new RegionTagViewHolder(itemView);
    }

    public RegionTagAdapter setOnTagClickListener(OnRegionTagClickListener l) {
        listener = l;
        return this;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        // The position comes from the tag set in onBindViewHolder.
        int pos = (int) v.getTag();

        selectedPosition = pos;
        // Unlike a toggle, i == pos always selects the tapped item, so no tap leaves zero
        // selected.
        for (int i = 0; i < items.size(); i++) {
            SelectableItem item = items.get(i);
            item.setSelected(i == pos);
        }
        notifyDataSetChanged();

        if (listener != null)
            listener.onItemClick(v, pos);
    }

    protected static class RegionTagViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public RegionTagViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tag_name);
        }
    }
}
