/*
 * Handles the negative button of the remove-favorite dialog by closing the dialog, leaving the
 * favorite state and the button unchanged.
 */
package app.adapter;

import android.content.DialogInterface;

class FavoriteCancelListener implements DialogInterface.OnClickListener {
    final FavoriteClickListener clickListener;

    FavoriteCancelListener(FavoriteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
    }
}
