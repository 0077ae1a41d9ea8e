/*
 * Shows a paged feed of articles in a RecyclerView, with a shimmer placeholder while data loads
 * and a bookmark entry point that is gated on sign-in. The host registers a HomePageListListener
 * and feeds pages through setListPageNum and setAdapter. The EndlessScrollListener calls
 * onLoadMore, which shows a loading row in the adapter and asks for the next page. The loading
 * flag decides whether the next setAdapter call appends to the current items or replaces them.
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

import app.adapter.EventAdapter;
import app.charging.model.Article;
import app.parking.json.EndlessScrollListener;
import app.parking.json.WidgetUtils;

import java.util.List;

public class HomePageListView extends RelativeLayout implements EndlessScrollListener.LoadMoreListener {
    private HomePageListListener callback;
    private RecyclerView recyclerView;
    private EventAdapter homeAdapter;
    private EndlessScrollListener scrollListener;
    /**
     * Page counters come from Article as strings. onLoadMore parses pageNum as an int, so it must
     * hold a plain decimal number.
     */
    private String pageNum = "1";
    private String totalPageNum = "1";
    private boolean loading = false;
    private ShimmerFrameLayout shimmerView;

    public HomePageListView(Context context) {
        this(context, null);
    }

    public HomePageListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomePageListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as the root attaches the layout's children here, so the findViewById
        // calls below can find them.
        inflate(context, R.layout.ev_today_home_page_controller, this);
        recyclerView = findViewById(R.id.list_ev_today_home_page);
        recyclerView.setHasFixedSize(true);
        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.custom_divider_light_grey);
        // When the drawable cannot be loaded, the decoration keeps its default divider.
        if (drawable != null) {
            decoration.setDrawable(drawable);
        }
        recyclerView.addItemDecoration(decoration);
        shimmerView = findViewById(R.id.shimmer_view_container);
        // The shimmer is shown from construction until the delayed task from setAdapter stops it.
        setLoading(true);
        View bookmarkOverlay = findViewById(R.id.ev_today_bookmark);
        bookmarkOverlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users who are not signed in are routed to onRetry instead of onBookmarkClicked.
                boolean isSignedIn = WidgetUtils.isSignedIn();
                if (!isSignedIn) {
                    if (callback != null) {
                        callback.onRetry();
                    }
                } else if (callback != null) {
                    callback.onBookmarkClicked();
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // This marks the next setAdapter call as an append. That call sets it back to false, so
        // later calls replace or reset again.
        loading = true;
        if (homeAdapter != null) {
            homeAdapter.showLoading();
        }
        if (callback != null) {
            // Asks for the page after the current one. For example, a pageNum of "3" sends "4".
            callback.onFeedPageRequested(String.valueOf(Integer.parseInt(pageNum) + 1));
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
        // The adapter, layout manager and scroll listener are created once, on the first call.
        // Later calls only update the adapter's contents.
        if (homeAdapter == null) {
            homeAdapter = new EventAdapter(getContext(), itemList);
            homeAdapter.setEventActionListener(new EventAdapter.OnEventActionListener() {
                @Override
                public void onEventSelected(Article article) {
                    if (callback != null) {
                        callback.onItemClicked(article);
                    }
                }

                @Override
                public void onBookmarkChanged(Article article, boolean isAdded, List<Article> bookmarkList) {
                    if (callback != null) {
                        callback.onDataLoaded(article, isAdded, bookmarkList);
                    }
                }

                @Override
                public void onLoginRequired() {
                    if (callback != null) {
                        callback.onRetry();
                    }
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            scrollListener = new EndlessScrollListener(layoutManager, this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addOnScrollListener(scrollListener);
            recyclerView.setAdapter(homeAdapter);
        } else {
            // The flag is cleared only here, when an append consumes it, so a replace call never
            // changes it.
            if (loading) {
                loading = false;
                // The loading row from onLoadMore is removed first. A null list leaves only that
                // removal.
                homeAdapter.removeLoading();
                if (itemList != null) {
                    homeAdapter.appendEvents(itemList);
                }
            } else {
                if (itemList != null) {
                    homeAdapter.replaceEvents(itemList);
                } else {
                    // A null list on a replace resets the adapter instead of passing null into it.
                    homeAdapter.reset();
                }
            }
        }

        // The no-argument Handler binds to the calling thread's Looper, so setAdapter must run on
        // a thread that has one.
        Handler recyclerHandler = new Handler();
        recyclerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (itemList != null) {
                    // True while pageNum and totalPageNum differ as strings. For example, "1"
                    // against "4" gives true and "4" against "4" gives false.
                    scrollListener.setLoading(!pageNum.equals(totalPageNum));
                    setLoading(false);
                } else {
                    // For a null list only shimmerView.stopShimmer() runs; the visibility of the list and
                    // the placeholder is left as it is.
                    scrollListener.setLoading(false);
                    shimmerView.stopShimmer();
                }
            }
        }, 500);
    }


    public void setCallback(HomePageListListener callback) {
        this.callback = callback;
    }

    /**
     * Must run before the delayed task from setAdapter fires for the new counters to be used by
     * that task.
     */
    public void setListPageNum(Article data) {
        pageNum = data.getResultPageNum();
        totalPageNum = data.getTotalResultPageNum();
    }

    /**
     * Callbacks to the host. onFeedPageRequested receives the next page number as a string, and
     * onRetry is used both for sign-in prompts and for login requests from the adapter.
     */
    public interface HomePageListListener {
        void onFeedPageRequested(String toPage);

        void onItemClicked(Article article);

        void onDataLoaded(Article article, boolean isAdded, List<Article> homePageList);

        void onBookmarkClicked();

        void onRetry();
    }
}
