package com.velranor.velranor.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * View pager whose height follows its current page: the host gives the page's height whenever
 * the page changes.
 */
public class WrapContentHeightViewPager extends ViewPager {

    private int currentPageHeight;

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Height in pixels of the page shown now; the pager takes it at the next layout. */
    public void setCurrentPageHeight(int height) {
        currentPageHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (currentPageHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(currentPageHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
