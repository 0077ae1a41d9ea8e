/*
 * Applies a favorite toggle without confirmation once the button's scale animation ends, then
 * reports it to the adapter's listener. FavoriteClickListener starts it when the button is not
 * selected, passing false, so the station becomes a favorite.
 */
package app.adapter;

import android.view.animation.Animation;

class FavoriteAnimationListener implements Animation.AnimationListener {
    final FavoriteClickListener clickListener;
    final boolean favorite;

    FavoriteAnimationListener(FavoriteClickListener clickListener, boolean favorite) {
        this.clickListener = clickListener;
        this.favorite = favorite;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        clickListener.station.setFavorite(!favorite);
        clickListener.holder.favoriteButton.setSelected(!favorite);
        // Removal applies only in list mode "1" and only when the station was a favorite before
        // the toggle.
        if ("1".equals(clickListener.adapter.listMode)) {
            if (favorite) {
                clickListener.adapter.removeItem(clickListener.position);
            }
        }
        if (clickListener.adapter.listener != null) {
            clickListener.adapter.listener.onFavoriteChanged(clickListener.station, favorite, clickListener.adapter.pois);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
