package app.adapter;

import android.view.animation.Animation;

import com.velranor.velranor.R;

/**
 * Runs the confirmed removal once the button animation finishes. confirmListener.selected is true
 * on this path, so the station stops being a favourite.
 */
class FavoriteAnimationEndListener implements Animation.AnimationListener {

    final FavoriteDialogConfirmListener confirmListener;

    FavoriteAnimationEndListener(FavoriteDialogConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The flag and button image change before the removal and the callback, so both see the
        // new state.
        confirmListener.clickListener.station.setFavorite(!confirmListener.selected);
        confirmListener.clickListener.holder.favoriteButton.setBackgroundResource(!confirmListener.selected ? R.drawable.btn_list_favorite_on : R.drawable.btn_list_favorite_off);

        // in list mode "1" an item is removed once it is no longer a favorite
        if ("1".equals(confirmListener.clickListener.adapter.listMode)) {

            // Uses the position captured at bind time for this row.
            if (confirmListener.selected) {
                confirmListener.clickListener.adapter.removeItem(confirmListener.clickListener.position);
            }
        }

        // The callback gets the pre-tap state and the list after any removal.
        if (confirmListener.clickListener.adapter.listener != null) {
            confirmListener.clickListener.adapter.listener.onFavoriteToggled(confirmListener.clickListener.station, confirmListener.selected, confirmListener.clickListener.adapter.pois);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
