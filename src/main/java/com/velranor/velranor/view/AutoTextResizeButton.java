/*
 * Keeps the button's text at the largest size, from its layout size down, that fits inside the
 * button. It uses the fitting shared with AutoTextResizeTextView: each new text goes back to the
 * full size, and the next measure shrinks it.
 */
package com.velranor.velranor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button whose text shrinks until it fits the button (see AutoTextResizeTextView).
 */
public class AutoTextResizeButton extends AppCompatButton {

    private final float maxTextSize;

    public AutoTextResizeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // maxTextSize is still 0 when the super constructor sets the first text, so that call is
        // skipped.
        if (maxTextSize > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // When fitText changes the size, the button is measured a second time so that its
        // dimensions match the new text size.
        if (AutoTextResizeTextView.fitText(this, maxTextSize)) super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
