/*
 * Completes a confirmed favorite removal when the button's scale animation ends. It reverses the
 * station's favorite flag and the button's selection, may remove the row, then notifies the
 * adapter's listener, reading all state through the FavoriteConfirmListener that started it.
 */
package app.adapter;

import android.view.animation.Animation;

class FavoriteAnimationEndListener implements Animation.AnimationListener {
    final FavoriteConfirmListener confirmListener;

    FavoriteAnimationEndListener(FavoriteConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
    @Override
    public void onAnimationEnd(Animation animation) {
        FavoriteClickListener clickListener1 = confirmListener.clickListener;
        clickListener1.station.setFavorite(!confirmListener.favorite);
        clickListener1.holder.favoriteButton.setSelected(!confirmListener.favorite);
        // In list mode "1" a station that was a favorite is removed from the list.
        if ("1".equals(clickListener1.adapter.listMode)) {
            if (confirmListener.favorite) {
                clickListener1.adapter.removeItem(clickListener1.position);
            }
        }
        if (clickListener1.adapter.listener != null) {
            // Here favorite is the state before the toggle.
            clickListener1.adapter.listener.onFavoriteChanged(clickListener1.station, confirmListener.favorite, clickListener1.adapter.pois);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
