/*
 * Switches the parking lot list between showing all lots and showing reserved ones only. The two
 * options stay mutually exclusive through setShowReserveButtonState, which sets both icons'
 * selected state and both label colours together. A tap on either option changes the state and
 * then tells the listener whether reserved-only is now selected. setItemSelect applies a saved
 * filter without notifying the listener.
 */
package com.velranor.velranor.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velranor.velranor.R;

import java.util.HashMap;

public class ParkingLotFilterView extends LinearLayout {

    public interface OnFilterChangeListener {
        void onFilterChanged(boolean isShowObsItem);
    }

    private TextView showAllText;
    private ImageView showAllIcon;
    private TextView showReserveText;
    private ImageView showReserveIcon;

    private OnFilterChangeListener callback;

    public ParkingLotFilterView(Context context) {
        this(context, null);
    }

    public ParkingLotFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParkingLotFilterView(Context context, AttributeSet attrs, int dsid) {
        super(context, attrs, dsid);
        ParkingLotFilterView.inflate(context, R.layout.loc_filter_parking_lot_controller, this);

        showAllText = this.findViewById(R.id.tv_show_all);
        showAllIcon = this.findViewById(R.id.btn_show_all);
        // Starts with show-all selected. Label colours are not set here, so until the first state
        // change they come from the layout.
        showAllIcon.setSelected(true);

        RelativeLayout showAllLayout = this.findViewById(R.id.loc_filter_parking_lot_show_all);
        showAllLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Since exactly one icon is selected, passing showAllIcon.isSelected() flips the
                // state: tapping this option while show-all is selected switches to reserved-only,
                // and tapping it while reserved-only is selected switches back.
                setShowReserveButtonState(showAllIcon.isSelected());
                if (callback != null) {
                    // The listener receives the new reserved-only flag, read after the state
                    // change.
                    callback.onFilterChanged(showReserveIcon.isSelected());
                }

            }
        });

        showReserveText = this.findViewById(R.id.tv_show_reserve);
        showReserveIcon = this.findViewById(R.id.btn_show_reserve);
        showReserveIcon.setSelected(false);

        RelativeLayout showReserved = this.findViewById(R.id.loc_filter_parking_lot_show_reserve);
        showReserved.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also flips the state: the new reserved-only value is the opposite of the current
                // one.
                setShowReserveButtonState(!showReserveIcon.isSelected());
                if (callback != null) {
                    callback.onFilterChanged(showReserveIcon.isSelected());
                }

            }
        });
    }

    /**
     * True selects reserved-only, colouring its label black and the show-all label with the
     * unselected colour; false does the reverse.
     */
    private void setShowReserveButtonState(boolean isShowReserveOnly) {
        int unSelectedColor = ContextCompat.getColor(getContext(), R.color.filter_un_select);
        showReserveIcon.setSelected(isShowReserveOnly);
        showAllIcon.setSelected(!isShowReserveOnly);
        showReserveText.setTextColor(isShowReserveOnly ? Color.BLACK : unSelectedColor);
        showAllText.setTextColor(isShowReserveOnly ? unSelectedColor : Color.BLACK);
    }

    public void setCallback(OnFilterChangeListener callback) {
        this.callback = callback;
    }

    /**
     * Each entry's value is compared with "1", and each call overwrites the state, so with several
     * keys the entry iterated last wins. HashMap order is unspecified, and a null value throws a
     * NullPointerException from equals. An empty map changes nothing.
     */
    public void setItemSelect(HashMap<String, String> filter) {
        for (String key : filter.keySet()) {
            setShowReserveButtonState(filter.get(key).equals("1"));
        }

    }


}
