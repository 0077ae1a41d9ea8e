/*
 * Builds a charger card list from three nested lists: one row per charger group, one row per
 * connector inside it, and a list of floor labels inside each connector row. The outer
 * onBindViewHolder creates a fresh ConnectorAdapter for each group. That adapter maps connector
 * slot 1 or 2 of the group to a plug type, a name, an icon and a power text, and it creates a
 * fresh FloorAdapter from the group's floor labels. Tapping a connector row or its next button
 * opens the group's detail screen through whichever of two known activities the context is. Groups
 * where isTaipeiData is true also show the empty count and a network logo.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;
import com.velranor.velranor.activity.SearchChargeInfoFullCardActivity;
import com.velranor.velranor.activity.SmithMainActivity;

import app.charging.model.ChargerGroup;
import app.parking.json.WidgetUtils;

import java.util.List;

public class ChargerGroupAdapter2 extends RecyclerView.Adapter<ChargerGroupAdapter2.ChargerGroupViewHolder> {
    private Context context;
    private List<ChargerGroup> groups;
    /**
     * Passed unchanged to each ConnectorAdapter, where "HK" swaps the Tesla icon for the Type2
     * icon.
     */
    private String countryCode;

    public ChargerGroupAdapter2(Context context, List<ChargerGroup> groups, String countryCode) {
        this.context = context;
        this.groups = groups;
        this.countryCode = countryCode;
    }

    public void onBindViewHolder(@NonNull ChargerGroupViewHolder viewHolder, int pos) {
        ChargerGroup group = this.groups.get(pos);

        RecyclerView connectorList = viewHolder.connectorList;

        // A new layout manager and a new ConnectorAdapter are set on every bind, so a recycled row
        // never keeps the previous group's connectors. The shared context is passed down for
        // inflation and for choosing the activity on click.
        connectorList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        connectorList.setAdapter(new ConnectorAdapter(context, group, this.countryCode));
        viewHolder.countText.setText(group.getGroupTotalCount());

        // Only groups where isTaipeiData is true show the empty count after a fixed label. The
        // else branch hides the view again because it may be recycled from such a group.
        if (group.isTaipeiData()) {
            viewHolder.emptyCountText.setText("開放中：" + group.getGroupEmptyCount());
            viewHolder.emptyCountText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.emptyCountText.setVisibility(View.GONE);
        }
    }

    @NonNull
    public ChargerGroupViewHolder onCreateViewHolder(@NonNull ViewGroup group, int i) {
        // Falls back to the parent's context when the constructor got null; the ConnectorAdapter
        // instances created in onBindViewHolder use this same context.
        if (this.context == null) {
            this.context = group.getContext();
        }

        LayoutInflater inflater = LayoutInflater.from(this.context);
        return new ChargerGroupViewHolder(inflater.inflate(R.layout.item_loc_detail_poc_group, group, false));
    }

    /**
     * A null list is ignored and the current groups stay shown; otherwise the reference is
     * replaced and every row is rebound.
     */
    public void setGroups(List<ChargerGroup> list) {
        if (list != null) {
            this.groups = list;
            this.notifyDataSetChanged();
        }
    }

    public int getItemCount() {
        return this.groups.size();
    }

    static class ChargerGroupViewHolder extends RecyclerView.ViewHolder {
        TextView countText;
        TextView emptyCountText;
        RecyclerView connectorList;

        private ChargerGroupViewHolder(@NonNull View view) {
            super(view);
            this.countText = view.findViewById(R.id.main_loc_detail_parking_info_count_value);
            this.connectorList = view.findViewById(R.id.list_charger_connector);
            this.emptyCountText = view.findViewById(R.id.poc_group_empty_count);
        }
    }

    /**
     * Lists the connectors of one group. It has one row per getChargerNumber but reads connector
     * fields only for slots 1 and 2.
     */
    static class ConnectorAdapter extends RecyclerView.Adapter<ConnectorAdapter.ConnectorViewHolder> {
        private ChargerGroup group;
        private Context context;
        private String countryCode;

        private ConnectorAdapter(Context context, ChargerGroup group, String countryCode) {
            this.group = group;
            this.context = context;
            this.countryCode = countryCode;
        }

        /**
         * These defaults apply to any position past 1. Such rows show J1772 with its icon, and
         * because chargerKw stays empty their speed text is not set.
         */
        public void onBindViewHolder(@NonNull ConnectorAdapter.ConnectorViewHolder viewHolder, int pos) {
            String chargerKw = "";
            String chargerAmp = "";
            String eleType = "AC";
            ChargerGroup.ChargerType type = ChargerGroup.ChargerType.J1772;
            int iconRes = R.drawable.icon_card_charger_j_1772;
            String typeName = "J1772";

            if (pos == 0) {
                // Position 0 reads the group's slot-1 fields and position 1 its slot-2 fields;
                // plugTypeFromCode turns the connector code into a ChargerType.
                type = WidgetUtils.plugTypeFromCode(this.group.getConnectorType1());
                chargerKw = this.group.getChargerMaxKw1();
                chargerAmp = this.group.getChargerMaxAmp1();
                eleType = this.group.getElectricType1();
            } else if (pos == 1) {
                type = WidgetUtils.plugTypeFromCode(this.group.getConnectorType2());
                chargerKw = this.group.getChargerMaxKw2();
                chargerAmp = this.group.getChargerMaxAmp2();
                eleType = this.group.getElectricType2();
            }

            // The speed line is written only when a kW value exists, and amps are added unless
            // isDC reports the electric type as DC. For example, kW "7" and amp "32" on AC give "7
            // kW / 32 A", while on DC they give "7 kW".
            if (!TextUtils.isEmpty(chargerKw)) {
                String infoText = chargerKw + " kW";
                if (!group.isDC(eleType)) {
                    infoText = infoText + " / " + chargerAmp + " A";
                }
                viewHolder.speedText.setText(infoText);
            }

            // Picks the display name and icon. J1772, and any type without a case here, keeps the
            // J1772 defaults set above. Tesla keeps its name but uses the Type2 icon when
            // countryCode is "HK".
            switch (type) {
                case TESLA:
                    typeName = "Tesla TPC";
                    iconRes = R.drawable.icon_card_charger_tesla;
                    if ("HK".equals(this.countryCode)) {
                        iconRes = R.drawable.icon_type2_charge;
                    }
                    break;
                case NEMA:
                    typeName = "NEMA 14-50";
                    iconRes = R.drawable.icon_nema14_50_charge;
                    break;
                case CCS:
                    typeName = "CCS1";
                    iconRes = R.drawable.icon_card_charger_ccs1;
                    break;
                case CCS2:
                    typeName = "CCS2";
                    iconRes = R.drawable.icon_card_charger_ccs_2_dark;
                    break;
                case Type2:
                    typeName = "Type2";
                    iconRes = R.drawable.icon_type2_charge;
                    break;
                case CHAdeMO:
                    typeName = "CHAdeMO";
                    iconRes = R.drawable.icon_card_charger_chademo;
                    break;
                case US_WALL_OUTLET:
                    typeName = "US Wall Outlet";
                    iconRes = R.drawable.icon_us_wall_charge;
                    break;
                case Type3:
                    typeName = "Type3";
                    iconRes = R.drawable.icon_type3_charge;
                    break;
                case BS1363:
                    typeName = "BS1363";
                    iconRes = R.drawable.icon_bs1363_charge;
                    break;
                case Europlug:
                    typeName = "Europlug";
                    iconRes = R.drawable.icon_europlug_charge;
                    break;
                case UK_Commando:
                    typeName = "UK Commando";
                    iconRes = R.drawable.icon_uk_commando_charge;
                    break;
                case AS3112:
                    typeName = "AS3112";
                    iconRes = R.drawable.icon_as3112_charge;
                    break;
                case Three_Phase:
                    typeName = "Three Phase";
                    iconRes = R.drawable.icon_three_phase_au_charge;
                    break;
                case Caravan_Mains_Socket:
                    typeName = "Caravan Mains Socket";
                    iconRes = R.drawable.icon_caravan_mains_socket_charge;
                    break;
                case China_BG_T:
                    typeName = "China BG/T";
                    iconRes = R.drawable.icon_china_bg_t_charge;
                    break;
                case China_BG_T2:
                    typeName = "China BG/T 2";
                    iconRes = R.drawable.icon_china_bg_t2_charge;
                    break;
            }

            viewHolder.typeText.setText(typeName);
            // The else branch clears the image because this row may be reused from a group that
            // showed the logo.
            if (group.isTaipeiData()) {
                viewHolder.networkLogo.setImageResource(R.drawable.icon_card_taipei_logo);
                viewHolder.networkLogo.setVisibility(View.VISIBLE);
            } else {
                viewHolder.networkLogo.setImageResource(0);
                viewHolder.networkLogo.setVisibility(View.GONE);
            }
            // 根據插座類型更換圖標
            Drawable drawable = ContextCompat.getDrawable(context, iconRes);
            // Every plug icon is tinted black, whatever color its drawable has.
            drawable = WidgetUtils.tintDrawable(drawable, Color.BLACK);
            viewHolder.typeImage.setImageDrawable(drawable);
            // 顯示樓層資訊
            String[] floors = group.getFloorLabelArray();
            ConnectorAdapter.FloorAdapter floorAdapter = new ConnectorAdapter.FloorAdapter(floors);

            // More than one floor label lays the labels out in a two-column grid; zero or one
            // label uses a single horizontal row.
            if (floors.length > 1) {
                GridLayoutManager layoutManager = new GridLayoutManager(context, 2, RecyclerView.VERTICAL, false);
                viewHolder.floorList.setLayoutManager(layoutManager);
            } else {
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
                viewHolder.floorList.setLayoutManager(layoutManager);
            }

            viewHolder.floorList.setAdapter(floorAdapter);
            // 跳轉到充電站詳細畫面
            viewHolder.nextButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Only SmithMainActivity and SearchChargeInfoFullCardActivity can open the
                    // detail; with any other context the tap does nothing. The whole group is
                    // passed, not the tapped connector.
                    if (ConnectorAdapter.this.context instanceof SmithMainActivity) {
                        ((SmithMainActivity) ConnectorAdapter.this.context).openPocDetail(ConnectorAdapter.this.group);
                    } else if (ConnectorAdapter.this.context instanceof SearchChargeInfoFullCardActivity) {
                        ((SearchChargeInfoFullCardActivity) ConnectorAdapter.this.context).openPocDetail(ConnectorAdapter.this.group);
                    }
                }
            });
            // The whole row repeats the next button's action, so a tap anywhere on it opens the
            // same detail.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (ConnectorAdapter.this.context instanceof SmithMainActivity) {
                        ((SmithMainActivity) ConnectorAdapter.this.context).openPocDetail(ConnectorAdapter.this.group);
                    } else if (ConnectorAdapter.this.context instanceof SearchChargeInfoFullCardActivity) {
                        ((SearchChargeInfoFullCardActivity) ConnectorAdapter.this.context).openPocDetail(ConnectorAdapter.this.group);
                    }
                }
            });
        }

        @NonNull
        public ConnectorAdapter.ConnectorViewHolder onCreateViewHolder(@NonNull ViewGroup group, int i) {
            View view = LayoutInflater.from(group.getContext()).inflate(R.layout.item_loc_detail_connector_2, group, false);
            return new ConnectorAdapter.ConnectorViewHolder(view);
        }

        /**
         * This count can exceed two; rows past the second use the defaults set at the top of
         * onBindViewHolder.
         */
        public int getItemCount() {
            return this.group.getChargerNumber();
        }

        static class ConnectorViewHolder extends RecyclerView.ViewHolder {
            ImageView typeImage;
            ImageView networkLogo;
            TextView typeText;
            TextView speedText;
            FrameLayout nextButton;
            RecyclerView floorList;

            private ConnectorViewHolder(View itemView) {
                super(itemView);
                typeImage = itemView.findViewById(R.id.icon_charger_type_image);
                networkLogo = itemView.findViewById(R.id.icon_network_logo);
                typeText = itemView.findViewById(R.id.icon_charger_type);
                speedText = itemView.findViewById(R.id.icon_charger_speed);
                nextButton = itemView.findViewById(R.id.btn_card_next);
                floorList = itemView.findViewById(R.id.list_charger_floor);
            }
        }

        /**
         * Shows one text row per floor label, bound by array index.
         */
        static class FloorAdapter extends RecyclerView.Adapter<ConnectorAdapter.FloorAdapter.FloorViewHolder> {
            private String[] floors;

            private FloorAdapter(String[] floors) {
                this.floors = floors;
            }

            public void onBindViewHolder(@NonNull ConnectorAdapter.FloorAdapter.FloorViewHolder viewHolder, int pos) {
                viewHolder.floorText.setText(this.floors[pos]);
            }

            @NonNull
            public ConnectorAdapter.FloorAdapter.FloorViewHolder onCreateViewHolder(@NonNull ViewGroup group, int i) {
                View view = LayoutInflater.from(group.getContext()).inflate(R.layout.item_loc_detail_floor, group, false);
                return new ConnectorAdapter.FloorAdapter.FloorViewHolder(view);
            }

            public int getItemCount() {
                return this.floors.length;
            }

            static class FloorViewHolder extends RecyclerView.ViewHolder {
                TextView floorText;

                private FloorViewHolder(View itemView) {
                    super(itemView);
                    this.floorText = itemView.findViewById(R.id.icon_charger_floor);
                }
            }
        }
    }
}
