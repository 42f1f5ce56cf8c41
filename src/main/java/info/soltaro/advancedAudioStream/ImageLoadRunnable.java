/*
 * Applies the image held by an ImageLoadThread on the UI thread: it shows the image's bitmap in
 * the imageView and sets the screen orientation that the image carries.
 */
package info.soltaro.advancedAudioStream;

import android.util.Log;
import android.widget.ImageView;

public class ImageLoadRunnable implements Runnable {

    public final ImageLoadThread loader;

    public ImageLoadRunnable(ImageLoadThread loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
            ImageView imageView = loader.activity.findViewById(R.id.imageView);
            // With no meta the bitmap is set to null, which clears the shown image.
            imageView.setImageBitmap(loader.imageInfo.meta == null ? null : loader.imageInfo.meta.bitmap);
            Log.i("ShowImage", "Set orientation to: " + loader.imageInfo.orientation);
            loader.activity.setRequestedOrientation(loader.imageInfo.orientation);
    }
}
