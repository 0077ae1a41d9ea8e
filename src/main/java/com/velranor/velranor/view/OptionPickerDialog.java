/*
 * Shows a bottom-anchored dialog holding a WheelPickerView of string options, with a title, a
 * confirm button and a cancel button. The dialog registers itself as the wheel's change listener
 * to track the current index, and on confirm it passes that index to an OptionConfirmListener. The
 * picker's entries, cyclic mode and starting index are applied in onCreate from the values given
 * to the constructor.
 */
package com.velranor.velranor.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.velranor.velranor.R;

import app.parking.json.ItemActionListener;

import java.util.ArrayList;

/**
 * Dialog for select options.
 */
public class OptionPickerDialog extends Dialog implements View.OnClickListener, ItemActionListener {
    /**
     * Kept so that onCreate can inflate the layout with the same context that was passed to the
     * dialog.
     */
    private Context context;
    private OptionConfirmListener confirmListener;
    private String title; // 标题文本
    private ArrayList<String> items = new ArrayList<>();
    private String selectedValue;
    /**
     * Holds the last index reported through onItemAction and stays 0 until that method runs.
     */
    private int selectedIndex;
    private boolean cyclic;
    /**
     * Only the five-argument constructor sets this; the other two leave it at 0.
     */
    private int initialIndex;


    /**
     * This form sets the confirm listener and forces cyclic scrolling, but leaves the title unset.
     */
    public OptionPickerDialog(@NonNull Context context, OptionConfirmListener confirmListener, ArrayList<String> items) {
        super(context, R.style.BottomDialog);
        this.context = context;
        this.confirmListener = confirmListener;
        this.items = items;
        this.cyclic = true;
    }

    public OptionPickerDialog(@NonNull Context context, String title, ArrayList<String> items, boolean cyclic) {
        super(context, R.style.BottomDialog);
        this.context = context;
        this.title = title;
        this.items = items;
        this.cyclic = cyclic;
    }

    public OptionPickerDialog(@NonNull Context context, String title, ArrayList<String> items, boolean cyclic, int initialIndex) {
        super(context, R.style.BottomDialog);
        this.context = context;
        this.title = title;
        this.items = items;
        this.cyclic = cyclic;
        this.initialIndex = initialIndex;
    }

    @Override
    public void onItemAction(WheelPickerView pickerView, int oldIndex, int newIndex) {
        // getItem returns null for an out-of-range index, so selectedValue can be null.
        selectedValue = (String) pickerView.getItem(newIndex);
        selectedIndex = newIndex;
    }

    /**
     * Returns the dialog itself so that calls can be chained.
     */
    public OptionPickerDialog setOnConfirmListener(OptionConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Confirm reports selectedIndex, and cancel clears selectedValue. Every click then falls
        // through to dismiss.
        if (id == R.id.btn_confirm) {
            if (confirmListener != null) {
                confirmListener.onConfirm(selectedIndex);
            }
        } else if (id == R.id.btn_cancel) {
            selectedValue = "";
        }
        // An IllegalArgumentException thrown by dismiss is caught and ignored, so the click
        // handler does not crash.
        try {
            dismiss();
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The view is inflated without a parent. The window's size, gravity and animation are set
        // afterwards through its LayoutParams.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.option_picker_dialog, null);
        setContentView(dialogView);
        if (getWindow() != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT; //宽度填满屏幕
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; //高度适应dialog内容
            lp.gravity = Gravity.BOTTOM; //放置在底部显示
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); //全屏
            getWindow().setWindowAnimations(R.style.BottomDialog_Animation); //添加动画
        }

        setCanceledOnTouchOutside(true);

        TextView titleView = findViewById(R.id.option_title);
        titleView.setText(title);
        View btnConfirm = findViewById(R.id.btn_confirm);
        View btnCancel = findViewById(R.id.btn_cancel);
        WheelPickerView pickerView = findViewById(R.id.option_picker_view);
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // The listener is registered before setEntries and scrollToIndex, so any change those
        // calls report reaches onItemAction.
        pickerView.setOnWheelChangedListener(this);
        pickerView.setEntries(items);
        pickerView.setCyclic(cyclic);
        // Scrolls to the starting index from the constructor, or to 0 when none was given.
        pickerView.scrollToIndex(initialIndex, false);
    }

    public interface OptionConfirmListener {
        void onConfirm(int selectedIndex);
    }
}
