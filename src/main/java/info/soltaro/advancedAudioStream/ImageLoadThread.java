/*
 * Bundles a ShowImageActivity with the image info to show. When started, it only posts an
 * ImageLoadRunnable to that activity's UI thread, which does the actual view changes.
 */
package info.soltaro.advancedAudioStream;

import app.core.ImageClientInfo;

public class ImageLoadThread extends Thread {
    public final ShowImageActivity activity;
    public final ImageClientInfo imageInfo;

    public ImageLoadThread(ShowImageActivity activity, ImageClientInfo image) {
        this.activity = activity;
        this.imageInfo = image;


    }

    @Override
    public void run() {
        // on main thread
        activity.runOnUiThread(new ImageLoadRunnable(this));
    }
}
