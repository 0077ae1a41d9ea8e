/*
 * Shows a text dialog with a title, a body and an OK button, plus an optional Cancel button, and
 * reports the user's choice to a TextDialogListener. The constructors only store values, and
 * onCreate builds the views from them, so all values must be given before the dialog is first
 * shown. Touching outside does not close it. Each button calls the listener and then dismisses the
 * dialog.
 */
package com.velranor.velranor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velranor.velranor.R;

public class TextDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextDialogListener listener;
    private boolean showCancel;
    private String title;
    private String content;
    /**
     * Set only by the six-argument constructor; a null or empty value keeps the OK label from the
     * layout.
     */
    private String okText;

    public TextDialog(@NonNull Context context, TextDialogListener listener, boolean showCancel, String title, String content) {
        super(context, R.style.DialogCenterScaleTheme);
        this.context = context;
        this.listener = listener;
        this.showCancel = showCancel;
        this.title = title;
        this.content = content;
    }

    public TextDialog(@NonNull Context context, TextDialogListener listener, boolean showCancel, String title, String content, String okText) {
        super(context, R.style.DialogCenterScaleTheme);
        this.context = context;
        this.listener = listener;
        this.showCancel = showCancel;
        this.title = title;
        this.content = content;
        this.okText = okText;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // The listener is called before dismiss, so it runs while the dialog is still
                // showing.
                listener.onCancel();
                break;
            case R.id.btn_ok:
                listener.onConfirm();
                break;
            default:
                // Clicks from any other view return here without dismissing.
                return;
        }
        try {
            dismiss();
        } catch (IllegalArgumentException e) {
            // ignore
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View vDialog = LayoutInflater.from(context)
                .inflate(R.layout.dialog_smith_text, null);
        setContentView(vDialog);
        // Outside touches are ignored, so the dialog ends through a button or the back key, and
        // the back key does not pass through onClick.
        setCanceledOnTouchOutside(false);

        TextView dialogTitle = findViewById(R.id.dialog_title);
        TextView dialogContent = findViewById(R.id.dialog_content);

        dialogTitle.setText(title);
        dialogContent.setText(content);

        if (!showCancel) {
            // The divider is hidden with the button so that no stray separator remains beside OK.
            findViewById(R.id.btn_cancel).setVisibility(View.GONE);
            findViewById(R.id.btn_cancel_div).setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(okText)) {
            ((TextView) findViewById(R.id.btn_ok)).setText(okText);
        }

        findViewById(R.id.btn_ok).setOnClickListener(this);
        // The cancel button gets the listener even when hidden; a GONE view cannot be tapped, so
        // the listener has no effect then.
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    public interface TextDialogListener {

        void onConfirm();

        void onCancel();
    }
}
