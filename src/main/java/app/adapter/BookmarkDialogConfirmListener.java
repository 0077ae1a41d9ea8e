/*
 * Runs when the user confirms removing a bookmark. It plays the scale animation on the tapped
 * button and passes itself to BookmarkAnimationEndListener. That listener reads selected, the
 * click listener and the view from it once the animation ends. Finally it dismisses the dialog.
 */
package app.adapter;

import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.velranor.velranor.R;

class BookmarkDialogConfirmListener implements DialogInterface.OnClickListener {

    final BookmarkClickListener clickListener;
    final boolean selected;
    final View view;

    BookmarkDialogConfirmListener(BookmarkClickListener clickListener, boolean selected, View view) {
        this.clickListener = clickListener;
        this.selected = selected;
        this.view = view;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Animation buttonAnim = AnimationUtils.loadAnimation(clickListener.adapter.context, R.anim.item_scale);
        buttonAnim.setAnimationListener(new BookmarkAnimationEndListener(this));
        view.startAnimation(buttonAnim);
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
    }
}
