/*
 * Lists the charge points of a location, each row showing a status tag, position, floor and price
 * line. onBindViewHolder picks the tag color, tag text and row enablement from the status code. It
 * formats the price from the charge type and stores the charge point id in the view tag. onClick,
 * shared by every row, passes that id to the optional listener unless the whole adapter is
 * disabled.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;

import app.charging.model.ChargePoint2;

import java.util.List;

public class PlusPositionAdapter extends RecyclerView.Adapter<PlusPositionAdapter.PlusPositionViewHolder> implements View.OnClickListener {
    private Context context;
    /**
     * When true, the price text is dimmed on every row and onClick returns before the listener is
     * called.
     */
    private boolean disabled;
    private PlusPositionAdapter.OnPositionClickListener listener;
    private List<ChargePoint2> positions;
    /**
     * Chooses the price line's look: black text with btn_card_next when true, or the plus_ac color
     * with btn_plus_card_next when false.
     */
    private boolean darkStyle;

    public PlusPositionAdapter(Context context, boolean disabled, List<ChargePoint2> list, boolean mode) {
        this.context = context;
        this.disabled = disabled;
        this.positions = list;
        this.darkStyle = mode;
    }

    public void onBindViewHolder(@NonNull PlusPositionViewHolder viewHolder, int i) {
        ChargePoint2 s = this.positions.get(i);
        int status = s.getStatus();
        String s2;
        // Statuses 1 and 7 keep the row fully opaque, show the next button and enable the row.
        // Status 1 gets the green tag with the opening string, and 7 gets the blue tag with the
        // charger_prepare string.
        if (status == 1 || status == 7) {
            if (status == 1) {
                viewHolder.statusText.setBackgroundResource(R.drawable.loc_plus_tag_green);
                viewHolder.statusText.setText(this.context.getString(R.string.main_loc_detail_parking_info_position_opening));
            } else {
                viewHolder.statusText.setBackgroundResource(R.drawable.loc_plus_tag_blue);
                viewHolder.statusText.setText(this.context.getString(R.string.main_loc_detail_parking_info_position_charger_prepare));
            }
            viewHolder.positionText.setAlpha(1.0F);
            viewHolder.floorText.setAlpha(1.0F);
            viewHolder.nextButton.setVisibility(View.VISIBLE);
            viewHolder.itemView.setEnabled(true);
        } else {
            // Every other status dims position and floor, hides the next button, disables the row
            // so touches don't reach onClick, and uses the red tag. Statuses 4 and 8 have their
            // own strings; any other status shows the used string.
            if (status == 4) {
                s2 = this.context.getString(R.string.main_loc_detail_parking_info_position_maintain);
            } else if (status == 8) {
                s2 = this.context.getString(R.string.main_loc_detail_parking_info_position_charger_finished);
            } else {
                s2 = this.context.getString(R.string.main_loc_detail_parking_info_position_used);
            }
            viewHolder.positionText.setAlpha(0.35F);
            viewHolder.floorText.setAlpha(0.35F);
            viewHolder.nextButton.setVisibility(View.GONE);
            viewHolder.itemView.setEnabled(false);
            viewHolder.statusText.setText(s2);
            viewHolder.statusText.setBackgroundResource(R.drawable.loc_plus_tag_red);
        }

        viewHolder.positionText.setText(s.getPosition());
        viewHolder.floorText.setText(s.getFloor());
        if (this.disabled) {
            viewHolder.priceText.setAlpha(0.35F);
        } else {
            viewHolder.priceText.setAlpha(1.0F);
        }

        // The free text is the default. Charge type "0" shows the per-minute price and "1" the
        // per-kW price, each with its unit suffix, so a per-minute price of 5 reads "5元 /分". Any
        // other charge type stays free.
        s2 = this.context.getString(R.string.card_charger_price_free);
        String ret = s.getChargeType();
        if (ret.equals("0")) {
            s2 = s.getPricePerMin() + "元 /分";
        } else if (ret.equals("1")) {
            s2 = s.getPricePerkW() + "元 /度";
        }

        viewHolder.priceText.setText(s2);
        if (this.darkStyle) {
            viewHolder.priceText.setTextColor(this.context.getColor(android.R.color.black));
            viewHolder.priceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_card_next, 0);
        } else {
            viewHolder.priceText.setTextColor(this.context.getColor(R.color.plus_ac));
            viewHolder.priceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_plus_card_next, 0);
        }

        // onClick casts this tag to String and hands it to the listener as the charge point id.
        viewHolder.itemView.setTag(s.getId());
    }

    @NonNull
    public PlusPositionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The constructor's context is kept; the parent's is used only when that was null.
        if (this.context == null) {
            this.context = viewGroup.getContext();
        }

        View view = LayoutInflater.from(this.context).inflate(R.layout.item_loc_detail_plus_position, viewGroup, false);
        view.setOnClickListener(this);
        return new PlusPositionViewHolder(view);
    }

    public PlusPositionAdapter setListener(PlusPositionAdapter.OnPositionClickListener onPositionClickListener) {
        this.listener = onPositionClickListener;
        return this;
    }

    public int getItemCount() {
        return this.positions.size();
    }

    public void onClick(View view) {
        if (disabled) {
            return;
        }
        String cpId = (String) view.getTag();
        if (this.listener != null) {
            this.listener.onPositionClick(view, cpId);
        }

    }

    public interface OnPositionClickListener {
        void onPositionClick(View view, String cpId);
    }

    static class PlusPositionViewHolder extends RecyclerView.ViewHolder {
        TextView statusText;
        TextView floorText;
        TextView positionText;
        FrameLayout nextButton;
        TextView priceText;

        private PlusPositionViewHolder(@NonNull View view) {
            super(view);
            this.statusText = view.findViewById(R.id.plus_info_status);
            this.floorText = view.findViewById(R.id.plus_info_floor);
            this.positionText = view.findViewById(R.id.plus_info_position_name);
            this.nextButton = view.findViewById(R.id.btn_plus_card_next);
            this.priceText = view.findViewById(R.id.tv_plus_card_start_to_use);
        }
    }
}
