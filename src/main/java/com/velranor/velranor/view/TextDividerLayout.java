/*
 * Builds, from XML attributes, a frame that holds a centred TextView and, when the divider flag is
 * set, a thin divider pinned to the bottom. The constructor reads the styleable array once through
 * writeAttributes, which creates both children and stores the divider colours. After that, setText
 * fills or clears the title, and setViewState colours and dims the divider. The divider has no
 * background until setViewState is first called.
 */
package com.velranor.velranor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.velranor.velranor.R;

import app.charging.common.AttributeIds;
import app.parking.json.WidgetUtils;

/**
 * Compound layout of a centred text view and an optional
 * divider view at the bottom.
 */

public class TextDividerLayout extends FrameLayout {

    private View dividerView;
    private TextView titleView;

    /**
     * Divider colours read once from attributes and used by setViewState; errorColor and
     * normalColor each serve two states, at full and at 20% alpha.
     */
    private int normalColor;
    private int selectedColor;
    private int errorColor;
    private int accentColor;

    /**
     * Set from attributes; when true, setText always empties the title instead of showing text.
     */
    private boolean textHidden = false;
    private Context context;
    private int placeholderBackground;

    public TextDividerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Stored before writeAttributes runs, because applyAttributes resolves colours, dp sizes
        // and assets through this context.
        this.context = context;

        writeAttributes(attrs);
    }

    private void applyAttributes(TypedArray attrs) {
        float defDividerSize = WidgetUtils.dpToPixelSize(context, 2.0f);
        float defTextSize = WidgetUtils.dpToPixelSize(context, 24.0f);

        // Values are read by index into AttributeIds.textDividerLayout, with resource colours or
        // dp-derived sizes as fallbacks.
        int textColor = attrs.getColor(0, ResourcesCompat.getColor(context.getResources(), R.color.white, null));
        float dividerHeight = attrs.getDimension(4, defDividerSize);
        float dividerMargin = attrs.getDimension(6, WidgetUtils.dpToPixelsInt(context, 0));
        // These fallbacks of 2.0 are raw pixels, because getDimension returns pixels and its
        // default is not converted from dp.
        float dividerBottomMargin = attrs.getDimension(7, 2.0f);
        float dividerEndMargin = attrs.getDimension(9, 2.0f);
        float dividerStartMargin = attrs.getDimension(8, 2.0f);
        float dividerTopMargin = attrs.getDimension(10, 2.0f);

        textHidden = attrs.getBoolean(13, false);
        placeholderBackground = ResourcesCompat.getColor(context.getResources(), R.color.transparent, null);

        boolean addDivider = attrs.getBoolean(2, false);
        // getDimension yields pixels, so the size is applied with COMPLEX_UNIT_PX; a plain
        // setTextSize would read it as sp and scale it a second time.
        Float textSize = attrs.getDimension(17, defTextSize);
        String fontString = attrs.getString(18);

        normalColor = attrs.getColor(1, ResourcesCompat.getColor(context.getResources(), R.color.text_highlight, null));
        accentColor = attrs.getColor(5, ResourcesCompat.getColor(context.getResources(), R.color.text_highlight, null));
        errorColor = attrs.getColor(3, ResourcesCompat.getColor(context.getResources(), R.color.text_error, null));
        selectedColor = attrs.getColor(11, ResourcesCompat.getColor(context.getResources(), R.color.text_highlight, null));

        LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        textParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        // fontString is an asset path; if loading fails, the error is printed and the default
        // typeface stays in place.
        if (fontString != null) {
            try {
                Typeface tf = Typeface.createFromAsset(context.getAssets(), fontString);
                titleView.setTypeface(tf);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        titleView.setTextColor(textColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.floatValue());

        // The title is added before the divider, so in this FrameLayout the divider is drawn on
        // top of the text where they overlap.
        addView(titleView, textParams);

        if (addDivider) {
            // The height is truncated to whole pixels, for example 5.25 px becomes 5.
            LayoutParams dividerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) dividerHeight);
            dividerParams.gravity = Gravity.BOTTOM;

            float leftMargin = dividerStartMargin;
            float rightMargin = dividerEndMargin;
            float bottomMargin = dividerBottomMargin;
            float topMargin = dividerTopMargin;

            //A common margin overrides the individual ones
            if (dividerMargin != 0.0f) {
                // For example, a common margin of 8 px sets all four margins to 8, whatever the
                // individual values are.
                leftMargin = rightMargin = bottomMargin = topMargin = dividerMargin;
            }

            dividerParams.leftMargin = (int) leftMargin;
            dividerParams.rightMargin = (int) rightMargin;
            dividerParams.bottomMargin = (int) bottomMargin;
            dividerParams.topMargin = (int) topMargin;

            dividerView = new View(context);

            addView(dividerView, dividerParams);
        }

    }

    @SuppressLint("CustomViewStyleable")
    private void writeAttributes(AttributeSet attributeSet) {
        // The TypedArray is recycled right after applyAttributes, so every value has to be read
        // inside that call.
        TypedArray styledArray = getContext().obtainStyledAttributes(attributeSet, AttributeIds.textDividerLayout);

        applyAttributes(styledArray);

        styledArray.recycle();
    }

    /**
     * Sets the text to display to the user; when the text is hidden the view is cleared instead
     * @param text - text to display
     */
    public void setText(String text) {
        // When the text is not hidden, a null titleView is skipped; titleView is always created in
        // the constructor.
        if (!textHidden) {
            if (titleView != null) {
                titleView.setText(text);
            }
        } else {
            titleView.setText("");
            if (text.equals("")) {
                titleView.setBackgroundResource(placeholderBackground);
            }
        }
    }


    /**
     * Sets the state of the divider view
     * @param state -2 error colour dimmed, -1 error colour, 0 normal colour dimmed,
     *              1 normal colour, 2 selected colour
     */
    public void setViewState(int state) {

        // For example, state -2 paints the divider errorColor at 20% alpha. Every handled state
        // returns early if no divider was added, and unlisted values change nothing.
        switch (state) {
            case -2:

                if (dividerView == null) {
                    return;
                }

                dividerView.setBackgroundColor(errorColor);
                dividerView.setAlpha(0.2f);

                break;

            case -1:
                if (dividerView == null) {
                    return;
                }

                dividerView.setBackgroundColor(errorColor);
                dividerView.setAlpha(1.0f);

                break;

            case 0:
                if (dividerView == null) {
                    return;
                }

                dividerView.setBackgroundColor(normalColor);
                dividerView.setAlpha(0.2f);

                break;

            case 1:
                if (dividerView == null) {
                    return;
                }

                dividerView.setBackgroundColor(normalColor);
                dividerView.setAlpha(1.0f);

                break;

            case 2:
                if (dividerView == null) {
                    return;
                }

                dividerView.setBackgroundColor(selectedColor);
                dividerView.setAlpha(1.0f);

                break;

            default:
                //do nothing
                break;
        }
    }
}
