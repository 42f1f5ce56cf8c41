package app.core;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Wraps a Bitmap, which is not serializable itself, in a Serializable holder.
 */
public class BitmapHolder implements Serializable {
    /**
     * Stores the given reference. The field is public and can be replaced.
     */
    public BitmapHolder (Bitmap bitmap){
        this.bitmap = bitmap;
    }

    public Bitmap bitmap;
}
