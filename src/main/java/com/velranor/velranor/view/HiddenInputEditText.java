/*
 * Makes an EditText that takes numeric input but shows nothing: the text is transparent, there is
 * no cursor or background, selection is disabled, and the selection is always forced to the end of
 * the text.
 */
package com.velranor.velranor.view;

import android.content.Context;
import android.text.InputType;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.res.ResourcesCompat;

import com.velranor.velranor.R;

class HiddenInputEditText extends AppCompatEditText {

    public HiddenInputEditText(Context context) {
        super(context);
        configureHiddenInput(context);
    }

    private void configureHiddenInput(Context context) {
        setCursorVisible(false);
        setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.transparent,null));

        setBackgroundDrawable(null);

        //Numeric input only
        setInputType(InputType.TYPE_CLASS_NUMBER);

        //Do not let user select anything
        setSelectAllOnFocus(false);
        setTextIsSelectable(false);
    }

    //Keeps the cursor pinned at the end of the text
    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        CharSequence text = getText();
        // Any selection not at the end collapses to the end; for text "123" tapped at 1,
        // setSelection(3,3) runs. That call re-enters this method with both ends at the length, so
        // super only ever sees an end-pinned selection.
        if (text != null && (selStart != text.length() || selEnd != text.length())) {
            setSelection(text.length(), text.length());
            return;
        }
        super.onSelectionChanged(selStart, selEnd);
    }
}
