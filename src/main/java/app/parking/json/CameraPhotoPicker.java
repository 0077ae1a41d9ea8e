/*
 * Camera-backed photo source: reserves a new JPEG entry in the shared image store, asks a camera
 * app to write its capture there, and leaves that entry's URI in outputUri as the later crop
 * input.
 */
package app.parking.json;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

public class CameraPhotoPicker extends PhotoPickerBase {

    public CameraPhotoPicker(Activity activity) {
        super(activity);
    }

    @Override
    protected void openSource() {
        try {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            outputUri = activity.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            // The grant flags let the camera app write to the content URI; request code 200
            // identifies this capture's result.
            activity.startActivityForResult(intent, 200);
        } catch (Exception ex) {
            // Any failure shows a short toast and closes the activity instead of leaving it open
            // with no source.
            Toast.makeText(activity, "相機開啟失敗", Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }
}
