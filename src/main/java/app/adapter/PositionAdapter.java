/*
 * Renders the charge points of one floor as cards, choosing between a one-connector and a
 * two-connector card layout from the column count it is built with. Each bind sizes the card to an
 * equal share of the screen width. It formats power text from the point's kW, adding amps for
 * connectors that are not DC, and shows an availability tag coloured by the point's status code.
 * The context is captured in onCreateViewHolder and reused in onBindViewHolder, which relies on a
 * holder being created before it is bound.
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

import java.util.ArrayList;
import java.util.List;

import app.charging.model.ChargePoint2;
import app.parking.json.WidgetUtils;

public class PositionAdapter extends RecyclerView.Adapter<PositionAdapter.PositionViewHolder> {
    private Context context;
    private List<ChargePoint2> items = new ArrayList<>();
    /**
     * Number of cards per row as passed by FloorAdapter; it decides both the view type and the
     * divisor for the card width, so it must not be zero.
     */
    private int connectorCount;

    public PositionAdapter(List<ChargePoint2> items,int connectorCount){
        this.items = items;
        this.connectorCount = connectorCount;
    }

    /**
     * Every position gets the same type, decided only by connectorCount, so all cards in one grid
     * share one layout.
     */
    @Override
    public int getItemViewType(int position) {
        //1: two connector items
        //0: single connector items
        return this.connectorCount == 2 ? 0 : 1;
    }



    @NonNull
    @Override
    public PositionViewHolder onCreateViewHolder(@NonNull ViewGroup parent,int viewType) {
        this.context = parent.getContext();
        // Type 1 takes the two-connector layout; any other type falls through to the
        // single-connector one.
        if(viewType == 1) {
            View mainView = LayoutInflater.from(this.context).inflate(R.layout.item_poc_detail_position_two_connector, parent, false);
            return new TwoConnectorViewHolder(mainView);
        }
        View mainView = LayoutInflater.from(this.context).inflate(R.layout.item_poc_detail_position, parent, false);
        return new SingleConnectorViewHolder(mainView);
    }



    @Override
    public void onBindViewHolder(@NonNull PositionViewHolder base, int position) {
        int screenWidth = WidgetUtils.screenWidthPixels(context);

        // split the screen width into equal columns separated by 24dp gaps
        float extraWidth = WidgetUtils.convertDpToPixel(24,this.context);
        ViewGroup.LayoutParams params = base.itemView.getLayoutParams();

        // The cast applies before the division, so the width is integer-divided; if 24dp converts
        // to 72 px on a 1080 px screen, two columns give (1080 - 72 × 3) / 2 = 432 px per card and
        // one column gives 1080 - 144 = 936 px.
        params.width = (int)(screenWidth - extraWidth * (this.connectorCount+1) ) / this.connectorCount;
        base.itemView.setLayoutParams(params);
        ChargePoint2 item = items.get(position);

        final String POS = item.getPosition();

        // The power text is the kW value, with amps added only when isDC reports the first
        // connector as not DC, e.g. "22 kW / 32 A" for a non-DC connector and "50 kW" for a DC
        // one.
        String kW = item.getkW1() + " kW";
        if(!item.isDC(item.getElectricType1())){
            kW = kW + " / " + item.getPowerAmps1() + " A";
        }

        if(base instanceof SingleConnectorViewHolder){
            SingleConnectorViewHolder holder = (SingleConnectorViewHolder)base;
            holder.positionText.setText(POS);
            holder.speedText.setText(kW);

            String typeName = WidgetUtils.plugTypeName(item.getConnectorType1());
            holder.typeText.setText(typeName);

            // Status 5 shows the green open tag, 6 the red in-use tag, and any other code hides
            // the tag.
            final int status = item.getStatus();
            if(status == 5){
                holder.statusText.setBackgroundResource(R.drawable.loc_plus_tag_green);
                holder.statusText.setText(this.context.getString(R.string.main_loc_detail_parking_info_position_opening));
            }
            else if(status == 6){
                holder.statusText.setBackgroundResource(R.drawable.loc_plus_tag_red);
                holder.statusText.setText(this.context.getString(R.string.main_loc_detail_parking_info_position_used));
            }
            else{
                holder.statusText.setBackgroundResource(0);
                holder.statusText.setText("");
                holder.statusText.setVisibility(View.GONE);
                // The early return skips the VISIBLE reset below; that reset is needed because a
                // recycled holder may still have the tag GONE from an earlier item.
                return;
            }
            holder.statusText.setVisibility(View.VISIBLE);
        }
        else if(base instanceof TwoConnectorViewHolder){
            TwoConnectorViewHolder holder = (TwoConnectorViewHolder)base;
            holder.positionText.setText(POS);
            holder.speedText.setText(kW);

            // Both halves show the same position label and share one status code, while power and
            // plug type come from each connector's own fields.
            holder.positionText2.setText(POS);
            kW = item.getkW2() + " kW";
            if(!item.isDC(item.getElectricType2())){
                kW = kW + " / " + item.getPowerAmps2() + " A";
            }

            holder.speedText2.setText(kW);

            String typeName = WidgetUtils.plugTypeName(item.getConnectorType1());
            holder.typeText.setText(typeName);
            typeName = WidgetUtils.plugTypeName(item.getConnectorType2());
            holder.typeText2.setText(typeName);


            final int status = item.getStatus();
            if(status == 5){
                holder.statusText.setBackgroundResource(R.drawable.loc_plus_tag_green);
                holder.statusText.setText(this.context.getString(R.string.main_loc_detail_parking_info_position_opening));
                holder.statusText.setVisibility(View.VISIBLE);

                holder.statusText2.setBackgroundResource(R.drawable.loc_plus_tag_green);
                holder.statusText2.setText(this.context.getString(R.string.main_loc_detail_parking_info_position_opening));
            }
            else if(status == 6){
                holder.statusText.setBackgroundResource(R.drawable.loc_plus_tag_red);
                holder.statusText.setText(this.context.getString(R.string.main_loc_detail_parking_info_position_used));
                holder.statusText.setVisibility(View.VISIBLE);


                holder.statusText2.setBackgroundResource(R.drawable.loc_plus_tag_red);
                holder.statusText2.setText(this.context.getString(R.string.main_loc_detail_parking_info_position_used));
            }
            else{
                // An unrecognised status hides both tags; the return skips making the second tag
                // visible.
                holder.statusText.setBackgroundResource(0);
                holder.statusText.setText("");
                holder.statusText.setVisibility(View.GONE);



                holder.statusText2.setBackgroundResource(0);
                holder.statusText2.setText("");
                holder.statusText2.setVisibility(View.GONE);
                return;
            }
            // The first tag is made visible inside each branch and the second one here, so either
            // tag reappears after being hidden on a recycled holder.
            holder.statusText2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Common base so one adapter type can hold both card holders; onBindViewHolder tells them
     * apart with instanceof.
     */
    static class PositionViewHolder extends RecyclerView.ViewHolder{
        public PositionViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    static class TwoConnectorViewHolder extends PositionViewHolder{
        TextView positionText, speedText, positionText2, speedText2, typeText, typeText2, statusText, statusText2;
        private TwoConnectorViewHolder(@NonNull View itemView) {
            super(itemView);
            positionText = itemView.findViewById(R.id.card_charger_position);
            speedText = itemView.findViewById(R.id.card_charger_position_speed);

            positionText2 = itemView.findViewById(R.id.card_charger_position_2);
            speedText2 = itemView.findViewById(R.id.card_charger_position_speed_2);

            typeText = itemView.findViewById(R.id.card_charger_type);
            typeText2 = itemView.findViewById(R.id.card_charger_type_2);

            statusText = itemView.findViewById(R.id.position_status);
            statusText2 = itemView.findViewById(R.id.position_status_2);
        }
    }

    static class SingleConnectorViewHolder extends PositionViewHolder{
        TextView positionText, speedText, typeText, statusText;
        private SingleConnectorViewHolder(@NonNull View itemView) {
            super(itemView);
            positionText = itemView.findViewById(R.id.card_charger_position);
            speedText = itemView.findViewById(R.id.card_charger_position_speed);
            typeText = itemView.findViewById(R.id.card_charger_type);
            statusText = itemView.findViewById(R.id.position_status);
        }
    }
}
