/*
 * Shows a dialog centred on screen and a little narrower than the display, holding a single steps
 * image chosen by hintType: 2 picks the OCPP image, and any other value picks the lock image. The
 * width, gravity and window animation are applied in onCreate after the content is set. The cancel
 * button or a touch outside closes the dialog.
 */
package com.velranor.velranor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.parking.json.WidgetUtils;

import com.velranor.velranor.R;

public class PlusHintDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private int hintType;

    public PlusHintDialog(@NonNull Context context, int hintType) {
        super(context, R.style.BottomDialog);
        this.context = context;
        this.hintType = hintType;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            try {
                // A failing dismiss, e.g. on a window no longer attached, is swallowed so the tap
                // cannot crash the host.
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
        View vDialog = LayoutInflater.from(context)
                .inflate(R.layout.dialog_plus_hint, null);
        setContentView(vDialog);
        ViewGroup.LayoutParams layoutParams = vDialog.getLayoutParams();
        // Width is the screen width minus 20dp, e.g. 1080 px less 60 px at density 3 gives 1020
        // px.
        int width = context.getResources()
                .getDisplayMetrics().widthPixels - ((int) WidgetUtils.convertDpToPixel(20, context));
        // setContentView has given the root layout parameters, so they exist here and only the
        // width is replaced.
        layoutParams.width = width;
        vDialog.setLayoutParams(layoutParams);
        // Gravity and the window animation are set only when a window exists.
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.CENTER);
            getWindow().setWindowAnimations(R.style.TopDialog_Animation);
        }
        setCanceledOnTouchOutside(true);

        ImageView tipsImageView = findViewById(R.id.tips);
        tipsImageView.setImageResource(hintType == 2 ? R.drawable.image_evplus_3_steps_ocpp : R.drawable.image_evplus_3_steps_lock);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }
}
