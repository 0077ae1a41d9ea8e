/*
 * A bottom-anchored dialog offering edit, remove and cancel for one comment. The constructor
 * stores the comment id, its text and its list position, and setListener returns the dialog for
 * chaining. All three buttons route to onClick, which calls the listener for edit or remove, and
 * cancel matches neither case. The dialog is then always dismissed.
 */
package com.velranor.velranor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.velranor.velranor.R;

public class LocCommentEditDialog extends Dialog
        implements View.OnClickListener
{
    public interface LocCommentListener
    {
        void onCommentRemove(String aCommentId, int aPos);
        void onCommentEdit(String aCommentId, String aCommentText);
    }

    private Context context;
    private String commentId;
    /**
     * Passed back only to onCommentRemove, so the caller can find the row to drop.
     */
    private int position;
    private String commentText;
    public LocCommentEditDialog(@NonNull Context aContext, int aPos, String aCommentId, String aCommentText)
    {
        super(aContext, R.style.BottomDialog);
        context = aContext;
        commentId = aCommentId;
        commentText = aCommentText;
        position = aPos;
    }

    /**
     * Optional. Without a listener, every button only closes the dialog.
     */
    private LocCommentListener listener;
    public LocCommentEditDialog setListener(LocCommentListener aListener)
    {
        listener = aListener;
        return this;
    }

    @Override
    public void onClick(View aView)
    {
        // Buttons are told apart by their view id. Any other id, including cancel, falls to
        // default.
        switch (aView.getId())
        {
            case R.id.loc_comment_edit:
                if (listener != null) listener.onCommentEdit(commentId, commentText);
                break;
            case R.id.loc_comment_remove:
                if (listener != null) listener.onCommentRemove(commentId, position);
                break;
            default:
                break;
        }
        // Dismissing after the switch closes the dialog on every button. An
        // IllegalArgumentException from dismiss() is swallowed.
        try
        {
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
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_loc_comment_edit, null));
        if (null != getWindow())
        {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.BOTTOM;
            getWindow().setAttributes(layoutParams);
            // FLAG_FULLSCREEN hides the status bar while this dialog's window is shown.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        }

        // A touch outside the dialog cancels it without calling the listener.
        setCanceledOnTouchOutside(true);

        View editBtn = findViewById(R.id.loc_comment_edit);
        View removeBtn = findViewById(R.id.loc_comment_remove);
        View cancelBtn = findViewById(R.id.loc_comment_cancel);

        editBtn.setOnClickListener(this);
        removeBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }
}
