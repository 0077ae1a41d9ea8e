/*
 * Builds the second step of the charge-station form: a vertical list of charge-point rows driven
 * by LocationFilterAdapter, add and remove buttons for rows, and a feedback field. Row edits,
 * feedback edits and remove taps are forwarded through the PocCallback set by setCallback, and
 * each forward is skipped while no callback is set. The list starts with one blank row, and
 * getPocItemCount reports the adapter's current row count to the host.
 */
package com.velranor.velranor.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;

import app.adapter.LocationFilterAdapter;
import app.charging.model.ChargePoint;
import app.charging.model.SelectableItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PocListView extends LinearLayout {

    private ArrayList<SelectableItem> pocItems = new ArrayList<>();
    private ArrayList<SelectableItem> feedbackItems = new ArrayList<>();

    private int pocLimit = 1;
    private List<ChargePoint> pocEntries = new ArrayList<>();
    private HashMap<String, String> pocValues = new HashMap<>();
    private HashMap<String, String> pocLabels = new HashMap<>();
    private LocationFilterAdapter pocAdapter;

    private PocCallback callback;

    public PocListView(Context context) {
        this(context, null);
    }

    public PocListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PocListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.find_charge_station_step_two_controller, this);

        RecyclerView pocRV = this.findViewById(R.id.find_new_loc_poc);
        // Nested scrolling is turned off, so the list does not scroll on its own and the
        // surrounding layout handles scrolling.
        pocRV.setNestedScrollingEnabled(false);

        pocRV.setLayoutManager(new LinearLayoutManager(this.getContext()));
        ArrayList<SelectableItem> data = new ArrayList<>();
        // A single empty item, so the form opens with one charge-point row to fill in.
        data.add(new SelectableItem());
        pocAdapter = new LocationFilterAdapter(data);
        pocRV.setAdapter(pocAdapter);
        pocAdapter.setListener(new LocationFilterAdapter.ConnectorListener() {
            @Override
            public void onPositionChanged(int position, String text) {
                // Both row events pass the row position with the text, so the host can keep
                // per-row values keyed by position.
                if (callback != null)
                    callback.onPocPositionChanged(position, text);
            }

            @Override
            public void onConnectorSelected(int position, String text) {
                if (callback != null)
                    callback.onPocConnectorsChanged(position, text);
            }
        });

        EditText findStationFeedback = findViewById(R.id.find_charge_station_feedback);
        findStationFeedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the feedback sends an empty value, so the listener drops the last
                // non-empty value.
                if (s.length() < 1) {
                    if (callback != null)
                        callback.onFeedbackChanged("");
                    return;
                }

                if (callback != null)
                    callback.onFeedbackChanged(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        final ImageButton positionAddImageButton = findViewById(R.id.find_charge_station_position_add);
        positionAddImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pocAdapter != null)
                    pocAdapter.addItem();
            }
        });

        final ImageButton positionRemoveImageButton = findViewById(R.id.find_charge_station_position_remove);
        positionRemoveImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // The callback runs before the adapter removes its last row, so a host that calls
                // getPocItemCount inside onPocRemoveClicked sees the count from before
                // removeLastItem.
                if (callback != null)
                    callback.onPocRemoveClicked();

                if (pocAdapter != null)
                    pocAdapter.removeLastItem();
            }
        });
    }

    /**
     * The adapter is always created in the constructor; the fallback of 1 matches the single
     * starting row.
     */
    public int getPocItemCount() {
        if (pocAdapter != null)
            return pocAdapter.getItemCount();

        return 1;
    }
    public interface PocCallback {
        void onPocRemoveClicked();
        void onPocPositionChanged(int position, String name);
        void onPocConnectorsChanged(int position, String connectors);
        void onFeedbackChanged(String feedback);
    }

    public void setCallback(PocCallback callback) {
        this.callback = callback;
    }
}
