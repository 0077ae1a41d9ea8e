/*
 * Shows the charge points at a site as selectable cards. Each card has its connector icon and
 * name, power text, floor, a selection label and background, and an image chosen by manufacturer.
 * A single selectedIndex decides which card uses the selected styling; onClick, setSelectedIndex
 * and updatePositions change it and then rebind every row. onClick also passes the new index to
 * the optional OnPositionClickListener. countryCode is fixed at construction and only changes the
 * icon for one connector type.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;

import app.charging.model.ChargePoint2;
import app.charging.model.ChargerGroup;
import app.parking.json.WidgetUtils;

import java.util.List;

public class ChargerPositionAdapter extends RecyclerView.Adapter<ChargerPositionAdapter.PositionViewHolder> implements View.OnClickListener {
    private Context context;
    private List<ChargePoint2> positions;
    private OnPositionClickListener listener;
    /**
     * Starts at 0, so the first card shows as selected before any click; updatePositions resets it
     * to 0.
     */
    private int selectedIndex = 0;

    private String countryCode;

    public ChargerPositionAdapter(Context context, List<ChargePoint2> positions, String countryCode) {
        this.context = context;
        this.positions = positions;
        this.countryCode = countryCode;
    }

    @Override
    public void onBindViewHolder(@NonNull PositionViewHolder holder, int position) {
        // With more than one card, each row is shifted 150 px to the left; a single card stays in
        // place.
        holder.itemView.setTranslationX(positions.size() > 1 ? -150f : 0f);

        ChargePoint2 item = positions.get(position);

        String maxCurrent = String.valueOf(item.getPowerAmps());
        String speed = item.getkW();
        ChargerGroup.ChargerType type = WidgetUtils.plugTypeFromCode(item.getConnectorType());
        boolean isFast = item.isDC(item.getElectricType());
        int icon;
        String name;

        // Builds the power text: kW "7" with 32 A on an AC point gives "7 kW / 32 A", while a DC
        // point drops the amps part and gives "7 kW". An empty or null kW value leaves the text
        // empty.
        if (!TextUtils.isEmpty(speed)) {
            speed += " kW";
            if (!TextUtils.isEmpty(maxCurrent) && !isFast) {
                speed += " / " + maxCurrent + " A";
            }
        } else {
            speed = "";
        }

        // Each connector type sets both the icon and the displayed name, and any type not listed
        // gets the default pair. A null type would make this enum switch throw
        // NullPointerException.
        switch (type) {
            case US_WALL_OUTLET:
                icon = R.drawable.icon_us_wall_charge;
                name = "US Wall Outlet";
                break;
            case CHAdeMO:
                icon = R.drawable.icon_card_charger_chademo;
                name = "CHAdeMO";
                break;
            case TESLA:
                name = "Tesla TPC";
                // For country code "HK" this connector uses the same icon as Type2; in other
                // countries it has its own card icon.
                icon = "HK".equals(countryCode) ? R.drawable.icon_type2_charge
                        : R.drawable.icon_card_charger_tesla;
                break;
            case NEMA:
                icon = R.drawable.icon_nema14_50_charge;
                name = "NEMA 14-50";
                break;
            case Type2:
                icon = R.drawable.icon_type2_charge;
                name = "Type2";
                break;
            case Type3:
                icon = R.drawable.icon_type3_charge;
                name = "Type3";
                break;
            case BS1363:
                icon = R.drawable.icon_bs1363_charge;
                name = "BS1363";
                break;
            case Europlug:
                icon = R.drawable.icon_europlug_charge;
                name = "Europlug";
                break;
            case UK_Commando:
                icon = R.drawable.icon_uk_commando_charge;
                name = "UK Commando";
                break;
            case AS3112:
                icon = R.drawable.icon_as3112_charge;
                name = "AS3112";
                break;
            case CCS:
                icon = R.drawable.icon_card_charger_ccs1;
                name = "CCS1";
                break;
            case CCS2:
                icon = R.drawable.icon_card_charger_ccs_2_dark;
                name = "CCS2";
                break;
            case Three_Phase:
                icon = R.drawable.icon_three_phase_au_charge;
                name = "Three Phase";
                break;
            case Caravan_Mains_Socket:
                icon = R.drawable.icon_caravan_mains_socket_charge;
                name = "Caravan Mains Socket";
                break;
            case China_BG_T:
                icon = R.drawable.icon_china_bg_t_charge;
                name = "China BG/T";
                break;
            case China_BG_T2:
                icon = R.drawable.icon_china_bg_t2_charge;
                name = "China BG/T 2";
                break;
            default:
                icon = R.drawable.icon_card_charger_j_1772;
                name = "J1772";
        }
        holder.typeName.setText(name);

        // Whichever resource was chosen, the icon is tinted black with WidgetUtils.tintDrawable
        // before it is shown.
        Drawable drawable = ContextCompat.getDrawable(context, icon);
        drawable = WidgetUtils.tintDrawable(drawable, Color.BLACK);
        holder.typeIcon.setImageDrawable(drawable);

        holder.name.setText(item.getPosition());
        holder.floor.setText("樓層 " + item.getFloor());
        holder.speed.setText(speed);

        // The icon variable is reused here for the card background, which has a selected and a
        // normal style, each in a DC and an AC variant; for example, a selected DC card uses
        // card_charger_position_selected_dc.
        if (selectedIndex == position) {
            holder.selectedLabel.setTextColor(context.getColor(R.color.white));
            holder.selectedLabel.setText(context.getString(R.string.plus_lock_choose_position_selected));
            icon = isFast ? R.drawable.card_charger_position_selected_dc
                    : R.drawable.card_charger_position_selected;
            holder.positionBg.setBackgroundResource(icon);
        } else {
            holder.selectedLabel.setTextColor(context.getColor(R.color.text_smith_black));
            holder.selectedLabel.setText(context.getString(R.string.plus_lock_choose_position_unselected));
            icon = isFast ? R.drawable.card_charger_position_normal_dc
                    : R.drawable.card_charger_position_normal;
            holder.positionBg.setBackgroundResource(icon);
        }

        // The manufacturer chooses the card image. "台達電" and unrecognised names share the default,
        // which depends on isVelraNorCharger. A null manufacturer throws in this string switch.
        switch (item.getManufacturer()) {
            case "eTreego":
                // Only this manufacturer has separate DC and AC images; the other cases ignore
                // isFast.
                icon = isFast ? R.drawable.card_image_charger_etreego_dc
                        : R.drawable.card_image_charger_etreego_ac;
                break;
            case "Tesla":
                icon = R.drawable.card_image_charger_tesla_ac;
                break;
            case "華城電機":
                icon = R.drawable.card_image_charger_fe_ac;
                break;
            case "Wallbox":
                // For this manufacturer the model name chooses between two images, and any other
                // model gets the second one.
                icon = "Commander 2".equals(item.getModel())
                        ? R.drawable.card_image_charger_wallbox_ac_commander_2
                        : R.drawable.card_image_charger_wallbox_ac_pulsar;
                break;
            case "台達電":
            default:
                icon = item.isVelraNorCharger()
                        ? R.drawable.card_image_charger_charge_smith_delta_ac
                        : R.drawable.card_image_charger_delta_ac_2;
        }
        // By this point the icon variable holds the manufacturer image, not the connector icon or
        // background set earlier.
        holder.manufacturerBg.setImageResource(icon);

        holder.itemView.setTag(position);
    }

    @NonNull
    @Override
    public PositionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Falls back to the parent's context when the adapter was built with a null one.
        if (context == null) {
            context = parent.getContext();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.item_plus_choose_position, parent, false);
        view.setOnClickListener(this);
        return new PositionViewHolder(view);
    }

    public ChargerPositionAdapter setOnPositionClickListener(OnPositionClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The index is not range-checked; a value outside 0 to size-1 leaves no card selected after
     * the rebind.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored and the current data and selection are kept. A new list resets the
     * selection to its first card.
     */
    public void updatePositions(List<ChargePoint2> positions) {
        if (positions != null) {
            this.selectedIndex = 0;
            this.positions = positions;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return positions.size();
    }

    @Override
    public void onClick(View view) {
        // The tag is the position stored at bind time. The whole list is rebound so the previous
        // card loses its selected styling before the listener is told.
        selectedIndex = (int) view.getTag();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onItemClick(view, selectedIndex);
        }
    }

    /**
     * Looks up the card's child views once per inflated row.
     */
    static class PositionViewHolder extends RecyclerView.ViewHolder {
        ImageView typeIcon;
        TextView typeName;
        TextView speed;
        ImageView manufacturerBg;
        TextView selectedLabel;
        TextView floor;
        TextView name;
        ImageView positionBg;

        private PositionViewHolder(@NonNull View itemView) {
            super(itemView);
            typeIcon = itemView.findViewById(R.id.plus_charger_type_icon);
            typeName = itemView.findViewById(R.id.plus_charger_type);
            speed = itemView.findViewById(R.id.plus_charger_speed);
            manufacturerBg = itemView.findViewById(R.id.plus_manufacturer_bg);
            selectedLabel = itemView.findViewById(R.id.card_charger_position_selected);
            floor = itemView.findViewById(R.id.plus_charger_floor);
            name = itemView.findViewById(R.id.plus_charger_name);
            positionBg = itemView.findViewById(R.id.plus_position_bg);
        }
    }

    public interface OnPositionClickListener {
        void onItemClick(View view, int selectedIndex);
    }
}
