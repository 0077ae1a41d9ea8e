package app.adapter;

import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.velranor.velranor.R;

/**
 * Positive button of the remove-favourite dialog. It only starts the animation, and the state
 * change waits for FavoriteAnimationEndListener.
 */
class FavoriteDialogConfirmListener implements DialogInterface.OnClickListener {

    final FavoriteClickListener clickListener;
    final boolean selected;
    final View view;

    FavoriteDialogConfirmListener(FavoriteClickListener clickListener, boolean selected, View view) {
        this.clickListener = clickListener;
        this.selected = selected;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Animation buttonAnim = AnimationUtils.loadAnimation(clickListener.adapter.context, R.anim.item_scale);
        buttonAnim.setAnimationListener(new FavoriteAnimationEndListener(this));
        view.startAnimation(buttonAnim);
        // The dialog is dismissed after the animation starts.
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
    }
}
