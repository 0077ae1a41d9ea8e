/*
 * Shows connector types as a grid of toggle buttons, each one column wide, and lets the user
 * select at most two. A tap flips the tapped item in the shared SelectableItem list, redraws every
 * row, and reports the selected types as plug type codes joined by "#". Binding turns each item's
 * text into an on or off icon. The context is taken from the parent in onCreateViewHolder, which
 * runs before any bind that uses it.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;

import java.util.List;

import app.charging.model.SelectableItem;
import app.parking.json.WidgetUtils;

public class FilterConnectorAdapter extends RecyclerView.Adapter<FilterConnectorAdapter.FilterConnectorViewHolder> implements View.OnClickListener {
    public interface OnFilterChangeListener {
        void onFilterChanged(String plugtypeCodes);
    }

    private OnFilterChangeListener listener;
    private Context context;
    private List<SelectableItem> items;
    private int selectedPosition = -1;
    /**
     * The constructor value replaces this default; onBindViewHolder divides the usable width by
     * it.
     */
    private int columnCount = 4;

    public FilterConnectorAdapter(List<SelectableItem> items, int columnCount) {
        this.items = items;
        this.columnCount = columnCount;
    }

    private int countSelected() {
        int count = 0;
        for (SelectableItem item : items) {
            if (item.isSelected())
                count++;
        }
        return count;
    }

    @Override
    public void onBindViewHolder(FilterConnectorViewHolder holder, int position) {
        // width of item view
        int screenWidth = WidgetUtils.screenWidthPixels(context);
        float padding = WidgetUtils.convertDpToPixel(22, context);
        ViewGroup.LayoutParams layoutParams = holder.rootView.getLayoutParams();
        // The screen width minus 22dp on each side is split evenly; e.g. a 1080px screen where
        // 22dp converts to 66px gives 1080 - 132 = 948, and 948 / 4 = 237px per cell.
        layoutParams.width = (int) (screenWidth - 2 * padding) / columnCount;
        holder.rootView.setLayoutParams(layoutParams);

        SelectableItem connectorType = items.get(position);
        boolean isSelected = connectorType.isSelected();
        holder.nameView.setText(connectorType.getText());

        int resId = 0;
        String text = connectorType.getText();
        String plugTypeName = "";
        // Two steps: the display text becomes a key, which then picks the icon pair. Only "Tesla
        // TPC" is renamed, and text matching no case leaves the key empty, so the default branch
        // shows the J1772 icons.
        switch (text) {
            case "Tesla TPC":
                plugTypeName = "Tesla";
                break;
            case "CCS1":
                plugTypeName = "CCS1";
                break;
            case "CHAdeMO":
                plugTypeName = "CHAdeMO";
                break;
            case "CCS2":
                plugTypeName = "CCS2";
                break;
            case "Type2":
                plugTypeName = "Type2";
                break;
            case "J1772":
                plugTypeName = "J1772";
                break;
        }
        switch (plugTypeName) {
            case "Tesla":
                resId = isSelected ? R.drawable.btn_main_filter_tesla_charger_on : R.drawable.btn_main_filter_tesla_charger_off;
                break;
            case "CCS1":
                resId = isSelected ? R.drawable.btn_main_filter_ccs_1_charger_on : R.drawable.btn_main_filter_ccs_1_charger_off;
                break;
            case "CHAdeMO":
                resId = isSelected ? R.drawable.btn_main_filter_chademo_charger_on : R.drawable.btn_main_filter_chademo_charger_off;
                break;
            case "CCS2":
                resId = isSelected ? R.drawable.btn_main_filter_ccs_2_charger_on : R.drawable.btn_main_filter_ccs_2_charger_off;
                break;
            case "Type2":
                resId = isSelected ? R.drawable.btn_main_filter_type_2_charger_on : R.drawable.btn_main_filter_type_2_charger_off;
                break;
            case "J1772":
                resId = isSelected ? R.drawable.btn_main_filter_j_1772_charger_on : R.drawable.btn_main_filter_j_1772_charger_off;
                break;
            default:
                resId = isSelected ? R.drawable.btn_main_filter_j_1772_charger_on : R.drawable.btn_main_filter_j_1772_charger_off;
                break;
        }
        // The icon sits above the name text.
        holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
        // onClick reads this tag back as the item's position.
        holder.itemView.setTag(position);
    }

    @NonNull
    @Override
    public FilterConnectorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.item_filter_connector, parent, false);
        // The adapter handles every row's clicks itself and finds the row through the position tag
        // set in onBindViewHolder.
        itemView.setOnClickListener(this);
        return new FilterConnectorViewHolder(itemView);
    }

    public FilterConnectorAdapter setOnFilterChangeListener(OnFilterChangeListener l) {
        listener = l;
        return this;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onClick(View v) {
        int pos = (int) v.getTag();
        SelectableItem item = items.get(pos);
        boolean isSelected = item.isSelected();

        // Caps the selection at two: tapping an unselected item while two are selected does
        // nothing, but a selected item can always be cleared.
        if ((isSelected == false) && countSelected() >= 2) {
            return;
        }

        boolean selected = !isSelected;
        item.setSelected(selected);

        // The full redraw rebinds every icon to its on or off state.
        notifyDataSetChanged();

        if (listener != null) {
            String plugTypeCodes = "";
            // Codes follow list order with "#" only between them; e.g. the first and third items
            // selected give "codeA#codeC", and none selected gives an empty string.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isSelected()) {
                    String plugTypeCode = WidgetUtils.plugTypeCode(items.get(i).getText());
                    plugTypeCodes = TextUtils.isEmpty(plugTypeCodes) ? plugTypeCode
                            : plugTypeCodes + "#" + plugTypeCode;
                }
            }
            listener.onFilterChanged(plugTypeCodes);
        }
    }

    protected static class FilterConnectorViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView nameView;

        public FilterConnectorViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            nameView = itemView.findViewById(R.id.item_filter_connector_text);
        }
    }
}
