/*
 * Shows a car's brand and series as two text labels. The constructor inflates the layout and
 * caches both TextViews, and the two setters write into them directly.
 */
package com.velranor.velranor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velranor.velranor.R;

public class CarInfoView extends LinearLayout {

    private TextView brandText;
    private TextView seriesText;

    public CarInfoView(Context context) {
        this(context, null);
    }

    public CarInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarInfoView(Context context, AttributeSet attrs, int pid) {
        super(context, attrs, pid);
        // Inflation must come before the lookups below; otherwise findViewById returns null and
        // both setters would throw.
        CarInfoView.inflate(context, R.layout.car_info_with_out_v2x, this);

        brandText = this.findViewById(R.id.profile_car_brand);
        seriesText = this.findViewById(R.id.profile_car_series);
    }

    /**
     * Each setter replaces the label text at once, with no formatting and no empty-string
     * fallback.
     */
    public void setCarBrand(String brand) {
        brandText.setText(brand);
    }

    public void setCarSeries(String series) {
        seriesText.setText(series);
    }

}
