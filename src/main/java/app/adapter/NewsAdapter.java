/*
 * Lists news entries with an optional trailing loading row, so a paged feed can show progress
 * while more entries arrive. A null element in the list is the loading row. getItemViewType maps
 * it to the progress layout, and binding fills only real entries. Callers append pages with
 * addItems, and bracket each fetch with addLoadingItem and removeLoadingItem. Clicking an entry
 * passes its News object to the optional listener.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;
import app.charging.model.News;
import app.parking.json.WidgetUtils;
import com.velranor.velranor.view.DotsProgressBar;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsViewHolder> {

    private static final int TYPE_NEWS = 0;
    private static final int TYPE_LOADING = 1;

    private Context context;
    private List<News> items;
    private OnNewsClickListener listener;

    public NewsAdapter(Context context, List<News> items) {
        this.context = context;
        this.items = items;
    }

    public NewsAdapter setOnNewsClickListener(OnNewsClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    @NonNull
    public NewsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // TYPE_NEWS rows inflate the news layout. Every other type, in practice TYPE_LOADING, gets
        // the progress layout and needs no binding.
        if (viewType == TYPE_NEWS) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_smith_news, parent, false);
            return new NewsItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progress_bar, parent, false);
            return new ProgressViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull NewsViewHolder holder, int position) {
        if (holder instanceof NewsItemViewHolder) {
            final NewsItemViewHolder newsItemViewHolder = (NewsItemViewHolder) holder;
            // Only news holders are bound, so the null element behind a loading row is never read
            // here.
            final News news = items.get(position);
            String newsTitle = news.getTitle();
            // An empty title or description clears that view. An empty date leaves that view's
            // current text as it is.
            if (!TextUtils.isEmpty(newsTitle)) {
                newsItemViewHolder.titleView.setText(newsTitle);
            } else {
                newsItemViewHolder.titleView.setText("");
            }
            String newsDescription = news.getNewsDesc();
            if (!TextUtils.isEmpty(newsDescription)) {
                newsItemViewHolder.descriptionView.setText(newsDescription);
            } else {
                newsItemViewHolder.descriptionView.setText("");
            }
            String newsDate = news.getNewsDatetime();
            if (!TextUtils.isEmpty(newsDate)) {
                // The timestamp parsed from the GMT string is passed to DateFormat.format as a
                // Number, which it treats as milliseconds since the epoch. The date is shown as
                // year/month/day in the device's default locale.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                Long date = WidgetUtils.parseGmtTimestamp(newsDate);
                newsItemViewHolder.dateView.setText(sdf.format(date));
            }
            // Unread entries get the news_not_read background and read ones get white, so a
            // recycled row never keeps the colour of its previous entry.
            newsItemViewHolder.itemView.setBackgroundColor(news.getIsRead() ? context.getColor(R.color.white) : context.getColor(R.color.news_not_read));
            newsItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNewsClick(news);
                    }
                }
            });
            holder.itemView.setTag(position);
        }
    }

    // a null item stands for the loading row
    @Override
    public int getItemViewType(int position) {
        return items.get(position) != null ? TYPE_NEWS : TYPE_LOADING;
    }

    /**
     * A null argument keeps the current list, but the full refresh notification is still sent.
     */
    public void setItems(final List<News> data) {
        if (null != data) {
            items = data;
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the existing list object in place, so the caller's list reference is cleared too,
     * then redraws everything.
     */
    public void refresh() {
        clearItems();
        notifyDataSetChanged();
    }

    public void addItems(final List<News> data) {
        if (null != data) {
            // The old size is taken before appending because it is where the new range starts.
            // With 20 items and 10 new ones, rows 20 to 29 are reported as inserted.
            int thisSize = items.size();
            items.addAll(data);
            notifyItemRangeInserted(thisSize, data.size());
        }
    }

    public void clearItems() {
        if (null != items && items.size() > 0) {
            items.clear();
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * The null placeholder is appended at the end, so the loading row appears below the last
     * entry.
     */
    public void addLoadingItem() {
        if (items != null) {
            items.add(null);
            notifyItemInserted(items.size() - 1);
        }
    }

    public void removeLoadingItem() {
        if (items != null && !items.isEmpty()) {
            // Removes whatever element is last, which is the placeholder only if addLoadingItem
            // made the most recent append. After the removal, size() equals the removed index:
            // with 11 elements, index 10 is removed and row 10 is reported.
            items.remove(items.size() - 1);
            notifyItemRemoved(items.size());
        }
    }

    static class NewsViewHolder extends RecyclerView.ViewHolder {
        public NewsViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class ProgressViewHolder extends NewsViewHolder {

        DotsProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressbar);
            // The dots animation starts as soon as the loading row's holder is created, since
            // loading rows are never bound.
            progressBar.start();
        }
    }

    static class NewsItemViewHolder extends NewsViewHolder {

        TextView titleView;
        TextView dateView;
        TextView descriptionView;

        public NewsItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.news_title);
            dateView = itemView.findViewById(R.id.news_date);
            descriptionView = itemView.findViewById(R.id.news_description);
        }
    }

    public interface OnNewsClickListener {
        void onNewsClick(News item);
    }

}
