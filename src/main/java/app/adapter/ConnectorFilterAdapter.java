/*
 * Shows connector-type filter buttons, each with a label and a top icon whose on or off variant
 * follows the item's selected flag. Each button is as wide as the screen minus 20dp margins,
 * divided by the column count given to the constructor. Clicks take the same path as the
 * charge-speed filter. The view tag holds the position, and onClick toggles that item, rebinds all
 * rows and notifies the listener. onClick refuses to deselect the last selected item.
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

import app.charging.model.SelectableItem;
import app.parking.json.WidgetUtils;

import java.util.List;

public class ConnectorFilterAdapter extends RecyclerView.Adapter<ConnectorFilterAdapter.ConnectorFilterViewHolder>
        implements View.OnClickListener {

    private Context context;
    private OnItemClickListener listener;
    private List<SelectableItem> items;

    private int selectedIndex = -1;
    /**
     * The default of 4 is replaced by the constructor argument. It divides the button width, so it
     * must be positive.
     */
    private int columnCount = 4;

    public ConnectorFilterAdapter(List<SelectableItem> items, int columnCount) {
        this.items = items;
        this.columnCount = columnCount;
    }

    /**
     * Starts from getItemCount and subtracts one for each unselected item, which leaves the number
     * of selected items; two selected out of six gives 6 - 4 = 2.
     */
    private int countSelected() {
        int size = this.getItemCount();
        for (SelectableItem item : items) {
            if (!item.isSelected()) {
                size--;
            }
        }
        return size;
    }

    public void onBindViewHolder(ConnectorFilterViewHolder holder, int pos) {
        int screenWidth = WidgetUtils.screenWidthPixels(this.context);
        float margin = WidgetUtils.convertDpToPixel(20f, this.context);
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // If the screen is 1080px and 20dp converts to 60px, four columns give (1080 - 120) / 4 =
        // 240px per button.
        layoutParams.width = (int) (screenWidth - margin * 2f) / this.columnCount;
        holder.itemView.setLayoutParams(layoutParams);

        SelectableItem item = this.items.get(pos);
        boolean isSelected = item.isSelected();
        holder.labelText.setText(item.getText());
        int icon = -1;
        // Matches the label text exactly to an icon index. Any other label leaves -1 and falls
        // through to the default J1772 icons below.
        switch (item.getText()) {
            case "Tesla TPC":
                icon = 0;
                break;
            case "CCS1":
                icon = 1;
                break;
            case "CHAdeMO":
                icon = 2;
                break;
            case "CCS2":
                icon = 3;
                break;
            case "Type2":
                icon = 4;
                break;
            case "J1772":
                icon = 5;
                break;
        }
        int drawableRes;
        switch (icon) {
            case 0:
                drawableRes = isSelected ? R.drawable.btn_main_filter_tesla_charger_on
                        : R.drawable.btn_main_filter_tesla_charger_off;
                break;
            case 1:
                drawableRes = isSelected ? R.drawable.btn_main_filter_ccs_1_charger_on
                        : R.drawable.btn_main_filter_ccs_1_charger_off;
                break;
            case 2:
                drawableRes = isSelected ? R.drawable.btn_main_filter_chademo_charger_on
                        : R.drawable.btn_main_filter_chademo_charger_off;
                break;
            case 3:
                drawableRes = isSelected ? R.drawable.btn_main_filter_ccs_2_charger_on
                        : R.drawable.btn_main_filter_ccs_2_charger_off;
                break;
            case 4:
                drawableRes = isSelected ? R.drawable.btn_main_filter_type_2_charger_on
                        : R.drawable.btn_main_filter_type_2_charger_off;
                break;
            case 5:
                drawableRes = isSelected ? R.drawable.btn_main_filter_j_1772_charger_on
                        : R.drawable.btn_main_filter_j_1772_charger_off;
                break;
            default:
                drawableRes = isSelected ? R.drawable.btn_main_filter_j_1772_charger_on
                        : R.drawable.btn_main_filter_j_1772_charger_off;
        }
        // Puts the icon in the top slot, above the label, at its own intrinsic size.
        holder.labelText.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
        // onClick casts this tag to Integer to find the tapped item; it is rewritten on every bind
        // so a recycled view maps to its current row.
        holder.itemView.setTag(pos);
    }

    @NonNull
    public ConnectorFilterViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        this.context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.item_filter_connector, parent, false);
        view.setOnClickListener(this);
        return new ConnectorFilterViewHolder(view);
    }

    public ConnectorFilterAdapter setListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public void onClick(View view) {
        int pos = (Integer) view.getTag();

        SelectableItem item = this.items.get(pos);
        boolean isSelected = item.isSelected();
        // When only one item is selected, tapping it is ignored; any other tap flips the item,
        // rebinds every row and then calls the listener.
        if (!(this.countSelected() <= 1 && isSelected)) {
            item.setSelected(!isSelected);
            notifyDataSetChanged();
            if (listener != null) {
                listener.onItemClick(view, pos);
            }
        }

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    protected static class ConnectorFilterViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        TextView labelText;

        public ConnectorFilterViewHolder(View view) {
            super(view);
            this.itemView = view;
            this.labelText = view.findViewById(R.id.item_filter_connector_text);
        }
    }
}
