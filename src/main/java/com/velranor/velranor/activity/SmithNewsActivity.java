/*
 * Shows a paged news list. onCreate shows a shimmer placeholder and requests page 1.
 * NewsListCallback parses each response and passes either the item list or null, for any failure,
 * to showNews. On first use showNews builds the adapter; after that it appends, replaces or clears
 * items. Scrolling calls onLoadMore, which adds a loading row and requests the page after
 * currentPage. An id passed in the launch intent is matched against each loaded page so that item
 * opens once. Tapping an item opens its post URL in a web view, or the detail screen when it has
 * none.
 */
package com.velranor.velranor.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;
import com.velranor.velranor.application.VelraNorController;
import com.velranor.velranor.application.AppPreferences;
import com.facebook.shimmer.ShimmerFrameLayout;

import com.android.volley.VolleyError;
import app.adapter.NewsAdapter;
import app.velranor.endpoint.VelraNorEndpoint;
import app.velranor.endpoint.JsonResponseListener;
import app.charging.model.News;
import app.parking.json.EndlessScrollListener;
import app.parking.json.JsonUtils;
import app.parking.json.Logger;
import app.parking.json.WidgetUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SmithNewsActivity extends AppCompatActivity implements EndlessScrollListener.LoadMoreListener {

    /**
     * Page counters are kept as the server's strings and start at "1"; each successful response
     * overwrites both.
     */
    private String currentPage = "1";
    private String totalPages = "1";

    /**
     * Set by onLoadMore and not cleared anywhere in this class, so after the first load-more every
     * later response goes down the append branch of showNews.
     */
    private boolean refreshing;
    private NewsAdapter newsAdapter;

    private RecyclerView newsRecyclerView;

    /**
     * Id of an item to open automatically once it appears in a loaded page; cleared to "" after
     * the first match.
     */
    private String pendingNewsId = "";

    private EndlessScrollListener scrollListener;
    private ShimmerFrameLayout shimmerContainer;

    /**
     * A non-empty post URL wins over the detail screen, so an item with both a URL and content
     * shows only the web page. A null item does nothing.
     */
    private void openNews(News news) {
        if (news != null) {
            String postUrl = news.getPostUrl();
            Intent intent;
            if (!TextUtils.isEmpty(postUrl)) {
                intent = new Intent(SmithNewsActivity.this, SmithNewsUrlActivity.class);
                intent.putExtra("web_url", postUrl);
            } else {
                intent = new Intent(SmithNewsActivity.this, SmithNewsDetailActivity.class);
                intent.putExtra("news_info", news);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_down_fast, R.anim.fade_out);
        }
    }

    /**
     * Back key and back button both end here, so callers always receive RESULT_OK with an empty
     * intent.
     */
    private void finishWithResult () {
        setResult(RESULT_OK, new Intent());
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Each request carries the API key, the current user's email and the 1-based page number as a
     * string; the response arrives asynchronously in NewsListCallback.
     */
    private void loadNews (String pageNum) {

        final Map<String, String> params = new HashMap<>();
        params.put("APIKey", AppPreferences.getApiKey());
        params.put("userEmail", WidgetUtils.currentUserEmail());
        params.put("resultPageNum", pageNum);

        VelraNorController.getInstance().sendJsonRequest(
                this,
                "https://service.example/V2/GetNews.php",
                params,
                VelraNorEndpoint.CHARGE_SMITH_GET_NEWS_URL.getUrl(),
                new NewsListCallback()
        );
    }

    /**
     * newsList is null whenever the request or parsing failed. The first call, even a failed one,
     * builds the adapter and wires the scroll listener and click handler. Later calls pick a
     * branch: append while refreshing, replace on success, or clear on failure.
     */
    private void showNews (final List<News> newsList) {

        if (newsAdapter == null) {

            newsAdapter = new NewsAdapter(this, newsList);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);

            // Add capture scroll event
            scrollListener = new EndlessScrollListener(layoutManager, this);

            newsRecyclerView.setLayoutManager(layoutManager);
            newsRecyclerView.addOnScrollListener(scrollListener);
            newsRecyclerView.setAdapter(newsAdapter);
            newsAdapter.setOnNewsClickListener(new NewsAdapter.OnNewsClickListener() {
                @Override
                public void onNewsClick(News news) {
                    openNews(news);
                }
            });

        } else if (refreshing) {

            //Loading finished
            newsAdapter.removeLoadingItem();

            // A failed load-more still drops the loading row but appends nothing.
            if (newsList != null) {
                newsAdapter.addItems(newsList);
            }

        } else if (newsList != null) {

            // news is ready
            newsAdapter.setItems(newsList);

        } else {

            // no more records
            newsAdapter.clearItems();
        }

        // wait the view's done
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (newsList != null) {
                    // The value passed is whether the page just loaded differs from the total,
                    // compared as strings. For example, page "2" of "5" passes true and page "5"
                    // of "5" passes false.
                    scrollListener.setLoading(!currentPage.equals(totalPages));
                    setLoadingState(false);

                } else {
                    // The failure path only stops the shimmer animation; it does not switch views,
                    // so on a failed first load the placeholder stays visible and the list stays
                    // invisible.
                    scrollListener.setLoading(false);
                    shimmerContainer.stopShimmer();
                }
            }
        }, 500);
    }

    /**
     * true hides the list behind the animated placeholder; false stops the animation, removes the
     * placeholder from layout with GONE and shows the list.
     */
    public void setLoadingState(boolean loadingState) {
        if (loadingState) {
            newsRecyclerView.setVisibility(View.INVISIBLE);
            shimmerContainer.setVisibility(View.VISIBLE);
            shimmerContainer.startShimmer();
        } else {
            shimmerContainer.stopShimmer();
            shimmerContainer.setVisibility(View.GONE);
            newsRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The loading row is added only once the adapter exists. The next page number is currentPage
     * plus one, for example "3" requests "4". A non-numeric page string from the server would make
     * parseInt throw NumberFormatException.
     */
    @Override
    public void onLoadMore() {
        // add loading
        refreshing = true;

        if (newsAdapter != null) {
            newsAdapter.addLoadingItem();
        }
        loadNews(String.valueOf(Integer.parseInt(currentPage) + 1));
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WidgetUtils.resetFontScale(this);
        WidgetUtils.setFullScreenLayout(this);
        setContentView(R.layout.activity_smith_news);

        Intent intent = getIntent();
        // The same "news_info" key is read here as a String id; the detail screen reads it as a
        // serialized News.
        pendingNewsId = intent.getStringExtra("news_info");

        // Only when a status bar height is known is the control bar pushed down by that height
        // plus the standard top padding, for example 24 + 16 = 40 px.
        final int statusHeight = WidgetUtils.statusBarHeight(this);
        if (statusHeight > 0) {
            final Resources resources = getResources();
            final int paddingTop = statusHeight + resources.getDimensionPixelSize(R.dimen.general_padding_top);
            final View controlBar = findViewById(R.id.control_bar);
            controlBar.setPadding(0, paddingTop, 0, 0);
        }

        newsRecyclerView = findViewById(R.id.list_smith_news);

        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable horizontalLineDrawable = ContextCompat.getDrawable(this, R.drawable.custom_divider_light_grey);
        if (horizontalLineDrawable != null) {
            divider.setDrawable(horizontalLineDrawable);
        }

        newsRecyclerView.addItemDecoration(divider);

        shimmerContainer = findViewById(R.id.shimmer_view_container);
        // The placeholder is shown before the first request so the empty list is never visible
        // while page 1 loads.
        setLoadingState(true);

        loadNews("1");
    }

    public void onSmithNewsBackClick(View view) {
        finishWithResult();
    }

    /**
     * Every outcome except a successful parse with a non-null list calls showNews(null): a
     * non-"OK" status, a null package, a null list or a network error.
     */
    private class NewsListCallback implements JsonResponseListener {

        @Override
        public void onResponse(JSONObject response) {
            String responseStatus = JsonUtils.getStatusFromJson(response);

            // Any status other than "OK" is logged and takes the same path as a failure.
            if ("OK".equals(responseStatus)) {

                Logger.verbose("SmithNewsActivity", "[GetNewsListResponse] Success ");

                News newsPackage = JsonUtils.getNewsListFromJson(response);
                if (newsPackage != null) {

                    List<News> newsList = newsPackage.getNewsList();
                    if (newsList != null) {

                        if (!TextUtils.isEmpty(pendingNewsId)) {

                            // Clearing pendingNewsId on the first match stops later items and
                            // later pages from reopening it. The placeholder is hidden first so
                            // the list is visible when the user returns.
                            for (News news: newsList) {
                                if (pendingNewsId.equals(news.getId())) {
                                    pendingNewsId = "";
                                    setLoadingState(false);
                                    openNews(news);
                                }
                            }
                        }

                        // The counters are updated before showNews because its delayed callback
                        // compares them to decide the scroll listener's state.
                        currentPage = newsPackage.getResultPageNum();
                        totalPages = newsPackage.getTotalResultPageNum();
                        showNews(newsList);

                    } else {
                        showNews(null);
                    }
                } else {
                    showNews(null);
                }

            } else {
                Logger.verbose("SmithNewsActivity", "[GetNewsListResponse] No data");
                showNews(null);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.verbose("SmithNewsActivity", "[GetNewsListResponse] Failed");
            showNews(null);
        }
    }
}
