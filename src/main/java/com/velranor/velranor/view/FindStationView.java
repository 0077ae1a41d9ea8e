/*
 * Builds the first step of a charge-station form: a horizontal floor list filled from a
 * string-array resource, a three-slot picture strip with an add button, a name field and a
 * free-text floor field. Each user action is forwarded through the single FindStationCallback
 * given to setCallback; every forward is null-checked, so events before setCallback are dropped.
 * The host pushes results back with setPictureBitmap, setAddPictureVisible and setFindStationName.
 * Because Android text watchers also fire on programmatic setText, setFindStationName echoes the
 * new name back through onNameChanged.
 */
package com.velranor.velranor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velranor.velranor.R;

import app.adapter.FloorAdapter2;
import app.adapter.UploadPictureAdapter;
import app.charging.model.SelectableItem;

import java.util.ArrayList;

public class FindStationView extends LinearLayout {

    private ArrayList<SelectableItem> floorItems = new ArrayList<>();
    private ArrayList<SelectableItem> pictureItems = new ArrayList<>();

    /**
     * Kept as a field so setPictureBitmap and the add button can reach the adapter after
     * construction.
     */
    private UploadPictureAdapter pictureAdapter;
    private EditText nameEdit;
    private ImageView addPictureButton;

    private String findStationFloor;

    private FindStationCallback callback;


    public FindStationView(Context context) {
        this(context, null);
    }

    public FindStationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FindStationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.find_charge_station_step_one_controller, this);

        RecyclerView floorRV = findViewById(R.id.find_charge_station_floor_recycler_view);
        String[] floors = getResources().getStringArray(R.array.find_charge_station_floor);

        // One unselected item per resource string, in resource order, so adapter position i always
        // matches floors[i].
        for (int i = 0; i < floors.length; i++) {
            SelectableItem item = new SelectableItem();
            item.setText(floors[i]);
            item.setSelected(false);

            floorItems.add(item);
        }

        FloorAdapter2 adapter = new FloorAdapter2(floorItems);

        floorRV.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        floorRV.setHasFixedSize(true);
        floorRV.setAdapter(adapter);

        adapter.setOnFloorClickListener(new FloorAdapter2.OnFloorClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped position is mapped back to the resource string, not to the item, so
                // the host receives the floor text exactly as defined in the array.
                if (callback != null)
                    callback.onFloorSelected(floors[position]);
            }
        });

        RecyclerView pictureRV = findViewById(R.id.find_charge_station_upload_picture_recycler_view);

        // Three starting slots with ids "0", "1" and "2"; onPictureSelected reports the adapter
        // position of the tapped slot.
        for (int i = 0; i < 3; i++) {
            SelectableItem item = new SelectableItem();

            item.setId(String.valueOf(i));
            item.setSelected(false);

            pictureItems.add(item);
        }

        pictureAdapter = new UploadPictureAdapter(pictureItems, 5);

        pictureRV.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        pictureRV.setAdapter(pictureAdapter);
        pictureAdapter.setOnPictureClickListener(new UploadPictureAdapter.OnPictureClickListener() {
            @Override
            public void onPictureClick(View view, int position) {
                if (callback != null)
                    callback.onPictureSelected(position);
            }
        });

        addPictureButton = findViewById(R.id.find_charge_station_upload_picture_add);
        // INVISIBLE rather than GONE, so the strip keeps the button's space while it is hidden
        // until setAddPictureVisible(true).
        addPictureButton.setVisibility(View.INVISIBLE);
        addPictureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pictureAdapter != null)
                    pictureAdapter.addEmptyPicture();
            }
        });

        nameEdit = findViewById(R.id.find_charge_station_name);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (callback != null)
                    callback.onNameChanged(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        EditText findStationOtherFloor = findViewById(R.id.find_charge_station_other_floor);
        findStationOtherFloor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String hint = null;
                // The hint is cleared while the field holds text and restored from the string
                // resource once it is emptied again.
                if (s.length() > 0) {
                    findStationOtherFloor.setHint(hint);
                } else {
                    findStationOtherFloor.setHint(getContext().getString(R.string.find_charge_station_other_floor_hint));
                }

                // Clearing the field sends an empty value, so the listener drops the last
                // non-empty value.
                if (s.length() < 1) {
                    if (callback != null)
                        callback.onOtherFloorChanged("");
                    return;
                }

                // Whitespace-only input passes the length check, but trimming still turns it into
                // "", just as an empty field does.
                if (callback != null)
                    callback.onOtherFloorChanged(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * position is the slot index reported by onPictureSelected; the bitmap is handed straight to
     * the adapter.
     */
    public void setPictureBitmap(int position, Bitmap bitmap) {
        if (pictureAdapter != null)
            pictureAdapter.setPictureBitmap(position, bitmap);
    }

    /**
     * Switches between VISIBLE and INVISIBLE, never GONE, so toggling does not shift the layout.
     */
    public void setAddPictureVisible(boolean visible) {
        addPictureButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public interface FindStationCallback {
        void onFloorSelected(String floor);
        void onNameChanged(String name);
        void onPictureSelected(int position);
        void onOtherFloorChanged(String floor);
    }

    public void setCallback(FindStationCallback callback) {
        this.callback = callback;
    }

    public void setFindStationFloor(String floor) {
        findStationFloor = floor;
    }

    public void setFindStationName(String name) {
        nameEdit.setText(name);
    }

}
