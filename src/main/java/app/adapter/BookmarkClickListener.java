/*
 * Handles taps on an EvTodayListAdapter row's bookmark button. A signed-out user only triggers the
 * listener's onLoginRequired and nothing changes. Otherwise the button's selected state picks the
 * path: removing a bookmark first asks for confirmation in a dialog backed by
 * BookmarkDialogConfirmListener and BookmarkDialogCancelListener. Adding one plays the scale
 * animation at once, and BookmarkAnimationListener completes the change.
 */
package app.adapter;

import android.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.velranor.velranor.R;

import app.charging.model.Article;
import app.parking.json.WidgetUtils;

class BookmarkClickListener implements View.OnClickListener {

    final EvTodayListAdapter.EvTodayViewHolder holder;
    final Article article;
    /**
     * Adapter position captured at bind time; the animation listeners later remove the row at this
     * index.
     */
    final int position;
    final EvTodayListAdapter adapter;

    BookmarkClickListener(EvTodayListAdapter adapter, EvTodayListAdapter.EvTodayViewHolder holder, Article article, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.article = article;
        this.position = position;
    }

    @Override
    public void onClick(View view) {

        if (!WidgetUtils.isSignedIn()) {

            if (adapter.listener != null) {
                adapter.listener.onLoginRequired();
            }
            return;
        }

        // The button's selected state, set from article.isBookmark() at bind and flipped by the
        // animation listeners, is what decides here, and it is passed on as the pre-tap state.
        boolean selected = holder.bookmarkButton.isSelected();

        if (selected) {
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context, R.style.SystemDialog);
            // The title and confirm labels are wrapped in bold tags and parsed with Html.fromHtml
            // so they render bold; the cancel label stays plain text.
            String titleText = "<b>" + adapter.context.getString(R.string.remove_ev_today_bookmark_title) + "</b>";
            builder.setTitle(Html.fromHtml(titleText, Html.FROM_HTML_MODE_LEGACY));
            titleText = "<b>" + adapter.context.getString(R.string.btn_confirm) + "</b>";
            builder.setPositiveButton(Html.fromHtml(titleText, Html.FROM_HTML_MODE_LEGACY), new BookmarkDialogConfirmListener(this, selected, view));
            builder.setNegativeButton(adapter.context.getString(R.string.btn_cancel), new BookmarkDialogCancelListener(this));
            builder.create().show();
        } else {
            Animation buttonAnim = AnimationUtils.loadAnimation(adapter.context, R.anim.item_scale);
            buttonAnim.setAnimationListener(new BookmarkAnimationListener(this, selected));
            view.startAnimation(buttonAnim);
        }
    }
}
