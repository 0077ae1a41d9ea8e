/*
 * Shows a horizontal, single-row RecyclerView of comment types built from a string-array resource,
 * and reports the position of the tapped type to a CommentTypeListener registered with
 * setCallback.
 */
package com.velranor.velranor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;

import app.adapter.CommentTypeAdapter;
import app.charging.model.SelectableItem;

import java.util.ArrayList;

public class CommentTypeView extends RelativeLayout {
    private CommentTypeAdapter commentAdapter;
    private CommentTypeListener callback;

    public CommentTypeView(Context context) {
        this(context, null);
    }

    public CommentTypeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.journey_loc_charge_feedback, this);
        RecyclerView commentTypeView = findViewById(R.id.dialog_loc_comment_type_recycler_view);

        String[] commentTypes = getResources().getStringArray(R.array.journey_loc_comment_type);
        ArrayList<SelectableItem> commentsData = new ArrayList<>();
        // Creates one SelectableItem per string, in the order of the array, so the position
        // reported to the listener is the index into journey_loc_comment_type.
        for (int i = 0; i < commentTypes.length; i++) {
            SelectableItem item = new SelectableItem();
            item.setText(commentTypes[i]);
            commentsData.add(item);
        }
        commentAdapter = new CommentTypeAdapter(commentsData);
        commentTypeView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        commentTypeView.setHasFixedSize(true);
        commentTypeView.setAdapter(commentAdapter);
        commentAdapter.setOnCommentTypeClickListener(new CommentTypeAdapter.OnCommentTypeClickListener() {
            @Override
            public void onCommentTypeClick(View view, int position) {
                // The callback is used here without a null check, so setCallback must be called
                // before the user can tap an item.
                callback.onCommentTypeSelected(position);
            }
        });
    }

    public void setCallback(CommentTypeListener callback) {
        this.callback = callback;
    }

    public interface CommentTypeListener{
        void onCommentTypeSelected(int position);
    }
}
