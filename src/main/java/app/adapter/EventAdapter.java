/*
 * Shows articles in a RecyclerView: the first article uses a wide layout, the rest a list layout,
 * and a null entry stands for a loading row at the end. Paging code adds that row with
 * showLoading, takes it off with removeLoading and adds the next page with appendEvents, while
 * reset and replaceEvents redraw everything. Each row loads its picture through Picasso, splits
 * the category string into up to three tags and passes taps to an OnEventActionListener. A
 * bookmark tap plays a scale animation and flips the bookmark state only when the animation ends,
 * then reports it to the listener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import app.parking.json.WidgetUtils;

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventBaseViewHolder> {

    /**
     * The caller's list is stored, not copied: appendEvents, showLoading, clearEvents and
     * removeLoading change it in place, and onBookmarkChanged receives it whole.
     */
    List<Article> events;
    Context context;
    /**
     * Optional; each use is guarded by a null check, so taps do nothing beyond the bookmark
     * animation until setEventActionListener is called.
     */
    OnEventActionListener eventListener;

    public EventAdapter(Context context, List<Article> events) {
        this.context = context;
        this.events = events;
    }

    /**
     * New items go after everything already in the list, including a loading placeholder if one is
     * still there, so removeLoading is expected to run first.
     */
    public void appendEvents(List<Article> events) {
        if (events != null) {
            // Taken before addAll, so it is the index of the first new item; e.g. 10 existing
            // items plus 5 new gives notifyItemRangeInserted(10, 5).
            int positionStart = this.events.size();
            this.events.addAll(events);
            notifyItemRangeInserted(positionStart, events.size());
        }
    }

    /**
     * The null entry gets view type 1 from getItemViewType, which onCreateViewHolder inflates as
     * the progress row.
     */
    public void showLoading() {
        if (events != null) {
            events.add(null);
            notifyItemInserted(events.size() - 1);
        }
    }

    /**
     * Empties the list without notifying the RecyclerView; reset pairs it with
     * notifyDataSetChanged.
     */
    public void clearEvents() {
        if (events != null && events.size() > 0) {
            events.clear();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull EventBaseViewHolder base, int position) {
        if (base instanceof EventViewHolder) {
            final EventViewHolder holder = (EventViewHolder) base;
            // Only non-null entries reach here, because null entries get type 1 and a
            // ProgressViewHolder, which the instanceof check skips.
            final Article event = events.get(position);
            String title = event.getTitle();
            // An empty or null title or source skips setText, so the view keeps its current text.
            if (!TextUtils.isEmpty(title))
                holder.titleView.setText(title);

            String source = event.getSource();
            if (!TextUtils.isEmpty(source))
                holder.sourceView.setText(source);

            boolean isBookmark = event.isBookmark();
            // The selected state is set from the article on every bind; BookmarkClickListener
            // reads it back as the state before the tap.
            holder.bookmarkButton.setBackgroundResource(R.drawable.item_bookmark);
            holder.bookmarkButton.setSelected(isBookmark);
            // A new listener per bind captures this holder and article, so a tap acts on the
            // article currently bound.
            holder.bookmarkButton.setOnClickListener(new BookmarkClickListener(this, holder, event));

            String category = event.getCategory();
            // A recycled row drops the tags of the article it showed before.
            holder.tag1View.setVisibility(View.GONE);
            holder.tag2View.setVisibility(View.GONE);
            holder.tag3View.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(category)) {
                // Index 0 of the split is never shown; e.g. "#EV#Charging" splits to "", "EV" and
                // "Charging", putting "#EV" in tag1 and "#Charging" in tag2. Parts after index 3
                // are dropped.
                String[] categories = category.split("#");
                for (int i = 0; i < categories.length; i++) {
                    String string = "#" + categories[i];
                    if (i == 1) {
                        holder.tag1View.setText(string);
                        holder.tag1View.setVisibility(View.VISIBLE);
                    } else if (i == 2) {
                        holder.tag2View.setText(string);
                        holder.tag2View.setVisibility(View.VISIBLE);
                    } else if (i == 3 && position == 0) {
                        holder.tag3View.setText(string);
                        holder.tag3View.setVisibility(View.VISIBLE);
                    }
                }
            }

            String photoUrl = event.getImageUrl();
            // The tag holds the Target from the previous bind; cancelling it stops a late download
            // for the earlier article from landing on this recycled row.
            if (holder.photoView.getTag() instanceof Target) {
                Picasso.get().cancelRequest((Target) holder.photoView.getTag());
            }
            if (!TextUtils.isEmpty(photoUrl)) {
                // Placeholder and error images follow the layout: position 0 gets the wide
                // picture, later positions the list picture, using the position captured at bind
                // time.
                Target target = new Target() {
                    @Override
                    public void onPrepareLoad(Drawable drawable) {
                        holder.photoView.setImageResource(position > 0 ? R.drawable.image_ev_today_list_pic : R.drawable.image_ev_today_wide_pic);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable drawable) {
                        holder.photoView.setImageResource(position > 0 ? R.drawable.image_ev_today_list_pic : R.drawable.image_ev_today_wide_pic);
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        holder.photoView.setImageBitmap(bitmap);
                    }
                };

                Picasso.get().load(photoUrl).into(target);
                // Picasso keeps only a weak reference to a Target, so storing it as the view tag
                // keeps it alive until the load ends and lets the next bind cancel it.
                holder.photoView.setTag(target);
            } else {
                holder.photoView.setImageResource(position > 0 ? R.drawable.image_ev_today_list_pic : R.drawable.image_ev_today_wide_pic);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (eventListener != null)
                        eventListener.onEventSelected(event);
                }
            });
            base.itemView.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        return events != null ? events.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the loading row, type 2 the first article in the wide layout, type 0 any other
        // article; onCreateViewHolder maps each to its layout.
        return events.get(position) != null ? (position == 0 ? 2 : 0) : 1;
    }

    @NonNull
    @Override
    public EventBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_ev_today, parent,false);
            return new EventViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_ev_today_first, parent,false);
            return new EventViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progress_bar, parent,false);
            return new ProgressViewHolder(view);
        }
    }

    /**
     * Clears and then redraws, so the RecyclerView sees the empty list, which clearEvents alone
     * would not tell it.
     */
    public void reset() {
        clearEvents();
        notifyDataSetChanged();
    }

    /**
     * Removes the last entry, which showLoading made the null placeholder; after removal
     * events.size() equals that entry's old index, e.g. 11 entries drop to 10 and item 10 is
     * reported removed.
     */
    public void removeLoading() {
        if (events != null && !events.isEmpty())  {
            events.remove(events.size() - 1);
            notifyItemRemoved(events.size());
        }
    }

    public EventAdapter setEventActionListener(OnEventActionListener l) {
        eventListener = l;
        return this;
    }

    /**
     * Swaps in the caller's list without copying; a null argument keeps the current list but still
     * redraws.
     */
    public void replaceEvents(List<Article> events) {
        if (events != null)
            this.events = events;

        notifyDataSetChanged();
    }

    static class EventBaseViewHolder extends RecyclerView.ViewHolder {

        public EventBaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Its animation starts once, at creation; onBindViewHolder never changes this holder.
     */
    static class ProgressViewHolder extends EventBaseViewHolder {
        DotsProgressBar progressBar;

        public ProgressViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressbar);

            // start the progress bar
            progressBar.start();
        }
    }

    static class EventViewHolder extends EventBaseViewHolder {
        TextView titleView;
        TextView tag1View;
        TextView tag2View;
        TextView tag3View;
        TextView sourceView;
        ImageView photoView;
        ImageButton bookmarkButton;

        public EventViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            tag1View = itemView.findViewById(R.id.tag_1);
            tag2View = itemView.findViewById(R.id.tag_2);
            tag3View = itemView.findViewById(R.id.tag_3);
            sourceView = itemView.findViewById(R.id.source);
            photoView = itemView.findViewById(R.id.photo);
            bookmarkButton = itemView.findViewById(R.id.btn_bookmark);
        }
    }

    public interface OnEventActionListener {
        public void onLoginRequired();
        public void onBookmarkChanged(Article event, boolean isBookmark, List<Article> eventList);
        public void onEventSelected(Article event);
    }

    /**
     * Made per bind; a signed-out user only triggers onLoginRequired, otherwise the current state
     * is noted and the scale animation started, leaving the change to BookmarkAnimationListener.
     */
    static class BookmarkClickListener implements View.OnClickListener {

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
            if (!WidgetUtils.isSignedIn()) {
                if (adapter.eventListener != null)
                    adapter.eventListener.onLoginRequired();
                return;
            }

            // Read from the button, which onBindViewHolder set from the article and the animation
            // end updates together with it.
            final boolean wasBookmark = holder.bookmarkButton.isSelected();
            Animation anim = AnimationUtils.loadAnimation(adapter.context, R.anim.item_scale);
            anim.setAnimationListener(new BookmarkAnimationListener(this, wasBookmark));
            v.startAnimation(anim);
        }
    }

    static class BookmarkAnimationListener implements Animation.AnimationListener {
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
            // Article and button flip together after the animation; the listener gets the state
            // from before the tap as its isBookmark argument, plus the adapter's whole list.
            listener.article.setBookmark(!selected);
            listener.holder.bookmarkButton.setSelected(!selected);

            if (listener.adapter.eventListener != null)
                listener.adapter.eventListener.onBookmarkChanged(listener.article, selected,
                        listener.adapter.events);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
