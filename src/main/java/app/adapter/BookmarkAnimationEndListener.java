/*
 * Finishes a bookmark removal the user confirmed in the dialog. When the button's scale animation
 * ends, it sets the article's bookmark flag and the button's selected state to the opposite of the
 * state captured at tap time. It removes the row if that state was selected, then reports the
 * change to the adapter's listener. All state is reached through the confirm listener and its
 * click listener.
 */
package app.adapter;

import android.view.animation.Animation;

class BookmarkAnimationEndListener implements Animation.AnimationListener {

    final BookmarkDialogConfirmListener confirmListener;

    BookmarkAnimationEndListener(BookmarkDialogConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        confirmListener.clickListener.article.setBookmark(!confirmListener.selected);
        confirmListener.clickListener.holder.bookmarkButton.setSelected(!confirmListener.selected);

        // Only BookmarkDialogConfirmListener creates this listener, and it only runs after a
        // bookmarked (selected) tap, so this branch is the normal path.
        if (confirmListener.selected) {
            confirmListener.clickListener.adapter.removeItem(confirmListener.clickListener.position);
        }

        if (confirmListener.clickListener.adapter.listener != null) {
            confirmListener.clickListener.adapter.listener.onBookmarkToggled(confirmListener.clickListener.article, confirmListener.selected, confirmListener.clickListener.adapter.items);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
