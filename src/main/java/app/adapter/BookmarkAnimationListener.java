/*
 * Ends a bookmark toggle that needs no confirmation. When the button's scale animation finishes,
 * it sets the article and button to the opposite of the state captured at tap time, removes the
 * row if that state was selected, and tells the adapter's listener.
 */
package app.adapter;

import android.view.animation.Animation;

class BookmarkAnimationListener implements Animation.AnimationListener {

    final BookmarkClickListener clickListener;
    final boolean selected;

    BookmarkAnimationListener(BookmarkClickListener clickListener, boolean selected) {
        this.clickListener = clickListener;
        this.selected = selected;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        clickListener.article.setBookmark(!selected);
        clickListener.holder.bookmarkButton.setSelected(!selected);

        // BookmarkClickListener creates this listener only with selected false, so the removal
        // branch is not reached from there.
        if (selected) {
            clickListener.adapter.removeItem(clickListener.position);
        }

        if (clickListener.adapter.listener != null) {
            clickListener.adapter.listener.onBookmarkToggled(clickListener.article, selected, clickListener.adapter.items);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
