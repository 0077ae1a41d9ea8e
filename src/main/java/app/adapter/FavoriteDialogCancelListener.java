package app.adapter;

import android.content.DialogInterface;

/**
 * Negative button of the remove-favourite dialog. It leaves the station and its button unchanged.
 */
class FavoriteDialogCancelListener implements DialogInterface.OnClickListener {

    final FavoriteClickListener clickListener;

    FavoriteDialogCancelListener(FavoriteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
    }
}
