/*
 * Click handler for a journey row's edit button that opens a confirm-or-cancel dialog for deleting
 * that row. It holds the adapter, the record and the bound position so that both dialog listeners
 * can reach them through it.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;

import app.charging.model.ChargingRecord;

import com.velranor.velranor.R;

class EditClickListener implements View.OnClickListener {

    /**
     * These fields are shared with the dialog listeners, which read the adapter's context, the
     * record ID and the row position from here.
     */
    final JourneyRecordItemAdapter adapter;
    final ChargingRecord record;
    final int position;

    EditClickListener(JourneyRecordItemAdapter adapter, ChargingRecord record, int position) {
        this.adapter = adapter;
        this.record = record;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // A new dialog is built on each click, styled with the app's system dialog theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context, R.style.SystemDialog);
        DialogInterface.OnClickListener cancelListener = new CancelDeleteListener(this);
        DialogInterface.OnClickListener okListener = new ConfirmDeleteListener(this);
        // The title and the positive button text are wrapped in bold tags and parsed as legacy
        // HTML so they render bold. The cancel button text stays plain.
        builder.setTitle(Html.fromHtml("<b>" + adapter.context.getString(R.string.journey_record_remove_check) + "</b>", Html.FROM_HTML_MODE_LEGACY))
                .setMessage(R.string.journey_record_remove_check_hint)
                .setNegativeButton(adapter.context.getString(R.string.btn_cancel), cancelListener)
                .setPositiveButton(Html.fromHtml("<b>" + adapter.context.getString(R.string.btn_ok) + "</b>", Html.FROM_HTML_MODE_LEGACY), okListener);
        AlertDialog alert = builder.create();
        alert.show();
    }
}
