package app.parking.json;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Picks a photo from the gallery (PhotoPicker type 0). The picked URI becomes the crop source.
 */
public class GalleryPhotoPicker extends PhotoPickerBase {

    public GalleryPhotoPicker(Activity activity) {
        super(activity);
    }

    @Override
    protected void openSource() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 200 is the value the result handler must match.
        activity.startActivityForResult(intent, 200);
    }

    @Override
    public void onCropped(Uri uri) {
        outputUri = uri;
    }
}
