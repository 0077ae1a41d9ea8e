/*
 * Measures how far a view is scrolled from its top, or how much is left to scroll down, for
 * ScrollView, ListView and RecyclerView. Any other type, a null view or an empty or adapterless
 * list gives 0. For lists, every row is assumed to have the height of one sampled visible row, so
 * the result is exact only when rows are of equal height.
 */
package com.velranor.velranor.view;

import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollOffsetHelper
{
    /**
     * Returns how far the view is scrolled from its top, or, when aToTop is false,
     * the estimated distance that is left to scroll down.
     */
    public int getScrollDistance(View aFrom, boolean aToTop)
    {
        if (aFrom == null) return 0;

        if (aFrom instanceof ScrollView)
        {
            ScrollView v = (ScrollView)aFrom;
            if (aToTop) return v.getScrollY();
            else
            {
                // Uses the bottom of the first child as the content height. Example: content 2000
                // px, view 800 px and scrollY 500 leave 2000 - 1300 = 700 px.
                int totalHeight = v.getChildAt(0).getBottom();
                return totalHeight - (v.getHeight() + v.getScrollY());
            }
        }
        if(aFrom instanceof ListView)
        {
            ListView v = (ListView)aFrom;
            if (v.getChildCount() > 0 && v.getAdapter() != null)
            {
                if (aToTop)
                {
                    View child = v.getChildAt(0);
                    int firstPos = v.getFirstVisiblePosition();
                    // Example: first visible position 3, rows 100 px tall and a first child top of
                    // -40 give 3 * 100 + 40 = 340 px.
                    return firstPos * child.getHeight() - child.getTop();
                }
                else
                {
                    View child = v.getChildAt(v.getChildCount() - 1);
                    int lastPos = v.getLastVisiblePosition();
                    int lastItemPos = v.getAdapter().getCount() - 1;
                    // Example: 20 items (last index 19), last visible position 15, rows 100 px,
                    // last child bottom 820 and list height 800 give 4 * 100 + 20 = 420 px.
                    return (lastItemPos - lastPos) * child.getHeight() + (child.getBottom() - v.getHeight());
                }
            }
        }
        if(aFrom instanceof RecyclerView)
        {
            RecyclerView v = (RecyclerView)aFrom;
            if (v.getChildCount() > 0)
            {
                RecyclerView.LayoutManager manager = v.getLayoutManager();
                if (v.getAdapter() != null)
                {
                    if (aToTop)
                    {
                        View child = v.getChildAt(0);
                        int firstPos = v.getChildLayoutPosition(child);
                        // Decorated measures include item decorations such as dividers, so the
                        // per-row height counts them. The layout manager is used without a null
                        // check.
                        return firstPos * manager.getDecoratedMeasuredHeight(child) - manager.getDecoratedTop(child);
                    }
                    else
                    {
                        View child = v.getChildAt(v.getChildCount() - 1);
                        int lastPos = v.getChildLayoutPosition(child);
                        int lastItemPos = v.getAdapter().getItemCount() - 1;
                        // This follows the ListView formula with decorated sizes. The adapter
                        // count supplies the last index.
                        return (lastItemPos - lastPos) * manager.getDecoratedMeasuredHeight(child) + (manager.getDecoratedBottom(child) - v.getHeight());
                    }
                }
            }
        }
        // This is reached for unsupported views, for lists with no children or no adapter, and
        // after every branch that did not return.
        return 0;
    }
}
