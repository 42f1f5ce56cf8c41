package info.soltaro.advancedAudioStream;

import android.util.Log;
import android.widget.ImageView;

/**
 * Applies the image and its orientation on the UI thread.
 */
public class ImageLoadRunnable implements Runnable {

    public final ImageLoadThread t;

    public ImageLoadRunnable(ImageLoadThread t) {
        this.t = t;
    }

    @Override
    public void run() {
            ImageView imageView = t.activity.findViewById(R.id.imageView);
            // Missing meta data clears the image view instead of keeping the old bitmap.
            imageView.setImageBitmap(t.imageInfo.meta == null ? null : t.imageInfo.meta.bitmap);
            Log.i("ShowImage", "Set orientation to: " + t.imageInfo.orientation);
            // The orientation sent with the image is forced onto the activity.
            t.activity.setRequestedOrientation(t.imageInfo.orientation);
    }
}
