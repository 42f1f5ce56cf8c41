/*
 * Message type carrying an image's metadata and orientation between peers. onMessage records which
 * peer sent it. tag is transient, so it is left out of the serialized form. getPeer returns the
 * message itself.
 */
package app.core;

import android.util.Log;

import app.audio.client.Communicator;
import app.audio.client.MessageType;

import java.io.Serializable;

public class ImageClientInfo implements Serializable, Cloneable, Communicator {
    public BitmapHolder meta;
    public int orientation ;
    public String sender = "";
    public transient String tag = "ImageC";
    @Override
    public MessageType getMessageType() {
        return MessageType.ImageC;
    }

    @Override
    public void onMessage(String sender) {
        this.sender = sender;
    }

    @Override
    public Communicator getPeer() {
        return this;
    }

    @Override
    public void onConnected() {
        Log.d(tag, "ImageC: \nm_sender:"+ sender +"\nm_orientation:" + orientation + "\nsender:" + sender);
    }
}
