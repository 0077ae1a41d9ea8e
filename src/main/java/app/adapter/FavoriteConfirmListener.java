/*
 * Handles the positive button of the remove-favorite dialog. It plays the scale animation on the
 * tapped favorite button, whose end listener applies the change, and then closes the dialog.
 */
package app.adapter;

import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.velranor.velranor.R;

class FavoriteConfirmListener implements DialogInterface.OnClickListener {
    final FavoriteClickListener clickListener;
    final boolean favorite;
    final View view;

    FavoriteConfirmListener(FavoriteClickListener clickListener, boolean favorite, View view) {
        this.clickListener = clickListener;
        this.favorite = favorite;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Animation anim = AnimationUtils.loadAnimation(clickListener.adapter.context, R.anim.item_scale);
        // The end listener reads favorite and the row's click listener through this object.
        anim.setAnimationListener(new FavoriteAnimationEndListener(this));
        view.startAnimation(anim);
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
    }
}
