/*
 * Modal dialog with a caller-settable title and no buttons. Back presses and outside touches are
 * ignored, so it closes only when code dismisses it.
 */
package com.velranor.velranor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velranor.velranor.R;

public class OcppStartDialog extends Dialog  {
    private Context context;
    private TextView titleText;

    public OcppStartDialog(@NonNull Context context) {
        super(context, R.style.DialogCenterScaleTheme);
        this.context = context;
    }

    /**
     * titleText is assigned in onCreate, so calling this before the dialog has been shown throws a
     * NullPointerException.
     */
    public void setTitleText(String text) {
        titleText.setText(text);
    }

    @Override
    public void onBackPressed() {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(1);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_ocpp_start, null);
        setContentView(view);
        setCanceledOnTouchOutside(false);

        titleText = view.findViewById(R.id.ocpp_start_title_dot);
    }
}
