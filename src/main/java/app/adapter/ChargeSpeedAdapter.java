/*
 * Shows a row of selectable charge-speed items. Each cell gets an equal share of the screen width,
 * and a selected item is drawn in white on the on background, an unselected one in the unselected
 * color on the off background. Every inflated row uses this adapter as its click listener.
 * onBindViewHolder stores the row position in the view tag; onClick reads it back, toggles that
 * item, rebinds every row and then tells the optional listener. A tap that would clear the last
 * selected item is ignored, so once an item is selected at least one stays selected.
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

import app.charging.model.SelectableItem;
import app.parking.json.WidgetUtils;

import java.util.List;

public class ChargeSpeedAdapter extends RecyclerView.Adapter<ChargeSpeedAdapter.ChargeSpeedViewHolder>
        implements View.OnClickListener {

    /**
     * Taken from the parent in onCreateViewHolder and read by onBindViewHolder for screen width,
     * dp conversion and colors, so it is only set once a view holder has been created.
     */
    private Context context;
    private OnItemClickListener listener;
    private List<SelectableItem> items;

    public ChargeSpeedAdapter(List<SelectableItem> items) {
        this.items = items;
    }

    /**
     * Counting starts at the list size and drops by one for each unselected item, so the result
     * equals the number of selected items.
     */
    private int countSelected() {
        int count = this.items.size();
        for (SelectableItem item : this.items) {
            if (!item.isSelected()) {
                count--;
            }
        }
        return count;
    }

    public void onBindViewHolder(ChargeSpeedAdapter.ChargeSpeedViewHolder chargeSpeedViewHolder, int i) {
        int screenWidth = WidgetUtils.screenWidthPixels(this.context);
        float margin = WidgetUtils.convertDpToPixel(28f, this.context);
        int itemCount = this.getItemCount();
        ViewGroup.LayoutParams layoutParams = chargeSpeedViewHolder.itemView.getLayoutParams();
        // Screen width minus a 28dp margin on each side, split evenly over all items. If the
        // screen is 1080px and 28dp converts to 84px, three items get (1080 - 168) / 3 = 304px
        // each. RecyclerView binds only when getItemCount is at least one, so the divisor is not
        // zero here.
        layoutParams.width = (int) (screenWidth - margin * 2) / itemCount;
        chargeSpeedViewHolder.itemView.setLayoutParams(layoutParams);

        SelectableItem item = this.items.get(i);
        boolean isSelected = item.isSelected();
        chargeSpeedViewHolder.titleText.setText(item.getTitle());
        chargeSpeedViewHolder.descriptionText.setText(item.getText());
        if (isSelected) {
            int color = ContextCompat.getColor(this.context, R.color.white);
            chargeSpeedViewHolder.titleText.setTextColor(color);
            chargeSpeedViewHolder.descriptionText.setTextColor(color);
            chargeSpeedViewHolder.background.setBackgroundResource(R.drawable.btn_main_filter_square_on);
        } else {
            int color = ContextCompat.getColor(this.context, R.color.filter_un_select);
            chargeSpeedViewHolder.titleText.setTextColor(color);
            chargeSpeedViewHolder.descriptionText.setTextColor(color);
            chargeSpeedViewHolder.background.setBackgroundResource(R.drawable.btn_main_filter_square_off);
        }

        // onClick reads this tag back as an Integer to find the tapped item. The position is
        // rewritten on every bind, so a reused view always points at its current row.
        chargeSpeedViewHolder.itemView.setTag(i);
    }

    @NonNull
    public ChargeSpeedViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        this.context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.item_charge_speed, parent, false);
        view.setOnClickListener(this);
        return new ChargeSpeedAdapter.ChargeSpeedViewHolder(view);
    }

    public ChargeSpeedAdapter setListener(OnItemClickListener listener) {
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
        // Blocks deselecting the only selected item. With one of three items selected, tapping it
        // finds countSelected at 1 and isSelected true, so nothing changes and the listener is not
        // called. Tapping another item selects it and the count becomes 2.
        if (!(this.countSelected() <= 1 && isSelected)) {
            item.setSelected(!isSelected);
            // A full rebind lets every row pick up its new colors and background; the listener
            // runs afterwards and sees the updated selection.
            notifyDataSetChanged();
            if (listener != null) {
                this.listener.onItemClick(view, pos);
            }
        }


    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }

    /**
     * Caches the item view, its background image and its two texts so binding does not repeat
     * findViewById.
     */
    protected static class ChargeSpeedViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView background;
        TextView titleText;
        TextView descriptionText;

        public ChargeSpeedViewHolder(View view) {
            super(view);
            this.itemView = view;
            this.background = view.findViewById(R.id.item_charge_speed_bg);
            this.titleText = view.findViewById(R.id.item_charge_speed_title);
            this.descriptionText = view.findViewById(R.id.item_charge_speed_text);
        }
    }
}
