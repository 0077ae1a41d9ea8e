package com.velranor.velranor.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;

import app.adapter.ConnectorFilterAdapter;
import app.charging.model.SelectableItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Connector page of LocationFilterDialog: a grid of the six connector types. Every tap hands the
 * whole list to the listener.
 */
public class ConnectorTab extends LinearLayout {
    private static final int COLUMNS = 3;
    // The filter key of each label of loc_filter_connector_text, as LocationFilterDialog stores it.
    private static final String[] KEYS = {"type_Tesla", "type_SAECombo_DC_CCS", "type_CHAdeMO", "type_CCS2",
            "type_Type2_Mennekes", "type_J1772"};

    private final ArrayList<SelectableItem> items = new ArrayList<>();
    private final ConnectorFilterAdapter adapter;
    private OnFilterChangeListener callback;

    public interface OnFilterChangeListener {
        void onConnectorsChanged(ArrayList<SelectableItem> selectables);
    }

    public ConnectorTab(Context context) {
        super(context);
        inflate(context, R.layout.loc_filter_connector_controller, this);
        for (String label : getResources().getStringArray(R.array.loc_filter_connector_text)) {
            SelectableItem item = new SelectableItem();
            item.setText(label);
            item.setSelected(true);
            items.add(item);
        }
        adapter = new ConnectorFilterAdapter(items, COLUMNS).setListener(new ConnectorFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                if (callback != null) {
                    callback.onConnectorsChanged(items);
                }
            }
        });
        RecyclerView list = findViewById(R.id.loc_filter_connector_list);
        list.setLayoutManager(new GridLayoutManager(context, COLUMNS));
        list.setAdapter(adapter);
    }

    public void setCallback(OnFilterChangeListener callback) {
        this.callback = callback;
    }

    /**
     * "1" selects and anything else clears; keys missing from the map keep their state. No
     * callback is fired.
     */
    public void setItemSelect(HashMap<String, String> filter) {
        for (int i = 0; i < KEYS.length; i++) {
            if (filter.containsKey(KEYS[i])) {
                items.get(i).setSelected("1".equals(filter.get(KEYS[i])));
            }
        }
        adapter.notifyDataSetChanged();
    }
}
