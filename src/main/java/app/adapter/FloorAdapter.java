/*
 * Lists charge points grouped by floor, one row per map key in the map's insertion order. Each row
 * holds a title and its own nested grid of PositionAdapter cards. The layout mode chosen at
 * construction sets the grid's column count, which is also handed to PositionAdapter to pick its
 * card layout and width.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.charging.model.ChargePoint2;

public class FloorAdapter extends RecyclerView.Adapter<FloorAdapter.FloorViewHolder> {
    private Context context;
    private LinkedHashMap<String, List<ChargePoint2>> groups = new LinkedHashMap<String, List<ChargePoint2>>();
    /**
     * 1 gives two-column grids; any other value gives one column.
     */
    private int layoutMode = 1;

    public FloorAdapter(Context context, LinkedHashMap<String, List<ChargePoint2>> groups, int layoutMode) {
        this.context = context;
        this.groups = groups;
        this.layoutMode = layoutMode;
    }

    @NonNull
    @Override
    public FloorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View mainView = inflater.inflate(R.layout.loc_detail_position_by_floor, parent, false);
        return new FloorViewHolder(mainView);
    }

    @Override
    public void onBindViewHolder(@NonNull FloorViewHolder holder, int position) {
        // The keys are copied into a list on every bind so the group can be looked up by adapter
        // position; a LinkedHashMap keeps them in insertion order, so rows follow the order the
        // groups were added.
        final List<String> itemGroups = new ArrayList<String>(groups.keySet());
        String group = itemGroups.get(position);
        holder.title.setText("樓層 " + group);

        // The column count doubles as PositionAdapter's connectorCount, so layoutMode 1 yields two
        // single-connector cards per grid row and any other mode one two-connector card.
        int cols = this.layoutMode == 1 ? 2 : 1;
        // A fresh layout manager and adapter are built on each bind, so a recycled row never keeps
        // another floor's points.
        GridLayoutManager manager = new GridLayoutManager(context,cols,RecyclerView.VERTICAL,false);
        PositionAdapter adapter = new PositionAdapter(groups.get(group),cols);
        holder.positionList.setLayoutManager(manager);
        holder.positionList.setAdapter(adapter);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    static class FloorViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        RecyclerView positionList;
        private FloorViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.rv_loc_detail_parking_info_position_by_floor);
            positionList = itemView.findViewById(R.id.rv_loc_detail_parking_info_position_list);
        }
    }
}
