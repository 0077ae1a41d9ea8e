/*
 * Process-wide holder for one pending photo source, created eagerly in a static block. setPicker
 * replaces any previous source, and getPicker returns null until one is set.
 */
package app.parking.json;

public class PhotoPickerManager {
    private PhotoPickerBase picker;

    private static PhotoPickerManager INSTANCE;

    static {
        INSTANCE = new PhotoPickerManager();
    }

    private PhotoPickerManager(){}

    public static PhotoPickerManager getInstance(){
        return INSTANCE;
    }

    public PhotoPickerBase getPicker() {
        return picker;
    }

    public void setPicker(PhotoPickerBase picker) {
        this.picker = picker;
    }
}
