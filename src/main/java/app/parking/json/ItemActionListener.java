package app.parking.json;

import com.velranor.velranor.view.WheelPickerView;

public interface ItemActionListener {

    /**
     * Reports an action on the given WheelPickerView at the item index.
     */
    void onItemAction(WheelPickerView view, int index, int type);

}
