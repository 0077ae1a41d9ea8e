/*
 * Shows a centred vote dialog with a station's vote count and a like button, and reports a new
 * like through VoteDialogListener. The liked flag sets the button label and decides whether a tap
 * counts. When the station is already liked, the like button does nothing and the dialog stays
 * open; otherwise the tap calls onLikeClick and closes the dialog. Cancel and touches outside just
 * close it.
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
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.parking.json.WidgetUtils;

import com.velranor.velranor.R;

public class VoteChargeStationDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private VoteDialogListener listener;
    /**
     * Shown with a leading zero below 10, e.g. 7 as "07" and 12 as "12".
     */
    private int voteNumber;
    private boolean liked;

    public VoteChargeStationDialog(@NonNull Context context, VoteDialogListener listener, int voteNumber, boolean liked) {
        super(context, R.style.BottomDialog);
        this.context = context;
        this.listener = listener;
        this.voteNumber = voteNumber;
        this.liked = liked;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_like:
                if (liked) {
                    // When the station is already liked, the tap neither notifies nor dismisses,
                    // so the existing like is not sent again.
                    return;
                }
                listener.onLikeClick();
                // falls through to dismiss
            case R.id.btn_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View vDialog = LayoutInflater.from(context)
                .inflate(R.layout.dialog_vote_charge_station, null);
        setContentView(vDialog);
        ViewGroup.LayoutParams layoutParams = vDialog.getLayoutParams();
        int width = context.getResources()
                .getDisplayMetrics().widthPixels - ((int) WidgetUtils.convertDpToPixel(85, context));
        layoutParams.width = width;
        vDialog.setLayoutParams(layoutParams);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.CENTER);
            getWindow().setWindowAnimations(R.style.TopDialog_Animation);
        }
        setCanceledOnTouchOutside(true);

        TextView voteNumberTextView = findViewById(R.id.vote_number);
        voteNumberTextView.setText(voteNumber < 10 ? "0" + String.valueOf(voteNumber) : String.valueOf(voteNumber));

        TextView likeButton = findViewById(R.id.btn_like);
        // Only the label depends on liked; the button stays clickable, and onClick filters the
        // tap.
        likeButton.setText(liked ? R.string.vote_charge_station_like_done : R.string.vote_charge_station_like_add);
        likeButton.setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    public interface VoteDialogListener {

        void onLikeClick();
    }
}
