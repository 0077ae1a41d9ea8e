/*
 * Shows a short message in a full-width dialog pinned to the bottom of the screen, without dimming
 * what lies behind it. The constructor only stores the context and text. onCreate inflates the
 * layout, fills in the message, wires the cancel button to this class's onClick, and schedules an
 * automatic dismiss three seconds later. Both the button and the timer close the dialog through
 * dismiss(), and each swallows IllegalArgumentException.
 */
package com.velranor.velranor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velranor.velranor.R;

public class BottomToastDialog extends Dialog
        implements View.OnClickListener
{
    private Context context;
    private String text;

    public BottomToastDialog(@NonNull Context context, String text)
    {
        // The BottomDialog style is passed to Dialog as its theme.
        super(context, R.style.BottomDialog);
        this.context = context;
        this.text = text;
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            // An IllegalArgumentException from dismiss() is swallowed, so tapping cancel cannot
            // crash the host.
            dismiss();
        }
        catch (IllegalArgumentException err)
        {
            // ignored
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutInflater.from(context).inflate(R.layout.custom_toast, null));
        // Window placement and animation apply only when the dialog has a window. The text and
        // button setup below run either way.
        if (null != getWindow())
        {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.BOTTOM;
            getWindow().setAttributes(layoutParams);
            // Clearing FLAG_DIM_BEHIND leaves the screen behind the toast at full brightness.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        }

        TextView content = findViewById(R.id.custom_toast_text);
        content.setText(text);

        View cancelBtn = findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(this);

        // The Handler is created in onCreate and posts to the looper of that thread. The dismiss
        // runs 3000 ms after onCreate whether or not the button already closed the dialog, and the
        // catch keeps a late call from throwing.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                try
                {
                    dismiss();
                }
                catch (IllegalArgumentException err)
                {
                    // ignored
                }
            }
        }, 3000);
    }

}
