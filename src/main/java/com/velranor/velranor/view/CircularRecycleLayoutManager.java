package com.velranor.velranor.view;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Linear layout manager for a carousel: the item nearest the centre snaps to it and is reported
 * as selected once scrolling stops. When circular, a fling past either end goes round to the
 * other end.
 */
public class CircularRecycleLayoutManager extends LinearLayoutManager {

    public interface OnItemSelectedListener {
        void onItemSelected(RecyclerView recyclerView, View view, int position);
    }

    private boolean circular;
    private OnItemSelectedListener onItemSelectedListener;
    private int selectedPosition = RecyclerView.NO_POSITION;

    private final PagerSnapHelper snapHelper = new PagerSnapHelper() {
        @Override
        public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
            int target = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
            int count = getItemCount();
            if (target == RecyclerView.NO_POSITION && circular && count > 0) {
                int velocity = canScrollHorizontally() ? velocityX : velocityY;
                target = velocity > 0 ? 0 : count - 1;
            }
            return target;
        }
    };

    public CircularRecycleLayoutManager(int orientation) {
        // LinearLayoutManager does not use the context.
        super(null, orientation, false);
    }

    /** Installs this manager and its snapping on the list, laid out in the given orientation. */
    public void attachToRecyclerView(RecyclerView recyclerView, int orientation) {
        setOrientation(orientation);
        recyclerView.setLayoutManager(this);
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) notifySelection(recyclerView);
            }
        });
    }

    public void setCircular(boolean circular) {
        this.circular = circular;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    /** Reports the centred item once each time it changes. */
    private void notifySelection(RecyclerView recyclerView) {
        View view = snapHelper.findSnapView(this);
        if (view == null) return;
        int position = getPosition(view);
        if (position == selectedPosition) return;
        selectedPosition = position;
        if (onItemSelectedListener != null) onItemSelectedListener.onItemSelected(recyclerView, view, position);
    }

    @Override
    public void onItemsChanged(RecyclerView recyclerView) {
        // New items: the same position may now hold another item.
        selectedPosition = RecyclerView.NO_POSITION;
    }

    /** Scrolls until the item is centred, where the snapping leaves it. */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                return (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
