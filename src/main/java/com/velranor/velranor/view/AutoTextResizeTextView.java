package com.velranor.velranor.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view whose text shrinks, step by step, until it fits the view's bounds (down to a minimum
 * size). A text that fits keeps the size given in the layout.
 */
public class AutoTextResizeTextView extends AppCompatTextView {

    private static final float MIN_TEXT_SIZE_SP = 8f;

    private final float maxTextSize;

    public AutoTextResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // A new text starts again from the full size and is fitted when measured again (a fixed
        // size TextView would not be). maxTextSize is 0 while the super constructor runs.
        if (maxTextSize > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (fitText(this, maxTextSize)) super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets the largest size from maxTextSize down (1px steps, at least MIN_TEXT_SIZE_SP) at which
     * the view's text fits within its measured width, height and line limit. Returns whether the
     * size changed, so that the view is measured again. Shared with AutoTextResizeButton.
     */
    static boolean fitText(TextView view, float maxTextSize) {
        int width = view.getMeasuredWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight();
        int height = view.getMeasuredHeight() - view.getCompoundPaddingTop() - view.getCompoundPaddingBottom();
        if (width <= 0 || height <= 0 || view.getText().length() == 0) return false;

        TransformationMethod method = view.getTransformationMethod();
        CharSequence text = method == null ? view.getText() : method.getTransformation(view.getText(), view);
        float minTextSize = MIN_TEXT_SIZE_SP * view.getResources().getDisplayMetrics().scaledDensity;
        TextPaint paint = new TextPaint(view.getPaint());
        float size = maxTextSize;
        while (size > minTextSize) {
            paint.setTextSize(size);
            Layout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                    .setLineSpacing(view.getLineSpacingExtra(), view.getLineSpacingMultiplier())
                    .setIncludePad(view.getIncludeFontPadding())
                    .build();
            int maxLines = view.getMaxLines();
            if (layout.getHeight() <= height && (maxLines < 0 || layout.getLineCount() <= maxLines)) break;
            size = Math.max(minTextSize, size - 1);
        }
        if (size == view.getTextSize()) return false;
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        return true;
    }
}
