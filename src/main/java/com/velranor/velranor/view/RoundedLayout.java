package com.velranor.velranor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/**
 * Frame layout that can clip its children to a rounded rectangle and draw a border over them.
 */
public class RoundedLayout extends FrameLayout {

    private static final int BORDER_COLOR = 0xFFE0E0E0;

    private final float radius;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean rounded;

    public RoundedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 12 * getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(BORDER_COLOR);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
    }

    /** Whether the children are clipped to the rounded rectangle (and the border follows it). */
    public void setRounded(boolean rounded) {
        this.rounded = rounded;
        setClipToOutline(rounded);
        invalidate();
    }

    /** Border width in pixels; 0 draws no border. */
    public void setBorderWidth(int width) {
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float width = borderPaint.getStrokeWidth();
        if (width <= 0) return;
        float half = width / 2;
        float corner = rounded ? radius : 0;
        canvas.drawRoundRect(half, half, getWidth() - half, getHeight() - half, corner, corner, borderPaint);
    }
}
