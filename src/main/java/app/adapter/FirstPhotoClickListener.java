/*
 * Click handler for a loaded first-slot photo. It passes the photo ID, the loaded bitmap and the
 * comment item to the adapter's setCommentImage.
 */
package app.adapter;

import android.graphics.Bitmap;
import android.view.View;

class FirstPhotoClickListener implements View.OnClickListener {

    final FirstPhotoCallback callback;
    final Bitmap bitmap;

    FirstPhotoClickListener(FirstPhotoCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public void onClick(View v) {
        // The adapter stores the ID and bitmap on the item and then hands the item to the host
        // activity.
        callback.adapter.setCommentImage(callback.photoId, bitmap, callback.item);
    }
}
