/*
 * Entry point for picking a photo. The type chooses a gallery or camera source, and the fluent
 * setters configure that source. start opens the picker activity and hands the source over through
 * the shared manager.
 */
package app.parking.json;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.velranor.velranor.activity.SmithPhotoPickerActivity;

public class PhotoPicker {

    private Activity activity;
    private PhotoPickerBase picker;

    public PhotoPicker(Activity activity, int type) {
        this.activity = activity;
        // Only 0 selects the gallery; every other value, negatives included, gives the camera.
        switch (type) {
            case 0:
                picker = new GalleryPhotoPicker(activity);
                break;
            default:
                picker = new CameraPhotoPicker(activity);
                break;
        }
    }

    public PhotoPicker setFileName(String fileName) {
        picker.setFileName(fileName);
        return this;
    }

    public PhotoPicker setOnImagePickedListener(OnImagePickedListener listener) {
        picker.setOnImagePickedListener(listener);
        return this;
    }

    public PhotoPicker setOnCancelListener(OnCancelListener listener) {
        picker.setOnCancelListener(listener);
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, SmithPhotoPickerActivity.class);
        activity.startActivity(intent);

        // The source is registered right after startActivity, which only queues the launch, so it
        // is in place before the new activity runs on this thread.
        PhotoPickerManager.getInstance().setPicker(picker);
    }

    public interface OnImagePickedListener {
        void onImagePicked(Uri uri);
    }

    public interface OnCancelListener {
        void onCancelled();
    }
}
