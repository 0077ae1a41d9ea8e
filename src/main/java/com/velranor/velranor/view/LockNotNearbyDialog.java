/*
 * Shows a centred dialog with a GPS error hint whose animation and text are chosen by lockType:
 * the value 2 selects the OCPP animation and the charging hint, and any other value selects the
 * lock animation and the lock-up hint. The views are built in onCreate. The confirm button
 * dismisses the dialog, and a touch outside it cancels it.
 */
package com.velranor.velranor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velranor.velranor.R;

public class LockNotNearbyDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private LockDialogListener listener;
    /**
     * Read only in onCreate; 2 means the charging case, every other value the lock case.
     */
    private int lockType;

    public LockNotNearbyDialog(@NonNull Context context, LockDialogListener listener, int lockType) {
        super(context, R.style.DialogCenterScaleTheme);
        this.context = context;
        this.listener = listener;
        this.lockType = lockType;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            // dismiss can throw IllegalArgumentException, e.g. when the window is no longer
            // attached; it is swallowed so the tap cannot crash the host.
            try {
                dismiss();
            } catch (IllegalArgumentException e) {
                // ignore
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with a null parent, so the root's own layout attributes are not applied;
        // setContentView supplies default parameters.
        View vDialog = LayoutInflater.from(context).inflate(R.layout.dialog_plus_lock_not_near_by_user, null);
        setContentView(vDialog);
        setCanceledOnTouchOutside(true);

        vDialog.findViewById(R.id.plus_gps_animation_lock).setVisibility(lockType == 2 ? View.GONE : View.VISIBLE);
        vDialog.findViewById(R.id.plus_gps_animation_ocpp).setVisibility(lockType == 2 ? View.VISIBLE : View.GONE);
        TextView hintTextView = vDialog.findViewById(R.id.plus_gps_error_hint);
        hintTextView.setText(lockType == 2 ? R.string.plus_start_charging_gps_error : R.string.plus_lock_up_gps_error);

        vDialog.findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    public interface LockDialogListener {
    }
}
