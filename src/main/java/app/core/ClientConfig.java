/*
 * Describes one client as shared with its peers: name, addresses, battery level, picture, a map of
 * named values and the hearer, recording and microphone flags. Setters of the visible flags, the
 * name and the picture call bumpChanges, which raises numberOfChanges by slightly more than one,
 * then store their own name in lastChange. The Communicator methods report type ClientConfigC,
 * store incoming data as sender, log the state on connect and hand out copies through getPeer.
 */
package app.core;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.Serializable;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import app.audio.client.Communicator;
import app.audio.client.MessageType;

public class ClientConfig implements Serializable, Cloneable, Communicator {

    transient public long updateTime = 0;
    public String sender = "";
    transient public long timestamp;
    transient public boolean isReady;
    public String lastChange = "";
    /**
     * Transient fields are skipped by Java serialization, and a deserialized object does not run
     * these initialisers, so there enabled is null and available is false.
     */
    transient public Boolean enabled = true;
    /**
     * ConcurrentHashMap rejects null keys and values.
     */
    public Map<String, Double> values = new ConcurrentHashMap<String, Double>();
    public NetworkAddress address = new NetworkAddress();
    public int sendingId = 0;

    /**
     * set as soon as the microphone was switched on once
     */
    public boolean wasOnceMicrophone = false;

    public String ip = "";

    public String name = "";

    /**
     * Stays null until setChosenName, which fills it once with the first chosen name.
     */
    public String defaultName = null;
    public boolean isLocked = false;
    public boolean isSelected = false;
    public int akku = -1;

    public boolean isHearer = false;
    public boolean isRecording = false;
    public boolean isMicrophoneOn = false;

    public Double numberOfChanges = 0.0;
    transient public boolean available = true;
    transient public boolean forced = false;
    public BitmapHolder picture;

    public ClientConfig() {
        sender = "";
        timestamp = 0;
        isReady = false;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.ClientConfigC;
    }

    /**
     * Unlike the other setters, leaves numberOfChanges and lastChange unchanged.
     */
    public void setAkku(int akkuVal) {
        akku = akkuVal;
    }

    public void setPicture(Bitmap bitmap){
        picture = new BitmapHolder(bitmap);
        bumpChanges();
        lastChange = "setPicture";
    }

    /**
     *
     * @param him the config whose transient state is copied
     */
    public void copyFrom(ClientConfig him){
        // Copies only these three transient fields; timestamp, enabled and forced are kept.
        isReady = him.isReady;
        updateTime = him.updateTime;
        available = him.available;
    }

    @Override
    public void onMessage(String data) {
        sender = data;
    }

    public void setHearer(boolean hearer) {
        isHearer = hearer;
        bumpChanges();
        lastChange = "setHearer";
    }

    public void setMicrophoneOn(boolean microphoneOn) {
        isMicrophoneOn = microphoneOn;
        // Set once the microphone is switched on, and kept when it is switched off again.
        wasOnceMicrophone = wasOnceMicrophone || microphoneOn;
        bumpChanges();
        lastChange = "setMicrophoneOn";
    }

    public void setChosenName(String name) {
        this.name = name;

        if(defaultName == null)
            defaultName = name;

        bumpChanges();
        lastChange = "setChosenName";
    }

    @Override
    public void onConnected() {
        Log.d("ContentValues", "config: ip:"
                + address.ip + "(" + ip + ")"
                + "\nname:" + name
                + "\nlastChange:" + lastChange
                + "\nm_sender:" + sender
                + "\nisHearer:" + isHearer
                + "\nisRecording:" + isRecording
                + "\nisMicrophoneOn:"+ isMicrophoneOn
                + "\nwasOnceMicrophone:" + wasOnceMicrophone
                + "\nnumberOfChanges:" + numberOfChanges
                + "\nsendingId:"  + sendingId
                + "\navailable:" + available
                + "\nakku:"+akku
        );
    }

    public void setIp(String ownip) {
        // ip follows address.ip only while it is empty or equal to it: with ip and address.ip both
        // x, setIp(y) sets both to y; with ip x and address.ip z, only address.ip becomes y.
        if(ip.equals("") || ip.equals(address.ip)){
            this.ip = ownip;
        }
        address.ip = ownip;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;

        bumpChanges();
        lastChange = "setRecording";
    }

    public void bumpChanges() {
        // increase by one plus a small random part
        Random r = new Random(System.currentTimeMillis());
        numberOfChanges = r.nextDouble() / 1000 + 1 + numberOfChanges;
    }

    public String getDisplayName() {
        // An empty or null name falls back to address.ip, not to the ip field.
        if (name != null && !name.equals("")) {
            return name;
        } else {
            return address.ip;
        }
    }

    public Bitmap getPicture() {
        if(picture == null)
            return null;
        else
            return picture.bitmap;
    }

    public boolean isActive() {
        // The microphone flag does not count as active.
        return  isRecording||isHearer;
    }

    /**
     * Builds the copy handed to peers. address and values are new objects, but picture is the same
     * BitmapHolder; forced is not copied.
     */
    @Override
    public ClientConfig getPeer() {
        ClientConfig out = new ClientConfig();
        // Unlike serialization, getPeer carries the transient isReady, timestamp, updateTime and
        // available over.
        out.isReady = isReady;
        out.timestamp = timestamp;
        out.updateTime = updateTime;
        out.available = available;
        out.picture = picture;

        out.lastChange = lastChange;
        out.address = address.copy();
        out.name = name;
        out.sendingId = sendingId;
        out.sender = sender;
        // Entries are copied one by one, so later changes to either map don't reach the other.
        for(Map.Entry<String,Double> entry : this.values.entrySet()){
            out.values.put(entry.getKey(), entry.getValue());
        }
        out.ip = ip;
        out.defaultName = defaultName;
        out.isLocked = isLocked;
        out.isSelected = isSelected;
        out.isHearer = isHearer;
        out.isRecording = isRecording;
        out.isMicrophoneOn = isMicrophoneOn;
        out.wasOnceMicrophone = wasOnceMicrophone;

        out.numberOfChanges = numberOfChanges;
        out.akku = akku;
        out.enabled = enabled;

        return out;
    }

}
