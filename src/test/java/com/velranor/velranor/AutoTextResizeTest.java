/*
 * Robolectric test, run with native graphics so that text is really measured, of
 * AutoTextResizeTextView in a 300 by 60 px box. A short text keeps its starting size. A long one
 * shrinks until its layout is at most 60 px high. Setting the short text again brings back the
 * starting size.
 */
package com.velranor.velranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.velranor.velranor.view.AutoTextResizeTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoTextResizeTest {

    private static void layOut(View view) {
        // The exact specs fix the measured size at 300 by 60 whatever the text is, so fitText
        // works against that box.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 60);
    }

    @Test
    public void longTextShrinksToFitAndShortTextKeepsItsSize() {
        AutoTextResizeTextView view = new AutoTextResizeTextView(RuntimeEnvironment.getApplication(), null);
        view.setLayoutParams(new ViewGroup.LayoutParams(300, 60));
        float size = view.getTextSize();

        view.setText("Station A");
        layOut(view);
        assertEquals(size, view.getTextSize(), 0f);

        StringBuilder text = new StringBuilder();
        // Twelve copies of the 28-character sentence make 336 characters, far more than fit at the
        // starting size.
        for (int i = 0; i < 12; i++) text.append("Fast charger available now. ");
        view.setText(text);
        layOut(view);
        assertTrue(view.getTextSize() < size);
        assertTrue(view.getLayout().getHeight() <= 60);

        // A short text again gets the full size back.
        view.setText("Station A");
        layOut(view);
        assertEquals(size, view.getTextSize(), 0f);
    }
}
