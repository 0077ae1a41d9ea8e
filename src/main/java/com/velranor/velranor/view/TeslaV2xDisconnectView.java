/*
 * Shows a disconnected car's title made from type and brand. An extra label becomes visible only
 * once some car info exists.
 */
package com.velranor.velranor.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velranor.velranor.R;

public class TeslaV2xDisconnectView extends LinearLayout {

    private TextView typeText;
    private TextView brandText;

    public TeslaV2xDisconnectView(Context context) {
        this(context, null);
    }

    public TeslaV2xDisconnectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TeslaV2xDisconnectView(Context context, AttributeSet attrs, int pid) {
        super(context, attrs, pid);

        TeslaV2xDisconnectView.inflate(context, R.layout.car_info_tesla_with_v2x_disconnect, this);

        typeText = this.findViewById(R.id.car_info_tesla_with_v2x_disconnect_type);
        brandText = this.findViewById(R.id.car_info_tesla_with_v2x_disconnect_brand);
        // Hidden with INVISIBLE rather than GONE, so it keeps its space and the layout does not
        // shift when it appears.
        brandText.setVisibility(View.INVISIBLE);
    }

    public void setCarInfo(final String type, final String brand) {
        // When both values are empty, only the label is hidden, and the type text keeps whatever
        // it showed before.
        if (TextUtils.isEmpty(type) && TextUtils.isEmpty(brand)) {
            brandText.setVisibility(View.INVISIBLE);

        } else {
            brandText.setVisibility(View.VISIBLE);

            String title = type;
            // Combined only when both are non-empty; otherwise the title is the type alone.
            // Example: "X" and "Y" give "X - Y", while an empty type with brand "Y" gives an empty
            // title even though the label is shown.
            if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(brand)) {
                title = type + " - " + brand;
            }

            typeText.setText(title);
        }

    }

}
