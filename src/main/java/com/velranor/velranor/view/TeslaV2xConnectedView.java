/*
 * Shows a connected car's title, battery level, range and a battery bar whose height follows the
 * charge, or a charging icon in place of the bar. showCharging and setBatteryArea switch between
 * the two icons, so the one called last decides which is visible. The text setters only format and
 * display the strings they are given.
 */
package com.velranor.velranor.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.parking.json.WidgetUtils;
import com.velranor.velranor.R;

public class TeslaV2xConnectedView extends LinearLayout {

    private TextView seriesText;
    private ImageView batteryAreaIcon;
    private TextView batteryLevelText;
    private TextView batteryRangeText;
    private ImageView chargingIcon;

    public TeslaV2xConnectedView(Context context) {
        this(context, null);
    }

    public TeslaV2xConnectedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TeslaV2xConnectedView(Context context, AttributeSet attrs, int pid) {
        super(context, attrs, pid);
        TeslaV2xConnectedView.inflate(context, R.layout.car_info_tesla_with_v2x_connect, this);

        seriesText = this.findViewById(R.id.profile_car_series);
        batteryAreaIcon = this.findViewById(R.id.profile_v2x_battery_area);
        batteryLevelText = this.findViewById(R.id.profile_v2x_battery_level);
        batteryRangeText = this.findViewById(R.id.profile_v2x_battery_range);

        chargingIcon = this.findViewById(R.id.profile_v2x_battery_is_charging);
    }

    /**
     * The title is brand - series only when both are non-empty; otherwise it is the brand alone.
     * Example: "A" and "B" give "A - B", while an empty brand with series "B" gives an empty
     * title.
     */
    public void setBrandSeries(String brand, String series) {
        String title = brand;
        if (!TextUtils.isEmpty(brand) && !TextUtils.isEmpty(series)) {
            title = brand + " - " + series;
        }

        seriesText.setText(title);
    }

    public void showCharging() {
        batteryAreaIcon.setVisibility(View.GONE);
        chargingIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Showing the bar hides the charging icon.
     */
    public void setBatteryArea(String range) {
        batteryAreaIcon.setVisibility(View.VISIBLE);
        chargingIcon.setVisibility(View.GONE);
        try {
            int area = Integer.parseInt(range);
            // Battery bar height is the percentage of a 24dp full bar.
            RelativeLayout.LayoutParams batteryIconParams = (RelativeLayout.LayoutParams) batteryAreaIcon.getLayoutParams();
            // Example: "50" gives 50 * 24 / 100 = 12dp, then converts it to pixels. A value above
            // 100 makes the bar taller than 24dp.
            batteryIconParams.height = (int) WidgetUtils.convertDpToPixel(area * 24.0f / 100.0f, getContext());
            batteryAreaIcon.setLayoutParams(batteryIconParams);
        } catch (NumberFormatException e) {
            // Non-numeric input leaves the bar visible at its previous height.
            e.printStackTrace();
        }
    }

    public void setBatteryLevel(String level) {
        // "%s%%" adds a literal percent sign: "80" becomes "80%", and null becomes "null%".
        String levelString = String.format("%s%%", level);
        batteryLevelText.setText(levelString);
    }

    public void setBatteryRange(String range) {
        // Appends "km" with no space, so "350" becomes "350km".
        String rangeString = String.format("%skm", range);
        batteryRangeText.setText(rangeString);
    }

}
