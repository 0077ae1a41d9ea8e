/*
 * Shows a top-anchored dialog with three paged filter tabs (power level, connector type and
 * reservation) and reports the choices as string maps of "1"/"0" flags. Each tab is seeded from
 * the maps passed to the constructor and calls back into this dialog. The dialog's listener
 * methods translate tab items into fixed keys in three selection maps. Confirm hands the selection
 * maps to the FilterApplyListener and closes the dialog, cancel only closes it, and reset sets
 * every flag to its default and pushes the maps back into the tabs. The tabs and pager are built
 * in onCreate, so reset relies on the dialog having been shown.
 */
package com.velranor.velranor.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import app.adapter.ViewPagerAdapter;
import app.charging.model.SelectableItem;
import app.parking.json.WidgetUtils;
import com.velranor.velranor.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class LocationFilterDialog extends Dialog implements View.OnClickListener, PowerLevelTab.OnFilterChangeListener, ConnectorTab.OnFilterChangeListener, ParkingLotFilterView.OnFilterChangeListener {
    private Context context;
    private FilterApplyListener listener;
    private PowerLevelTab powerLevelTab;
    private ConnectorTab connectorTab;
    private ParkingLotFilterView reservationTab;

    /**
     * The initial maps seed the tabs in onCreate. The selection maps collect what the tabs report
     * and what reset writes, and only the selection maps reach the listener.
     */
    private HashMap<String, String> initialPowerLevels = new HashMap<>();
    private HashMap<String, String> powerLevelSelections = new HashMap<>();

    private HashMap<String, String> initialConnectors = new HashMap<>();
    private HashMap<String, String> connectorSelections = new HashMap<>();

    private HashMap<String, String> initialReservation = new HashMap<>();
    private HashMap<String, String> reservationSelections = new HashMap<>();

    public interface FilterApplyListener {
        void onFilterApply(HashMap<String, String> powerLevels, HashMap<String, String> connectors, HashMap<String, String> reservation);
    }

    public LocationFilterDialog(@NonNull Context context, FilterApplyListener listener, HashMap<String, String> powerLevels, HashMap<String, String> connectors, HashMap<String, String> reservation) {
        super(context, R.style.BottomDialog);
        this.context = context;
        this.listener = listener;
        this.initialPowerLevels = powerLevels;
        this.initialConnectors = connectors;
        this.initialReservation = reservation;
    }

    @Override
    public void onFilterChanged(boolean includeReservation) {
        // Stored as a string flag, "1" when includeReservation is true and "0" otherwise, the same
        // format as the other two maps.
        reservationSelections.put("onlyReservation", includeReservation ? "1" : "0");
    }

    @Override
    public void onConnectorsChanged(ArrayList<SelectableItem> selectables) {
        for (int i = 0; i < selectables.size(); i++) {
            SelectableItem item = selectables.get(i);
            boolean isSelected = item.isSelected();
            // Matches on the item's display text. Items whose text is not one of these six leave
            // the map unchanged, and keys not reported keep whatever value they had.
            switch (item.getText()) {
                case "Type2":
                    connectorSelections.put("type_Type2_Mennekes", isSelected ? "1" : "0");
                    break;
                case "Tesla TPC":
                    connectorSelections.put("type_Tesla", isSelected ? "1" : "0");
                    break;
                case "CHAdeMO":
                    connectorSelections.put("type_CHAdeMO", isSelected ? "1" : "0");
                    break;
                case "CCS1":
                    connectorSelections.put("type_SAECombo_DC_CCS", isSelected ? "1" : "0");
                    break;
                case "CCS2":
                    connectorSelections.put("type_CCS2", isSelected ? "1" : "0");
                    break;
                case "J1772":
                    connectorSelections.put("type_J1772", isSelected ? "1" : "0");
                    break;
            }
        }
    }

    @Override
    public void onPowerLevelsChanged(ArrayList<SelectableItem> selectables) {
        for (int i = 0; i < selectables.size(); i++) {
            SelectableItem item = selectables.get(i);
            boolean isSelected = item.isSelected();
            // Power items match on getTitle rather than getText, and a title must match exactly,
            // including the full-width plus and minus signs, or the item is skipped.
            switch (item.getTitle()) {
                case "DC\uff0b":
                    powerLevelSelections.put("ShowDCHigh", isSelected ? "1" : "0");
                    break;
                case "DC\uff0d":
                    powerLevelSelections.put("ShowDCLow", isSelected ? "1" : "0");
                    break;
                case "AC\uff0b":
                    powerLevelSelections.put("ShowACHigh", isSelected ? "1" : "0");
                    break;
                case "AC\uff0d":
                    powerLevelSelections.put("ShowACLow", isSelected ? "1" : "0");
                    break;
            }
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                // No break follows, so confirm falls through to the cancel case and the dialog
                // also closes after the listener has received the maps.
                listener.onFilterApply(powerLevelSelections, connectorSelections, reservationSelections);
            case R.id.btn_cancel:
                // Any IllegalArgumentException thrown by dismiss is caught and ignored, so it
                // never leaves the click handler.
                try {
                    dismiss();
                } catch (IllegalArgumentException e) {
                }
                break;
            case R.id.btn_reset:
                // Reset turns every power level and connector on and the reservation flag off,
                // then pushes each map back into its tab so the UI matches. It neither closes the
                // dialog nor notifies the listener.
                powerLevelSelections.put("ShowDCHigh", "1");
                powerLevelSelections.put("ShowDCLow", "1");
                powerLevelSelections.put("ShowACHigh", "1");
                powerLevelSelections.put("ShowACLow", "1");
                powerLevelTab.setItemSelect(powerLevelSelections);

                connectorSelections.put("type_Tesla", "1");
                connectorSelections.put("type_SAECombo_DC_CCS", "1");
                connectorSelections.put("type_CHAdeMO", "1");
                connectorSelections.put("type_J1772", "1");
                connectorSelections.put("type_CCS2", "1");
                connectorSelections.put("type_Type2_Mennekes", "1");
                connectorTab.setItemSelect(connectorSelections);

                reservationSelections.put("onlyReservation", "0");
                reservationTab.setItemSelect(reservationSelections);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Feature 1 is Window.FEATURE_NO_TITLE, and it has to be requested before setContentView.
        requestWindowFeature(1);
        View view = LayoutInflater.from(context).inflate(R.layout.loc_filter_dialog, null);
        setContentView(view);

        if (getWindow() != null) {
            // Stretches the window to full width, sizes it to its content and pins it to the top
            // of the screen, then adds the full-screen flag and the top-dialog animation style.
            ViewGroup.LayoutParams verticalParams = getWindow().getAttributes();
            verticalParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            verticalParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((WindowManager.LayoutParams) verticalParams).gravity = Gravity.TOP;
            getWindow().setAttributes((WindowManager.LayoutParams) verticalParams);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setWindowAnimations(R.style.TopDialog_Animation);
        }
        setCanceledOnTouchOutside(true);

        TabLayout tabLayout = findViewById(R.id.loc_filter_tabs);
        String[] tabs = context.getResources().getStringArray(R.array.loc_filter_tab_item);
        ArrayList<View> views = new ArrayList<>();

        powerLevelTab = new PowerLevelTab(context);
        powerLevelTab.setCallback(this);
        // Each tab gets this dialog as its callback and is then seeded with its initial map.
        powerLevelTab.setItemSelect(initialPowerLevels);

        connectorTab = new ConnectorTab(context);
        connectorTab.setCallback(this);
        connectorTab.setItemSelect(initialConnectors);

        reservationTab = new ParkingLotFilterView(context);
        reservationTab.setCallback(this);
        reservationTab.setItemSelect(initialReservation);

        // Added in the order the page-height cases below expect: position 0 is power, 1 is
        // connector and 2 is reservation.
        views.add(powerLevelTab);
        views.add(connectorTab);
        views.add(reservationTab);

        WrapContentHeightViewPager viewPager = findViewById(R.id.loc_filter_tabs_viewpager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(views, tabs);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // Starts at the page-0 height so the first tab is sized before any page change fires.
        viewPager.setCurrentPageHeight((int) WidgetUtils.convertDpToPixel(152, context));
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Resize the pager to fit the content of the selected tab
            @Override
            public void onPageSelected(int position) {
                // Each page has a fixed height in dp, converted to pixels; for example, selecting
                // position 1 sets 282 dp. Any other position leaves the height at 0.
                int pageHeight = 0;
                switch (position) {
                    case 0:
                        pageHeight = (int) WidgetUtils.convertDpToPixel(152, context);
                        break;
                    case 1:
                        pageHeight = (int) WidgetUtils.convertDpToPixel(282, context);
                        break;
                    case 2:
                        pageHeight = (int) WidgetUtils.convertDpToPixel(117, context);
                        break;
                }
                viewPager.setCurrentPageHeight(pageHeight);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        View btnConfirm = findViewById(R.id.btn_confirm);
        View btnCancel = findViewById(R.id.btn_cancel);
        View btnReset = findViewById(R.id.btn_reset);

        // All three buttons route to onClick, which tells them apart by view id.
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnReset.setOnClickListener(this);

    }
}
