/*
 * Carries a peer's version numbers as a VersionC message: app, client config and image versions
 * plus three more longs. onConnected only logs them beside fixed local values, and onMessage
 * ignores its data.
 */
package app.core;

import android.util.Log;

import java.io.Serializable;

import app.audio.client.Communicator;
import app.audio.client.MessageType;

public class VersionInfo implements Serializable, Cloneable, Communicator {
    public int appVersion = 0;
    public long clientConfigVersion = 0;
    public long imageVersion = 0;
    public long otherVersion1 = 0;
    public long otherVersion2 = 0;
    public long otherVersion3 = 0;

    @Override
    public void onConnected() {
        Log.d("VersionHandlerC", ""
                + "myAppVersion " + "64"
                + "\nmyClientConfigVersion " + "223123131"
                + "\nsenderAppVersion " + appVersion
                + "\nsenderClientConfig " + clientConfigVersion
                + "\nsenderImageVersion " + imageVersion
                + "\notherVersion1 " + otherVersion1
                + "\notherVersion2 " + otherVersion2
                + "\notherVersion3 " + otherVersion3
                + "\n\n"
        );
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.VersionC;
    }

    @Override
    public void onMessage(String data) {

    }

    @Override
    public Communicator getPeer() {
        // Returns this same object rather than a copy, so every caller shares it and sees changes
        // to it.
        return this;
    }
}
