/*
 * Tracks a wheel's vertical scroll position in pixels and turns it into a selected item index.
 * Touch events go to handleTouchEvent, which drags the offset, then either starts a fling on
 * release or snaps to the nearest item. advanceScroll steps a running fling or snap, moving offset
 * through applyScrollDelta, which clamps non-cyclic wheels and reports index changes to listener.
 * While flinging is true, only repeated advanceScroll calls move the offset, so the wheel has to
 * keep calling it on each frame.
 */
package com.velranor.velranor.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.Scroller;

import app.parking.json.ItemActionListener;

/**
 * Scroller for {@link WheelPickerView}
 */
public class WheelScroller extends Scroller {
    private final WheelPickerView wheel;
    /**
     * Told the wheel, the old index and the new index whenever the rounded index changes; it may
     * stay null.
     */
    ItemActionListener listener;
    /**
     * Starts at -1, so the first valid index is reported as a change from -1.
     */
    private int lastIndex = -1;
    /**
     * Scroll position in pixels, with item i at i * itemHeight; cyclic wheels let it go negative
     * or past the last item.
     */
    private int offset;
    private float lastY;
    /**
     * True while a fling or startScroll animation is to be driven by advanceScroll.
     */
    private boolean flinging;
    private VelocityTracker velocityTracker;

    WheelScroller(Context context, WheelPickerView wheel) {
        super(context);
        this.wheel = wheel;
    }

    private void applyScrollDelta(int delta) {
        offset += delta;
        // A non-cyclic wheel keeps the offset between the first and the last item.
        if (!wheel.isCyclic()) {
            // Largest allowed offset, e.g. 5 items of 40 px give 160, the top of the last item.
            int sel = (wheel.getItemSize() - 1) * wheel.itemHeight;
            if (offset < 0) {
                offset = 0;
            } else if (offset > sel) {
                offset = sel;
            }
        }
        notifyItemChanged();
    }

    void advanceScroll() {
        if (flinging) {
            flinging = computeScrollOffset();
            int currY = getCurrY();
            // getCurrY is absolute because every animation starts from offset, so this difference
            // moves offset onto the animated position; after a clamp, the next step measures from
            // the clamped value.
            int delta = currY - offset;
            applyScrollDelta(delta);
            if (flinging) {
                wheel.postInvalidate();
            } else {
                // When the fling ends, snapping starts a short animation and sets flinging again;
                // once the wheel is aligned, the next snap finds no remainder and returns, which
                // ends the loop.
                snapToNearestItem();
            }
        }
    }

    public int getCurrentItemIndex() {
        int unit = wheel.itemHeight;
        int size = wheel.getItemSize();
        if (size == 0) {
            return -1;
        }
        //If the scroll offset is negative use half subtraction to prevent the display error
        int half = (offset < 0) ? -unit / 2 : unit / 2;
        // Rounds to the nearest item and wraps by size, e.g. unit 40 and 5 items: offset 70 gives
        // (70+20)/40 = 2, while offset -70 gives (-70-20)/40 = -2, then -2 % 5 = -2, corrected to
        // 3 below.
        int index = ((offset + half) / unit) % size;
        if (index < 0) {
            index += size;
        }
        return index;
    }

    public int getItemIndexOffset() {
        int unit = wheel.itemHeight;
        if (unit == 0) {
            return 0;
        }
        // Truncates toward zero, e.g. 70/40 = 1 and -70/40 = -1; the zero check avoids a division
        // by zero when itemHeight is 0.
        return offset / unit;
    }

    public int getScrollRemainder() {
        int unit = wheel.itemHeight;
        if (unit == 0) {
            return 0;
        }
        // Takes the sign of offset, e.g. 70 % 40 = 30 and -70 % 40 = -30.
        return offset % unit;
    }

    void notifyItemChanged() {
        int oldItem = lastIndex;
        int newItem = getCurrentItemIndex();
        if (oldItem != newItem) {
            lastIndex = newItem;
            if (listener != null) {
                listener.onItemAction(wheel, oldItem, newItem);
            }
        }
    }

    public boolean handleTouchEvent(android.view.MotionEvent event) {
        if (velocityTracker == null) {
            // Obtained on the first event and recycled on up or cancel, so each gesture starts
            // with a fresh tracker.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // A touch stops any fling or snap in progress so the finger takes over from the
                // current offset.
                forceFinished(true);
                flinging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final float y = event.getY();
                int diff = (int) (y - lastY);
                if (diff != 0) {
                    // Dragging down lowers offset, e.g. y 112 after 100 subtracts 12, so the items
                    // follow the finger.
                    applyScrollDelta(-diff);
                    wheel.invalidate();
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000);//Calculate the slide speed in 1000ms
                float velocityX = velocityTracker.getYVelocity();
                //Without any velocity, snap to the nearest item
                if (Math.abs(velocityX) > 0) {
                    flinging = true;
                    // The velocity is negated for the same reason as the drag; the bounds are
                    // unlimited because applyScrollDelta clamps as advanceScroll steps.
                    fling(0, offset, 0, (int) -velocityX, 0, 0, Integer.MIN_VALUE,
                            Integer.MAX_VALUE);
                    wheel.invalidate();
                } else {
                    snapToNearestItem();
                }
                // falls through to release the tracker
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            default:
                break;
        }
        // Every event is reported as handled.
        return true;
    }

    //Auto aligned
    void snapToNearestItem() {
        int itemHeight = wheel.itemHeight;
        int currentPosition = offset;
        final int remainder = currentPosition % itemHeight;
        final int selectPosition;
        // Moves to the nearer item edge, e.g. height 40: offset 95 (remainder 15) goes to 80, 105
        // (remainder 25) goes to 120, and -105 (remainder -25) goes to -120; remainder 0 needs no
        // move.
        if (remainder > 0 && remainder < itemHeight / 2) {
            selectPosition = -remainder;
        } else if (remainder >= itemHeight / 2) {
            selectPosition = itemHeight - remainder;
        } else if (remainder < 0 && remainder > -itemHeight / 2) {
            selectPosition = -remainder;
        } else if (remainder <= -itemHeight / 2) {
            selectPosition = -itemHeight - remainder;
        } else {
            return;
        }
        flinging = true;
        // A 400 ms scroll; setting flinging lets advanceScroll drive it and report index changes
        // along the way.
        startScroll(0, currentPosition, 0, selectPosition, 400);
        wheel.invalidate();
    }

    public void reset() {
        flinging = false;
        offset = 0;
        // Reports the jump to index 0 to the listener if that differs from the last index.
        notifyItemChanged();
        forceFinished(true);
    }

    public void scrollToItem(int index, boolean smooth) {
        int unit = wheel.itemHeight;
        // The target is an absolute offset, e.g. unit 40 and 5 items at offset 260 (index 2):
        // scrolling to item 1 moves by -220, back across a full turn.
        int pos = index * unit;
        int dist = pos - offset;
        if (dist == 0) {
            return;
        }
        if (smooth) {
            flinging = true;
            startScroll(0, offset, 0, dist, 400);
        } else {
            // Without animation, the distance is applied at once, clamped on non-cyclic wheels,
            // and the listener is notified immediately.
            applyScrollDelta(dist);
        }
        wheel.invalidate();
    }
}
