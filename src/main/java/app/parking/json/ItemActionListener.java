package app.parking.json;

import com.velranor.velranor.view.WheelPickerView;

public interface ItemActionListener {

    /**
     * Reports that the selected item of the given WheelPickerView changed from oldIndex to
     * newIndex.
     */
    void onItemAction(WheelPickerView view, int oldIndex, int newIndex);

}
