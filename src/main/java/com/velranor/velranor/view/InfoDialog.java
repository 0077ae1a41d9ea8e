/*
 * Shows a message in a titleless dialog with the SystemDialog style. The message is kept from
 * construction and put into the dialog_info layout in onCreate. Tapping btn_ok dismisses the
 * dialog through its own click listener.
 */
package com.velranor.velranor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velranor.velranor.R;

/**
 * A centred message that stays until its OK button is tapped.
 */
public class InfoDialog extends Dialog
        implements View.OnClickListener
{
    private Context context;
    private String text;

    public InfoDialog(@NonNull Context context, String text)
    {
        super(context, R.style.SystemDialog);
        this.context = context;
        this.text = text;
    }

    @Override
    public void onClick(View v)
    {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_info, null));

        TextView content = findViewById(R.id.info_dialog_text);
        content.setText(text);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }
}
