/*
 * A custom View that draws a vertical scrolling wheel of text entries, with a highlighted centre
 * band between two divider lines. Scroll state and the change listener belong to a WheelScroller,
 * and this view passes touch events, computeScroll and index queries to it. onMeasure sizes the
 * view and rebuilds the three clipping bands: the centre, upper and lower rects. onDraw then draws
 * each visible index, clipping its text to those bands so the part inside the centre band uses the
 * selected paint. Cyclic mode wraps indices around the entry list; otherwise, indices outside it
 * draw nothing.
 */
package com.velranor.velranor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.velranor.velranor.R;

import app.charging.common.AttributeIds;
import app.parking.json.ItemActionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 滚轮列表view
 */
public class WheelPickerView extends View {
    /**
     * Owned by the view. The setters replace its contents rather than keeping the caller's
     * collection.
     */
    List<CharSequence> entries = new ArrayList<>();
    boolean cyclic;
    /**
     * Holds the scroll position and the change listener. Every index and offset used for drawing
     * is read from it.
     */
    WheelScroller scroller;

    // 渲染参数
    int visibleCount; // 最多显示的数量
    int itemWidth;
    int itemHeight;

    TextPaint textPaint; // 文字画笔
    TextPaint selectedTextPaint; // 选中文字画笔
    Paint dividerPaint; // 分割线画笔
    Paint highlightPaint; // 高亮画笔

    Rect centerRect; // 当前选项区域
    Rect upperRect; // 上方可以绘制选项区域
    Rect lowerRect; // 下方可以绘制选项区域

    public WheelPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Each attribute is read by its index in AttributeIds.wheelPicker and falls back to a
        // dimension or color resource. The TypedArray is recycled once every value has been read.
        TypedArray array = context.obtainStyledAttributes(attrs, AttributeIds.wheelPicker);
        boolean cyclic = array.getBoolean(0, false);
        // With no attribute set, 9 rows are visible. This drives the preferred height and the
        // number of rows drawn.
        int visibleCount = array.getInt(4, 9);

        int itemWidth = array.getDimensionPixelOffset(6,
                resolveDimensionOffset(R.dimen.option_item_width));
        int itemHeight = array.getDimensionPixelOffset(5,
                resolveDimensionOffset(R.dimen.option_item_height));
        int textSize = array.getDimensionPixelSize(9,
                resolveDimensionSize(R.dimen.option_text_size));
        int textColor = array.getColor(8,
                resolveColor(R.color.ov_text_color));
        int selectedTextColor = array.getColor(7,
                resolveColor(R.color.ov_selected_text_color));
        int dividerColor = array.getColor(1,
                resolveColor(R.color.ov_divider_color));
        int highlightColor = array.getColor(3,
                resolveColor(R.color.ov_highlight_color));

        CharSequence[] entries = array.getTextArray(2);
        array.recycle();

        this.cyclic = cyclic;
        this.visibleCount = visibleCount;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;

        this.textPaint = new TextPaint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTextSize(textSize);
        this.textPaint.setColor(textColor);

        // Uses the same size as textPaint, so text does not change size when it crosses into the
        // centre band; only its color changes.
        this.selectedTextPaint = new TextPaint();
        this.selectedTextPaint.setAntiAlias(true);
        this.selectedTextPaint.setTextAlign(Paint.Align.CENTER);
        this.selectedTextPaint.setTextSize(textSize);
        this.selectedTextPaint.setColor(selectedTextColor);

        this.dividerPaint = new Paint();
        this.dividerPaint.setAntiAlias(true);
        this.dividerPaint.setStrokeWidth(getResources().getDimensionPixelOffset(R.dimen.option_divider_height));
        this.dividerPaint.setColor(dividerColor);

        this.highlightPaint = new Paint();
        this.highlightPaint.setAntiAlias(true);
        this.highlightPaint.setStyle(Paint.Style.FILL);
        this.highlightPaint.setColor(highlightColor);

