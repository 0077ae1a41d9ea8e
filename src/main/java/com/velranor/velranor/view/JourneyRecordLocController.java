package com.velranor.velranor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;

import app.adapter.JourneyRecordLocAdapter;
import app.charging.model.ChargingRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The journey record list: one row per month (JourneyRecordLocAdapter), each holding that month's
 * check-ins. setAdapter replaces the rows (null shows none) and appendRecords adds a later page.
 */
public class JourneyRecordLocController extends FrameLayout {

    private final RecyclerView recordList;
    private JourneyRecordLocAdapter adapter;

    public JourneyRecordLocController(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.journey_record_loc_controller, this);
        recordList = findViewById(R.id.list_journey_record_loc);
        recordList.setLayoutManager(new LinearLayoutManager(context));
    }

    public void setAdapter(List<ChargingRecord> records) {
        // The adapter keeps the list and appends to it, so it gets its own copy.
        adapter = new JourneyRecordLocAdapter(getContext(), records != null ? new ArrayList<>(records) : new ArrayList<ChargingRecord>());
        recordList.setAdapter(adapter);
    }

    public void appendRecords(List<ChargingRecord> records) {
        if (adapter == null) {
            setAdapter(records);
        } else {
            adapter.addRecords(records);
        }
    }
}
