/*
 * Shows a paged list of articles in a RecyclerView, with a shimmer placeholder while data loads
 * and an empty-state view when there is nothing to show. The host registers a BookmarkListListener
 * with setCallback, then hands over each page with setListPageNum and setAdapter. When scrolling
 * reaches the end, the EndlessScrollListener calls onLoadMore, which adds a loading row and asks
 * the host for the next page number. The loading flag is shared by onLoadMore and setAdapter and
 * decides whether the next delivered list is appended or replaces the current one.
 */
package com.velranor.velranor.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;
import com.facebook.shimmer.ShimmerFrameLayout;

import app.adapter.EvTodayListAdapter;
import app.charging.model.Article;
import app.parking.json.EndlessScrollListener;

import java.util.List;

public class BookmarkListView extends RelativeLayout implements EndlessScrollListener.LoadMoreListener {
    private BookmarkListListener callback;
    private RecyclerView recyclerView;
    private EvTodayListAdapter bookmarkAdapter;
    private EndlessScrollListener scrollListener;
    /**
     * Page counters are kept as strings taken from an Article. onLoadMore parses pageNum as an
     * int, so it must hold a plain decimal number, or parseInt throws NumberFormatException.
     */
    private String pageNum = "1";
    private String totalPageNum = "1";
    /**
     * Set by onLoadMore and consumed by the next setAdapter call. It is a separate flag from the
     * setLoading(boolean) placeholder toggle.
     */
    private boolean loading = false;
    private ShimmerFrameLayout shimmerView;
    private View emptyView;

    public BookmarkListView(Context context) {
        this(context, null);
    }

    public BookmarkListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookmarkListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root attaches the layout's children to this view, which is
        // why the findViewById calls below can find them.
        inflate(context, R.layout.ev_today_bookmark_controller, this);
        recyclerView = findViewById(R.id.list_ev_today_bookmark);
        recyclerView.setHasFixedSize(true);
        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.custom_divider_light_grey);
        // getDrawable can return null. In that case the decoration keeps its default divider
        // drawable.
        if (drawable != null) {
            decoration.setDrawable(drawable);
        }
        recyclerView.addItemDecoration(decoration);
        emptyView = findViewById(R.id.ev_today_bookmark_no_result);
        shimmerView = findViewById(R.id.shimmer_view_container);
        // Starting state: the empty view is hidden and the shimmer runs until the delayed task
        // posted by the first setAdapter call hides it.
        setEmptyVisible(false);
        setLoading(true);
        View backView = findViewById(R.id.ev_today_bookmark_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks that arrive before setCallback has been called are dropped.
                if (callback != null) {
                    callback.onBookmarkBackClick();
                }
            }
        });
    }

    private void setEmptyVisible(boolean isVisible) {
        if (isVisible) {
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
        }
    }

    @Override
    public void onLoadMore() {
        // This marks the next setAdapter call as an append. That call sets it back to false, so
        // later calls replace unless another load-more comes first.
        loading = true;
        if (bookmarkAdapter != null) {
            bookmarkAdapter.addLoadingItem();
        }
        if (callback != null) {
            // Requests the page after the current one. For example, a pageNum of "2" sends "3".
            // The page number only moves forward when the host calls setListPageNum.
            callback.onPageRequested(String.valueOf(Integer.parseInt(pageNum) + 1));
        }
    }

    public void setLoading(boolean loading) {
        if (loading) {
            recyclerView.setVisibility(INVISIBLE);
            shimmerView.setVisibility(VISIBLE);
            shimmerView.startShimmer();
        } else {
            shimmerView.stopShimmer();
            shimmerView.setVisibility(GONE);
            recyclerView.setVisibility(VISIBLE);
        }
    }

    public void setAdapter(List<Article> itemList) {
        // The flag is copied before it is cleared, because the delayed task below still needs to
        // know, 500 ms later, whether this call was an append.
        final boolean appending = loading;
        loading = false;
        // The first call builds the adapter, layout manager and scroll listener once; every later
        // call reuses them. On the first call the list goes straight into the adapter's
        // constructor, so the append branch is never taken.
        if (bookmarkAdapter == null) {
            bookmarkAdapter = new EvTodayListAdapter(getContext(), itemList);
            bookmarkAdapter.setListener(new EvTodayListAdapter.OnEvTodayActionListener() {
                @Override
                public void onItemClick(Article article) {
                    if (callback != null) {
                        callback.onItemClicked(article);
                    }
                }

                @Override
                public void onBookmarkToggled(Article article, boolean isAdded, List<Article> bookmarkList) {
                    // The empty view is shown when a toggle leaves the list with no items. It is
                    // not hidden here when items remain.
                    if (bookmarkList != null && bookmarkList.size() == 0) {
                        setEmptyVisible(true);
                    }
                    if (callback != null) {
                        callback.onDataLoaded(article, isAdded, bookmarkList);
                    }
                }

                @Override
                public void onLoginRequired() {
                    if (callback != null) {
                        // A login request from the adapter is reported to the host as onRetry.
                        callback.onRetry();
                    }
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            // The scroll listener is given this view as its LoadMoreListener, so onLoadMore is
            // driven by its scroll tracking.
            scrollListener = new EndlessScrollListener(layoutManager, this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addOnScrollListener(scrollListener);
            recyclerView.setAdapter(bookmarkAdapter);
        } else {
            if (appending) {
                // The loading row added in onLoadMore is removed before any items are appended. A
                // null list only removes that row.
                bookmarkAdapter.removeLoadingItem();
                if (itemList != null) {
                    bookmarkAdapter.addItems(itemList);
                }
            } else {
                if (itemList != null) {
                    bookmarkAdapter.setItems(itemList);
                } else {
                    // A null list on a replace empties the adapter instead of passing null into
                    // it.
                    bookmarkAdapter.clearAndRefresh();
                }
            }
        }

        // Handler() with no arguments binds to the calling thread's Looper, so setAdapter must run
        // on a thread that has one. The task reads pageNum and totalPageNum when it runs, not when
        // it is posted.
        Handler recyclerHandler = new Handler();
        recyclerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (itemList != null) {
                    // Passes true while the two page strings differ and false once they match. For
                    // example, "2" against "5" gives true and "5" against "5" gives false. The
                    // comparison is on the text, so "05" and "5" count as different.
                    scrollListener.setLoading(!pageNum.equals(totalPageNum));
                    setEmptyVisible(false);
                } else {
                    scrollListener.setLoading(false);
                    // A null result shows the empty view only for a replace; a null result from a
                    // failed append keeps the existing items on screen.
                    setEmptyVisible(!appending);
                }
                // The shimmer is stopped and the list shown in both branches.
                setLoading(false);
            }
        }, 500);
    }

    public void setCallback(BookmarkListListener callback) {
        this.callback = callback;
    }

    /**
     * Must run before the delayed task from setAdapter fires for the new page counters to be used
     * by that task.
     */
    public void setListPageNum(Article data) {
        pageNum = data.getResultPageNum();
        totalPageNum = data.getTotalResultPageNum();
    }


    /**
     * Callbacks to the host. onPageRequested receives the next page number as a string, and
     * onDataLoaded passes on the adapter's bookmark toggle results.
     */
    public interface BookmarkListListener {
        void onItemClicked(Article article);

        void onPageRequested(String toPage);

        void onDataLoaded(Article article, boolean isAdded, List<Article> bookmarkList);

        void onRetry();

        void onBookmarkBackClick();
    }
}
