/*
 * Click handler for a loaded photo: it passes the callback's image id and comment item, together
 * with the loaded bitmap, to the adapter's attachPhoto.
 */
package app.adapter;

import android.graphics.Bitmap;
import android.view.View;

class PhotoClickListener implements View.OnClickListener {
    final PhotoLoadCallback callback;
    final Bitmap bitmap;
    PhotoClickListener(PhotoLoadCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }
    @Override
    public void onClick(final View v) {
        callback.adapter.attachPhoto(callback.imageId, bitmap, callback.item);
    }
}
