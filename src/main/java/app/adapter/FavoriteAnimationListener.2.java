package app.adapter;

import android.view.animation.Animation;

import com.velranor.velranor.R;

/**
 * Applies the add-favourite toggle after the scale animation. On the path from
 * FavoriteClickListener, selected is false, so the station becomes a favourite.
 */
class FavoriteAnimationListener implements Animation.AnimationListener {

    final FavoriteClickListener clickListener;
    final boolean selected;

    FavoriteAnimationListener(FavoriteClickListener clickListener, boolean selected) {
        this.clickListener = clickListener;
        this.selected = selected;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The state flips only at animation end, not when the button is tapped.
        clickListener.station.setFavorite(!selected);
        clickListener.holder.favoriteButton.setBackgroundResource(!selected ? R.drawable.btn_list_favorite_on : R.drawable.btn_list_favorite_off);

        if ("1".equals(clickListener.adapter.listMode)) {

            if (selected) {
                clickListener.adapter.removeItem(clickListener.position);
            }
        }

        if (clickListener.adapter.listener != null) {
            // The listener receives the pre-tap value of selected.
            clickListener.adapter.listener.onFavoriteToggled(clickListener.station, selected, clickListener.adapter.pois);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
