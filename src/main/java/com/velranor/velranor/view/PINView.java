package com.velranor.velranor.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.velranor.velranor.R;

import app.parking.json.ResultCallback;

/**
 * Code entry: a row of TextDividerLayout cells (one per digit, from pin_view) under a hidden
 * numeric input that takes the typing. The listener gets onResult(code) once the last digit is
 * typed and onCancelled() when a full code becomes incomplete again.
 */
public class PINView extends FrameLayout {
    private LinearLayout cells;
    private HiddenInputEditText input;
    private ResultCallback listener;
    private boolean complete;

    public PINView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup() {
        inflate(getContext(), R.layout.pin_view, this);
        cells = findViewById(R.id.pin_view_cells);
        input = new HiddenInputEditText(getContext());
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(cells.getChildCount())});
        // The input lies over the cells, so a tap anywhere on the row focuses it.
        addView(input, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showCode(s.toString());
            }
        });
        showCode("");
    }

    private void showCode(String code) {
        int length = cells.getChildCount();
        for (int i = 0; i < length; i++) {
            TextDividerLayout cell = (TextDividerLayout) cells.getChildAt(i);
            cell.setText(i < code.length() ? code.substring(i, i + 1) : "");
            // The cell that takes the next digit is marked selected.
            cell.setViewState(i == code.length() ? 2 : 1);
        }
        boolean full = code.length() == length;
        // Only a change between incomplete and complete is reported.
        if (listener != null && full && !complete) {
            listener.onResult(code);
        } else if (listener != null && !full && complete) {
            listener.onCancelled();
        }
        complete = full;
    }

    public void setOnPINViewChangedListener(ResultCallback listener) {
        this.listener = listener;
    }

    public void clear() {
        input.setText("");
    }

    public void showKeyboard() {
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }
}
