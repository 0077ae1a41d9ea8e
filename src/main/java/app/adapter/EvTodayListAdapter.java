/*
 * Feeds a RecyclerView with Article rows plus an optional trailing loading row, represented by a
 * null entry in the item list. getItemViewType maps articles to type 0 and null to type 1, and
 * onCreateViewHolder inflates the article layout or a progress bar to match. onBindViewHolder
 * fills title, source, up to two category tags, a Picasso-loaded photo and the bookmark button,
 * whose taps go through BookmarkClickListener and its dialog and animation listeners. Hosts hear
 * about login needs, row taps and bookmark changes through OnEvTodayActionListener, set with
 * setListener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;
import com.velranor.velranor.view.DotsProgressBar;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

import app.charging.model.Article;

public class EvTodayListAdapter extends RecyclerView.Adapter<EvTodayListAdapter.BaseViewHolder> {

    /**
     * Mutable list held by reference, so add, remove and clear also change the caller's list; a
     * null entry marks the loading row.
     */
    List<Article> items;

    Context context;

    /**
     * May be null; each callback site checks it before calling.
     */
    OnEvTodayActionListener listener;

    public EvTodayListAdapter(Context context, List<Article> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Appends after the current end, so positionStart is the old size: with 10 items and 5 new
     * ones, rows 10 to 14 are reported inserted. A null argument is ignored.
     */
    public void addItems(List<Article> items) {
        if (items != null) {
            int positionStart = this.items.size();
            this.items.addAll(items);
            notifyItemRangeInserted(positionStart, items.size());
        }
    }

    /**
     * Adds the null placeholder that getItemViewType turns into a progress row; removeLoadingItem
     * drops the last entry to undo it.
     */
    public void addLoadingItem() {
        if (items != null) {
            items.add(null);
            notifyItemInserted(items.size() - 1);
        }
    }

    /**
     * Clears without notifying the RecyclerView; clearAndRefresh pairs it with
     * notifyDataSetChanged.
     */
    public void clearItems() {
        if (items != null && items.size() > 0) {
            items.clear();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseViewHolder baseViewHolder, int position) {
        if (baseViewHolder instanceof EvTodayViewHolder) {
            EvTodayViewHolder viewHolder = (EvTodayViewHolder) baseViewHolder;
            // Only article rows reach here, so this entry is non-null.
            final Article article = items.get(position);

            String title = article.getTitle();
            if (!TextUtils.isEmpty(title)) {
                viewHolder.titleText.setText(title);
            }

            String source = article.getSource();
            if (!TextUtils.isEmpty(source)) {
                viewHolder.sourceText.setText(source);
            }

            boolean isBookmark = article.isBookmark();
            viewHolder.bookmarkButton.setBackgroundResource(R.drawable.item_bookmark);
            viewHolder.bookmarkButton.setSelected(isBookmark);
            // A new listener is built on every bind so it captures this row's article and current
            // position.
            viewHolder.bookmarkButton.setOnClickListener(new BookmarkClickListener(this, viewHolder, article, position));

            String category = article.getCategory();
            // A recycled row drops the tags of the article it showed before.
            viewHolder.tag1Text.setVisibility(View.GONE);
            viewHolder.tag2Text.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(category)) {
                // Splitting a category that starts with # gives an empty first piece, so index 0
                // is skipped and pieces 1 and 2 fill the two tags: "#ev#charge#news" shows #ev and
                // #charge, and #news is not shown.
                String[] tags = category.split("#");
                for (int i = 0; i < tags.length; i++) {
                    String tagName = "#" + tags[i];
                    switch (i) {
                        case 1:
                            viewHolder.tag1Text.setText(tagName);
                            viewHolder.tag1Text.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            viewHolder.tag2Text.setText(tagName);
                            viewHolder.tag2Text.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }

            String imageUrl = article.getImageUrl();
            // A Target left on the photo view belongs to the article this row showed before;
            // cancelling it keeps a late image from landing on the new article.
            if (viewHolder.photoView.getTag() instanceof Target) {
                Picasso.get().cancelRequest((Target) viewHolder.photoView.getTag());
            }
            if (!TextUtils.isEmpty(imageUrl)) {
                // The placeholder shows while loading, again if the load fails, and with no URL.
                Target target = new Target() {
                    @Override
                    public void onPrepareLoad(Drawable drawable) {
                        viewHolder.photoView.setImageResource(R.drawable.image_ev_today_list_pic);
                    }

                    @Override
                    public void onBitmapFailed(Exception exception, Drawable drawable) {
                        viewHolder.photoView.setImageResource(R.drawable.image_ev_today_list_pic);
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                        viewHolder.photoView.setImageBitmap(bitmap);
                    }
                };
                Picasso.get().load(imageUrl).into(target);
                // keeps a strong reference to the target while the image loads
                viewHolder.photoView.setTag(target);
            } else {
                viewHolder.photoView.setImageResource(R.drawable.image_ev_today_list_pic);
            }

            // The handler captures this bind's article, so a tap reports the article the row shows
            // now.
            baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemClick(article);
                    }
                }
            });

            // Stores the bind position on the row view as an Integer tag.
            baseViewHolder.itemView.setTag(position);
        }
    }

    @Override
    @NonNull
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Type 0 comes from getItemViewType for a non-null article; any other type gets the
        // progress layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ev_today, viewGroup, false);

            return new EvTodayViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progress_bar, viewGroup, false);

            return new ProgressViewHolder(view);
        }
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) != null ? 0 : 1;
    }

    public void clearAndRefresh() {
        clearItems();
        notifyDataSetChanged();
    }

    /**
     * Removes the entry, then rebinds every row after it so each new BookmarkClickListener
     * captures its shifted position: with 6 items and position 2 removed, 3 rows from position 2
     * are refreshed.
     */
    public void removeItem(int position) {
        if (items != null && !items.isEmpty()) {
            items.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, items.size() - position);
        }
    }

    /**
     * Drops the last entry, expected to be the loading placeholder; after removal items.size()
     * equals the index it had, which is the position reported.
     */
    public void removeLoadingItem() {
        if (items != null && !items.isEmpty()) {
            items.remove(items.size() - 1);
            notifyItemRemoved(items.size());
        }
    }

    public EvTodayListAdapter setListener(OnEvTodayActionListener listener) {
        this.listener = listener;

        return this;
    }

    /**
     * A null list keeps the current items but still refreshes the whole view.
     */
    public void setItems(List<Article> items) {
        if (items != null) {
            this.items = items;
        }
        notifyDataSetChanged();
    }

    public static interface OnEvTodayActionListener {
        void onLoginRequired();
        void onItemClick(Article article);
        /**
         * selected is the bookmark state before the tap, and items is the list after any removal.
         */
        void onBookmarkToggled(Article article, boolean selected, List<Article> items);
    }

    static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class EvTodayViewHolder extends BaseViewHolder {

        ImageView photoView;
        TextView titleText;
        TextView tag1Text;
        TextView tag2Text;
        TextView tag3Text;
        TextView sourceText;
        ImageButton bookmarkButton;

        public EvTodayViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.title);
            tag1Text = itemView.findViewById(R.id.tag_1);
            tag2Text = itemView.findViewById(R.id.tag_2);
            tag3Text = itemView.findViewById(R.id.tag_3);
            sourceText = itemView.findViewById(R.id.source);
            photoView = itemView.findViewById(R.id.photo);
            bookmarkButton = itemView.findViewById(R.id.btn_bookmark);
        }
    }

    /**
     * The progress animation starts once when the holder is created, not on each bind.
     */
    static class ProgressViewHolder extends BaseViewHolder {

        DotsProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressbar);
            progressBar.start();
        }
    }
}
