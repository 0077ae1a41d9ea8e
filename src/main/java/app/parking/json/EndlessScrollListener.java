/*
 * Triggers a one-shot load-more callback when a RecyclerView is scrolled near the end of its
 * items. The loading flag arms the trigger: it fires only while true, is cleared as soon as it
 * fires, and the caller must call setLoading(true) again before the next load.
 */
package app.parking.json;

import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private LoadMoreListener listener;
    private LinearLayoutManager layoutManager;
    private boolean loading;

    public EndlessScrollListener(LinearLayoutManager layoutManager, LoadMoreListener listener) {
        this.layoutManager = layoutManager;
        this.listener = listener;
    }

    public void setLoading(boolean newLoading) {
        this.loading = newLoading;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dx == 0 && dy == 0) {
            return;
        }
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleIndex = layoutManager.findLastVisibleItemPosition();
        // Fires when the last visible position is within two of the end, e.g. 20 items with
        // position 18 visible gives 20 <= 20; an empty list never fires.
        if (loading && (totalItemCount <= (lastVisibleIndex + 2)) && (totalItemCount != 0)) {
            if (listener != null) {
                // Posting defers onLoadMore until after this scroll callback returns, on the
                // calling thread's looper.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoadMore();
                    }
                });
            }
            loading = false;
        }
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
