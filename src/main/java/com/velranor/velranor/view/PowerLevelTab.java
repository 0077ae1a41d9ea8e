package com.velranor.velranor.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;

import app.adapter.ChargeSpeedAdapter;
import app.charging.model.SelectableItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Power-level page of LocationFilterDialog: four charge-speed toggles (DC＋, DC－, AC＋, AC－)
 * in one row. Every tap hands the whole list to the listener.
 */
public class PowerLevelTab extends LinearLayout {
    private static final String[] TITLES = {"DC\uff0b", "DC\uff0d", "AC\uff0b", "AC\uff0d"};
    // The filter key of each title, as LocationFilterDialog stores it.
    private static final String[] KEYS = {"ShowDCHigh", "ShowDCLow", "ShowACHigh", "ShowACLow"};

    private final ArrayList<SelectableItem> items = new ArrayList<>();
    private final ChargeSpeedAdapter adapter;
    private OnFilterChangeListener callback;

    public interface OnFilterChangeListener {
        void onPowerLevelsChanged(ArrayList<SelectableItem> selectables);
    }

    public PowerLevelTab(Context context) {
        super(context);
        inflate(context, R.layout.loc_filter_power_level_controller, this);
        String[] texts = getResources().getStringArray(R.array.loc_filter_power_level_text);
        for (int i = 0; i < TITLES.length; i++) {
            SelectableItem item = new SelectableItem();
            item.setTitle(TITLES[i]);
            item.setText(texts[i]);
            item.setSelected(true);
            items.add(item);
        }
        adapter = new ChargeSpeedAdapter(items).setListener(new ChargeSpeedAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                if (callback != null) {
                    callback.onPowerLevelsChanged(items);
                }
            }
        });
        RecyclerView list = findViewById(R.id.loc_filter_power_level_list);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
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
