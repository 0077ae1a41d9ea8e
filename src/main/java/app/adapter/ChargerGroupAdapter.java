/*
 * Renders a location's charger groups as a vertical list in which each group row holds two nested
 * lists. One nested list has a row per connector, built by the inner ConnectorListAdapter from the
 * group's numbered connector fields. The other has a row per position, built by
 * PlusPositionAdapter. The first connector's electric type decides whether the group gets the DC
 * or AC icon and background, and the same flag goes to the position list. Position clicks come
 * back through a listener to whichever of the two host activities owns the context, which opens
 * the screen for that position id.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.charging.model.ChargerGroup;
import app.parking.json.WidgetUtils;

import com.velranor.velranor.R;
import com.velranor.velranor.activity.SearchChargeInfoFullCardActivity;
import com.velranor.velranor.activity.SmithMainActivity;

import java.util.List;

public class ChargerGroupAdapter extends RecyclerView.Adapter<ChargerGroupAdapter.ChargerGroupViewHolder> {

    /**
     * May be null from the constructor; onCreateViewHolder then takes it from the parent before
     * any row is bound.
     */
    private Context context;
    private List<ChargerGroup> groups;
    /**
     * Passed down to each ConnectorListAdapter, where "HK" changes which icon a Tesla connector
     * shows.
     */
    private String countryCode;
    /**
     * Forwarded to every PlusPositionAdapter this adapter builds.
     */
    private boolean editable;

    public ChargerGroupAdapter(Context context, List<ChargerGroup> groups, String country, boolean editable) {
        this.context = context;
        this.groups = groups;
        this.countryCode = country;
        this.editable = editable;
    }

    @Override
    public void onBindViewHolder(@NonNull ChargerGroupViewHolder holder, int position) {
        ChargerGroup group = groups.get(position);
        // Only connector 1's electric type is tested, so the whole group, including a second
        // connector, gets the look chosen here.
        boolean isDC = group.isDC(group.getElectricType1());
        if (isDC) {
            holder.typeIcon.setImageResource(R.drawable.tag_obj_dc_plus_mark);
            holder.itemView.setBackgroundResource(R.drawable.loc_detail_plus_connector_bg_dc);
        } else {
            holder.typeIcon.setImageResource(R.drawable.tag_obj_plus_mark);
            holder.itemView.setBackgroundResource(R.drawable.loc_detail_plus_connector_bg);
        }

        // A fresh layout manager and nested adapter are made on each bind, so a recycled row shows
        // only the current group's connectors and positions.
        holder.connectorList.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false));
        holder.connectorList.setAdapter(new ConnectorListAdapter(context, group, countryCode));

        holder.positionList.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false));
        // The position adapter receives the group's position list and the same DC flag that picked
        // the group styling above.
        PlusPositionAdapter positionAdapter = new PlusPositionAdapter(context,
                editable,
                group.getPlusGroupPocList(),
                isDC);
        holder.positionList.setAdapter(positionAdapter);
        positionAdapter.setListener(new PlusPositionAdapter.OnPositionClickListener() {
            @Override
            public void onPositionClick(View view, String pocId) {
                // The context is checked against the two host activity types in turn; with any
                // other context the click does nothing.
                if (context instanceof SmithMainActivity) {
                    ((SmithMainActivity)context).openPlusActivity(pocId);
                } else if (context instanceof SearchChargeInfoFullCardActivity) {
                    ((SearchChargeInfoFullCardActivity)context).openPlusActivity(pocId);
                }
            }
        });
    }

    @NonNull
    @Override
    public ChargerGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Fills in the context when the constructor got null, since inflation here and the nested
        // adapters built in onBindViewHolder need one.
        if (context == null) {
            context = parent.getContext();
        }
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_loc_detail_plus_group, parent, false);
        return new ChargerGroupViewHolder(view);
    }

    public void setGroups(List<ChargerGroup> groups) {
        // A null list is ignored and the current groups stay shown; any other list replaces them
        // and redraws every row.
        if (groups != null) {
           this.groups = groups;
           notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // groups must be non-null by the time the RecyclerView asks for a count.
        return groups.size();
    }

    /**
     * Holds the type icon and the two nested lists of one group row, looked up once when the row
     * is created.
     */
    static class ChargerGroupViewHolder extends RecyclerView.ViewHolder {
        ImageView typeIcon;
        RecyclerView connectorList;
        RecyclerView positionList;
        private ChargerGroupViewHolder(@NonNull View itemView) {
            super(itemView);

            connectorList = itemView.findViewById(R.id.list_charger_connector);
            positionList = itemView.findViewById(R.id.list_loc_detail_position);
            typeIcon = itemView.findViewById(R.id.plus_group_electric_type);
        }
    }

    /**
     * Lists the connectors of one group: row 0 reads the group's fields ending in 1 and row 1
     * those ending in 2.
     */
    static class ConnectorListAdapter extends RecyclerView.Adapter<ConnectorListAdapter.ConnectorItemViewHolder> {
        private Context context;
        private ChargerGroup group;
        private String countryCode;

        private ConnectorListAdapter(Context context, ChargerGroup group, String countryCode) {
            this.group = group;
            this.context = context;
            this.countryCode = countryCode;
        }


        static class ConnectorItemViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            TextView typeText;
            TextView speedText;
            View divider;

            private ConnectorItemViewHolder(View view) {
                super(view);
                iconView = view.findViewById(R.id.icon_charger_type_image);
                typeText = view.findViewById(R.id.icon_charger_type);
                speedText = view.findViewById(R.id.icon_charger_speed);
                divider = view.findViewById(R.id.plus_connector_div);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ConnectorItemViewHolder holder, int position) {
            // Starting values: the connector type J1772 has no case in the switch below, so it
            // takes the default branch, and the Type2 icon set here is kept only by the Type2 case
            // and by Tesla in HK.
            int iconId = R.drawable.icon_type2_charge;
            String typeName = "Type2";
            String maxKw = "";
            String maxAmp = "";
            String type = "AC";
            ChargerGroup.ChargerType connectorType = ChargerGroup.ChargerType.J1772;
            // The position picks which numbered set of connector fields describes this row; other
            // positions keep the starting values.
            switch (position) {
                case 0: {
                    connectorType = WidgetUtils.plugTypeFromCode(group.getConnectorType1());
                    maxKw = group.getChargerMaxKw1();
                    maxAmp = group.getChargerMaxAmp1();
                    type = group.getElectricType1();
                    // The divider is hidden on the first row and shown on the second.
                    holder.divider.setVisibility(View.GONE);
                    break;
                }
                case 1: {
                    connectorType = WidgetUtils.plugTypeFromCode(group.getConnectorType2());
                    maxKw = group.getChargerMaxKw2();
                    maxAmp = group.getChargerMaxAmp2();
                    type = group.getElectricType2();
                    holder.divider.setVisibility(View.VISIBLE);
                    break;
                }
                default:
                    break;
            }
            // Speed text is written only when a kW value exists, and AC rows add amps: maxKw "7"
            // and maxAmp "32" give "7 kW / 32 A", while a DC row with "50" shows just "50 kW".
            if (!TextUtils.isEmpty(maxKw)) {
                String speedText = maxKw + " kW";
                if (!group.isDC(type)) {
                    speedText += " / " + maxAmp + " A";
                }
                holder.speedText.setText(speedText);
            }
            // Maps the connector type to its icon and display name; any type without a case, J1772
            // included, takes the J1772 pair in the default branch.
            switch (connectorType) {
                case US_WALL_OUTLET: {
                    iconId = R.drawable.icon_us_wall_charge;
                    typeName = "US Wall Outlet";
                    break;
                }
                case CHAdeMO: {
                    iconId = R.drawable.icon_card_charger_chademo;
                    typeName = "CHAdeMO";
                    break;
                }
                case TESLA: {
                    // in HK the Type2 icon is kept
                    if (!"HK".equals(countryCode)) {
                        iconId = R.drawable.icon_card_charger_tesla;
                    }
                    typeName = "Tesla TPC";
                    break;
                }
                case NEMA: {
                    iconId = R.drawable.icon_nema14_50_charge;
                    typeName = "NEMA 14-50";
                    break;
                }
                // Keeps the Type2 icon set as the starting value.
                case Type2: {
                    typeName = "Type2";
                    break;
                }
                case Type3: {
                    iconId = R.drawable.icon_type3_charge;
                    typeName = "Type3";
                    break;
                }
                case BS1363: {
                    iconId = R.drawable.icon_bs1363_charge;
                    typeName = "BS1363";
                    break;
                }
                case Europlug: {
                    iconId = R.drawable.icon_europlug_charge;
                    typeName = "Europlug";
                    break;
                }
                case UK_Commando: {
                    iconId = R.drawable.icon_uk_commando_charge;
                    typeName = "UK Commando";
                    break;
                }
                case AS3112: {
                    iconId = R.drawable.icon_as3112_charge;
                    typeName = "AS3112";
                    break;
                }
                case CCS: {
                    iconId = R.drawable.icon_card_charger_ccs1;
                    typeName = "CCS1";
                    break;
                }
                case CCS2: {
                    iconId = R.drawable.icon_card_charger_ccs_2_dark;
                    typeName = "CCS2";
                    break;
                }
                case Three_Phase: {
                    iconId = R.drawable.icon_three_phase_au_charge;
                    typeName = "Three Phase";
                    break;
                }
                case Caravan_Mains_Socket: {
                    iconId = R.drawable.icon_caravan_mains_socket_charge;
                    typeName = "Caravan Mains Socket";
                    break;
                }
                case China_BG_T: {
                    iconId = R.drawable.icon_china_bg_t_charge;
                    typeName = "China BG/T";
                    break;
                }
                case China_BG_T2: {
                    iconId = R.drawable.icon_china_bg_t2_charge;
                    typeName = "China BG/T 2";
                    break;
                }
                default: {
                    iconId = R.drawable.icon_card_charger_j_1772;
                    typeName = "J1772";
                    break;
                }
            }
            holder.typeText.setText(typeName);

            // Every connector icon is tinted black before display, whatever colours its drawable
            // has.
            holder.iconView.setImageDrawable(
                    WidgetUtils.tintDrawable(ContextCompat.getDrawable(context, iconId), Color.BLACK));
        }

        @NonNull
        @Override
        public ConnectorItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_loc_detail_plus_connector, parent, false);
            return new ConnectorItemViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // The row count comes from the group's charger number, not from how many connector
            // field sets are filled.
            return group.getChargerNumber();
        }
    }
}
