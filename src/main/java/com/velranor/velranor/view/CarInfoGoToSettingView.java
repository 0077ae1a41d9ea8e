/*
 * A layout wrapper with no behaviour of its own: each constructor chains to the three-argument
 * one, which inflates the settings-shortcut layout straight into this LinearLayout.
 */
package com.velranor.velranor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.velranor.velranor.R;

public class CarInfoGoToSettingView extends LinearLayout {

    /**
     * Code-only construction passes a null attribute set and a zero default style, so the layout's
     * own XML values apply unchanged.
     */
    public CarInfoGoToSettingView(Context context) {
        this(context, null);
    }

    public CarInfoGoToSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarInfoGoToSettingView(Context context, AttributeSet attrs, int pid) {
        super(context, attrs, pid);
        CarInfoGoToSettingView.inflate(context, R.layout.car_info_go_to_setting, this);

    }

}
