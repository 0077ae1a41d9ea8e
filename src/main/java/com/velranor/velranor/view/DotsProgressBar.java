package com.velranor.velranor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots in which the highlighted dot moves on while the bar runs: the loading indicator.
 */
public class DotsProgressBar extends View {

    private static final int DOT_COUNT = 3;
    private static final long STEP_MILLIS = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int activeColor = Color.DKGRAY;
    private int inactiveColor = Color.LTGRAY;
    private int activeIndex;
    private boolean running;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            activeIndex = (activeIndex + 1) % DOT_COUNT;
            invalidate();
            postDelayed(this, STEP_MILLIS);
        }
    };

    public DotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The highlighted dot gets activeColor, the others inactiveColor. */
    public void setDotColors(int activeColor, int inactiveColor) {
        this.activeColor = activeColor;
        this.inactiveColor = inactiveColor;
        invalidate();
    }

    /** Shows the bar and starts the dots moving. */
    public void start() {
        running = true;
        setVisibility(VISIBLE);
        removeCallbacks(step);
        postDelayed(step, STEP_MILLIS);
    }

    /** Hides the bar at once and stops the dots. */
    public void hideNow() {
        running = false;
        removeCallbacks(step);
        setVisibility(GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(step);
        if (running) postDelayed(step, STEP_MILLIS);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a size from the layout, dots are 8dp wide with a dot's width between them.
        int dot = Math.round(8 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(dot * (2 * DOT_COUNT - 1), widthMeasureSpec),
                resolveSize(dot, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (2f * DOT_COUNT - 1);
        float radius = Math.min(cell, getHeight()) / 2f;
        for (int i = 0; i < DOT_COUNT; i++) {
            paint.setColor(i == activeIndex ? activeColor : inactiveColor);
            canvas.drawCircle(cell * (2 * i + 0.5f), getHeight() / 2f, radius, paint);
        }
    }
}
