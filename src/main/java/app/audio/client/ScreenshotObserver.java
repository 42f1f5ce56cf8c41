/*
 * Watches media content changes, and when the change is a single row of the external images table,
 * loads that image as a bitmap and sends it to all clients through the manager's ClientManager2
 * listener. Each matching change queries the row, decodes the bitmap, records the screen
 * orientation, shows a toast and then calls sendImage. The manager supplies the context used for
 * the query, the resources and the toast.
 */
package app.audio.client;

import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import app.core.ImageClientInfo;
import app.core.BitmapHolder;

import info.soltaro.advancedAudioStream.R;

import java.io.IOException;

public class ScreenshotObserver extends ContentObserver {
    public final ScreenshotObserverManager manager;

    @Override
    public boolean deliverSelfNotifications() {
        Log.d("ImageObserver", "deliverSelfNotifications");
        // ContentObserver returns false by default, so changes made through this observer are not
        // delivered to it.
        return super.deliverSelfNotifications();
    }

    public ScreenshotObserver(final ScreenshotObserverManager manager, final Handler handler) {
        super(handler);
        this.manager = manager;
    }

    @Override
    public void onChange(final boolean selfChange) {
        super.onChange(selfChange);
    }

    @Override
    public void onChange(final boolean selfChange, final Uri uri) {
        Log.d("ImageObserver", new StringBuilder("onChange ").append(uri.toString()).toString());

        // Only a URI made of the images table URI, a slash and digits matches, such as the table
        // URI followed by /57. The bare table URI, or one with further segments, is ignored.
        if (uri.toString().matches(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/[0-9]+")) {
            Cursor cursor = null;
            try {
                cursor = this.manager.context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA}, null, null, null);
                // A null or empty query result sends nothing.
                if ((cursor != null) && (cursor.moveToFirst())) {
                    Log.d("ImageObserver", "screen shot added " + cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)) + ' ' + cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)));
                    Bitmap bitmap = null;
                    try {
                        //noinspection deprecation
                        bitmap = MediaStore.Images.Media.getBitmap(this.manager.context.getContentResolver(), uri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // an image that could not be decoded is not sent
                    if (bitmap == null) return;

                    final ImageClientInfo data = new ImageClientInfo();
                    final int orientation = this.manager.context.getResources().getConfiguration().orientation;
                    // Configuration reports portrait as 1, which is stored as 1, and landscape as
                    // 2, which is stored as 0. Any other value, such as undefined, becomes 4.
                    switch (orientation) {
                        case 1:
                            Log.i("ImageObserver", "Current orientation is portrait");
                            data.orientation = 1;
                            break;
                        case 2:
                            Log.i("ImageObserver", "Current orientation is landscape");
                            data.orientation = 0;
                            break;
                        default:
                            data.orientation = 4;
                            break;
                    }
                    final BitmapHolder holder = new BitmapHolder(bitmap);
                    data.meta = holder;
                    // The user is told before sending.
                    Toast.makeText(this.manager.context, R.string.Toast_this_image_is_sent_to_all_clients, Toast.LENGTH_SHORT).show();
                    this.manager.listener.sendImage(data);
                }
            } finally {
                // Runs on every exit, including the early return for an image that could not be
                // decoded.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Reached for non-matching URIs and after sending, but not after the early return for a
        // missing bitmap.
        super.onChange(selfChange, uri);
    }
}
