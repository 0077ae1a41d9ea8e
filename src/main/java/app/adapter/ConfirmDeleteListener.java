/*
 * Positive-button handler for the delete-confirmation dialog. It asks the host activity to delete
 * the record by ID, then removes the row from the adapter and closes the dialog.
 */
package app.adapter;

import android.content.DialogInterface;

import com.velranor.velranor.activity.SmithJourneyRecordActivity;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {

    final EditClickListener editListener;

    ConfirmDeleteListener(EditClickListener listener) {
        this.editListener = listener;

    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // The deletion by record ID runs only when the adapter's context is the journey-record
        // activity. The row is removed from the list either way.
        if(editListener.adapter.context instanceof SmithJourneyRecordActivity) {
            ((SmithJourneyRecordActivity) editListener.adapter.context).deleteJourney(editListener.record.getId());
        }

        // The position used is the one captured when the row was bound.
        editListener.adapter.removeRecord(editListener.position);
        if(dialog != null){
            dialog.dismiss();
        }
    }
}
