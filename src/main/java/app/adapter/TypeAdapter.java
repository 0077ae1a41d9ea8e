/*
 * Shows report types as selectable buttons, and the click handler leaves exactly the clicked one
 * selected. Each row's icon is chosen by comparing its text with localized type labels, in a
 * selected or unselected variant. The adapter itself is the click listener for every row: it finds
 * the row through the position saved in its tag, updates the selection, redraws and then informs
 * the OnItemClickListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.charging.model.SelectableItem;

import com.velranor.velranor.R;

import java.util.List;

public class TypeAdapter extends RecyclerView.Adapter<TypeAdapter.TypeViewHolder> implements View.OnClickListener {

    private int selectedIndex = -1;
    private List<SelectableItem> items;
    private OnItemClickListener listener;
    private Context context;

    public TypeAdapter(List<SelectableItem> items) {
        this.items = items;
    }

    /**
     * Counts selected items across the whole list; onClick uses it to tell whether the clicked
     * item is the only one selected.
     */
    private int countSelected() {
        int n = 0;
        for (SelectableItem item : items) {
            if (item.isSelected()) n++;
        }
        return n;
    }

    @Override
    public void onBindViewHolder(@NonNull TypeViewHolder holder, int position) {
        SelectableItem item = items.get(position);
        boolean isSelected = item.isSelected();
        String type = item.getText();

        int resID = 0;
        // Text equal to one of the five localized labels picks that label's on or off drawable,
        // and the success label also gets a trailing newline; text matching none keeps resID 0,
        // which leaves the row with no top drawable.
        if (context.getString(R.string.add_loc_comment_type_success).equals(type)) {
            type = type + "\n";
            resID = isSelected ? R.drawable.btn_report_charge_success_on : R.drawable.btn_report_charge_success_off;
        } else if (context.getString(R.string.add_loc_comment_type_occupied).equals(type)) {
            resID = isSelected ? R.drawable.btn_report_occupied_on : R.drawable.btn_report_occupied_off;
        } else if (context.getString(R.string.add_loc_comment_type_break_down).equals(type)) {
            resID = isSelected ? R.drawable.btn_report_chargr_alarm_on : R.drawable.btn_report_chargr_alarm_off;
        } else if (context.getString(R.string.add_loc_comment_type_not_exist).equals(type)) {
            resID = isSelected ? R.drawable.btn_report_charge_miss_on : R.drawable.btn_report_charge_miss_off;
        } else if (context.getString(R.string.add_loc_comment_type_used).equals(type)) {
            resID = isSelected ? R.drawable.btn_report_used_on : R.drawable.btn_report_used_off;
        }
        holder.title.setText(type);
        holder.title.setCompoundDrawablesWithIntrinsicBounds(0, resID, 0, 0);

        holder.itemView.setTag(position);
    }

    @NonNull
    @Override
    public TypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Taken from the parent on each creation, so onBindViewHolder can resolve the label
        // strings.
        context = parent.getContext();
        View v =  LayoutInflater.from(context).inflate(R.layout.item_add_loc_comment_type, parent, false);
        v.setOnClickListener(this);
        return new TypeViewHolder(v);
    }

    public TypeAdapter setOnItemClickListener(OnItemClickListener l) {
        this.listener = l;
        return this;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        // the only selected type cannot be deselected
        if (countSelected() <= 1 && items.get(position).isSelected()) {
            return;
        }
        // Example: with items A and B and only A selected, clicking A returns early and clicking B
        // selects only B; if both were selected, clicking A goes on and leaves only A selected.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
        if (null != listener) {
            listener.onItemClick(v, position);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    protected static class TypeViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        public TypeViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_add_loc_comment_type);
        }
    }
}