        // Entries declared in XML are optional. Without them the list stays empty until setEntries
        // is called.
        if (entries != null && entries.length > 0) {
            this.entries.addAll(Arrays.asList(entries));
        }

        // Created last, after the entries and settings, with this view passed in so the scroller
        // can work with it.
        this.scroller = new WheelScroller(context, this);
    }

    /**
     * Draws the two lines at the top and bottom edges of the centre band, on top of the items
     * drawn before them.
     */
    private void drawDividers(Canvas canvas) {
        canvas.drawLine(centerRect.left, centerRect.top, centerRect.right, centerRect.top, dividerPaint); //上分割线
        canvas.drawLine(centerRect.left, centerRect.bottom, centerRect.right, centerRect.bottom, dividerPaint); //下分割线
    }

    private void drawHighlight(Canvas canvas) {
        // 绘制高亮背景
        canvas.drawRect(centerRect, highlightPaint);
    }

    private void drawItems(Canvas canvas) {
        int middle = scroller.getItemIndexOffset(); //中间item下标
        int remainder = scroller.getScrollRemainder(); //滚动像素占比item
        // Rounds half of the visible count up. For example, 9 gives 5 and 8 gives 4.
        int halfHeight = (visibleCount + 1) / 2;

        //从最小下标到最大下标，循环调用drawItem()
        int start = middle - halfHeight;
        int end;
        // Example with middle 10 and halfHeight 5: a remainder of 0 draws indices 5 to 14, a
        // negative remainder draws 4 to 14, and a positive remainder draws 5 to 15. Indices that
        // getWrappedItem cannot resolve are skipped.
        if (remainder < 0) { //偏移为负时多绘制一个顶部选项
            start--;
            end = middle + halfHeight;
        } else if (remainder > 0) { //偏移为正时多绘制一个底部选项
            end = middle + halfHeight + 1;
        } else {
            end = middle + halfHeight;
        }

        for (int i = start; i < end; i++) {
            drawItem(canvas, i, remainder);
        }
    }

    /**
     * Splits the padded content area into three bands around its vertical middle. Example: a
     * height of 400 with no padding and itemHeight 40 gives middleY 200, a centre band from 180 to
     * 220, an upper band from 0 to 180 and a lower band from 220 to 400.
     */
    private void layoutRects() {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int contentBottom = getMeasuredHeight() - paddingBottom;
        int contentRight = getMeasuredWidth() - paddingRight;
        // With an odd itemHeight the halves round down, so 41 gives a centre band 40 pixels tall.
        int middleY = (paddingTop + contentBottom) / 2;

        centerRect = new Rect();
        centerRect.left = paddingLeft;
        centerRect.right = contentRight;
        centerRect.top = middleY - (itemHeight / 2);
        centerRect.bottom = middleY + (itemHeight / 2);

        upperRect = new Rect();
        upperRect.left = paddingLeft;
        upperRect.right = contentRight;
        upperRect.top = paddingTop;
        upperRect.bottom = middleY - (itemHeight / 2);

        lowerRect = new Rect();
        lowerRect.left = paddingLeft;
        lowerRect.right = contentRight;
        lowerRect.top = middleY + (itemHeight / 2);
        lowerRect.bottom = contentBottom;
    }

    /**
     * Places each item relative to the centre band and picks its clip rects by its pixel offset.
     * Example: with itemHeight 40, middle 10 and remainder 10, index 12 gives an offset of 70.
     * That is at least 40, so the item is drawn only in the lower band. Index 10 gives -10, so it
     * is drawn twice, split between the centre band and the upper band.
     */
    protected void drawItem(Canvas canvas, int index, int remainder) {
        CharSequence text = getWrappedItem(index);
        if (text == null) {
            return;
        }

        // item中点的x坐标
        int centerX = centerRect.centerX();
        // item中点的y坐标
        int centerY = centerRect.centerY();
        // 该item的y坐标偏移量（相对于滚动的滚动偏移量而言）
        int itemOffset = (index - scroller.getItemIndexOffset()) * itemHeight - remainder;
        // 绘制时，让y轴偏移的幅度之差
        Paint.FontMetrics fm = textPaint.getFontMetrics(); //FontMetrics对象获取当前文本的测量值
        // fm.top is negative and fm.bottom is positive, so subtracting their midpoint from the
        // baseline puts the text's visual centre on the item's centre line.
        int yOffset = (int) ((fm.top + fm.bottom) / 2); // centerY = (top + bottom) / 2开始位置与文本纵坐标的差值

        int textHeight = itemHeight;

        // 对文字的上中下区域进行裁剪，以显示不同的颜色
        if (itemOffset < 0 && itemOffset > -textHeight) {
            // 下半部分: 使用 选中文字画笔(selectedTextPaint)
            canvas.save();
            canvas.clipRect(centerRect);
            canvas.drawText(text, 0, text.length(), centerX, centerY + itemOffset - yOffset, selectedTextPaint);
            canvas.restore();

            // 上半部分: 使用 文字画笔(textPaint)
            canvas.save();
            canvas.clipRect(upperRect);
            canvas.drawText(text, 0, text.length(), centerX, centerY + itemOffset - yOffset, textPaint);
            canvas.restore();
        } else if (itemOffset > 0 && itemOffset < textHeight) {
            // 上半部分: 使用 选中文字画笔(selectedTextPaint)
            canvas.save();
            canvas.clipRect(centerRect);
            canvas.drawText(text, 0, text.length(), centerX, centerY + itemOffset - yOffset, selectedTextPaint);
            canvas.restore();

            // 下半部分: 使用 文字画笔(textPaint)
            canvas.save();
            canvas.clipRect(lowerRect);
            canvas.drawText(text, 0, text.length(), centerX, centerY + itemOffset - yOffset, textPaint);
            canvas.restore();
        } else if (itemOffset >= textHeight) {
            canvas.save();
            canvas.clipRect(lowerRect);
            canvas.drawText(text, 0, text.length(), centerX, centerY + itemOffset - yOffset, textPaint);
            canvas.restore();
        } else if (itemOffset <= -textHeight) {
            canvas.save();
            canvas.clipRect(upperRect);
            canvas.drawText(text, 0, text.length(), centerX, centerY + itemOffset - yOffset, textPaint);
            canvas.restore();
        } else {
            // 正好位于中间区域
            canvas.save();
            canvas.clipRect(centerRect);
            canvas.drawText(text, 0, text.length(), centerX, centerY + itemOffset - yOffset, selectedTextPaint);
            canvas.restore();
        }
    }

    /**
     * The framework calls this while drawing, which lets the scroller move an animation forward
     * one step per frame.
     */
    @Override
    public void computeScroll() {
        scroller.advanceScroll();
    }

    /**
     * Resolves a drawing index to an entry. An empty list always gives null. In cyclic mode the
     * index wraps: with 5 entries, -7 % 5 is -2 in Java, and adding 5 gives 3. In non-cyclic mode,
     * out-of-range indices give null.
     */
    CharSequence getWrappedItem(int index) {
        int count = entries.size();
        if (count == 0) {
            return null;
        }
        if (isCyclic()) {
            index = index % count;
            if (index < 0) {
                index += count;
            }
        } else if (index < 0 || index >= count) {
            return null;
        }
        return entries.get(index);
    }

    /**
     * 取第 {@code index} 个条目，如果没有则为 null
     */
    public CharSequence getItem(int index) {
        // Unlike getWrappedItem, this never wraps, even in cyclic mode.
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    /**
     * 取是否环形滚动
     */
    public boolean isCyclic() {
        return cyclic;
    }

    /**
     * 取当前条目下标
     */
    public int getCurrentIndex() {
        return scroller.getCurrentItemIndex();
    }

    /**
     * 取当前条目内容
     */
    public CharSequence getCurrentItem() {
        return getItem(getCurrentIndex());
    }

    /**
     * 取滚轮所有条目数量
     */
    public int getItemSize() {
        return entries.size();
    }

    /**
     * 取滚轮滚动变化事件监听
     */
    public ItemActionListener getOnWheelChangedListener() {
        return scroller.listener;
    }

    /**
     * Example: itemHeight 40, visibleCount 9 and no padding give 360.
     */
    public int getPrefHeight() {
        return getPaddingTop() + getPaddingBottom() + itemHeight * visibleCount;
    }

    public int getPrefWidth() {
        return getPaddingLeft() + getPaddingRight() + itemWidth;
    }

    public int getSelectedTextColor() {
        return selectedTextPaint.getColor();
    }

    public int getTextColor() {
        return textPaint.getColor();
    }

    public float getTextSize() {
        return textPaint.getTextSize();
    }

    /**
     * Passing a null theme resolves the color without applying theme attributes.
     */
    int resolveColor(int resId) {
        return ResourcesCompat.getColor(getResources(), resId, null);
    }

    public void scrollToIndex(int index, boolean immediate) {
        scroller.scrollToItem(index, immediate);
    }

    int resolveDimensionOffset(int resId) {
        return getResources().getDimensionPixelOffset(resId);
    }

    int resolveDimensionSize(int resId) {
        return getResources().getDimensionPixelSize(resId);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawHighlight(canvas);
        drawItems(canvas);
        drawDividers(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only an EXACTLY spec is taken as given. AT_MOST and UNSPECIFIED both take the preferred
        // size as is.
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;
        int height;

        if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
            width = widthSpecSize;
            height = heightSpecSize;
        } else if (widthSpecMode == MeasureSpec.EXACTLY) {
            width = widthSpecSize;
            height = getPrefHeight();
        } else if (heightSpecMode == MeasureSpec.EXACTLY) {
            width = getPrefWidth();
            height = heightSpecSize;
        } else {
            width = getPrefWidth();
            height = getPrefHeight();
        }

        setMeasuredDimension(width, height);

        // The bands are rebuilt after every measure, because drawing clips against them and
        // depends on the measured size, so onDraw depends on a measure pass having run first.
        layoutRects();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scroller's return value decides whether the touch event is consumed.
        return scroller.handleTouchEvent(event);
    }

    public void setCurrentIndex(int index) {
        scrollToIndex(index, false);
    }

    /**
     * 设置是否环形滚动
     */
    public void setCyclic(boolean cyclic) {
        // The scroller is reset because wrapping changes which indices are valid positions.
        this.cyclic = cyclic;

        // 重新计算滚轮滚动
        scroller.reset();

        invalidate();
    }

    /**
     * Copies the items into the view's own list. A null or empty collection leaves the list empty,
     * and then nothing is drawn.
     */
    public void setEntries(Collection<? extends CharSequence> items) {
        entries.clear();
        if (items != null && items.size() > 0) {
            entries.addAll(items);
        }

        // 重新计算滚轮滚动
        scroller.reset();

        invalidate();
    }

    public void setEntries(CharSequence... items) {
        entries.clear();
        if (items != null && items.length > 0) {
            Collections.addAll(entries, items);
        }

        // 重新计算滚轮滚动
        scroller.reset();

        invalidate();
    }

    /**
     * Stored on the scroller, which is also where getOnWheelChangedListener reads it from.
     */
    public void setOnWheelChangedListener(ItemActionListener listener) {
        scroller.listener = listener;
    }

    /**
     * 设置选中文字的画笔颜色
     */
    public void setSelectedTextColor(int textColor) {
        selectedTextPaint.setColor(textColor);
        invalidate();
    }

    /**
     * 设置文字的画笔颜色
     */
    public void setTextColor(int textColor) {
        textPaint.setColor(textColor);
        invalidate();
    }

    /**
     * 设置文字画笔大小
     */
    public void setTextSize(int textSize) {
        // Both paints are updated together so that selected and unselected text keep the same
        // size.
        textPaint.setTextSize(textSize);
        selectedTextPaint.setTextSize(textSize);
        invalidate();
    }
}
