/*
 * Shared flow behind the gallery and camera sources: check storage permission, open the source
 * through the subclass, crop the image to a square with UCrop, then report the cropped URI and
 * finish the activity. Subclasses set outputUri in openSource and startCrop reads it as the crop
 * input, so openSource must complete first. A denied permission reports a cancel instead.
 */
package app.parking.json;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.velranor.velranor.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class PhotoPickerBase {

    private UCrop cropper;
    protected Activity activity;
    protected Uri outputUri;
    protected PhotoPicker.OnImagePickedListener onImagePickedListener;
    protected PhotoPicker.OnCancelListener onCancelListener;

    private String fileName = null;
    private String appName;
    private int themeColor = R.color.charge_smith_bg_normal;

    /**
     * Reads the app name once, for naming crop output files.
     */
    public PhotoPickerBase(Activity activity) {
        this.activity = activity;
        this.appName = activity.getString(R.string.app_name);
    }

    /**
     * Builds appName_yyyyMMdd_HHmmss.jpg in the app cache directory as a file URI. Two calls
     * within the same second give the same name, and any exception yields null.
     */
    public Uri createOutputUri() {
        try {
            String name = appName + "_" +
                    new SimpleDateFormat("yyyyMMdd_HHmmss",
                            Locale.getDefault()).format(new Date(System.currentTimeMillis())) + ".jpg";
            File file = new File(this.activity.getCacheDir(), name);
            return Uri.fromFile(file);
        } catch (Exception ex) {
            return null;
        }
    }

    protected abstract void openSource();

    /**
     * Replaces the activity used for the source, the crop and finish, so later steps act on this
     * one rather than on the constructor's.
     */
    public PhotoPickerBase setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public PhotoPickerBase setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public PhotoPickerBase setOnImagePickedListener(PhotoPicker.OnImagePickedListener onImagePickedListener) {
        this.onImagePickedListener = onImagePickedListener;
        return this;
    }

    public PhotoPickerBase setOnCancelListener(PhotoPicker.OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
        return this;
    }

    public void onCropped(Uri uri) {

    }

    /**
     * The cropper is built only on the first call; later calls reuse the source and destination
     * chosen then, even if outputUri has since changed.
     */
    public void startCrop() {
        if (cropper == null) {
            Uri sourceUri = outputUri;
            Uri destinationUri = createOutputUri();
            cropper = UCrop.of(sourceUri, destinationUri);
            UCrop.Options options = new UCrop.Options();
            options.setToolbarTitle(activity.getString(R.string.user_photo_crop_title));
            options.setToolbarWidgetColor(activity.getColor(R.color.text_highlight));
            options.withAspectRatio(1F, 1F);
            options.setActiveWidgetColor(activity.getColor(R.color.charge_smith_bg_normal));
            options.setStatusBarColor(activity.getColor(R.color.charge_smith_bg_normal));
            options.setCropFrameColor(activity.getColor(R.color.text_highlight));
            options.setCropFrameStrokeWidth(10);
            options.setCropGridColor(activity.getColor(R.color.text_highlight));
            options.setToolbarColor(activity.getColor(R.color.charge_smith_bg_normal));
            options.setDimmedLayerColor(activity.getColor(R.color.charge_smith_bg_normal));
            cropper = cropper.withOptions(options);
        }
        cropper.start(activity);
    }

    /**
     * UCrop.getOutput reads the cropped URI from the result intent. The listener is optional, but
     * the activity is finished either way.
     */
    public void onCropResult(Intent data) {
        final Uri resultUri = UCrop.getOutput(data);
        if (onImagePickedListener != null) {
            onImagePickedListener.onImagePicked(resultUri);
        }
        activity.finish();
    }

    /**
     * Only the first result is checked, matching the single permission requested in
     * checkPermission; an empty array counts as denied.
     */
    public void onPermissionResult(int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openSource();
        } else {
            if (onCancelListener != null) {
                onCancelListener.onCancelled();
            }
            activity.finish();
        }
    }

    /**
     * Request code 201 marks this permission request; when permission is already granted the
     * source opens at once, with no callback.
     */
    public void checkPermission(){
        if (ContextCompat.checkSelfPermission(activity, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{READ_EXTERNAL_STORAGE}, 201);
        } else {
            this.openSource();
        }
    }
}
