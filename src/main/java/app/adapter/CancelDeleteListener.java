/*
 * Negative-button handler for the delete-confirmation dialog. It only dismisses the dialog and
 * leaves the record list unchanged.
 */
package app.adapter;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {

    final EditClickListener editListener;

    CancelDeleteListener(EditClickListener listener) {
        this.editListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null dialog is tolerated, and nothing happens then.
        if(dialog != null){
            dialog.dismiss();
        }
    }
}
