/*
 * Handles taps on a row's favorite button and is created anew for each bound row with that row's
 * adapter, holder, station and position. When the user is signed in, adding a favorite plays the
 * scale animation at once, while removing one first asks for confirmation in a dialog. When the
 * user is not signed in, the adapter's listener is asked to handle login.
 */
package app.adapter;

import android.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import app.charging.model.ChargeStation2;
import app.parking.json.WidgetUtils;

import com.velranor.velranor.R;

class FavoriteClickListener implements View.OnClickListener {
    final PoiAdapter adapter;
    final PoiAdapter.PoiViewHolder holder;
    final ChargeStation2 station;
    final int position;

    FavoriteClickListener(PoiAdapter adapter, PoiAdapter.PoiViewHolder holder, ChargeStation2 station, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.station = station;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (WidgetUtils.isSignedIn()) {
            // The selected state set during binding tells whether this tap adds or removes a
            // favorite.
            final boolean isSelected = holder.favoriteButton.isSelected();
            if (isSelected) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(adapter.context, R.style.SystemDialog);
                dialogBuilder.setTitle(R.string.remove_favorite_alert_title);
                // The confirm handler carries the tapped view so that the animation runs on the
                // button only after the user agrees.
                dialogBuilder.setPositiveButton(adapter.context.getString(R.string.btn_confirm), new FavoriteConfirmListener(this, isSelected, v));
                dialogBuilder.setNegativeButton(adapter.context.getString(R.string.btn_cancel), new FavoriteCancelListener(this));
                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
            } else {
                Animation anim = AnimationUtils.loadAnimation(adapter.context, R.anim.item_scale);
                anim.setAnimationListener(new FavoriteAnimationListener(this, isSelected));
                v.startAnimation(anim);
            }
        } else {
            if (adapter.listener != null) {
                adapter.listener.onLoginRequired();
            }
        }
    }
}
