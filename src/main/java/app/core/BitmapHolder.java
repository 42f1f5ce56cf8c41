/*
 * The custom serialization hooks write one byte array after the default fields and read it back at
 * the same point, so writeObject and readObject must keep that order.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Wraps a Bitmap, which is not serializable itself, in a Serializable holder: the bitmap travels
 * as PNG bytes.
 */
public class BitmapHolder implements Serializable {
    public BitmapHolder (Bitmap bitmap){
        this.bitmap = bitmap;
    }

    public transient Bitmap bitmap;

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A null bitmap writes an empty array; decoding that on read fails and leaves bitmap null
        // again.
        if (bitmap != null)
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        out.writeObject(png.toByteArray());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        byte[] png = (byte[]) in.readObject();
        bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
    }
}
