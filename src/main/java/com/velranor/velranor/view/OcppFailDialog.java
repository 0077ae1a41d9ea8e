/*
 * Modal dialog with two choices, confirm and cancel, that reports the choice to an
 * OcppFailListener and then closes itself. Back presses and outside touches are ignored, so
 * pressing a button is the only way the user can close it.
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

public class OcppFailDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private OcppFailListener listener;
    private TextView confirmButton;

    public interface OcppFailListener {
        void onConfirm();

        void onCancel();
    }

    public OcppFailDialog(@NonNull Context context, OcppFailListener listener) {
        super(context, R.style.DialogCenterScaleTheme);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Has no effect before onCreate has run, because confirmButton is still null. A disabled
     * button is dimmed to 30% opacity.
     */
    public void setConfirmEnabled(boolean enable) {
        if (confirmButton != null) {
            confirmButton.setEnabled(enable);
            confirmButton.setAlpha(enable ? 1.0f : 0.3f);
        }
    }

    @Override
    public void onBackPressed() {}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_plus_start_charging:
                listener.onConfirm();
                break;
            case R.id.btn_cancel:
                listener.onCancel();
                break;
            // Clicks from any other view return before dismiss, so the dialog stays open.
            default:
                return;
        }
        try {
            dismiss();
        } catch (IllegalArgumentException e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(1);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_plus_ocpp_fail, null);
        setContentView(view);
        setCanceledOnTouchOutside(false);

        // confirmButton and btnStartCharging are found by the same id, so both refer to the
        // confirm view.
        confirmButton = view.findViewById(R.id.btn_plus_start_charging);
        View btnStartCharging = findViewById(R.id.btn_plus_start_charging);
        View btnCancel = findViewById(R.id.btn_cancel);

        btnStartCharging.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }
}
