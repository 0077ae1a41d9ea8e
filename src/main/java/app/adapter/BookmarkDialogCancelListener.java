/*
 * Closes the bookmark-removal dialog on cancel, leaving the article's bookmark flag and the
 * button's selected state as they were.
 */
package app.adapter;

import android.content.DialogInterface;

class BookmarkDialogCancelListener implements DialogInterface.OnClickListener {

    final BookmarkClickListener clickListener;

    BookmarkDialogCancelListener(BookmarkClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
    }
}
