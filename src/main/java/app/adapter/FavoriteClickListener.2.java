package app.adapter;

import android.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.velranor.velranor.R;

import app.charging.model.ChargeStation2;
import app.parking.json.WidgetUtils;

/**
 * Handles taps on a row's favourite button. Removing a favourite needs confirmation, while adding
 * one only plays the scale animation.
 */
class FavoriteClickListener implements View.OnClickListener {

    final SearchLocMapAdapter adapter;
    final ChargeStation2 station;
    final SearchLocMapAdapter.PoiViewHolder holder;
    final int position;

    FavoriteClickListener(SearchLocMapAdapter adapter, ChargeStation2 station, SearchLocMapAdapter.PoiViewHolder holder, int position) {
        this.adapter = adapter;
        this.station = station;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {

        // When the user is not signed in, the station stays unchanged and only onLoginRequired is
        // raised. With no listener, the tap does nothing.
        if (!WidgetUtils.isSignedIn()) {

            if (adapter.listener != null) {
                adapter.listener.onLoginRequired();
            }
            return;
        }

        // selected is the state before the tap. Every downstream listener applies its negation.
        boolean selected = station.isFavorite();

        // Only removal shows the dialog, so FavoriteDialogConfirmListener is always created with
        // selected true.
        if (selected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context, R.style.SystemDialog);
            builder.setTitle(R.string.remove_favorite_alert_title);
            builder.setPositiveButton(adapter.context.getString(R.string.btn_confirm), new FavoriteDialogConfirmListener(this, selected, view));
            builder.setNegativeButton(adapter.context.getString(R.string.btn_cancel), new FavoriteDialogCancelListener(this));
            builder.create().show();
        } else {
            Animation buttonAnim = AnimationUtils.loadAnimation(adapter.context, R.anim.item_scale);
            buttonAnim.setAnimationListener(new FavoriteAnimationListener(this, selected));
            view.startAnimation(buttonAnim);
        }
    }
}
