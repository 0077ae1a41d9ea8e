package app.adapter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.velranor.velranor.R;

import app.charging.model.Article;
import app.parking.json.WidgetUtils;

class BookmarkClickListener implements View.OnClickListener {

    final EventAdapter adapter;
    final EventAdapter.EventViewHolder holder;
    final Article article;

    BookmarkClickListener(EventAdapter adapter, EventAdapter.EventViewHolder holder, Article event) {
        this.adapter = adapter;
        this.holder = holder;
        this.article = event;
    }

    @Override
    public void onClick(View v) {
        // Signed-out users trigger only the login callback: no animation and no toggle.
        if (!WidgetUtils.isSignedIn()) {
            if (adapter.eventListener != null)
                adapter.eventListener.onLoginRequired();
            return;
        }

        // The button's selected state, not the article, is read as the current bookmark. The
        // toggle itself runs when the animation ends.
        final boolean wasBookmark = holder.bookmarkButton.isSelected();
        Animation anim = AnimationUtils.loadAnimation(adapter.context, R.anim.item_scale);
        anim.setAnimationListener(new BookmarkAnimationListener(this, wasBookmark));
        v.startAnimation(anim);
    }
}
