package app.adapter;

import android.view.animation.Animation;

/**
 * The bookmark flips only when the scale animation ends, not at the click.
 */
class BookmarkAnimationListener implements Animation.AnimationListener {
    final BookmarkClickListener listener;
    final boolean selected;

    BookmarkAnimationListener(BookmarkClickListener l, boolean on) {
        listener = l;
        selected = on;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        listener.article.setBookmark(!selected);
        listener.holder.bookmarkButton.setSelected(!selected);

        // selected is the state before the click, while the article already holds the new state.
        if (listener.adapter.eventListener != null)
            listener.adapter.eventListener.onBookmarkChanged(listener.article, selected,
                    listener.adapter.events);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
