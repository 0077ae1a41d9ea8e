/*
 * Lists the user's bills one page at a time and opens a detail screen for a tapped bill. onCreate
 * shows the shimmer placeholder and requests page "1". Each reply goes through BillInfoCallback,
 * which updates the page counters and hands the list to showBillList. The first call there builds
 * the adapter, layout manager and endless-scroll listener. Scrolling near the end calls
 * onLoadMore, which adds a loading footer and requests the next page, and the reply is appended.
 * The shimmer is turned off after a 500 ms delay.
 */
package com.velranor.velranor.payment;

import android.content.Intent;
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
import app.adapter.PaymentRecordAdapter;
import app.charging.model.BillInfo;
import app.velranor.endpoint.VelraNorEndpoint;
import app.velranor.endpoint.JsonResponseListener;
import app.parking.json.EndlessScrollListener;
import app.parking.json.JsonUtils;
import app.parking.json.Logger;
import app.parking.json.WidgetUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SmithPaymentRecordActivity extends AppCompatActivity implements EndlessScrollListener.LoadMoreListener {

    private final String TAG = "SmithPaymentRecordActivity";

    /**
     * Set true by onLoadMore, and nothing here sets it back, so once a later page has been asked
     * for, replies take the append path.
     */
    private boolean isRefreshing;
    /**
     * Page counters are kept as server strings and only updated when a reply carries a list.
     */
    private String currentPage = "1";
    private String totalPages = "1";
    private ShimmerFrameLayout shimmerContainer;
    private RecyclerView recyclerView;
    private PaymentRecordAdapter adapter;
    private EndlessScrollListener scrollListener;

    /**
     * Both the first load and every later page call this; the reply always goes to a new
     * BillInfoCallback.
     */
    private void loadPage(String page) {

        // param
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("APIKey", AppPreferences.getApiKey());
        paramMap.put("userEmail", WidgetUtils.currentUserEmail());
        // The country code is fixed, so the same code is sent for every user.
        paramMap.put("countryCode", "TW");
        paramMap.put("resultPageNum", page);

        VelraNorController.getInstance().sendJsonRequest(
                this,
                "https://service.evcharge.example/V2/GetBillInfoList.php",
                paramMap,
                VelraNorEndpoint.CHARGE_SMITH_GET_BILL_INFO_LIST_URL.getUrl(),
                new BillInfoCallback()
        );
    }


    /**
     * A null list means the request failed or held no data.
     */
    private void showBillList(final List<BillInfo> list) {

        // The first reply builds the adapter and scroll listener even when its list is null, so
        // scrollListener is set before the delayed task below reads it.
        if ( adapter == null ) {
            adapter = new PaymentRecordAdapter(this, list);
            final LinearLayoutManager manager = new LinearLayoutManager(this);
            scrollListener = new EndlessScrollListener(manager, this);
            recyclerView.setLayoutManager(manager);
            recyclerView.addOnScrollListener(scrollListener);
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(new PaymentRecordAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BillInfo billInfo) {
                    if ( billInfo != null ) {
                        final String billId = billInfo.getID();
                        if ( !TextUtils.isEmpty(billId) ) {
                            Intent intent = new Intent(SmithPaymentRecordActivity.this, SmithPaymentDetailActivity.class);
                            intent.putExtra("bill_id", billId);
                            intent.putExtra("name", billInfo.getLocName());
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_down_fast, R.anim.fade_out);
                        }
                    }
                }
            });
        } else {
            // A more-pages reply drops the footer added by onLoadMore, then appends any new
            // records.
            if ( isRefreshing ) {
                adapter.removeLoadingFooter();
                if ( list != null ) {
                    adapter.appendRecords(list);
                }
            } else {
                // Otherwise a null list resets the adapter instead of replacing its records.
                if ( list != null ) {
                    adapter.setRecords(list);
                } else {
                    adapter.reset();
                }
            }
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if ( list != null ) {
                    // Passes true while the current page differs from the total, for example "2"
                    // of "5" gives true and "5" of "5" gives false.
                    scrollListener.setLoading(!currentPage.equals(totalPages));
                    setLoading(false);
                } else {
                    // On a null list the shimmer only stops animating; its visibility and the
                    // list's are left as they were.
                    scrollListener.setLoading(false);
                    shimmerContainer.stopShimmer();
                }
            }
        }, 500);
    }
    private void closeActivity() {

        // Always returns RESULT_OK with an empty Intent, whichever back action is used.
        setResult(RESULT_OK, new Intent());

        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * While loading, the list is hidden but keeps its space and the animated placeholder is shown;
     * false reverses this.
     */
    public void setLoading(final boolean isLoading) {
        if ( isLoading ) {
            recyclerView.setVisibility(View.INVISIBLE);
            shimmerContainer.setVisibility(View.VISIBLE);
            shimmerContainer.startShimmer();
        } else {
            shimmerContainer.stopShimmer();
            shimmerContainer.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadMore() {
        isRefreshing = true;
        if ( adapter != null ) {
            adapter.addLoadingFooter();
        }
        // The next page number is the current one plus one, for example "2" requests "3".
        loadPage(String.valueOf(Integer.parseInt(currentPage) + 1));
    }

    public void onPaymentRecordBackClick(View view) {
        closeActivity();
    }

    @Override
    public void onBackPressed() {
        closeActivity();

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WidgetUtils.resetFontScale(this);
        WidgetUtils.setFullScreenLayout(this);
        setContentView(R.layout.activity_payment_record);

        int statusBarHeight = WidgetUtils.statusBarHeight(this);
        if ( statusBarHeight > 0 ) {
            statusBarHeight += getResources().getDimensionPixelSize(R.dimen.general_padding_top);
            findViewById(R.id.control_bar).setPadding(
                    0,
                    statusBarHeight,
                    0,
                    0
            );
        }

        recyclerView = findViewById(R.id.list_payment_record_loc);
        final DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable divider = ContextCompat.getDrawable(this, R.drawable.custom_divider_light_grey);
        if ( divider != null ) {
            itemDecoration.setDrawable(divider);
        }
        recyclerView.addItemDecoration(itemDecoration);

        shimmerContainer = findViewById(R.id.shimmer_view_container);
        // The placeholder runs from the start and is turned off by the delayed task in
        // showBillList.
        setLoading(true);
        loadPage("1");
    }

    private class BillInfoCallback implements JsonResponseListener {

        @Override
        public void onResponse(JSONObject jsonObject) {

            // status check
            String status = JsonUtils.getStatusFromJson(jsonObject);
            boolean isOK = "OK".equals(status);

            if ( isOK ) {
                Logger.verbose(TAG, "[GetBillInfoListResponse] Success ");

                BillInfo payInfo = JsonUtils.getBillInfoListFromJson(jsonObject);
                if ( payInfo != null ) {
                    List<BillInfo> data = payInfo.getBillInfoList();
                    if ( data != null ) {
                        // Counters change only when the reply has a list, so a failed page keeps
                        // the earlier values.
                        currentPage = payInfo.getResultPageNum();
                        totalPages = payInfo.getTotalResultPageNum();
                    }
                    showBillList(data);
                } else {
                    showBillList(null);
                }
            } else {
                Logger.verbose(TAG, "[GetBillInfoListResponse] Payment is no data");
                showBillList(null);
            }
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Logger.verbose(TAG, "[GetBillInfoListResponse] Failed");
            // Network failure takes the same null-list path as a non-OK reply.
            showBillList(null);
        }
    }
}
